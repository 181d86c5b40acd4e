// Stand-in for the app's journey server (data.DataSource), written from the app's calls, for tests
// and local runs. From its own stops and lines (journeyserver/network.json) it computes the trips
// between two stops (direct, or with one change at a shared stop) for a time to leave at or arrive
// by, with their fares, booking and route; it also serves each agency's stop mappings as CSV, the
// paths of routes and the planner's transport types. Plain Java, the JDK's HTTP server on 127.0.0.1.
package journeyserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads network.json once, indexes its stops by resRobotId and builds two runs per line; the
 * second run is reversed, with minutes counted from its new first stop. handle routes four paths,
 * and an IllegalArgumentException becomes plain text: status 404 if its message starts with "404",
 * otherwise 400. trips() looks for allowed runs that serve the origin before the destination. Only
 * when none does, it tries one change, pairing each first-line ride with the earliest ride of
 * another line that leaves at least CHANGE_MINUTES after arrival. Rides span the day before
 * through the day after the date. They are filtered to leave at or after the time, or to arrive by
 * it, sorted, and cut to the first five, or the last five for arrival. journey() builds legs,
 * merged fare categories, the first line's booking, points and a geometry id that geometries()
 * turns back into stop positions with midpoints.
 */
public final class JourneyServer {
    /** Least minutes between arriving at a stop and leaving it on another line. */
    private static final int CHANGE_MINUTES = 2;
    private static final int MAX_TRIPS = 5;

    private final HttpServer server;
    private final JsonObject network;
    private final Map<Long, JsonObject> stops = new HashMap<>();
    /** Every line in both directions: type, line name, stops and minutes from the first stop. */
    private final List<Run> runs = new ArrayList<>();

    private record Run(JsonObject line, long[] stops, int[] minutes) {
        int index(long stop) {
            for (int i = 0; i < stops.length; i++) if (stops[i] == stop) return i;
            return -1;
        }
    }

    /** One ride: a run from stop index fromIndex to toIndex, its first stop leaving at start. */
    private record Ride(Run run, int fromIndex, int toIndex, LocalDateTime start) {
        LocalDateTime leaves() { return start.plusMinutes(run.minutes[fromIndex]); }
        LocalDateTime arrives() { return start.plusMinutes(run.minutes[toIndex]); }
    }

    private JourneyServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                JourneyServer.class.getResourceAsStream("/journeyserver/network.json"), StandardCharsets.UTF_8)) {
            network = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement stop : network.getAsJsonArray("stops")) {
            stops.put(stop.getAsJsonObject().get("resRobotId").getAsLong(), stop.getAsJsonObject());
        }
        for (JsonElement element : network.getAsJsonArray("lines")) {
            JsonObject line = element.getAsJsonObject();
            long[] ids = new Gson().fromJson(line.get("stops"), long[].class);
            int[] minutes = new Gson().fromJson(line.get("minutes"), int[].class);
            runs.add(new Run(line, ids, minutes));
            long[] back = new long[ids.length];
            int[] backMinutes = new int[ids.length];
            for (int i = 0; i < ids.length; i++) {
                back[i] = ids[ids.length - 1 - i];
                backMinutes[i] = minutes[ids.length - 1] - minutes[ids.length - 1 - i];
            }
            runs.add(new Run(line, back, backMinutes));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static JourneyServer start(int port) throws IOException {
        JourneyServer s = new JourneyServer(port);
        s.server.start();
        return s;
    }

    /** For example http://127.0.0.1:8482. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json;charset=UTF-8";
        String body;
        try {
            if (path.matches("/agencies/[^/]+/mappings")) {
                type = "text/csv;charset=UTF-8";
                body = mappings(path.split("/")[2]);
            } else if (path.equals("/trips")) {
                body = new Gson().toJson(trips(query));
            } else if (path.equals("/geometry")) {
                body = new Gson().toJson(Map.of("geometries", geometries(query.getOrDefault("ids", ""))));
            } else if (path.equals("/defaults")) {
                List<String> names = new ArrayList<>();
                network.getAsJsonArray("transportTypes").forEach(t -> names.add(t.getAsJsonObject().get("name").getAsString()));
                body = new Gson().toJson(Map.of("trafficTypeNames", names));
            } else {
                throw new IllegalArgumentException("404 No such resource: " + path);
            }
        } catch (IllegalArgumentException e) {
            status = e.getMessage().startsWith("404") ? 404 : 400;
            type = "text/plain;charset=UTF-8";
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** "n,resRobotId,mappedId" lines of the agency's stops. */
    private String mappings(String agencyId) {
        for (JsonElement agency : network.getAsJsonArray("agencies")) {
            if (agency.getAsJsonObject().get("agencyId").getAsString().equals(agencyId)) {
                StringBuilder csv = new StringBuilder();
                int n = 0;
                for (JsonElement pair : agency.getAsJsonObject().getAsJsonArray("mappings")) {
                    JsonArray ids = pair.getAsJsonArray();
                    csv.append(++n).append(',').append(ids.get(0).getAsLong()).append(',').append(ids.get(1).getAsLong()).append('\n');
                }
                return csv.toString();
            }
        }
        throw new IllegalArgumentException("404 No agency " + agencyId);
    }

    private Map<String, Object> trips(Map<String, String> query) {
        long from = stop(query.get("from"));
        long to = stop(query.get("to"));
        if (from == to) throw new IllegalArgumentException("From and to are the same stop");
        LocalDateTime time;
        try {
            time = LocalDateTime.of(LocalDate.parse(query.get("date")), LocalTime.parse(query.get("time")));
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Bad date or time");
        }
        boolean arrival = Boolean.parseBoolean(query.get("arrival"));
        List<String> types = allowedTypes(query.getOrDefault("types", ""));
        // Rides of the day before to the day after, so that any time of day finds trips.
        List<List<Ride>> trips = new ArrayList<>();
        for (Run run : runs) {
            if (!types.contains(run.line.get("type").getAsString())) continue;
            int fromIndex = run.index(from);
            int toIndex = run.index(to);
            if (fromIndex < 0 || toIndex <= fromIndex) continue;
            for (Ride ride : rides(run, fromIndex, toIndex, time.toLocalDate())) {
                trips.add(List.of(ride));
            }
        }
        if (trips.isEmpty()) {
            for (Run first : runs) {
                if (!types.contains(first.line.get("type").getAsString()) || first.index(from) < 0) continue;
                for (int x = first.index(from) + 1; x < first.stops.length; x++) {
                    for (Run second : runs) {
                        int change = second.index(first.stops[x]);
                        int end = second.index(to);
                        if (second.line == first.line || !types.contains(second.line.get("type").getAsString()) || change < 0 || end <= change) continue;
                        for (Ride ride : rides(first, first.index(from), x, time.toLocalDate())) {
                            rides(second, change, end, time.toLocalDate()).stream()
                                    .filter(next -> !next.leaves().isBefore(ride.arrives().plusMinutes(CHANGE_MINUTES)))
                                    .min(Comparator.comparing(Ride::leaves))
                                    .ifPresent(next -> trips.add(List.of(ride, next)));
                        }
                    }
                }
            }
        }
        List<List<Ride>> chosen = new ArrayList<>(trips.stream()
                .filter(t -> arrival ? !last(t).arrives().isAfter(time) : !t.get(0).leaves().isBefore(time))
                .sorted(Comparator.comparing((List<Ride> t) -> arrival ? last(t).arrives() : t.get(0).leaves()))
                .toList());
        chosen = arrival ? chosen.subList(Math.max(0, chosen.size() - MAX_TRIPS), chosen.size()) : chosen.subList(0, Math.min(MAX_TRIPS, chosen.size()));
        List<Object> journeys = new ArrayList<>();
        for (List<Ride> trip : chosen) journeys.add(journey(trip));
        return Map.of("journeys", journeys);
    }

    private static Ride last(List<Ride> trip) {
        return trip.get(trip.size() - 1);
    }

    private long stop(String resRobotId) {
        try {
            long id = Long.parseLong(resRobotId);
            if (stops.containsKey(id)) return id;
        } catch (RuntimeException e) {
            // falls through
        }
        throw new IllegalArgumentException("Unknown stop " + resRobotId);
    }

    /** Type codes of the named transport types; none named: all. */
    private List<String> allowedTypes(String names) {
        List<String> wanted = names.isEmpty() ? List.of() : Arrays.asList(names.split(","));
        List<String> codes = new ArrayList<>();
        for (JsonElement t : network.getAsJsonArray("transportTypes")) {
            if (wanted.isEmpty() || wanted.contains(t.getAsJsonObject().get("name").getAsString())) {
                codes.add(t.getAsJsonObject().get("type").getAsString());
            }
        }
        return codes;
    }

    /** The run's rides from stop index fromIndex to toIndex that leave from the day before to the day after the date. */
    private static List<Ride> rides(Run run, int fromIndex, int toIndex, LocalDate date) {
        List<Ride> rides = new ArrayList<>();
        LocalTime first = LocalTime.parse(run.line.get("first").getAsString());
        LocalTime last = LocalTime.parse(run.line.get("last").getAsString());
        int every = run.line.get("every").getAsInt();
        for (LocalDate day = date.minusDays(1); !day.isAfter(date.plusDays(1)); day = day.plusDays(1)) {
            for (LocalDateTime start = day.atTime(first); !start.isAfter(day.atTime(last)); start = start.plusMinutes(every)) {
                rides.add(new Ride(run, fromIndex, toIndex, start));
            }
        }
        return rides;
    }

    private Map<String, Object> journey(List<Ride> trip) {
        List<Object> legs = new ArrayList<>();
        List<Object> categories = new ArrayList<>();
        List<Object> points = new ArrayList<>();
        List<String> geometry = new ArrayList<>();
        Object booking = null;
        Ride previous = null;
        for (Ride ride : trip) {
            long stop = ride.run.stops[ride.fromIndex];
            if (previous != null) {
                legs.add(leg("TRSF", "G", null, stop, stop, previous.arrives(), ride.leaves()));
            }
            previous = ride;
            String type = ride.run.line.get("type").getAsString();
            legs.add(leg("RIDE", type, ride.run.line.get("line").getAsString(), stop, ride.run.stops[ride.toIndex], ride.leaves(), ride.arrives()));
            for (JsonElement category : network.getAsJsonObject("fares").getAsJsonArray(type)) {
                Object fare = new Gson().fromJson(category, Object.class);
                if (!categories.contains(fare)) categories.add(fare);
            }
            for (int i = ride.fromIndex; i <= ride.toIndex; i++) {
                JsonObject point = stops.get(ride.run.stops[i]);
                points.add(Map.of("date", iso(ride.start.plusMinutes(ride.run.minutes[i])), "stationName", point.get("name").getAsString(),
                        "latitude", point.get("latitude").getAsDouble(), "longitude", point.get("longitude").getAsDouble()));
            }
            geometry.add(ride.run.stops[ride.fromIndex] + "-" + ride.run.stops[ride.toIndex]);
            if (booking == null && ride.run.line.has("booking")) booking = booking(ride);
        }
        Map<String, Object> journey = new LinkedHashMap<>();
        journey.put("legs", legs);
        journey.put("tripFare", Map.of("tripFareCategories", categories, "fareNotes", new Gson().fromJson(network.get("fareNotes"), List.class)));
        if (booking != null) journey.put("booking", booking);
        journey.put("route", Map.of("routename", trip.get(0).run.line.get("line").getAsString(), "geometryId", String.join("+", geometry),
                "departure", iso(trip.get(0).leaves()), "points", points));
        return journey;
    }

    private Map<String, Object> leg(String mode, String type, String line, long from, long to, LocalDateTime start, LocalDateTime end) {
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("mode", mode);
        leg.put("type", type);
        if (line != null) leg.put("line", line);
        leg.put("start", Map.of("name", stops.get(from).get("name").getAsString(), "date", start.toLocalDate().toString(), "time", start.toLocalTime().toString()));
        leg.put("end", Map.of("name", stops.get(to).get("name").getAsString(), "date", end.toLocalDate().toString(), "time", end.toLocalTime().toString()));
        return leg;
    }

    private static String iso(LocalDateTime time) {
        return time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    /** The line's booking; a latest time is on the day before the ride ("UntilPreviousDay") or on its day. */
    private static Map<String, Object> booking(Ride ride) {
        Map<String, Object> booking = new Gson().fromJson(ride.run.line.getAsJsonObject("booking"), Map.class);
        Object latest = booking.get("latestTime");
        if (latest != null) {
            LocalDate day = ride.leaves().toLocalDate().minusDays("UntilPreviousDay".equals(booking.get("time")) ? 1 : 0);
            booking.put("latestTime", iso(day.atTime(LocalTime.parse((String) latest))));
        }
        return booking;
    }

    /** Paths of geometry ids "from-to+from-to…" (resRobot ids along a line): the stops' positions with a point between each two. */
    private Map<String, List<double[]>> geometries(String ids) {
        Map<String, List<double[]>> paths = new LinkedHashMap<>();
        for (String id : ids.split(",")) {
            List<double[]> path = new ArrayList<>();
            try {
                for (String part : id.split("\\+")) {
                    String[] ends = part.split("-");
                    long from = Long.parseLong(ends[0]);
                    long to = Long.parseLong(ends[1]);
                    Run run = runs.stream().filter(r -> r.index(from) >= 0 && r.index(to) > r.index(from)).findFirst().orElseThrow();
                    for (int i = run.index(from); i <= run.index(to); i++) {
                        JsonObject stop = stops.get(run.stops[i]);
                        double[] point = {stop.get("latitude").getAsDouble(), stop.get("longitude").getAsDouble()};
                        if (!path.isEmpty()) {
                            double[] previous = path.get(path.size() - 1);
                            path.add(new double[]{(previous[0] + point[0]) / 2, (previous[1] + point[1]) / 2});
                        }
                        path.add(point);
                    }
                }
                paths.put(id, path);
            } catch (RuntimeException e) {
                // an id of no known route has no path
            }
        }
        return paths;
    }

    public static void main(String[] args) throws IOException {
        JourneyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8482);
        System.out.println("Journey server stand-in on " + s.baseUrl());
    }
}
