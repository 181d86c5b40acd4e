// Stand-in for the app's sales server, written from the app's calls, for tests and local runs.
// HTTP front: routes /api/v1.0/..., checks API key, request signature and client version, sets
// ETags and answers If-None-Match with 304. The sales logic is in Sales.
package salesserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import salesserver.Sales.ApiError;
import salesserver.Sales.Profile;

public final class SalesServer {

    /** Base path both app clients (the legacy ApiClient and the Retrofit one) remove before signing. */
    private static final String[] SIGNING_BASE_PATHS = {"/api/v1.0"};
    private static final String JSON = "application/json;charset=UTF-8";

    private record Resp(int status, String type, byte[] body, Map<String, String> headers) {
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Sales sales;
    private final Map<String, String> secrets = new LinkedHashMap<>();
    private final Map<String, Object> versions;
    private final Map<String, Object> clients;

    private SalesServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        clients = load("clients.json");
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        sales = new Sales(clients, load("pta.json"), load("products.json"), base);
        for (Object o : Json.list(clients.get("apiKeys"))) {
            secrets.put(Json.str(Json.map(o), "apiKey"), Json.str(Json.map(o), "secret"));
        }
        versions = Json.map(clients.get("versions"));
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "salesserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    private static Map<String, Object> load(String name) throws IOException {
        try (InputStream in = SalesServer.class.getResourceAsStream("/salesserver/" + name)) {
            if (in == null) throw new IOException("Data set file salesserver/" + name + " is not on the classpath");
            return Json.map(Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    // ------------------------------------------------------------------ public API

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static SalesServer start(int port) throws IOException {
        SalesServer s = new SalesServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8480; the API is under baseUrl() + "/api/v1.0/". */
    public String baseUrl() {
        return sales.baseUrl;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The API key of the data set (the first one) and its signing secret. */
    public String apiKey() {
        return secrets.keySet().iterator().next();
    }

    public String apiSecret() {
        return secrets.values().iterator().next();
    }

    /**
     * The only way a payment succeeds: approves the PENDING payment with this payment id, or the
     * latest pending payment of the order with this order id (card, Vipps or premium SMS). The
     * order's ticket becomes valid. Returns false if there is nothing pending to approve.
     */
    public boolean approvePayment(String paymentIdOrOrderId) {
        return sales.approve(paymentIdOrOrderId);
    }

    /** Refuses a pending payment (by payment id or order id); the order becomes REJECTED. */
    public boolean rejectPayment(String paymentIdOrOrderId) {
        return sales.reject(paymentIdOrOrderId);
    }

    /** Refunds a paid order (the operator's refund); its ticket is listed as REFUNDED. */
    public boolean refundOrder(String orderId) {
        return sales.refund(orderId);
    }

    /** Completes a pending card registration as if the user had entered the card in the web view. */
    public boolean completeCardRegistration(String registrationId, String registrationName) {
        return sales.completeRegistration(registrationId, registrationName);
    }

    /** Cancels a pending card registration as if the user had cancelled it in the web view. */
    public boolean cancelCardRegistration(String registrationId) {
        return sales.cancelRegistration(registrationId);
    }

    /** The bank holds (true) or has reversed (false) a registered card's first charge; while held the card can't be deleted. */
    public boolean holdInitialTransaction(String registrationId, boolean held) {
        return sales.holdInitialTransaction(registrationId, held);
    }

    /** The verification code last "sent by SMS" to a number, or null. */
    public String smsCode(String prefix, String number) {
        return sales.smsCode(prefix, number);
    }

    /** The push tokens registered (POST ptas/{pta}/gcm) for a mobile profile's devices. */
    public List<String> pushTokens(int mobileProfileId) {
        return sales.pushTokens(mobileProfileId);
    }

    /** E-mail addresses a receipt for the order was sent to. */
    public List<String> receiptEmails(String orderId) {
        return sales.receiptEmails(orderId);
    }

    public static void main(String[] args) throws IOException {
        SalesServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println(s.baseUrl());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            Resp r;
            String deprecated = null;
            try {
                String cv = ex.getRequestHeaders().getFirst("X-Fara-ClientVersion");
                if (cv != null && compareVersions(cv, Json.str(versions, "recommendedVersion")) < 0) deprecated = "true";
                r = route(ex, body);
            } catch (ApiError e) {
                r = error(e.status, e.code, e.getMessage());
            } catch (IllegalArgumentException e) {
                r = error(400, "ILLEGAL_INPUT", e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = error(500, "INTERNAL_ERROR", e.toString());
            }
            Headers out = ex.getResponseHeaders();
            r.headers.forEach(out::set);
            if (deprecated != null && r.status != 426) out.set("X-Fara-ClientVersionDeprecated", deprecated);
            if (r.body == null || r.body.length == 0 || r.status == 304) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                out.set("Content-Type", r.type);
                ex.sendResponseHeaders(r.status, r.body.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(r.body);
                }
            }
        }
    }

    private static Resp json(int status, Object value) {
        return new Resp(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
    }

    private static Resp error(int status, String code, String message) {
        return json(status, Json.obj("code", code, "message", message));
    }

    private Resp route(HttpExchange ex, byte[] body) {
        String method = ex.getRequestMethod().toUpperCase();
        String rawPath = ex.getRequestURI().getRawPath();
        Headers h = ex.getRequestHeaders();

        if (rawPath.startsWith("/checkout/") && "GET".equals(method)) {
            String page = sales.checkoutPage(decode(rawPath.substring("/checkout/".length())));
            if (page == null) return error(404, "NOT_FOUND", "No such payment");
            return new Resp(200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8), new LinkedHashMap<>());
        }
        if (!rawPath.startsWith("/api/v1.0/")) throw new ApiError(404, "NOT_FOUND", "No resource at " + rawPath);
        List<String> seg = new ArrayList<>();
        for (String s : rawPath.substring("/api/v1.0/".length()).split("/")) if (!s.isEmpty()) seg.add(decode(s));
        if (seg.isEmpty()) throw new ApiError(404, "NOT_FOUND", "No resource at " + rawPath);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());

        boolean isVersions = seg.equals(List.of("versions"));
        String cv = h.getFirst("X-Fara-ClientVersion");
        if (cv != null && !isVersions && compareVersions(cv, Json.str(versions, "minimumVersion")) < 0) {
            throw new ApiError(426, "OUTDATED_CLIENT", "Client version " + cv + " is below the minimum "
                    + Json.str(versions, "minimumVersion") + "; please update the app");
        }
        checkSignature(method, rawPath, h, body, !unsignedAllowed(method, seg));

        int n = seg.size();
        String top = seg.get(0);
        if (isVersions) return cacheable(h, expect(method, "GET", versions), null);
        if (top.equals("tickets") && n == 1) {
            expect(method, "GET", null);
            return json(200, sales.tickets(creds(h)));
        }
        if (top.equals("qrSingleTickets") && n == 2) return json(200, sales.qrTicket(seg.get(1), expect(method, "GET", q)));
        if (top.equals("desfireTravelCardContent") && n == 1) return desfireTravelCardContent(method, body);
        if (!top.equals("ptas") || n < 2) throw new ApiError(404, "NOT_FOUND", "No resource at " + rawPath);
        if (!seg.get(1).equals(sales.ptaId)) throw new ApiError(404, "NOT_FOUND", "Unknown PTA " + seg.get(1));
        if (n == 2) return cacheable(h, expect(method, "GET", sales.pta), "Base");

        String res = seg.get(2);
        switch (res) {
            case "productMedia":
                if (n == 3) return cacheable(h, expect(method, "GET", sales.section("productMedia")), "Base");
                break;
            case "paymentMethods":
                if (n == 3) return cacheable(h, expect(method, "GET", sales.section("paymentMethods")), "Base");
                break;
            case "zones":
            case "transportMeans":
                if (n == 3) return cacheable(h, expect(method, "GET", sales.section(res)), "Geo");
                break;
            case "stops":
                if (n == 3) return cacheable(h, expect(method, "GET", sales.stops(num(q, "transportMean"))), "Geo");
                break;
            case "productGroups":
                expect(method, "GET", null);
                if (n == 3) {
                    return cacheable(h, sales.productGroups(num(q, "paymentMethod"), num(q, "productMedium"),
                            num(q, "fromZone"), num(q, "toZone"), q.get("productClasses"), q.get("features")), "Product");
                }
                if (n == 5 && seg.get(4).equals("products")) {
                    return cacheable(h, sales.products(number(seg.get(3)), num(q, "paymentMethod"),
                            num(q, "productMedium"), num(q, "fromZone"), num(q, "toZone")), "Product");
                }
                if (n == 5 && seg.get(4).equals("calendar")) {
                    return cacheable(h, sales.calendar(number(seg.get(3)), num(q, "paymentMethod"),
                            num(q, "productMedium"), num(q, "fromZone"), num(q, "toZone")), "Product");
                }
                break;
            case "informationElements":
                if (n == 3) return cacheable(h, expect(method, "GET", sales.section("informationElements")), null);
                if (n == 4) return cacheable(h, sales.informationElement(expect(method, "GET", seg.get(3))), null);
                break;
            case "contacts":
                if (n == 3) return cacheable(h, Json.obj("contacts", expect(method, "GET", sales.section("contacts"))), null);
                break;
            case "privacyPolicies":
                if (n == 3) {
                    return cacheable(h, Json.obj("privacyPolicies",
                            sales.privacyPolicies(expect(method, "GET", h.getFirst("Accept-Language")))), null);
                }
                break;
            case "gcm":
                if (n == 3) {
                    expect(method, "POST", null);
                    return json(200, sales.registerPush(creds(h), object(body)));
                }
                break;
            case "singleTicketOrders":
            case "periodicTicketOrders":
                if (n == 3) {
                    expect(method, "POST", null);
                    return json(201, sales.createOrder(creds(h), res.equals("periodicTicketOrders"), object(body)));
                }
                if (n == 4) {
                    expect(method, "PUT", null);
                    contentType(h, "order.request.email.receipt");
                    return json(200, sales.emailReceipt(seg.get(3), object(body)));
                }
                break;
            case "mobileProfiles":
                return profiles(method, seg, h, body);
            default:
                break;
        }
        throw new ApiError(404, "NOT_FOUND", "No resource at " + rawPath);
    }

    /** A travel card, read from the content of the DESFire card that the app sends (TravelCards). */
    private Resp desfireTravelCardContent(String method, byte[] body) {
        return json(200, TravelCards.read(object(expect(method, "POST", body)), sales.pta.get("currency")));
    }

    private Resp profiles(String method, List<String> seg, Headers h, byte[] body) {
        int n = seg.size();
        if (n == 3) {
            if ("POST".equals(method)) return json(201, sales.createProfile(object(body)));
            expect(method, "PUT", null);
            String type = contentType(h, "mobile_profile.");
            if (type.contains("mobile_profile.claim")) return json(200, sales.claimProfile(object(body)));
            if (type.contains("mobile_profile.rebind")) return json(200, sales.rebindProfile(object(body)));
            throw new ApiError(415, "ILLEGAL_INPUT", "Unsupported Content-Type " + type);
        }
        Profile p = sales.owner(h.getFirst("X-Fara-Username"), h.getFirst("X-Fara-Pwd"), seg.get(3));
        if (n == 4) {
            switch (method) {
                case "GET": return json(200, sales.profileJson(p));
                case "PUT": return json(200, sales.updateProfile(p, object(body)));
                case "DELETE":
                    sales.deleteProfile(p);
                    return json(200, Json.obj("mobileProfileId", p.id, "status", "DELETED"));
                default: throw methodNotAllowed(method);
            }
        }
        String sub = seg.get(4);
        if (sub.equals("payments")) {
            if (n == 5) return json(201, sales.createCardPayment(p, object(expect(method, "POST", body))));
            if (n == 6) return json(200, sales.confirmPayment(p, expect(method, "PUT", seg.get(5))));
        } else if (sub.equals("cardRegistrations")) {
            if (n == 5) return json(201, sales.createRegistration(p, object(expect(method, "POST", body))));
            if (n == 6) return json(200, sales.confirmRegistration(p, expect(method, "PUT", seg.get(5))));
            if (n == 7 && (seg.get(5).equals("id") || seg.get(5).equals("name"))) {
                expect(method, "DELETE", null);
                boolean byId = seg.get(5).equals("id");
                sales.deleteRegistration(p, byId ? seg.get(6) : null, byId ? null : seg.get(6));
                return json(200, Json.obj("deleted", seg.get(6)));
            }
        } else if (sub.equals("vipps") && n == 5) {
            if ("POST".equals(method)) {
                contentType(h, "vipps.init");
                return json(201, sales.initVipps(p, object(body)));
            }
            expect(method, "PUT", null);
            contentType(h, "vipps.capture");
            return json(200, sales.captureVipps(p, object(body)));
        }
        throw new ApiError(404, "NOT_FOUND", "No resource at " + String.join("/", seg));
    }

    // ------------------------------------------------------------------ checks

    /** The reference-data GETs the Retrofit client sends unsigned; everything else must be signed. */
    private static boolean unsignedAllowed(String method, List<String> seg) {
        if (!"GET".equals(method)) return false;
        int n = seg.size();
        if (seg.equals(List.of("versions"))) return true;
        if (!seg.get(0).equals("ptas")) return false;
        if (n == 2) return true;
        if (n == 3 && List.of("stops", "zones", "transportMeans").contains(seg.get(2))) return true;
        return n == 5 && seg.get(2).equals("productGroups") && seg.get(4).equals("calendar");
    }

    /**
     * Checks X-Fara-ApiKey, and X-Fara-Signature when present (required unless unsigned access is
     * allowed): Date within the allowed skew, Content-MD5 equal to the body's MD5 (standard or
     * URL-safe Base64, padding optional), and the HMAC-SHA256 signature of the path under the base path.
     */
    private void checkSignature(String method, String rawPath, Headers h, byte[] body, boolean required) {
        String apiKey = h.getFirst("X-Fara-ApiKey");
        if (apiKey == null) throw new ApiError(401, "API_KEY_MISSING", "X-Fara-ApiKey header is missing");
        String secret = secrets.get(apiKey.trim());
        if (secret == null) throw new ApiError(401, "API_KEY_UNKNOWN", "Unknown API key");
        String signature = h.getFirst("X-Fara-Signature");
        if (signature == null) {
            if (required) throw new ApiError(401, "SIGNATURE_MISSING", "This request must be signed (X-Fara-Signature)");
            return;
        }
        String date = h.getFirst("Date"), md5 = h.getFirst("Content-MD5");
        if (date == null || md5 == null) throw new ApiError(401, "SIGNATURE_INVALID", "Signed requests must carry Date and Content-MD5");
        try {
            Instant sent = ZonedDateTime.parse(date.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
            long skew = Json.num(clients, "dateSkewMinutes");
            if (Duration.between(sent, Instant.now()).abs().compareTo(Duration.ofMinutes(skew)) > 0) {
                throw new ApiError(401, "DATE_HEADER_VERIFICATION", "Date header is more than " + skew + " minutes off the server time");
            }
        } catch (java.time.format.DateTimeParseException e) {
            throw new ApiError(401, "DATE_HEADER_VERIFICATION", "Date header is not an RFC 1123 date");
        }
        try {
            String actual = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body));
            if (!normalizeB64(md5).equals(normalizeB64(actual))) {
                throw new ApiError(401, "CONTENT_MD5_MISMATCH", "Content-MD5 does not match the body");
            }
            TreeMap<String, String> signed = new TreeMap<>();
            signed.put("content-md5", md5.trim());
            signed.put("date", date.trim());
            signed.put("x-fara-apikey", apiKey.trim());
            for (String base : SIGNING_BASE_PATHS) {
                if (!rawPath.startsWith(base + "/")) continue;
                StringBuilder toSign = new StringBuilder(method).append('\n').append(rawPath.substring(base.length())).append('\n');
                signed.forEach((k, v) -> toSign.append(k).append(':').append(v).append('\n'));
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                String expected = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
                if (MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.trim().getBytes(StandardCharsets.UTF_8))) return;
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new ApiError(401, "SIGNATURE_INVALID", "X-Fara-Signature does not match the request");
    }

    private static String normalizeB64(String s) {
        return s.trim().replace('-', '+').replace('_', '/').replaceAll("=+$", "");
    }

    /** Numeric comparison of dotted versions ("3.1.0", "3.1.0-beta" counts as 3.1.0); 0 if either has no digits. */
    static int compareVersions(String a, String b) {
        List<Integer> x = parts(a), y = parts(b);
        if (x.isEmpty() || y.isEmpty()) return 0;
        for (int i = 0; i < Math.max(x.size(), y.size()); i++) {
            int c = Integer.compare(i < x.size() ? x.get(i) : 0, i < y.size() ? y.get(i) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static List<Integer> parts(String v) {
        List<Integer> out = new ArrayList<>();
        for (String p : v.trim().split("[^0-9]+")) {
            if (!p.isEmpty()) out.add(Integer.parseInt(p.length() > 9 ? p.substring(0, 9) : p));
        }
        return out;
    }

    /**
     * A cacheable GET: ETag from the body's SHA-256, 304 for a matching If-None-Match, a max-age,
     * and for dataset resources X-Fara-Dataset-Status-{kind} (0 = the client's
     * X-Fara-Dataset-{kind}-Version is current, 1 = update) plus X-Fara-Dataset-{kind}-Version.
     */
    private Resp cacheable(Headers h, Object value, String datasetKind) {
        Resp r = json(200, value);
        String etag;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(r.body);
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 10; i++) hex.append(String.format("%02x", d[i]));
            etag = "\"" + hex + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        r.headers.put("ETag", etag);
        r.headers.put("Cache-Control", "max-age=" + Json.num(clients, "cacheMaxAgeSeconds"));
        if (datasetKind != null) {
            Long current = Json.num(Json.map(sales.ptaFile.get("datasetVersions")), datasetKind.toLowerCase());
            String sent = h.getFirst("X-Fara-Dataset-" + datasetKind + "-Version");
            r.headers.put("X-Fara-Dataset-Status-" + datasetKind, String.valueOf(current).equals(sent == null ? null : sent.trim()) ? "0" : "1");
            r.headers.put("X-Fara-Dataset-" + datasetKind + "-Version", String.valueOf(current));
        }
        String inm = h.getFirst("If-None-Match");
        if (inm != null) {
            for (String tag : inm.split(",")) {
                String t = tag.trim();
                if (t.startsWith("W/")) t = t.substring(2);
                if (t.equals("*") || t.equals(etag)) return new Resp(304, null, null, r.headers);
            }
        }
        return r;
    }

    private Profile creds(Headers h) {
        return sales.authenticate(h.getFirst("X-Fara-Username"), h.getFirst("X-Fara-Pwd"));
    }

    private static <T> T expect(String method, String wanted, T value) {
        if (!wanted.equals(method)) throw methodNotAllowed(method);
        return value;
    }

    private static ApiError methodNotAllowed(String method) {
        return new ApiError(405, "METHOD_NOT_ALLOWED", method + " is not allowed here");
    }

    private static String contentType(Headers h, String mustContain) {
        String type = h.getFirst("Content-Type");
        if (type == null || !type.contains(mustContain)) {
            throw new ApiError(415, "ILLEGAL_INPUT", "Content-Type must be application/vnd.fara." + mustContain + "...; got " + type);
        }
        return type;
    }

    private static Map<String, Object> object(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new LinkedHashMap<>();
        Map<String, Object> m = Json.map(Json.parse(text));
        if (m == null) throw new ApiError(400, "ILLEGAL_INPUT", "The body must be a JSON object");
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            q.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Long num(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null || v.isBlank() || v.equals("null")) return null;
        return number(v);
    }

    private static long number(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "ILLEGAL_INPUT", "'" + v + "' is not a number");
        }
    }

    /** Percent-decodes a path segment ('+' stays a plus sign). */
    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
