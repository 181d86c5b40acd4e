// Stand-in for the app's departures server (dao.StopDao, setting departures_base_url), written
// from the app's calls, for tests and local runs. GET /departures/{pta}/{stopId} answers the
// departures of the coming hour at the stop, the soonest first, computed from the timetable in
// departuresserver/timetable.json and the server's clock; an unknown PTA or stop answers 404.
package departuresserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers GET /departures/{pta}/{stopId} with JSON computed from a timetable resource read once at
 * construction, against a clock that advance() moves forward so tests can shift time. handle
 * checks the method, a path of exactly four segments and the PTA, then departures() scans every
 * line's calls at the stop and generates trips every headwayMinutes from the previous day's
 * firstTrip. It keeps those whose expected time lies within the next hour and sorts them by that
 * time. Realtime lines are late by the trip index mod 3 minutes. Any IllegalArgumentException,
 * including a non-numeric stop id, becomes a 404 with a JSON message.
 */
public final class DeparturesServer {

    private static final Duration WINDOW = Duration.ofHours(1);

    private final HttpServer server;
    private final JsonObject timetable;
    private final ZoneId zone;
    private volatile Clock clock = Clock.systemUTC();

    private DeparturesServer(int port) throws IOException {
        try (InputStream in = DeparturesServer.class.getResourceAsStream("/departuresserver/timetable.json")) {
            if (in == null) throw new IOException("departuresserver/timetable.json is not on the classpath");
            timetable = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        zone = ZoneId.of(timetable.get("timeZone").getAsString());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/departures/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static DeparturesServer start(int port) throws IOException {
        DeparturesServer departures = new DeparturesServer(port);
        departures.server.start();
        return departures;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Moves the server's clock on, as the day goes by. */
    public void advance(Duration duration) {
        clock = Clock.offset(clock, duration);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Departures stand-in at " + start(8481).baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body;
        int status = 200;
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || path.length != 4
                    || !timetable.get("pta").getAsString().equals(path[2])) {
                throw new IllegalArgumentException("No such PTA or route: " + exchange.getRequestURI().getPath());
            }
            body = departures(Integer.parseInt(path[3]), ZonedDateTime.now(clock.withZone(zone))).toString();
        } catch (IllegalArgumentException e) {
            status = 404;
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            body = error.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The trips that leave the stop (it is not their last call) within the window from now, by
     * expected time: each line runs from its first trip every headway minutes, the day round.
     */
    private JsonObject departures(int stopId, ZonedDateTime now) {
        List<Map.Entry<ZonedDateTime, JsonObject>> items = new ArrayList<>();
        boolean known = false;
        for (JsonElement element : timetable.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            JsonArray calls = line.getAsJsonArray("calls");
            for (int i = 0; i < calls.size(); i++) {
                JsonObject call = calls.get(i).getAsJsonObject();
                if (call.get("stopId").getAsInt() != stopId) continue;
                known = true;
                if (i == calls.size() - 1) continue;
                long headway = line.get("headwayMinutes").getAsLong();
                boolean realtime = line.get("realtime").getAsBoolean();
                ZonedDateTime first = now.truncatedTo(ChronoUnit.DAYS).minusDays(1)
                        .with(LocalTime.parse(line.get("firstTrip").getAsString()))
                        .plusMinutes(call.get("minutes").getAsLong());
                long trip = Math.max(0, Duration.between(first, now).toMinutes() / headway - 1);
                for (; ; trip++) {
                    ZonedDateTime aimed = first.plusMinutes(trip * headway);
                    ZonedDateTime expected = realtime ? aimed.plusMinutes(trip % 3) : aimed;
                    if (expected.isAfter(now.plus(WINDOW))) break;
                    if (expected.isBefore(now)) continue;
                    items.add(Map.entry(expected, item(line, aimed, realtime ? expected : null)));
                }
            }
        }
        if (!known) throw new IllegalArgumentException("No such stop: " + stopId);
        items.sort(Map.Entry.comparingByKey());
        JsonArray sorted = new JsonArray();
        for (Map.Entry<ZonedDateTime, JsonObject> departure : items) sorted.add(departure.getValue());
        JsonObject response = new JsonObject();
        response.add("items", sorted);
        return response;
    }

    private static JsonObject item(JsonObject line, ZonedDateTime aimed, ZonedDateTime expected) {
        JsonObject times = new JsonObject();
        times.addProperty("aimedDepartureTime", aimed.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        if (expected != null) {
            times.addProperty("expectedDepartureTime", expected.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        }
        JsonObject number = new JsonObject();
        number.addProperty("number", line.get("number").getAsString());
        JsonObject departure = new JsonObject();
        departure.add("line", number);
        departure.addProperty("lineName", line.get("name").getAsString());
        departure.addProperty("realtime", expected != null);
        departure.add("times", times);
        JsonObject item = new JsonObject();
        item.add("departure", departure);
        return item;
    }
}
