/*
 * Talks to the server's versioned REST API for an Android app. It builds request URLs, stamps each
 * request with dataset versions, client identity headers, a body digest and a signature, and runs
 * it either on the calling thread through executeSync or on an AsyncTask through executeAsync.
 * Responses pass through a DeprecationCheckingParser wrapper into a concrete JSON parser, and
 * asynchronous errors pass through ErrorHandlingCallback and ForwardingCallback to the caller's
 * callback. DatasetPreferences is shared state throughout: network failures set its offline flag
 * and post ConnectivityChanged, other outcomes set it back online, and parsers record dataset
 * status, expiry and refresh flags in it. Ticket image downloads retry through RetryCallback on
 * the RetryDelay schedules, while loadProductGroups fans out group requests, merges groups by id,
 * then fetches each group's products.
 */
package net.jalvovia;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;

import prefs.DatasetPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import no.ralmelin.android.exception.DeprecatedClientException;
import no.ralmelin.android.exception.OutdatedClientException;
import no.ralmelin.android.exception.ResponseStatusException;
import no.ralmelin.android.utils.TrustedTime;

import org.apache.http.Header;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import web.CacheControl;
import web.HeaderSet;

import callbacks.Callback;
import callbacks.ErrorCallback;

import broadcast.EventBus;
import config.SignatureConfig;
import auth.RequestSigner;
import bus.BusProvider;
import messages.ConnectivityChanged;

import logging.Log;
import logging.LogFactory;

import model.Credentials;
import model.ListParser;
import model.PaymentMethod;
import model.ProviderUris;
import model.PtaInfo;
import model.Ticket;
import model.TicketCategory;
import model.TicketSettings;
import model.TicketTimestampParser;

import calendar.SaleDay;
import calendar.SalePeriod;
import calendar.SlotTime;
import calendar.TicketGroup;

import payment.PaymentType;

/**
 * Every field is final and set once in the constructor, so endpoints, keys, the HTTP client and
 * the default headers stay fixed for the life of an instance.
 */
public final class ApiClient {

    /**
     * Formats the Date header in RFC 1123 style; the UTC zone and US locale keep weekday and month
     * names in English and the time in GMT whatever the device settings, which the literal 'GMT'
     * suffix relies on.
     */
    public static final DateTimeFormatter HTTP_DATE_FORMAT = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
            .withZoneUTC().withLocale(Locale.US);

    public static final Log LOG = LogFactory.getLog(ApiClient.class);

    /**
     * Progress message RetryCallback sends to the caller's callback when a premium SMS download
     * switches to the long retry schedule; its value is its own name, set in the static block
     * below.
     */
    public static final String SMS_RETRY_ADDITIONAL_DELAY;

    /**
     * Shared with every parser and callback created here; it holds the offline flag, dataset
     * versions and statuses, and the SharedPreferences the parsers write to.
     */
    public final DatasetPreferences datasetPreferences;
    public final String baseUrl;
    public final String apiKey;
    public final String apiSecret;
    /**
     * Must be a DefaultHttpClient subtype, because the constructor casts it to read and replace
     * its HTTP params.
     */
    public final ApiHttpClient httpClient;
    public final EventBus eventBus;
    public final SignatureConfig signatureConfig;
    /**
     * Client identity headers added to each request after it has been signed; filled once in the
     * constructor with five entries.
     */
    public final HashMap<String, String> defaultHeaders;

    static {
        SMS_RETRY_ADDITIONAL_DELAY = "SMS_RETRY_ADDITIONAL_DELAY";
    }

    /**
     * The user agent is the system http.agent value plus " Application/" and the package
     * versionName; if the package lookup throws NameNotFoundException, the bare system value is
     * kept and only a stack trace is printed. The content charset is fixed to UTF-8 on the shared
     * client params.
     */
    public ApiClient(Application application, DatasetPreferences datasetPreferences, String baseUrl, String apiKey,
            String apiSecret, String clientAppId, String clientVersion, SignatureConfig signatureConfig) {
        this.datasetPreferences = datasetPreferences;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        httpClient = new ApiHttpClient(application);
        eventBus = new EventBus(application, datasetPreferences);
        this.signatureConfig = signatureConfig;
        String userAgent = System.getProperty("http.agent");
        try {
            userAgent = userAgent + " Application/"
                    + application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HttpParams params = ((DefaultHttpClient) httpClient).getParams();
        HttpProtocolParams.setContentCharset(params, Charsets.UTF_8.name());
        HttpProtocolParams.setUserAgent(params, userAgent);
        ((DefaultHttpClient) httpClient).setParams(params);
        // Capacity 5 matches the five X-Fara-Client headers put below.
        defaultHeaders = new HashMap<>(5);
        defaultHeaders.put("X-Fara-ClientOS", "Android");
        defaultHeaders.put("X-Fara-ClientOSVersion", Build.VERSION.RELEASE);
        defaultHeaders.put("X-Fara-ClientModel", Build.MANUFACTURER + " " + Build.MODEL);
        defaultHeaders.put("X-Fara-ClientAppId", clientAppId);
        defaultHeaders.put("X-Fara-ClientVersion", clientVersion);
    }

    /**
     * Copies Apache headers into a HeaderSet, skipping null entries; a null array yields an empty
     * set, so ProductGroupListParser can query the result without null checks.
     */
    public static HeaderSet toHeaderSet(Header[] headers) {
        HeaderSet.Builder builder = new HeaderSet.Builder();
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    builder.add(header.getName(), header.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Despite its name, this only ever moves the preferences from offline to online; it is called
     * whenever a response reached parsing or an error was not a network failure, taking that as
     * proof the server answered.
     */
    public static void checkDisconnect(DatasetPreferences preferences) {
        if (preferences.offline) {
            preferences.setOnline();
        }
    }

    /**
     * Case-insensitive lookup returning the value of the first header whose name matches, or null
     * when the array is null or nothing matches; for example "etag" finds an "ETag" header.
     */
    public static String findHeaderValue(Header[] headers, String name) {
        if (headers != null) {
            for (Header header : headers) {
                if (name.equalsIgnoreCase(header.getName())) {
                    return header.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Blocks and does network I/O on the calling thread. It makes one product group request per
     * payment method and medium pair, so 2 methods and 3 mediums mean 6 requests, then one product
     * request per distinct pair left on each merged group. Credentials travel in X-Fara-Username
     * and X-Fara-Pwd on every request, and an exception from executeSync propagates out and ends
     * the whole load.
     */
    public final ArrayList loadProductGroups(String ptaId, Iterable productClasses, ArrayList paymentMethods,
            List mediums, Integer fromZone, Integer toZone, Credentials credentials)
            throws SocketException, UnknownHostException, ResponseStatusException {
        ArrayList<ProviderUris> groups = new ArrayList<>();
        String password = credentials.password;
        String username = credentials.username;
        // The raw parameters are cast unchecked, so their elements must be PaymentMethod and
        // TicketSettings or a ClassCastException follows.
        for (PaymentMethod paymentMethod : (ArrayList<PaymentMethod>) paymentMethods) {
            for (TicketSettings medium : (List<TicketSettings>) mediums) {
                HttpRequestData request = new HttpRequestData();
                // The zone filter is sent only when both ends are given; a single zone is ignored.
                // With fromZone 1 and toZone 3 the query gains "&fromZone=1&toZone=3".
                String zones = fromZone != null && toZone != null ? "&fromZone=" + fromZone + "&toZone=" + toZone : "";
                // Classes are comma joined, so [1, 4] becomes "&productClasses=1,4".
                String classes = "&productClasses=" + Joiner.on(",").join(productClasses);
                request.url = baseUrl + "/api/v1.0/ptas/" + ptaId + "/productGroups/?paymentMethod=" + paymentMethod.code
                        + "&productMedium=" + medium.code + zones + classes
                        + "&features=AUTO_INCLUDE,SALE_CALENDAR,GROUP_DISCOUNT,TIME_DIFFERENTIATED_PRICING";
                request.addHeader("X-Fara-Username", username);
                request.addHeader("X-Fara-Pwd", password);
                // ProductGroupListParser stores this request's payment method and medium on every
                // group it builds, and the dataset name selects the product branch of
                // executeSync's status handling.
                groups.addAll((Collection) executeSync(request,
                        new ProductGroupListParser(datasetPreferences, ptaId, paymentMethod, medium, fromZone, toZone),
                        "no.ralmelin.android.DATA_SET_PRODUCT"));
            }
        }
        // Merge product groups that share an id
        for (int first = 0; first < groups.size(); first++) {
            // Groups with equal groupId collapse into the earliest one, whose payment method and
            // medium sets gain the duplicate's entries and whose priority becomes the higher of
            // the two. After a removal, other steps back so the element that slid into the freed
            // slot is still checked. Example: [A id 5 card, B id 7 card, C id 5 sms] becomes [A id
            // 5 card and sms, B id 7 card].
            for (int other = first + 1; other < groups.size(); other++) {
                if (first != other && groups.get(first).groupId == groups.get(other).groupId) {
                    ProviderUris kept = groups.get(first);
                    ProviderUris duplicate = groups.get(other);
                    kept.paymentMethods.addAll(new HashSet<>(duplicate.paymentMethods));
                    kept.mediums.addAll(new HashSet<>(duplicate.mediums));
                    kept.priority = Math.max(kept.priority, duplicate.priority);
                    groups.remove(other);
                    other--;
                }
            }
        }
        for (ProviderUris group : groups) {
            // Iterates over copies of the merged sets, so the loops are unaffected by later
            // changes to the group's own sets; every payment method and medium combination on the
            // merged group gets its own products request.
            for (PaymentMethod paymentMethod : new HashSet<>(group.paymentMethods)) {
                for (TicketSettings medium : new HashSet<>(group.mediums)) {
                    String path = group.ptaId + "/productGroups/" + group.groupId + "/products/?paymentMethod="
                            + paymentMethod.code + "&productMedium=" + medium.code;
                    // When zones are given they are also written onto the group, matching what
                    // ProductGroupListParser already stored.
                    if (fromZone != null && toZone != null) {
                        path = path + "&fromZone=" + fromZone + "&toZone=" + toZone;
                        group.fromZone = fromZone;
                        group.toZone = toZone;
                    }
                    // Unlike the group request, this path starts from the group's own ptaId and
                    // goes through createPtaRequest with no ETag, while the parser below still
                    // receives the outer ptaId.
                    HttpRequestData request = createPtaRequest(path
                            + "&features=AUTO_INCLUDE,SALE_CALENDAR,GROUP_DISCOUNT,TIME_DIFFERENTIATED_PRICING", null);
                    request.addHeader("X-Fara-Username", username);
                    request.addHeader("X-Fara-Pwd", password);
                    group.addProducts((List) executeSync(request,
                            new TicketProductParser(ptaId, paymentMethod, medium, datasetPreferences),
                            "no.ralmelin.android.DATA_SET_PRODUCT"));
                }
            }
        }
        return groups;
    }

    /**
     * Builds the image URL from the ticket's imageUrl with square dimensions of size pixels and
     * sends a GET asynchronously. attempt is one-based and indexes the schedule: the first attempt
     * runs without waiting unless delayFirstAttempt is set, and attempt n otherwise waits delays[n
     * - 1]. On the normal schedule a delayed attempt 1 waits 7, attempt 2 waits 2 and attempt 6
     * waits 20.
     */
    public final void loadTicketImage(Ticket.Builder ticket, int size, Callback<Ticket, String> callback,
            RetryDelay retryDelay, int attempt, boolean delayFirstAttempt) {
        HttpRequestData request = new HttpRequestData();
        request.url = ticket.imageUrl
                + "?doReturnVisualInspectionAnimation=true&fileFormat=png&widthAsPixelCount=" + size
                + "&heightAsPixelCount=" + size + "&errorCorrectionLevel=Low";
        // A fresh RetryCallback per attempt carries the attempt count and schedule forward, while
        // the ReceiptParser builds the Ticket from the builder's pta, payment method and medium.
        RetryCallback retryCallback = new RetryCallback(size, attempt, retryDelay, this, callback, ticket);
        ReceiptParser parser = new ReceiptParser(ticket, datasetPreferences);
        if (attempt == 1 && !delayFirstAttempt) {
            executeAsync(request, retryCallback, parser, 0, 0);
        } else {
            executeAsync(request, retryCallback, parser, 0, retryDelay.delays[attempt - 1]);
        }
    }

    /**
     * Prefixes path with the versioned PTA base URL. A non-null etag becomes If-None-Match so the
     * server can answer 304 for unchanged data, which executeSync handles in its
     * ResponseStatusException branch.
     */
    public final HttpRequestData createPtaRequest(String path, String etag) {
        HttpRequestData request = new HttpRequestData();
        request.url = baseUrl + "/api/v1.0/ptas/" + path;
        if (etag != null) {
            request.addHeader("If-None-Match", etag);
        }
        return request;
    }

    /**
     * Adds every header the server expects and must run before sending, as both execute methods
     * do. methodCode picks the verb used for signing: 1 POST, 2 PUT, 3 DELETE, anything else GET.
     * Order matters here: Date, Content-MD5 and X-Fara-ApiKey must be present before signing
     * because they are the signed headers, while the default client headers come afterwards and so
     * are absent from the header map the signer receives.
     */
    public final void prepareRequest(HttpRequestData request, int methodCode) {
        request.addHeader("Accept-Encoding", "gzip");
        String httpMethod;
        if (methodCode == 1) {
            httpMethod = "POST";
        } else if (methodCode == 2) {
            httpMethod = "PUT";
        } else if (methodCode == 3) {
            httpMethod = "DELETE";
        } else {
            httpMethod = "GET";
        }
        // A caller-supplied Accept-Language is kept; otherwise the app's language_code string
        // resource is used.
        String acceptLanguage = request.getHeader("Accept-Language");
        DatasetPreferences preferences = datasetPreferences;
        if (acceptLanguage == null) {
            request.addHeader("Accept-Language", preferences.context.getString(no.welvador.android.R.string.language_code));
        }
        Charset charset = Charsets.UTF_8;
        request.addHeader("Accept-Charset", charset.name());
        // The Date value comes from the device clock through DateTime.now rather than TrustedTime,
        // and it is one of the signed headers.
        request.addHeader("Date", HTTP_DATE_FORMAT.print(DateTime.now()));
        // Current dataset versions go out on every request; the server's dataset status headers in
        // reply are stored by executeSync and the parsers.
        request.addHeader("X-Fara-Dataset-Base-Version", preferences.getBaseDatasetVersion());
        request.addHeader("X-Fara-Dataset-Geo-Version", preferences.getGeoDatasetVersion());
        request.addHeader("X-Fara-Dataset-Product-Version", preferences.getProductDatasetVersion());
        // Only POST and PUT get a default JSON content type, and only when the caller has not set
        // one, as sendReceiptEmail does with its vendor type.
        if (!httpMethod.equals("GET") && !httpMethod.equals("DELETE") && request.getHeader("Content-Type") == null) {
            request.addHeader("Content-Type", "application/json;charset=UTF-8");
        }
        try {
            // The digest is MD5 over the body encoded as UTF-8, then Base64; if either caught
            // exception occurs the header is left out and only a stack trace is printed.
            request.addHeader("Content-MD5", Base64.encodeToString(
                    MessageDigest.getInstance("MD5").digest(request.body.getBytes(charset.name())), 11));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HashSet<String> signedHeaders = new HashSet<>();
        signedHeaders.add("Date");
        signedHeaders.add("Content-MD5");
        signedHeaders.add("X-Fara-ApiKey");
        // The signer is told to cover Date, Content-MD5 and X-Fara-ApiKey, with "/api/v1.0" and
        // signatureConfig passed along; the API key header is added next, before sign runs, so it
        // is in the map being signed.
        RequestSigner signer = new RequestSigner(signedHeaders, "/api/v1.0", signatureConfig);
        request.addHeader("X-Fara-ApiKey", apiKey);
        try {
            // Signs over the verb, the parsed URL, the current headers and the API secret; a
            // malformed URL or a signing exception is caught, and the request then goes out
            // without X-Fara-Signature.
            request.addHeader("X-Fara-Signature", signer.sign(httpMethod, new URI(request.url), request.headers, apiSecret));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Added last, after the signature, so these values never reach the signer.
        for (Map.Entry<String, String> entry : defaultHeaders.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sends the order receipt to emailAddress with a PUT (method code 2) to the single ticket
     * order URL, using a body of the form {"emailAddress": ...}. NullResponseParser ignores the
     * response body, so callback only learns success or failure. If building the JSON throws,
     * callback.onError receives it and nothing is sent.
     */
    public final void sendReceiptEmail(String ptaId, String orderId, String emailAddress, ErrorCallback callback) {
        HttpRequestData request = new HttpRequestData();
        request.url = baseUrl + "/api/v1.0/ptas/" + ptaId + "/singleTicketOrders/" + orderId;
        // Set before prepareRequest runs, so the default JSON content type is skipped.
        request.addHeader("Content-Type", "application/vnd.fara.order.request.email.receipt+json;ver=1");
        JSONObject object = new JSONObject();
        try {
            object.put("emailAddress", emailAddress);
        } catch (JSONException e) {
            LOG.error("Hardcoded JSON fail", e);
            callback.onError(e);
            return;
        }
        request.body = object.toString();
        executeAsync(request, callback, new NullResponseParser(datasetPreferences), 2, 0);
    }

    /**
     * Blocking GET: the request is prepared with method code 0, the parser is wrapped in
     * DeprecationCheckingParser, and HttpTask.executeAndParse runs it on the calling thread. The
     * dataset name decides which dataset status the error branch records. It returns the parser's
     * result, or null when the server reports an outdated client.
     */
    public final Object executeSync(HttpRequestData request, JsonResponseParser parser, String dataset)
            throws SocketException, UnknownHostException, ResponseStatusException {
        try {
            prepareRequest(request, 0);
            DatasetPreferences preferences = datasetPreferences;
            EventBus bus = eventBus;
            Object result;
            try {
                result = HttpTask.executeAndParse(preferences, httpClient, request,
                        new DeprecationCheckingParser<>(preferences, parser, bus), dataset);
            } catch (OutdatedClientException e) {
                if (preferences.offline) {
                    preferences.setOnline();
                }
                LOG.error("Outdated client!");
                bus.broadcast("no.ralmelin.android.ERROR_BROADCAST", e);
                result = null;
            } catch (ResponseStatusException e) {
                if (preferences.offline) {
                    preferences.setOnline();
                }
                Header[] headers = e.getHeaders();
                if (e.statusCode == 304 || headers != null) {
                    boolean isBase = "no.ralmelin.android.DATA_SET_BASE".equals(dataset);
                    SharedPreferences sharedPreferences = preferences.preferences;
                    if (!isBase) {
                        if ("no.ralmelin.android.DATA_SET_PRODUCT".equals(dataset)) {
                            String status = findHeaderValue(headers, "X-Fara-Dataset-Status-Product");
                            if (status != null) {
                                preferences.setProductDatasetStatus(Integer.parseInt(status));
                            }
                            sharedPreferences.edit().putBoolean("dataset_product_flag", false).apply();
                        }
                    } else {
                        String status = findHeaderValue(headers, "X-Fara-Dataset-Status-Base");
                        if (status != null) {
                            preferences.setBaseDatasetStatus(Integer.parseInt(status));
                        }
                        sharedPreferences.edit().putBoolean("dataset_base_flag", false).apply();
                    }
                }
                throw e;
            } catch (SocketException | UnknownHostException e) {
                if (!preferences.offline) {
                    preferences.offline = true;
                    BusProvider.bus.post(new ConnectivityChanged(true));
                }
                throw e;
            }
            return result;
        } catch (Throwable thrown) {
            // Checked exceptions pass through unchanged instead of being wrapped, so callers get
            // the declared network and status exceptions as they were thrown.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Asynchronous counterpart: the caller's callback is wrapped as ErrorHandlingCallback around
     * ForwardingCallback around callback, the parser in DeprecationCheckingParser, and both go to
     * an HttpTask with the method code and delay. The request is prepared on the calling thread
     * just before execute, so its Date header and signature are stamped when the task is queued.
     */
    public final <T> void executeAsync(HttpRequestData request, Callback<T, ?> callback, ResponseParser<T> parser,
            int methodCode, int delay) {
        // Packed as an array because AsyncTask.execute takes its parameters as varargs.
        HttpRequestData[] requests = {request};
        ForwardingCallback forwardingCallback = new ForwardingCallback<>(callback);
        DatasetPreferences preferences = datasetPreferences;
        EventBus bus = eventBus;
        AsyncTask task = new HttpTask<>(preferences, httpClient,
                new ErrorHandlingCallback(preferences, forwardingCallback, bus),
                new DeprecationCheckingParser(preferences, parser, bus), methodCode, delay);
        prepareRequest(requests[0], methodCode);
        task.execute(requests);
    }

    // Rethrows checked exceptions without declaring them
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The generic cast lets any Throwable be thrown without a throws clause; the
        // RuntimeException return type exists only so callers can write throw sneakyThrow(...), as
        // the method never returns normally.
        throw (E) thrown;
    }

    /**
     * Non-static inner class, so each instance belongs to an ApiClient. Progress and results go
     * straight to delegate and are final; subclasses decide only how errors are handled.
     */
    public abstract class DelegatingCallback<T, Progress> extends Callback<T, Progress> {
        public final Callback<T, Progress> delegate;

        public DelegatingCallback(Callback delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onProgress(Progress progress) {
            delegate.onProgress(progress);
        }

        @Override
        public final void onResult(T result) {
            delegate.onResult(result);
        }
    }

    /** Retries a failed ticket image download according to a {@link RetryDelay} schedule. */
    public final class RetryCallback extends DelegatingCallback<Ticket, String> {
        public final ApiClient client;
        public final Ticket.Builder ticket;
        /**
         * One-based attempt number; incremented before the next attempt is queued and handed to
         * that attempt's new RetryCallback.
         */
        public int attempt;
        public final int size;
        public final RetryDelay retryDelay;

        public RetryCallback(int size, int attempt, RetryDelay retryDelay, ApiClient client,
                Callback delegate, Ticket.Builder ticket) {
            super(delegate);
            this.client = client;
            this.ticket = ticket;
            this.attempt = attempt;
            this.size = size;
            this.retryDelay = retryDelay;
        }

        /**
         * Status errors retry while attempts remain, except 403, 404 and 410, which end the normal
         * round at once. On the six-entry normal schedule attempts 1 to 5 can retry and attempt 6
         * cannot, since attempt must differ from delays.length. Each retry reports the new attempt
         * number as string progress, such as "2". Connection failures retry on the same count
         * without any status check, and every other error goes straight to the delegate.
         */
        @Override
        public final void onError(Throwable error) {
            if (error instanceof ResponseStatusException) {
                ResponseStatusException statusException = (ResponseStatusException) error;
                int currentAttempt = attempt;
                if (currentAttempt != retryDelay.delays.length) {
                    int status = statusException.statusCode;
                    if (status != 403 && status != 410 && status != 404) {
                        attempt = currentAttempt + 1;
                        client.loadTicketImage(ticket, size, delegate, retryDelay, attempt, false);
                        // Reported only after the next attempt has already been queued.
                        onProgress(Integer.toString(attempt));
                        return;
                    }
                }
                // Premium SMS tickets get one more full round on the long schedule after the
                // normal one is used up, unless the status was 403. Restarting at attempt 1 with
                // delayFirstAttempt true waits the first long delay of 30.
                if (ticket.paymentMethod.type == PaymentType.PREMIUM_SMS) {
                    RetryDelay longDelay = RetryDelay.TICKET_DOWNLOAD_LONG_SMS_DELAY;
                    // Comparing against the long schedule stops a second switch, so running out on
                    // the long round ends in delegate.onError. A 404 or 410 before the normal
                    // schedule is used up also reaches this point and starts the long round, which
                    // gives ten attempts each waiting 30.
                    if (retryDelay != longDelay && statusException.statusCode != 403) {
                        client.loadTicketImage(ticket, size, delegate, longDelay, 1, true);
                        delegate.onProgress(SMS_RETRY_ADDITIONAL_DELAY);
                        return;
                    }
                }
                delegate.onError(error);
            } else if (error instanceof ConnectException) {
                int currentAttempt = attempt;
                if (currentAttempt == retryDelay.delays.length) {
                    delegate.onError(error);
                } else {
                    attempt = currentAttempt + 1;
                    client.loadTicketImage(ticket, size, delegate, retryDelay, attempt, false);
                    onProgress(Integer.toString(attempt));
                }
            } else {
                delegate.onError(error);
            }
        }
    }

    /**
     * Sits between HttpTask and the real parser on both execute paths. It copies headers and media
     * type onto the delegate, because only the wrapper goes through parseWithHeaders, marks the
     * state online, and looks for a deprecation notice before delegating.
     */
    public static final class DeprecationCheckingParser<T> extends ResponseParser<T> {
        public final ResponseParser<T> delegate;
        public final EventBus eventBus;

        public DeprecationCheckingParser(DatasetPreferences state, ResponseParser<T> delegate, EventBus eventBus) {
            super(state);
            this.delegate = delegate;
            this.eventBus = eventBus;
        }

        @Override
        public T parseBody(InputStream input) {
            delegate.mediaType = mediaType;
            // Reaching the body means the server answered, so an offline client is switched back
            // online.
            checkDisconnect(state);
            if (headers != null) {
                for (Header header : headers) {
                    // Only the first X-Fara-ClientVersionDeprecated header is read; a value of
                    // "true" in any letter case, such as "TRUE", broadcasts
                    // DeprecatedClientException, and parsing continues normally either way.
                    if (header.getName() != null && header.getName().equalsIgnoreCase("X-Fara-ClientVersionDeprecated")) {
                        if (header.getValue() != null
                                && header.getValue().toLowerCase(Locale.US).equals(Boolean.toString(true))) {
                            eventBus.broadcast("no.ralmelin.android.ERROR_BROADCAST", new DeprecatedClientException());
                        }
                        break;
                    }
                }
            }
            delegate.headers = headers;
            return delegate.parseBody(input);
        }
    }

    /**
     * Outermost callback on the async path. Socket and unknown host errors mark the state offline,
     * posting ConnectivityChanged(true) only on the transition, and every other error marks it
     * online. OutdatedClientException goes to the event bus and is not passed to the delegate, so
     * the caller's callback hears nothing for it.
     */
    public static final class ErrorHandlingCallback<R, P> extends Callback<R, P> {
        public final DatasetPreferences state;
        public final Callback<R, P> delegate;
        public final EventBus eventBus;

        public ErrorHandlingCallback(DatasetPreferences state, ForwardingCallback callback, EventBus eventBus) {
            this.state = state;
            this.delegate = callback;
            this.eventBus = eventBus;
        }

        @Override
        public final void onError(Throwable error) {
            if (!(error instanceof SocketException) && !(error instanceof UnknownHostException)) {
                checkDisconnect(state);
            } else if (!state.offline) {
                state.offline = true;
                BusProvider.bus.post(new ConnectivityChanged(true));
            }
            if (error instanceof OutdatedClientException) {
                eventBus.broadcast("no.ralmelin.android.ERROR_BROADCAST", error);
            } else {
                delegate.onError(error);
            }
        }

        @Override
        public final void onProgress(P progress) {
            delegate.onProgress(progress);
        }

        @Override
        public final void onResult(R result) {
            delegate.onResult(result);
        }
    }

    /**
     * Base for every response parser here. headers and mediaType are plain mutable fields set
     * before each parse, so one instance serves one response at a time and subclasses read them
     * inside parseBody.
     */
    public abstract static class ResponseParser<T> implements net.jalvovia.ResponseParser<T> {
        public Header[] headers;
        public String mediaType;
        public final DatasetPreferences state;

        public ResponseParser(DatasetPreferences state) {
            this.state = state;
        }

        /**
         * Stores headers and media type first so that parseBody, and anything it delegates to, can
         * read them.
         */
        public final T parseWithHeaders(InputStream input, Header[] headers, String mediaType) {
            this.headers = headers;
            this.mediaType = mediaType;
            return parseBody(input);
        }

        /**
         * Leaves mediaType null, which makes ProductGroupListParser skip recording the product
         * dataset expiry.
         */
        public final T parse(InputStream input, Header[] headers) {
            return parseWithHeaders(input, headers, null);
        }

        public abstract T parseBody(InputStream input);
    }

    /**
     * Used where only the response status matters; the body stream is never read.
     */
    public static final class NullResponseParser extends ResponseParser {
        public NullResponseParser(DatasetPreferences state) {
            super(state);
        }

        @Override
        public final Object parseBody(InputStream input) {
            return null;
        }
    }

    /**
     * Reads the stream as UTF-8 JSON and closes the reader, and with it the stream, once parseJson
     * returns or throws. An IOException from parseJson is rethrown unchanged through sneakyThrow
     * even though parseBody declares no checked exceptions.
     */
    public abstract static class JsonResponseParser<T> extends ResponseParser<T> {
        public JsonResponseParser(DatasetPreferences state) {
            super(state);
        }

        @Override
        public final T parseBody(InputStream input) {
            try {
                try (JsonReader reader = new JsonReader(new InputStreamReader(input, Charsets.UTF_8.name()))) {
                    return parseJson(reader);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public abstract T parseJson(JsonReader reader) throws IOException;

        // Rethrows checked exceptions without declaring them
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }

    /**
     * Builds a finished Ticket from an image response. Keys whose value is JSON null are skipped,
     * leaving the defaults: 0 for amounts and validity times, null for strings, images and tax
     * payer, and an empty product list. Unknown keys are skipped too, so extra response fields are
     * tolerated.
     */
    public static final class ReceiptParser extends JsonResponseParser {
        public final Ticket.Builder ticket;

        public ReceiptParser(Ticket.Builder ticket, DatasetPreferences state) {
            super(state);
            this.ticket = ticket;
        }

        @Override
        public final Object parseJson(JsonReader reader) throws IOException {
            // Trusted time is captured before parsing begins and stored on the Ticket.
            DateTime now = TrustedTime.currentDateTime();
            ArrayList products = new ArrayList<>();
            Ticket.Builder builder = ticket;
            // Products are parsed with the ticket builder's pta id, payment method and medium.
            ListParser<TicketCategory> productParser = new TicketCategory.Parser(builder.pta.id, builder.paymentMethod,
                    builder.medium);
            reader.beginObject();
            double priceAmount = 0.0;
            double vatPercentage = 0.0;
            double vatAmount = 0.0;
            long validFrom = 0L;
            long validUntil = 0L;
            String salesOrderId = null;
            String travelDocumentId = null;
            String currency = null;
            byte[] qrCodeImage = null;
            byte[] animation = null;
            String taxPayerName = null;
            String taxPayerNumber = null;
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                if (key.equals("salesOrderId")) {
                    salesOrderId = reader.nextString();
                    continue;
                }
                if (key.equals("travelDocumentId")) {
                    travelDocumentId = reader.nextString();
                    continue;
                }
                if (key.equals("currency")) {
                    currency = reader.nextString();
                    continue;
                }
                if (key.equals("priceAmount")) {
                    priceAmount = reader.nextDouble();
                    continue;
                }
                if (key.equals("vatPercentage")) {
                    vatPercentage = reader.nextDouble();
                    continue;
                }
                if (key.equals("vatAmount")) {
                    vatAmount = reader.nextDouble();
                    continue;
                }
                if (key.equals("products")) {
                    products = productParser.parseList(reader);
                    continue;
                }
                if (key.equals("qrCodeImage")) {
                    // Base64 text decoded into image bytes; visualInspectionAnimation below is
                    // handled the same way.
                    qrCodeImage = Base64.decode(reader.nextString(), 0);
                    continue;
                }
                if (key.equals("visualInspectionAnimation")) {
                    animation = Base64.decode(reader.nextString(), 0);
                    continue;
                }
                // Validity times are read as longs and passed on boxed; an absent value becomes 0.
                if (key.equals("usageValidFromTime")) {
                    validFrom = reader.nextLong();
                    continue;
                }
                if (key.equals("usageValidUntilTime")) {
                    validUntil = reader.nextLong();
                    continue;
                }
                // Nested object from which only name and number are kept. Both are reset on entry,
                // so a repeated taxPayer key keeps only the last object's values.
                if (key.equals("taxPayer")) {
                    reader.beginObject();
                    taxPayerName = null;
                    taxPayerNumber = null;
                    while (reader.hasNext()) {
                        String taxPayerKey = reader.nextName();
                        if (taxPayerKey.equals("name")) {
                            taxPayerName = reader.nextString();
                            continue;
                        }
                        if (taxPayerKey.equals("number")) {
                            taxPayerNumber = reader.nextString();
                            continue;
                        }
                        reader.skipValue();
                    }
                    reader.endObject();
                    continue;
                }
                reader.skipValue();
            }
            reader.endObject();
            // Pta, label and note come from the builder rather than from the response.
            return new Ticket(salesOrderId, travelDocumentId, currency, priceAmount, vatPercentage, vatAmount, products,
                    qrCodeImage, animation, Long.valueOf(validFrom), Long.valueOf(validUntil), now, builder.pta,
                    builder.label, builder.note, taxPayerName, taxPayerNumber);
        }
    }

    /**
     * Stamps the holder with the current trusted time in milliseconds before it reads the body, so
     * the timestamp marks the moment parsing started.
     */
    public static final class TimestampedParser extends JsonResponseParser {
        public final TicketTimestampParser.Holder holder;

        public TimestampedParser(TicketTimestampParser.Holder holder, DatasetPreferences state) {
            super(state);
            this.holder = holder;
        }

        @Override
        public final Object parseJson(JsonReader reader) {
            long now = TrustedTime.currentTrustedMillis();
            TicketTimestampParser.Holder target = holder;
            target.timestamp = now;
            return target.read(reader);
        }
    }

    /**
     * Parses a product list for one pta, payment method and medium, the values loadProductGroups
     * supplies for each products request.
     */
    public static final class TicketProductParser extends JsonResponseParser {
        public final TicketCategory.Parser parser;

        public TicketProductParser(String ptaId, PaymentMethod paymentMethod, TicketSettings medium,
                DatasetPreferences state) {
            super(state);
            parser = new TicketCategory.Parser(ptaId, paymentMethod, medium);
        }

        @Override
        public final Object parseJson(JsonReader reader) throws IOException {
            return parser.parseList(reader);
        }
    }

    /**
     * Turns a product group array into ProviderUris objects tagged with the requesting payment
     * method, medium and zones. The constructor's second argument, which loadProductGroups fills
     * with the pta id, goes through as the first ProviderUris argument. It also writes shared
     * preferences: the product dataset expiry, the product dataset status and a cleared
     * dataset_product_flag.
     */
    public static final class ProductGroupListParser extends JsonResponseParser<List<ProviderUris>> {
        public final DatasetPreferences preferences;
        public final String productGroupId;
        public final PaymentMethod paymentMethod;
        public final TicketSettings medium;
        public final Integer fromZone;
        public final Integer toZone;

        public ProductGroupListParser(DatasetPreferences state, String productGroupId, PaymentMethod paymentMethod,
                TicketSettings medium, Integer fromZone, Integer toZone) {
            super(state);
            preferences = state;
            this.productGroupId = productGroupId;
            this.paymentMethod = paymentMethod;
            this.medium = medium;
            this.fromZone = fromZone;
            this.toZone = toZone;
        }

        @Override
        public List<ProviderUris> parseJson(JsonReader reader) throws IOException {
            HeaderSet headerSet = toHeaderSet(headers);
            // Expiry is worked out only when a media type was supplied. With Cache-Control it
            // becomes now plus max-age under a floor: max-age 30 is raised to 60, while max-age
            // 300 stays 300. Without Cache-Control it stays null.
            if (mediaType != null) {
                BaseDateTime expires;
                if (headerSet.get("Cache-Control") == null) {
                    expires = null;
                } else {
                    int maxAge = CacheControl.Parser.parse(headerSet).maxAgeSeconds;
                    // Cache for at least one minute
                    int seconds = maxAge >= 60 ? maxAge : 60;
                    expires = TrustedTime.currentDateTime().plusSeconds(seconds);
                }
                // Only unfiltered requests store dataset_product_expires, falling back to 12 hours
                // from now when there was no Cache-Control; zone-filtered results leave the stored
                // expiry as it was.
                if (fromZone == null || toZone == null) {
                    long expiresMillis = expires == null ? TrustedTime.currentDateTime().plusHours(12).getMillis()
                            : expires.getMillis();
                    preferences.preferences.edit().putLong("dataset_product_expires", expiresMillis).apply();
                }
            }
            // One trusted timestamp is shared by all groups parsed from this response.
            Date now = TrustedTime.currentDateTime().toDate();
            ArrayList<ProviderUris> groups = new ArrayList<>();
            reader.beginArray();
            // Records each group's position within this response, starting at 0 for every
            // response, and is passed into ProviderUris.
            int index = 0;
            while (reader.hasNext()) {
                reader.beginObject();
                TicketGroup saleCalendar = null;
                int[] travelsAllowedValueSet = null;
                boolean timeDifferentiatedPricing = false;
                boolean groupDiscount = false;
                int[] travelsAllowedConstraint = null;
                // Stays -1 when productGroupId is missing or null; all such groups share id -1 and
                // so get merged together in loadProductGroups.
                int groupId = -1;
                String name = null;
                String description = null;
                String contractText = null;
                boolean quantitySupported = false;
                boolean multipleProductsSupported = false;
                String periodUnit = null;
                int[] periodDurationConstraint = null;
                int[] periodDurationValueSet = null;
                DateTime validityStart = null;
                while (reader.hasNext()) {
                    String key = reader.nextName();
                    // JSON null for any key is skipped, leaving the default set above.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.skipValue();
                    } else if (key.equals("productGroupId")) {
                        groupId = reader.nextInt();
                    } else if (key.equals("name")) {
                        name = reader.nextString();
                    } else if (key.equals("description")) {
                        description = reader.nextString();
                    } else if (key.equals("customerContractText")) {
                        contractText = reader.nextString();
                    } else if (key.equals("quantitySupported")) {
                        quantitySupported = reader.nextBoolean();
                    } else if (key.equals("multipleProductsSupported")) {
                        multipleProductsSupported = reader.nextBoolean();
                    } else if (key.equals("periodUnit")) {
                        periodUnit = reader.nextString();
                    } else if (key.equals("periodDurationConstraint")) {
                        periodDurationConstraint = ProviderUris.readConstraint(reader);
                    } else if (key.equals("periodDurationValueSet")) {
                        periodDurationValueSet = ProviderUris.readValueSet(reader);
                    } else if (key.equals("travelsAllowedConstraint")) {
                        travelsAllowedConstraint = ProviderUris.readConstraint(reader);
                    } else if (key.equals("travelsAllowedValueSet")) {
                        travelsAllowedValueSet = ProviderUris.readValueSet(reader);
                    } else if (key.equals("groupDiscount")) {
                        groupDiscount = reader.nextBoolean();
                    } else if (key.equals("saleCalendar")) {
                        // The calendar object holds name, productId, start and end dates and a
                        // periods array; each period holds dayConstraints, and each day a dayId
                        // and timeConstraints with start and end times. Dates parse as ISO
                        // date-times and times as ISO local times such as "06:30".
                        if (reader.peek() != JsonToken.BEGIN_OBJECT) {
                            saleCalendar = null;
                        } else {
                            reader.beginObject();
                            ArrayList periods = null;
                            String productId = null;
                            String calendarName = null;
                            DateTime startDate = null;
                            DateTime endDate = null;
                            while (reader.hasNext()) {
                                String calendarKey = reader.nextName();
                                if (reader.peek() == JsonToken.NULL) {
                                    reader.skipValue();
                                    continue;
                                }
                                switch (calendarKey) {
                                    case "startDate":
                                        startDate = DateTime.parse(reader.nextString());
                                        break;
                                    case "endDate":
                                        endDate = DateTime.parse(reader.nextString());
                                        break;
                                    case "productId":
                                        productId = reader.nextString();
                                        break;
                                    case "periods":
                                        // A periods key always yields a list, which stays empty
                                        // for an empty array.
                                        periods = new ArrayList<>();
                                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                            reader.beginArray();
                                            while (reader.hasNext()) {
                                                reader.beginObject();
                                                ArrayList days = null;
                                                String periodName = null;
                                                DateTime periodStart = null;
                                                DateTime periodEnd = null;
                                                while (reader.hasNext()) {
                                                    String periodKey = reader.nextName();
                                                    if (reader.peek() == JsonToken.NULL) {
                                                        reader.skipValue();
                                                        continue;
                                                    }
                                                    switch (periodKey) {
                                                        case "startDate":
                                                            periodStart = DateTime.parse(reader.nextString());
                                                            break;
                                                        case "endDate":
                                                            periodEnd = DateTime.parse(reader.nextString());
                                                            break;
                                                        case "name":
                                                            periodName = reader.nextString();
                                                            break;
                                                        case "dayConstraints":
                                                            days = new ArrayList<>();
                                                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                                reader.beginArray();
                                                                while (reader.hasNext()) {
                                                                    reader.beginObject();
                                                                    Integer dayId = null;
                                                                    ArrayList timeConstraints = null;
                                                                    while (reader.hasNext()) {
                                                                        String dayKey = reader.nextName();
                                                                        if (reader.peek() == JsonToken.NULL) {
                                                                            reader.skipValue();
                                                                        } else if (dayKey.equals("timeConstraints")) {
                                                                            timeConstraints = new ArrayList<>();
                                                                            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                                                reader.beginArray();
                                                                                while (reader.hasNext()) {
                                                                                    reader.beginObject();
                                                                                    LocalTime startTime = null;
                                                                                    LocalTime endTime = null;
                                                                                    while (reader.hasNext()) {
                                                                                        String timeKey = reader.nextName();
                                                                                        if (reader.peek() == JsonToken.NULL) {
                                                                                            reader.skipValue();
                                                                                        } else if (timeKey.equals("startTime")) {
                                                                                            startTime = LocalTime.parse(reader.nextString());
                                                                                        } else if (timeKey.equals("endTime")) {
                                                                                            endTime = LocalTime.parse(reader.nextString());
                                                                                        } else {
                                                                                            reader.skipValue();
                                                                                        }
                                                                                    }
                                                                                    reader.endObject();
                                                                                    // A time slot is added even when startTime or
                                                                                    // endTime was absent, with null in that position.
                                                                                    timeConstraints.add(new SlotTime(startTime, endTime));
                                                                                }
                                                                                reader.endArray();
                                                                            }
                                                                        } else if (dayKey.equals("dayId")) {
                                                                            dayId = reader.nextInt();
                                                                        } else {
                                                                            reader.skipValue();
                                                                        }
                                                                    }
                                                                    reader.endObject();
                                                                    // A missing dayId becomes -1, a present one is
                                                                    // narrowed to short, and a day without
                                                                    // timeConstraints passes null for them.
                                                                    days.add(new SaleDay(dayId == null ? (short) -1
                                                                            : dayId.shortValue(), timeConstraints));
                                                                }
                                                                reader.endArray();
                                                            }
                                                            break;
                                                        default:
                                                            reader.skipValue();
                                                            break;
                                                    }
                                                }
                                                reader.endObject();
                                                // A period without dayConstraints gets an empty day
                                                // list rather than null.
                                                periods.add(new SalePeriod(periodName, periodStart, periodEnd,
                                                        days == null ? new ArrayList<>() : days));
                                            }
                                            reader.endArray();
                                        }
                                        break;
                                    case "name":
                                        calendarName = reader.nextString();
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();
                            // A calendar without periods gets an empty list; the mere presence of
                            // the calendar object marks the group active below.
                            saleCalendar = new TicketGroup(productId, calendarName, startDate, endDate,
                                    periods == null ? new ArrayList<>() : periods);
                        }
                    } else if (key.equals("timeDifferentiatedPricing")) {
                        timeDifferentiatedPricing = reader.nextBoolean();
                    } else if (key.equals("predefinedValidityStartTime")) {
                        // Keeps the offset written in the string rather than converting to the
                        // default zone, so a value ending in +01:00 stays at +01:00. A value that
                        // fails to parse is logged and validityStart stays null; the string was
                        // already consumed, so reading carries on.
                        DateTimeFormatter formatter = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
                        String value = reader.nextString();
                        try {
                            validityStart = formatter.parseDateTime(value);
                        } catch (Exception e) {
                            ProviderUris.LOG.warn("Unable to parse predefinedValidityStartTime", e);
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                ProviderUris group = new ProviderUris(productGroupId, groupId, name, description, contractText,
                        quantitySupported, multipleProductsSupported, paymentMethod, medium, now, periodUnit,
                        periodDurationConstraint, periodDurationValueSet, index, validityStart);
                // The request's payment method and medium seed the sets that loadProductGroups
                // later unions across duplicate groups.
                group.paymentMethods.add(paymentMethod);
                group.mediums.add(medium);
                group.travelsAllowedConstraint = travelsAllowedConstraint;
                group.travelsAllowedValueSet = travelsAllowedValueSet;
                group.groupDiscount = groupDiscount;
                group.saleCalendar = saleCalendar;
                // True exactly when a saleCalendar object was present for this group.
                group.active = saleCalendar != null;
                group.timeDifferentiatedPricing = timeDifferentiatedPricing;
                if (fromZone != null && toZone != null) {
                    group.fromZone = fromZone;
                    group.toZone = toZone;
                }
                groups.add(group);
                index++;
            }
            reader.endArray();
            // The same bookkeeping executeSync does on a 304: store the product status header if
            // present and clear the product refresh flag.
            String status = findHeaderValue(headers, "X-Fara-Dataset-Status-Product");
            if (status != null) {
                preferences.setProductDatasetStatus(Integer.parseInt(status));
            }
            preferences.preferences.edit().putBoolean("dataset_product_flag", false).apply();
            return groups;
        }
    }

    /**
     * Adapts a callback of any progress type to one whose progress type equals its result type;
     * errors and results pass straight through to the delegate.
     */
    public static final class ForwardingCallback<T> extends Callback<T, T> {
        public final Callback<T, ?> delegate;

        public ForwardingCallback(Callback<T, ?> delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onError(Throwable error) {
            delegate.onError(error);
        }

        @Override
        public final void onResult(T result) {
            delegate.onResult(result);
        }
    }

    /**
     * Parses the PTA description object into PtaInfo. Missing numbers default to -1 and a missing
     * organisation number, profile color or information to "", while ptaId, name and both images
     * default to null.
     */
    public static final class PtaParser extends JsonResponseParser<PtaInfo> {

        public PtaParser(DatasetPreferences state) {
            super(state);
        }

        @Override
        public PtaInfo parseJson(JsonReader reader) throws IOException {
            reader.beginObject();
            int countryCode = -1;
            String ptaId = null;
            String name = null;
            byte[] logo = null;
            byte[] cardGraphics = null;
            String organisationNumber = "";
            String profileColor = "";
            String information = "";
            int networkNo = -1;
            int companyNo = -1;
            List<String> clientFeatures = new ArrayList<>();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }
                if (key.equals("ptaId")) {
                    ptaId = reader.nextString();
                    continue;
                }
                if (key.equals("name")) {
                    name = reader.nextString();
                    continue;
                }
                if (key.equals("countryCode")) {
                    countryCode = reader.nextInt();
                    continue;
                }
                if (key.equals("networkNo")) {
                    networkNo = reader.nextInt();
                    continue;
                }
                if (key.equals("companyNo")) {
                    companyNo = reader.nextInt();
                    continue;
                }
                if (key.equals("organisationNumber")) {
                    organisationNumber = reader.nextString();
                    continue;
                }
                if (key.equals("logo")) {
                    logo = PtaInfo.readImage(reader);
                    continue;
                }
                if (key.equals("cardGraphics")) {
                    cardGraphics = PtaInfo.readImage(reader);
                    continue;
                }
                if (key.equals("profileColor")) {
                    profileColor = reader.nextString();
                    continue;
                }
                if (key.equals("information")) {
                    information = reader.nextString();
                    continue;
                }
                if (key.equals("clientFeatures")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        clientFeatures.add(reader.nextString());
                    }
                    reader.endArray();
                    continue;
                }
                reader.skipValue();
            }
            reader.endObject();
            // Each number is zero padded to three digits: country 47, network 1 and company 23
            // give "047001023", and a missing -1 prints as "-01".
            PtaInfo pta = new PtaInfo(ptaId, name,
                    String.format(Locale.US, "%03d%03d%03d", Integer.valueOf(countryCode), Integer.valueOf(networkNo),
                            Integer.valueOf(companyNo)),
                    organisationNumber, logo, cardGraphics, profileColor, information);
            // Kept so a later request can send it as If-None-Match through createPtaRequest.
            pta.etag = findHeaderValue(headers, "ETag");
            pta.clientFeatures = clientFeatures;
            // datasetStatusBase and version are static fields on PtaInfo, so each parse overwrites
            // them for every reader of PtaInfo.
            PtaInfo.datasetStatusBase = findHeaderValue(headers, "X-Fara-Dataset-Status-Base");
            // Recorded as on the 304 path in executeSync, for the dataset check.
            if (PtaInfo.datasetStatusBase != null) {
                state.setBaseDatasetStatus(Integer.parseInt(PtaInfo.datasetStatusBase));
            }
            PtaInfo.version = findHeaderValue(headers, "X-Fara-Dataset-Base-Version");
            return pta;
        }
    }

    /** Delay schedules used between ticket image download attempts. */
    public enum RetryDelay {
        /**
         * Ten waits of 30, used only for the extra premium SMS round that RetryCallback starts
         * with a delayed first attempt.
         */
        TICKET_DOWNLOAD_LONG_SMS_DELAY(new int[]{30, 30, 30, 30, 30, 30, 30, 30, 30, 30}),
        /**
         * Six entries allow six attempts; the 7 is used only when the first attempt is delayed,
         * otherwise attempts 2 to 6 wait 2, 2, 10, 15 and 20.
         */
        TICKET_DOWNLOAD_RETRY_DELAY(new int[]{7, 2, 2, 10, 15, 20});

        /**
         * Indexed by attempt minus one; its length is the highest attempt number RetryCallback
         * lets run.
         */
        public final int[] delays;

        RetryDelay(int[] delays) {
            this.delays = delays;
        }
    }
}
