// Stand-in for the app's sales server, written from the app's calls, for tests and local runs.
// The sales logic: the catalogue read from the data set, prices, sale calendars, and the
// in-memory mobile profiles, orders, payments, card registrations, tickets and receipts.
package salesserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Sales {

    /** A refusal that becomes an error response {"code": ..., "message": ...}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Profile {
        int id;
        String customerId, prefix, number, password, pendingPassword, pendingCode;
        String status = "PENDING"; // PENDING, ACTIVE, LOCKED
        int failedAttempts;
        String firstName, lastName, email;
        boolean sendReceipt, privacyPolicyAccepted;
    }

    static final class Order {
        String id, paymentType, travelDocumentId, state; // PENDING_PAYMENT, PAID, INVOICED, REJECTED, REFUNDED
        int profileId, groupId, productClass, paymentMethodId, mediumId;
        boolean periodic;
        List<Map<String, Object>> lines = new ArrayList<>();
        BigDecimal total, vatAmount;
        Integer fromZone, toZone, fromStop, toStop;
        Long duration;
        Instant created, activation, validFrom, validUntil;
        List<String> receiptEmails = new ArrayList<>();
    }

    /** What a web view shows (a card payment or registration): where its page sends the browser once done (the app's request). */
    static class WebCheckout {
        String status, completeUrl, cancelUrl;
    }

    static final class Payment extends WebCheckout {
        String id, orderId, kind; // kind CARD, VIPPS, SMS, INVOICE; status PENDING, AUTHORIZED, CAPTURED, REJECTED, INVOICED
        String registrationId, webViewUrl, transactionId;
    }

    static final class Registration extends WebCheckout {
        String id, name; // status PENDING, COMPLETED, CANCELLED
        {
            status = "PENDING";
        }
        int profileId;
        /** The card's first (verification) charge, not yet reversed by the bank: the card can't be deleted. */
        boolean initialHeld;
    }

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    final Map<String, Object> clients, ptaFile, productsFile, pta;
    final String ptaId, baseUrl;
    final ZoneId zone;
    final BigDecimal vatPercentage;
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    private final Map<Integer, Profile> profiles = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final Map<String, String> pushTokens = new LinkedHashMap<>();
    private final List<String> outbox = new ArrayList<>();

    Sales(Map<String, Object> clients, Map<String, Object> ptaFile, Map<String, Object> productsFile, String baseUrl) {
        this.clients = clients;
        this.ptaFile = ptaFile;
        this.productsFile = productsFile;
        this.pta = Json.map(ptaFile.get("pta"));
        this.ptaId = Json.str(pta, "ptaId");
        this.zone = ZoneId.of(Json.str(pta, "timeZone"));
        this.vatPercentage = Json.dec(pta.get("vatPercentage"));
        this.baseUrl = baseUrl;
    }

    Instant now() {
        return Instant.now();
    }

    private String nextId(String prefix) {
        return prefix + (++seq);
    }

    private static ApiError notFound(String what) {
        return new ApiError(404, "NOT_FOUND", what + " not found");
    }

    private static ApiError invalid(String message) {
        return new ApiError(400, "VALIDATION", message);
    }

    // ------------------------------------------------------------------ catalogue

    List<Object> section(String name) {
        return Json.list(ptaFile.get(name));
    }

    List<Map<String, Object>> groups() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : Json.list(productsFile.get("productGroups"))) l.add(Json.map(o));
        return l;
    }

    Map<String, Object> group(long id) {
        for (Map<String, Object> g : groups()) if (Json.num(g, "productGroupId") == id) return g;
        return null;
    }

    private Map<String, Object> groupOfProduct(long productId) {
        for (Map<String, Object> g : groups()) {
            for (Object p : Json.list(g.get("products"))) if (Json.num(Json.map(p), "productId") == productId) return g;
        }
        return null;
    }

    private static Map<String, Object> product(Map<String, Object> group, long productId) {
        for (Object p : Json.list(group.get("products"))) {
            if (Json.num(Json.map(p), "productId") == productId) return Json.map(p);
        }
        return null;
    }

    private Map<String, Object> byId(String section, String idKey, long id) {
        for (Object o : section(section)) if (Json.num(Json.map(o), idKey) == id) return Json.map(o);
        return null;
    }

    private String productClassName(long id) {
        for (Object o : Json.list(productsFile.get("productClasses"))) {
            if (Json.num(Json.map(o), "id") == id) return Json.str(Json.map(o), "name");
        }
        return null;
    }

    /** Resolves a payment method sent as an id, a numeric string, a paymentType name or an object with an id. */
    Map<String, Object> paymentMethod(Object v) {
        if (v instanceof Map) v = Json.map(v).getOrDefault("paymentMethodId", Json.map(v).get("id"));
        if (v == null) return null;
        for (Object o : section("paymentMethods")) {
            Map<String, Object> m = Json.map(o);
            if (String.valueOf(Json.num(m, "paymentMethodId")).equals(v.toString())
                    || Json.str(m, "paymentType").equalsIgnoreCase(v.toString())) return m;
        }
        return null;
    }

    /** Resolves a product medium sent as an id, a numeric string, a mediumType name or an object with an id. */
    Map<String, Object> medium(Object v) {
        if (v instanceof Map) v = Json.map(v).getOrDefault("productMediumId", Json.map(v).get("id"));
        if (v == null) return null;
        for (Object o : section("productMedia")) {
            Map<String, Object> m = Json.map(o);
            if (String.valueOf(Json.num(m, "productMediumId")).equals(v.toString())
                    || Json.str(m, "mediumType").equalsIgnoreCase(v.toString())) return m;
        }
        return null;
    }

    private static boolean offers(Map<String, Object> group, String listKey, Long id) {
        if (id == null) return true;
        for (Object o : Json.list(group.get(listKey))) if (((Number) o).longValue() == id) return true;
        return false;
    }

    /** Number of zones travelled from one zone to another (zones are ordered outwards in the data set). */
    int zoneCount(long from, long to) {
        int a = -1, b = -1, i = 0;
        for (Object o : section("zones")) {
            long id = Json.num(Json.map(o), "zoneId");
            if (id == from) a = i;
            if (id == to) b = i;
            i++;
        }
        if (a < 0 || b < 0) throw invalid("Unknown zone " + (a < 0 ? from : to));
        return Math.abs(a - b) + 1;
    }

    /** Unit price of a product: fixed, by number of zones, or by period duration, as the data set says. */
    BigDecimal unitPrice(Map<String, Object> product, Integer zones, Long duration) {
        if (product.get("priceAmount") != null) return Json.dec(product.get("priceAmount"));
        if (product.get("zonePriceAmounts") != null) {
            if (zones == null) throw invalid("fromZone and toZone are required for product " + Json.num(product, "productId"));
            List<Object> prices = Json.list(product.get("zonePriceAmounts"));
            return Json.dec(prices.get(Math.min(zones, prices.size()) - 1));
        }
        for (Object o : Json.list(product.get("periodPrices"))) {
            Map<String, Object> p = Json.map(o);
            if (duration != null && Json.num(p, "duration").longValue() == duration) return Json.dec(p.get("priceAmount"));
        }
        throw invalid("No price for product " + Json.num(product, "productId") + " with duration " + duration);
    }

    BigDecimal vatOf(BigDecimal total) {
        return total.multiply(vatPercentage).divide(vatPercentage.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP);
    }

    /** Product groups offered for the query (legacy productGroups/ call). */
    List<Object> productGroups(Long paymentMethod, Long medium, Long fromZone, Long toZone, String productClasses,
                               String features) {
        if (fromZone != null && toZone != null) zoneCount(fromZone, toZone); // validates the zones
        List<String> classes = productClasses == null || productClasses.isBlank() ? null
                : List.of(productClasses.split(","));
        boolean withCalendar = features != null && features.contains("SALE_CALENDAR");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : groups()) {
            if (!offers(g, "paymentMethods", paymentMethod) || !offers(g, "productMedia", medium)) continue;
            long cls = Json.num(g, "productClass");
            if (classes != null && !classes.contains(String.valueOf(cls)) && !classes.contains(productClassName(cls))) continue;
            Map<String, Object> saleCalendar = withCalendar ? Json.map(g.get("saleCalendar")) : null;
            out.add(Json.obj("productGroupId", g.get("productGroupId"), "name", g.get("name"),
                    "description", g.get("description"), "customerContractText", g.get("customerContractText"),
                    "productClass", cls, "quantitySupported", g.get("quantitySupported"),
                    "multipleProductsSupported", g.get("multipleProductsSupported"), "periodUnit", g.get("periodUnit"),
                    "periodDurationValueSet", g.get("periodDurationValueSet"), "validityMinutes", g.get("validityMinutes"),
                    "groupDiscount", false, "timeDifferentiatedPricing", false, "saleCalendar", saleCalendar));
        }
        return out;
    }

    /** Products of a group with prices for the query (legacy productGroups/{id}/products/ call). */
    List<Object> products(long groupId, Long paymentMethod, Long medium, Long fromZone, Long toZone) {
        Map<String, Object> g = group(groupId);
        if (g == null) throw notFound("Product group " + groupId);
        Integer zones = fromZone != null && toZone != null ? zoneCount(fromZone, toZone) : null;
        List<Object> out = new ArrayList<>();
        if (!offers(g, "paymentMethods", paymentMethod) || !offers(g, "productMedia", medium)) return out;
        for (Object o : Json.list(g.get("products"))) {
            Map<String, Object> p = Json.map(o);
            BigDecimal price = p.get("priceAmount") != null || (zones != null && p.get("zonePriceAmounts") != null)
                    ? unitPrice(p, zones, null) : null;
            out.add(Json.obj("productId", p.get("productId"), "productGroupId", groupId, "name", p.get("name"),
                    "travellerCategory", p.get("travellerCategory"), "productClass", g.get("productClass"),
                    "currency", pta.get("currency"), "vatPercentage", vatPercentage, "priceAmount", price,
                    "fromZone", zones == null ? null : fromZone, "toZone", zones == null ? null : toZone,
                    "zonePriceAmounts", price == null ? p.get("zonePriceAmounts") : null,
                    "periodPrices", p.get("periodPrices")));
        }
        return out;
    }

    /** Sale calendar of a group, one entry per product (Retrofit productGroups/{id}/calendar/ call). */
    List<Object> calendar(long groupId, Long paymentMethod, Long medium, Long fromZone, Long toZone) {
        Map<String, Object> g = group(groupId);
        if (g == null) throw notFound("Product group " + groupId);
        if (fromZone != null && toZone != null) zoneCount(fromZone, toZone);
        List<Object> out = new ArrayList<>();
        Map<String, Object> cal = Json.map(g.get("saleCalendar"));
        if (cal == null || !offers(g, "paymentMethods", paymentMethod) || !offers(g, "productMedia", medium)) return out;
        for (Object o : Json.list(g.get("products"))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("productId", String.valueOf(Json.num(Json.map(o), "productId")));
            entry.putAll(cal);
            out.add(entry);
        }
        return out;
    }

    /** True if the group has no sale calendar or one of its slots is open at the given time. */
    boolean onSale(Map<String, Object> group, Instant at) {
        Map<String, Object> cal = Json.map(group.get("saleCalendar"));
        if (cal == null) return true;
        ZonedDateTime now = at.atZone(zone);
        if (!within(now, cal)) return false;
        for (Object po : Json.list(cal.get("periods"))) {
            Map<String, Object> period = Json.map(po);
            if (!within(now, period)) continue;
            // the first period that contains now decides, as on the app side
            for (Object d : Json.list(period.get("dayConstraints"))) {
                Map<String, Object> day = Json.map(d);
                DayOfWeek dow = DayOfWeek.of(Json.num(day, "dayId").intValue());
                for (Object t : Json.list(day.get("timeConstraints"))) {
                    Map<String, Object> slot = Json.map(t);
                    LocalTime start = LocalTime.parse(Json.str(slot, "startTime"));
                    LocalTime end = LocalTime.parse(Json.str(slot, "endTime"));
                    // a slot may run past midnight, so it is tried on today and on yesterday
                    for (LocalDate date : List.of(now.toLocalDate(), now.toLocalDate().minusDays(1))) {
                        if (date.getDayOfWeek() != dow) continue;
                        ZonedDateTime from = date.atTime(start).atZone(zone);
                        ZonedDateTime to = (start.isBefore(end) ? date : date.plusDays(1)).atTime(end).atZone(zone);
                        if (!now.isBefore(from) && now.isBefore(to)) return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    private static boolean within(ZonedDateTime now, Map<String, Object> span) {
        Instant start = OffsetDateTime.parse(Json.str(span, "startDate")).toInstant();
        Instant end = OffsetDateTime.parse(Json.str(span, "endDate")).toInstant();
        return !now.toInstant().isBefore(start) && now.toInstant().isBefore(end);
    }

    // ------------------------------------------------------------------ mobile profiles

    private Profile byNumber(String prefix, String number) {
        for (Profile p : profiles.values()) if (p.prefix.equals(prefix) && p.number.equals(number)) return p;
        return null;
    }

    private static String[] mobileNumber(Map<String, Object> body) {
        Map<String, Object> m = Json.map(body.get("mobileNumber"));
        String prefix = Json.str(m, "prefix"), number = Json.str(m, "number");
        if (prefix == null || number == null) throw invalid("mobileNumber.prefix and mobileNumber.number are required");
        prefix = prefix.replaceAll("[^0-9]", "");
        number = number.replaceAll("[\\s-]", "");
        if (!prefix.matches("[0-9]{1,3}") || !number.matches("[0-9]{4,12}")) {
            throw invalid("Invalid mobile number +" + prefix + " " + number);
        }
        return new String[]{prefix, number};
    }

    private String sendCode(Profile p) {
        p.pendingCode = String.format("%06d", random.nextInt(1_000_000));
        // No SMS is sent here; the code is only printed to standard output, and smsCode below
        // returns the pending code to callers that need it.
        System.out.println("[salesserver] SMS to +" + p.prefix + p.number + ": verification code " + p.pendingCode);
        return p.pendingCode;
    }

    synchronized Map<String, Object> createProfile(Map<String, Object> body) {
        String[] msisdn = mobileNumber(body);
        String password = Json.str(body, "password");
        if (password == null || password.length() < 8) throw invalid("password of at least 8 characters is required");
        Profile p = byNumber(msisdn[0], msisdn[1]);
        if (p != null && !"PENDING".equals(p.status)) {
            if ("LOCKED".equals(p.status)) throw locked();
            throw new ApiError(409, "PROFILE_ALREADY_EXIST", "A mobile profile already exists for +" + msisdn[0] + msisdn[1]);
        }
        if (p == null) {
            p = new Profile();
            p.id = (int) (++seq);
            p.customerId = "C" + (7000000 + p.id);
            p.prefix = msisdn[0];
            p.number = msisdn[1];
            profiles.put(p.id, p);
        }
        p.pendingPassword = password;
        p.privacyPolicyAccepted = Json.bool(body, "privacyPolicyAccepted");
        p.firstName = Json.str(body, "firstName");
        p.lastName = Json.str(body, "lastName");
        p.email = Json.str(body, "email");
        sendCode(p);
        return Json.obj("status", "VERIFICATION_SENT");
    }

    synchronized Map<String, Object> rebindProfile(Map<String, Object> body) {
        String[] msisdn = mobileNumber(body);
        Profile p = byNumber(msisdn[0], msisdn[1]);
        if (p == null) throw notFound("Mobile profile");
        if ("LOCKED".equals(p.status)) throw locked();
        if (Json.str(body, "password") != null) p.pendingPassword = Json.str(body, "password");
        if (body.containsKey("privacyPolicyAccepted")) p.privacyPolicyAccepted = Json.bool(body, "privacyPolicyAccepted");
        sendCode(p);
        return Json.obj("status", "VERIFICATION_SENT");
    }

    synchronized Map<String, Object> claimProfile(Map<String, Object> body) {
        String[] msisdn = mobileNumber(body);
        Profile p = byNumber(msisdn[0], msisdn[1]);
        if (p == null) throw notFound("Mobile profile");
        if ("LOCKED".equals(p.status)) throw locked();
        if (p.pendingCode == null) throw invalid("No verification is pending for this number");
        String code = Json.str(body, "verificationCode");
        if (!p.pendingCode.equals(code)) {
            if (++p.failedAttempts >= Json.num(clients, "maxVerificationAttempts")) {
                p.status = "LOCKED";
                throw locked();
            }
            throw invalid("Wrong verification code");
        }
        String password = Json.str(body, "password") != null ? Json.str(body, "password") : p.pendingPassword;
        if (password == null || password.length() < 8) throw invalid("password of at least 8 characters is required");
        p.password = password;
        p.pendingCode = null;
        p.pendingPassword = null;
        p.failedAttempts = 0;
        p.status = "ACTIVE";
        return profileJson(p);
    }

    private static ApiError locked() {
        return new ApiError(403, "MOBILE_PROFILE_DISABLED_OR_LOCKED", "The mobile profile is disabled or locked");
    }

    /** The profile the X-Fara-Username (customer id) and X-Fara-Pwd (session password) headers name. */
    synchronized Profile authenticate(String username, String password) {
        for (Profile p : profiles.values()) {
            if (p.customerId.equals(username) && p.password != null && p.password.equals(password)) {
                if ("LOCKED".equals(p.status)) throw locked();
                return p;
            }
        }
        throw new ApiError(403, "NOT_AUTHORIZED", "Unknown customer or wrong password");
    }

    /** Authenticates and checks that the path's profile id is the caller's. */
    synchronized Profile owner(String username, String password, String profileId) {
        Profile p;
        try {
            p = profiles.get(Integer.parseInt(profileId));
        } catch (NumberFormatException e) {
            p = null;
        }
        if (p == null) throw notFound("Mobile profile " + profileId);
        Profile caller = authenticate(username, password);
        if (caller != p) throw new ApiError(403, "NOT_AUTHORIZED", "Not your mobile profile");
        return p;
    }

    synchronized Map<String, Object> profileJson(Profile p) {
        List<Object> cards = new ArrayList<>();
        for (Registration r : registrations.values()) {
            if (r.profileId == p.id) cards.add(Json.obj("registrationId", r.id, "registrationName", r.name, "status", r.status));
        }
        return Json.obj("mobileProfileId", p.id, "customerId", p.customerId, "ptaId", ptaId,
                "mobileNumber", Json.obj("prefix", p.prefix, "number", p.number), "firstName", p.firstName,
                "lastName", p.lastName, "email", p.email, "sendReceipt", p.sendReceipt,
                "privacyPolicyAccepted", p.privacyPolicyAccepted, "status", p.status, "cardRegistrations", cards);
    }

    synchronized Map<String, Object> updateProfile(Profile p, Map<String, Object> body) {
        String email = Json.str(body, "email");
        if (email != null && !email.isEmpty() && !EMAIL.matcher(email).matches()) throw invalid("Invalid e-mail address");
        if (body.containsKey("email")) p.email = email == null || email.isEmpty() ? null : email;
        if (body.containsKey("sendReceipt")) p.sendReceipt = Json.bool(body, "sendReceipt");
        if (p.sendReceipt && p.email == null) throw invalid("sendReceipt needs an e-mail address");
        if (body.containsKey("firstName")) p.firstName = Json.str(body, "firstName");
        if (body.containsKey("lastName")) p.lastName = Json.str(body, "lastName");
        if (body.containsKey("privacyPolicyAccepted")) p.privacyPolicyAccepted = Json.bool(body, "privacyPolicyAccepted");
        return profileJson(p);
    }

    synchronized void deleteProfile(Profile p) {
        profiles.remove(p.id);
        registrations.values().removeIf(r -> r.profileId == p.id);
    }

    synchronized Map<String, Object> registerPush(Profile p, Map<String, Object> body) {
        String token = Json.str(body, "token"), deviceId = Json.str(body, "deviceId");
        if (token == null || token.isBlank() || deviceId == null || deviceId.isBlank()) {
            throw invalid("token and deviceId are required");
        }
        pushTokens.put(p.id + "/" + deviceId, token);
        return Json.obj("mobileProfileId", p.id, "deviceId", deviceId);
    }

    synchronized List<String> pushTokens(int profileId) {
        List<String> tokens = new ArrayList<>();
        pushTokens.forEach((key, token) -> {
            if (key.startsWith(profileId + "/")) tokens.add(token);
        });
        return tokens;
    }

    synchronized String smsCode(String prefix, String number) {
        Profile p = byNumber(prefix.replaceAll("[^0-9]", ""), number);
        return p == null ? null : p.pendingCode;
    }

    // ------------------------------------------------------------------ orders and tickets

    private static Instant time(Object v, String field) {
        if (v == null) return null;
        if (v instanceof Number) return Instant.ofEpochMilli(((Number) v).longValue());
        try {
            return OffsetDateTime.parse(v.toString()).toInstant();
        } catch (DateTimeParseException e) {
            throw invalid(field + " must be epoch milliseconds or an ISO-8601 time with offset");
        }
    }

    synchronized Map<String, Object> createOrder(Profile profile, boolean periodic, Map<String, Object> body) {
        Map<String, Object> method = paymentMethod(body.get("paymentMethod"));
        if (method == null) throw invalid("Unknown or missing paymentMethod");
        Map<String, Object> medium = medium(body.get("productMedium"));
        if (medium == null) throw invalid("Unknown or missing productMedium");
        List<Object> items = Json.list(body.containsKey("products") ? body.get("products") : body.get("items"));
        if (items.isEmpty()) throw invalid("products must not be empty");

        Order o = new Order();
        o.periodic = periodic;
        o.profileId = profile.id;
        o.paymentMethodId = Json.num(method, "paymentMethodId").intValue();
        o.paymentType = Json.str(method, "paymentType");
        o.mediumId = Json.num(medium, "productMediumId").intValue();
        o.fromStop = intOrNull(Json.num(body, "fromStop"));
        o.toStop = intOrNull(Json.num(body, "toStop"));
        o.fromZone = intOrNull(Json.num(body, "fromZone"));
        o.toZone = intOrNull(Json.num(body, "toZone"));
        // a stop given without its zone travels in the stop's zone
        if (o.fromZone == null && o.fromStop != null) o.fromZone = zoneOfStop(o.fromStop);
        if (o.toZone == null && o.toStop != null) o.toZone = zoneOfStop(o.toStop);
        Integer zones = o.fromZone != null && o.toZone != null ? zoneCount(o.fromZone, o.toZone) : null;
        o.created = now();

        Map<String, Object> group = null;
        BigDecimal total = BigDecimal.ZERO;
        for (Object it : items) {
            Map<String, Object> item = Json.map(it);
            Long productId = Json.num(item, "productId");
            Long count = Json.num(item, "count") != null ? Json.num(item, "count") : Json.num(item, "quantity");
            if (count == null) count = 1L;
            if (productId == null) throw invalid("productId is required for every product");
            Map<String, Object> g = groupOfProduct(productId);
            if (g == null) throw new ApiError(400, "INVALID_ORDER", "Unknown product " + productId);
            if (group != null && group != g) throw new ApiError(400, "INVALID_ORDER", "All products must be from one product group");
            group = g;
            if (periodic != "STR_PERIOD".equals(productClassName(Json.num(g, "productClass")))) {
                throw new ApiError(400, "INVALID_ORDER", periodic ? "Not a period product" : "Period products are ordered as periodicTicketOrders");
            }
            if (count < 1 || count > 20) throw invalid("count must be between 1 and 20");
            if (count > 1 && !Json.bool(g, "quantitySupported")) throw new ApiError(400, "INVALID_ORDER", "Quantity is not supported for this product");
            if (periodic && o.duration == null) o.duration = Json.num(body, "duration");
            Map<String, Object> product = product(g, productId);
            BigDecimal unit = unitPrice(product, zones, o.duration);
            BigDecimal line = unit.multiply(BigDecimal.valueOf(count));
            total = total.add(line);
            o.lines.add(Json.obj("productId", productId, "name", product.get("name"), "count", count,
                    "unitPriceAmount", unit, "priceAmount", line));
        }
        if (o.lines.size() > 1 && !Json.bool(group, "multipleProductsSupported")) {
            throw new ApiError(400, "INVALID_ORDER", "Only one product may be bought at a time in this product group");
        }
        o.groupId = Json.num(group, "productGroupId").intValue();
        o.productClass = Json.num(group, "productClass").intValue();
        if (!offers(group, "paymentMethods", (long) o.paymentMethodId)) throw new ApiError(400, "INVALID_ORDER", "Payment method not offered for this product");
        if (!offers(group, "productMedia", (long) o.mediumId)) throw new ApiError(400, "INVALID_ORDER", "Product medium not offered for this product");
        if (periodic) {
            boolean allowed = false;
            for (Object d : Json.list(group.get("periodDurationValueSet"))) allowed |= o.duration != null && ((Number) d).longValue() == o.duration;
            if (!allowed) throw invalid("duration must be one of " + group.get("periodDurationValueSet"));
            o.activation = time(body.get("activationTime"), "activationTime");
            if (o.activation != null && (o.activation.isBefore(o.created.minus(Duration.ofMinutes(5)))
                    || o.activation.isAfter(o.created.plus(Duration.ofDays(30))))) {
                throw invalid("activationTime must be within the next 30 days");
            }
        }
        if (!onSale(group, o.created)) throw new ApiError(400, "INVALID_ORDER", "The product is not on sale now");

        o.total = total;
        o.vatAmount = vatOf(total);
        o.id = ptaId + "_" + (++seq);
        o.travelDocumentId = randomHex(10);
        o.state = "PENDING_PAYMENT";
        orders.put(o.id, o);
        if ("INVOICE".equals(o.paymentType)) {
            newPayment(o, "INVOICE").status = "INVOICED";
            o.state = "INVOICED";
            issue(o);
        } else if ("PREMIUM_SMS".equals(o.paymentType)) {
            newPayment(o, "SMS"); // billed over the phone bill; pending until the operator approves it
        }
        return orderJson(o, false);
    }

    private Integer zoneOfStop(int stopId) {
        Map<String, Object> stop = byId("stops", "stopId", stopId);
        if (stop == null) throw invalid("Unknown stop " + stopId);
        return Json.num(stop, "zoneId").intValue();
    }

    private static Integer intOrNull(Long v) {
        return v == null ? null : v.intValue();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    private Payment newPayment(Order o, String kind) {
        Payment p = new Payment();
        p.id = nextId("pay_");
        p.orderId = o.id;
        p.kind = kind;
        p.status = "PENDING";
        payments.put(p.id, p);
        return p;
    }

    /** Makes the ticket valid: from now (or the period's activation) for the group's validity. */
    private void issue(Order o) {
        Instant now = now();
        Map<String, Object> group = group(o.groupId);
        if (o.periodic) {
            o.validFrom = o.activation != null && o.activation.isAfter(now) ? o.activation : now;
            String unit = Json.str(group, "periodUnit");
            ZonedDateTime from = o.validFrom.atZone(zone);
            o.validUntil = ("HOUR".equals(unit) ? from.plusHours(o.duration) : "WEEK".equals(unit) ? from.plusWeeks(o.duration)
                    : "MONTH".equals(unit) ? from.plusMonths(o.duration) : from.plusDays(o.duration)).toInstant();
        } else {
            o.validFrom = now;
            o.validUntil = now.plus(Duration.ofMinutes(Json.num(group, "validityMinutes")));
        }
        Profile p = profiles.get(o.profileId);
        if (p != null && p.sendReceipt && p.email != null) mail(o, p.email);
    }

    private void mail(Order o, String email) {
        o.receiptEmails.add(email);
        outbox.add(o.id + " " + email);
        // No e-mail is sent here; the receipt is only recorded on the order and in the outbox list
        // that outbox() returns, and it is printed to standard output.
        System.out.println("[salesserver] receipt for order " + o.id + " sent to " + email);
    }

    private boolean expired(Order o) {
        return "PENDING_PAYMENT".equals(o.state)
                && o.created.plus(Duration.ofMinutes(Json.num(clients, "orderExpiryMinutes"))).isBefore(now());
    }

    private Payment latestPayment(Order o, String kind) {
        Payment last = null;
        for (Payment p : payments.values()) if (p.orderId.equals(o.id) && (kind == null || p.kind.equals(kind))) last = p;
        return last;
    }

    private String ticketStatus(Order o) {
        if (expired(o)) return "EXPIRED";
        if (o.validFrom == null || "REFUNDED".equals(o.state)) return o.state;
        Instant now = now();
        if (now.isBefore(o.validFrom)) return "DELAYED_ACTIVATION";
        return now.isBefore(o.validUntil) ? "ACTIVE" : "EXPIRED";
    }

    String imageUrl(Order o) {
        return baseUrl + "/api/v1.0/qrSingleTickets/" + o.travelDocumentId;
    }

    private Map<String, Object> orderJson(Order o, boolean asTicket) {
        Payment pay = latestPayment(o, null);
        return Json.obj("orderId", o.id, "salesOrderId", o.id, "ptaId", ptaId,
                "status", asTicket ? ticketStatus(o) : expired(o) ? "EXPIRED" : o.state,
                "paymentMethod", o.paymentMethodId, "paymentType", o.paymentType,
                "paymentId", pay == null ? null : pay.id, "productMedium", o.mediumId, "productGroupId", o.groupId,
                "productClass", o.productClass, "priceAmount", o.total, "currency", pta.get("currency"),
                "vatPercentage", vatPercentage, "vatAmount", o.vatAmount, "products", o.lines,
                "fromZone", o.fromZone, "toZone", o.toZone, "fromStop", o.fromStop, "toStop", o.toStop,
                "duration", o.duration, "activationTime", o.activation == null ? null : o.activation.toString(),
                "createdTime", o.created.toString(), "travelDocumentId", o.travelDocumentId, "imageUrl", imageUrl(o),
                "usageValidFromTime", o.validFrom == null ? null : o.validFrom.toEpochMilli(),
                "usageValidUntilTime", o.validUntil == null ? null : o.validUntil.toEpochMilli());
    }

    synchronized List<Object> tickets(Profile p) {
        List<Object> out = new ArrayList<>();
        for (Order o : orders.values()) if (o.profileId == p.id) out.add(orderJson(o, true));
        return out;
    }

    /** The ticket with its QR image (qrSingleTickets/{travelDocumentId}); the fields the app's ReceiptParser reads. */
    synchronized Map<String, Object> qrTicket(String travelDocumentId, Map<String, String> q) {
        Order o = null;
        for (Order x : orders.values()) if (x.travelDocumentId.equals(travelDocumentId)) o = x;
        if (o == null) throw notFound("Ticket " + travelDocumentId);
        if ("REJECTED".equals(o.state)) throw new ApiError(403, "PAYMENT_REJECTED", "The payment for this ticket was rejected");
        if (expired(o)) throw new ApiError(404, "NOT_FOUND", "Order " + o.id + " expired before it was paid");
        if (o.validFrom == null) throw new ApiError(402, "PAYMENT_NOT_COMPLETED", "The order is not paid yet");
        String format = q.getOrDefault("fileFormat", "png");
        if (!"png".equalsIgnoreCase(format)) throw new ApiError(400, "ILLEGAL_INPUT", "Only fileFormat=png is supported");
        int width = size(q.get("widthAsPixelCount")), height = size(q.get("heightAsPixelCount"));
        var level = Qr.level(q.get("errorCorrectionLevel"));
        if (level == null) throw new ApiError(400, "ILLEGAL_INPUT", "errorCorrectionLevel must be Low, Medium, Quartile or High");

        StringBuilder items = new StringBuilder();
        for (Map<String, Object> l : o.lines) items.append(items.length() == 0 ? "" : ",").append(l.get("productId")).append('x').append(l.get("count"));
        String payload = "FARA1;pta=" + ptaId + ";td=" + o.travelDocumentId + ";order=" + o.id + ";from="
                + o.validFrom.getEpochSecond() + ";until=" + o.validUntil.getEpochSecond() + ";zones="
                + (o.fromZone == null ? "" : o.fromZone + "-" + o.toZone) + ";p=" + items;
        payload += ";sig=" + sign(payload);
        String b64png = Base64.getEncoder().encodeToString(Qr.qrPng(payload, width, height, level));
        String animation = "true".equalsIgnoreCase(q.get("doReturnVisualInspectionAnimation"))
                ? Base64.getEncoder().encodeToString(Qr.inspectionPng(now().atZone(zone).toLocalDate(), Math.min(width, 256)))
                : null;
        Map<String, Object> receipt = Json.obj("salesOrderId", o.id, "orderId", o.id, "travelDocumentId", o.travelDocumentId,
                "currency", pta.get("currency"), "priceAmount", o.total, "vatPercentage", vatPercentage,
                "vatAmount", o.vatAmount, "products", o.lines,
                "usageValidFromTime", o.validFrom.toEpochMilli(), "usageValidUntilTime", o.validUntil.toEpochMilli(),
                "taxPayer", Json.obj("name", pta.get("name"), "number", pta.get("organisationNumber")),
                "fileFormat", "png", "widthAsPixelCount", width, "heightAsPixelCount", height,
                "qrCodeImage", b64png, "visualInspectionAnimation", animation);
        return receipt;
    }

    private static int size(String v) {
        if (v == null) return 400;
        try {
            int n = Integer.parseInt(v.trim());
            if (n >= 50 && n <= 2000) return n;
        } catch (NumberFormatException ignored) {
            // falls through to the error
        }
        throw new ApiError(400, "ILLEGAL_INPUT", "Pixel counts must be whole numbers from 50 to 2000");
    }

    /** HMAC-SHA256 (first 16 bytes, Base64 URL-safe) over the QR payload, keyed with qrSigningKey. */
    String sign(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Json.str(clients, "qrSigningKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] h = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(java.util.Arrays.copyOf(h, 16));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized Map<String, Object> emailReceipt(String orderId, Map<String, Object> body) {
        Order o = orders.get(orderId);
        if (o == null) throw notFound("Order " + orderId);
        String email = Json.str(body, "emailAddress");
        if (email == null || !EMAIL.matcher(email).matches()) throw invalid("A valid emailAddress is required");
        if (o.validFrom == null) throw new ApiError(400, "INVALID_ORDER", "The order is not paid, so it has no receipt");
        mail(o, email);
        return Json.obj("orderId", o.id, "emailAddress", email);
    }

    synchronized List<String> receiptEmails(String orderId) {
        Order o = orders.get(orderId);
        return o == null ? List.of() : List.copyOf(o.receiptEmails);
    }

    // ------------------------------------------------------------------ payments

    private Order ownOrder(Profile p, String orderId) {
        if (orderId == null) throw invalid("orderId is required");
        Order o = orders.get(orderId);
        if (o == null || o.profileId != p.id) throw notFound("Order " + orderId);
        if (expired(o)) throw new ApiError(404, "NOT_FOUND", "Order " + orderId + " expired before it was paid");
        if ("REJECTED".equals(o.state)) throw new ApiError(400, "PAYMENT_REFUSED", "The payment for order " + orderId + " was refused");
        return o;
    }

    private Map<String, Object> paymentJson(Payment pay) {
        Order o = orders.get(pay.orderId);
        return Json.obj("paymentId", pay.id, "orderId", pay.orderId, "status", pay.status, "priceAmount", o.total,
                "currency", pta.get("currency"), "webViewUrl", pay.webViewUrl, "registrationId", pay.registrationId,
                "transactionId", pay.transactionId);
    }

    /** POST payments: starts a card payment for an order; it stays PENDING until approvePayment. */
    synchronized Map<String, Object> createCardPayment(Profile p, Map<String, Object> body) {
        Order o = ownOrder(p, Json.str(body, "orderId"));
        if (!"CREDIT_CARD_MOBILE".equals(o.paymentType)) throw invalid("Order " + o.id + " is not paid by card");
        if (!"PENDING_PAYMENT".equals(o.state)) throw new ApiError(409, "ORDER_ALREADY_PAID", "Order " + o.id + " is already paid");
        String regId = Json.str(body, "registrationId"), regName = Json.str(body, "registrationName");
        Registration reg = null;
        for (Registration r : registrations.values()) {
            if (r.profileId == p.id && "COMPLETED".equals(r.status)
                    && (r.id.equals(regId) || r.id.equals(regName) || (r.name != null && r.name.equals(regName)))) reg = r;
        }
        // Only an unknown registration id is a missing agreement; a name alone (the app always sends
        // one) with no registration id is a new card, entered in the web checkout.
        if (reg == null && regId != null) {
            throw new ApiError(404, "PAYMENT_REGISTRATION_NOT_FOUND", "PaymentAgreement " + (regId != null ? regId : regName) + " not found");
        }
        Payment existing = latestPayment(o, "CARD");
        if (existing != null && "PENDING".equals(existing.status)) return paymentJson(existing); // the app repeats this call
        Payment pay = newPayment(o, "CARD");
        pay.registrationId = reg == null ? null : reg.id;
        // A payment without a stored card gets its web view on this server's own /checkout page,
        // which checkoutPage renders, rather than on a payment provider's page. It stays PENDING
        // until approve or reject is called.
        pay.webViewUrl = reg == null ? baseUrl + "/checkout/" + pay.id : null;
        pay.completeUrl = Json.str(body, "completeUrl");
        pay.cancelUrl = Json.str(body, "cancelUrl");
        return paymentJson(pay);
    }

    /** PUT payments/{id}: captures an approved payment; pending ones answer 402. */
    synchronized Map<String, Object> confirmPayment(Profile p, String paymentId) {
        Payment pay = payments.get(paymentId);
        Order o = pay == null ? null : orders.get(pay.orderId);
        if (o == null || o.profileId != p.id) throw notFound("Payment " + paymentId);
        return capture(pay);
    }

    private Map<String, Object> capture(Payment pay) {
        switch (pay.status) {
            case "PENDING":
                throw new ApiError(402, "PAYMENT_PENDING", "Payment " + pay.id + " is not completed");
            case "REJECTED":
                throw new ApiError(400, "PAYMENT_REFUSED", "Payment " + pay.id + " was refused");
            case "AUTHORIZED":
                pay.status = "CAPTURED";
                break;
            default:
                break; // CAPTURED or INVOICED: nothing more to do
        }
        return paymentJson(pay);
    }

    /** POST vipps (init v1 and v2): starts a Vipps payment; it stays PENDING until approvePayment. */
    synchronized Map<String, Object> initVipps(Profile p, Map<String, Object> body) {
        Order o = ownOrder(p, Json.str(body, "orderId"));
        if (!"VIPPS".equals(o.paymentType)) throw invalid("Order " + o.id + " is not paid with Vipps");
        if (!"PENDING_PAYMENT".equals(o.state)) throw new ApiError(409, "ORDER_ALREADY_PAID", "Order " + o.id + " is already paid");
        Payment pay = latestPayment(o, "VIPPS");
        if (pay == null || !"PENDING".equals(pay.status)) pay = newPayment(o, "VIPPS");
        Map<String, Object> out = paymentJson(pay);
        // The deeplink is only built here and nothing is sent anywhere. The amount is in minor
        // units, so a total of 49.50 gives amount=4950.
        out.put("deeplinkUrl", "vipps://?orderId=" + o.id + "&paymentId=" + pay.id + "&amount="
                + o.total.movePointRight(2).setScale(0, RoundingMode.HALF_UP));
        return out;
    }

    /** PUT vipps (capture v1 and v2). */
    synchronized Map<String, Object> captureVipps(Profile p, Map<String, Object> body) {
        String orderId = Json.str(body, "orderId");
        if (orderId == null) throw invalid("orderId is required");
        Order o = orders.get(orderId);
        if (o == null || o.profileId != p.id) throw notFound("Order " + orderId);
        Payment pay = latestPayment(o, "VIPPS");
        if (pay == null) throw notFound("Vipps payment for order " + orderId);
        if (Json.str(body, "transactionId") != null) pay.transactionId = Json.str(body, "transactionId");
        return capture(pay);
    }

    synchronized Map<String, Object> createRegistration(Profile p, Map<String, Object> body) {
        Registration r = new Registration();
        r.id = nextId("reg_");
        r.profileId = p.id;
        r.completeUrl = Json.str(body, "completeUrl");
        r.cancelUrl = Json.str(body, "cancelUrl");
        registrations.put(r.id, r);
        return Json.obj("registrationId", r.id, "webViewUrl", baseUrl + "/checkout/" + r.id);
    }

    synchronized Map<String, Object> confirmRegistration(Profile p, String id) {
        Registration r = registrations.get(id);
        if (r == null || r.profileId != p.id) throw new ApiError(404, "PAYMENT_REGISTRATION_NOT_FOUND", "Card registration " + id + " not found");
        if (!"COMPLETED".equals(r.status)) throw new ApiError(409, "REGISTRATION_NOT_COMPLETED", "Card registration " + id + " is not completed");
        return Json.obj("registrationId", r.id, "registrationName", r.name);
    }

    synchronized void deleteRegistration(Profile p, String id, String name) {
        Predicate<Registration> matches = r -> r.profileId == p.id && (id != null ? r.id.equals(id) : name.equals(r.name));
        for (Registration r : registrations.values()) {
            if (matches.test(r) && r.initialHeld) {
                throw new ApiError(409, "INIT_TRANS_NOT_REVERSED", "The first charge of card registration " + r.id + " is not reversed yet");
            }
        }
        boolean removed = registrations.values().removeIf(matches);
        if (!removed) throw new ApiError(404, "PAYMENT_REGISTRATION_NOT_FOUND", "Card registration " + (id != null ? id : name) + " not found");
    }

    /**
     * The page a payment web view opens: it shows the state (approval comes from approvePayment) and loads
     * again every 2 s; once paid or completed it sends the browser on to the completeUrl that the app gave,
     * once rejected or cancelled to its cancelUrl, as a bank's page does.
     */
    synchronized String checkoutPage(String id) {
        WebCheckout page = payments.containsKey(id) ? payments.get(id) : registrations.get(id);
        if (page == null) return null;
        String state = page.status;
        String next = "PENDING".equals(state) ? null
                : "REJECTED".equals(state) || "CANCELLED".equals(state) ? page.cancelUrl : page.completeUrl;
        return "<!doctype html><html><head><meta http-equiv=\"refresh\" content=\"" + (next == null ? "2" : "0;url=" + next)
                + "\"></head><body><h1>Betaling " + id + "</h1><p>Status: " + state + "</p></body></html>";
    }

    // ------------------------------------------------------------------ operator side (tests)

    synchronized boolean approve(String id) {
        // Stands in for the bank or operator approving. The id may be a payment id or an order id;
        // for an order id, the order's latest payment of any kind is used. Card and Vipps payments
        // become AUTHORIZED and still need a capture call, while SMS payments are CAPTURED at
        // once.
        Payment pay = payments.get(id);
        if (pay == null && orders.containsKey(id)) pay = latestPayment(orders.get(id), null);
        if (pay == null || !"PENDING".equals(pay.status)) return false;
        Order o = orders.get(pay.orderId);
        if (expired(o)) return false;
        pay.status = "SMS".equals(pay.kind) ? "CAPTURED" : "AUTHORIZED";
        o.state = "PAID";
        issue(o);
        return true;
    }

    synchronized boolean reject(String id) {
        Payment pay = payments.get(id);
        // Stands in for the bank or operator refusing. It takes a payment id or an order id as
        // approve does, and marks both the payment and its order REJECTED.
        if (pay == null && orders.containsKey(id)) pay = latestPayment(orders.get(id), null);
        if (pay == null || !"PENDING".equals(pay.status)) return false;
        pay.status = "REJECTED";
        orders.get(pay.orderId).state = "REJECTED";
        return true;
    }

    synchronized boolean refund(String id) {
        // Only the order's state changes to REFUNDED; no payment record is touched. ticketStatus
        // then reports REFUNDED for the ticket.
        Order o = orders.get(id);
        if (o == null || o.validFrom == null || "REFUNDED".equals(o.state)) return false;
        o.state = "REFUNDED";
        return true;
    }

    synchronized boolean completeRegistration(String id, String name) {
        // Simulates the user finishing card entry in the web view. Only a PENDING registration can
        // be completed, and this is the only place a card's name is set.
        Registration r = registrations.get(id);
        if (r == null || !"PENDING".equals(r.status)) return false;
        r.status = "COMPLETED";
        r.name = name;
        return true;
    }

    synchronized boolean cancelRegistration(String id) {
        Registration r = registrations.get(id);
        if (r == null || !"PENDING".equals(r.status)) return false;
        r.status = "CANCELLED";
        return true;
    }

    synchronized boolean holdInitialTransaction(String id, boolean held) {
        // Simulates a bank that has not yet reversed a card's first charge. While the flag is set,
        // deleteRegistration answers 409 for that card.
        Registration r = registrations.get(id);
        if (r == null) return false;
        r.initialHeld = held;
        return true;
    }

    synchronized List<String> outbox() {
        return List.copyOf(outbox);
    }

    // ------------------------------------------------------------------ general

    /** Privacy policies, those matching the Accept-Language header first (by its q weights). */
    List<Object> privacyPolicies(String acceptLanguage) {
        Map<String, Double> weights = new HashMap<>();
        if (acceptLanguage != null) {
            int position = 0;
            for (String part : acceptLanguage.split(",")) {
                position++;
                String[] bits = part.trim().split(";");
                String lang = bits[0].trim().toLowerCase().split("-")[0];
                double q = 1.0;
                for (int k = 1; k < bits.length; k++) {
                    if (bits[k].trim().startsWith("q=")) {
                        try {
                            q = Double.parseDouble(bits[k].trim().substring(2));
                        } catch (NumberFormatException ignored) {
                            q = 0;
                        }
                    }
                }
                // equal weights: the language named first wins
                if (!lang.isEmpty()) weights.merge(lang, q - position * 1e-6, Math::max);
            }
        }
        List<Object> out = new ArrayList<>(section("privacyPolicies"));
        out.sort((a, b) -> Double.compare(weights.getOrDefault(Json.str(Json.map(b), "language"), -1.0),
                weights.getOrDefault(Json.str(Json.map(a), "language"), -1.0)));
        return out;
    }

    Map<String, Object> informationElement(String id) {
        for (Object o : section("informationElements")) if (id.equals(Json.str(Json.map(o), "id"))) return Json.map(o);
        throw notFound("Information element " + id);
    }

    List<Object> stops(Long transportMean) {
        List<Object> out = new ArrayList<>();
        for (Object o : section("stops")) {
            if (transportMean == null || Json.list(Json.map(o).get("transportMeans")).contains(transportMean)) out.add(o);
        }
        return out;
    }
}
