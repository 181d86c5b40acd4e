/*
 * Runs HTTP requests on an AsyncTask and hands the parsed results to a Callback on the main
 * thread. performRequest builds the Apache request for a method index into METHODS and retries
 * failed sends every two seconds within the client's timeout. It also feeds the response Date
 * header into trusted time and throws for non-2xx statuses; openContent then returns the body
 * stream, unzipped when gzip-encoded. doInBackground does this for each request-data item and
 * publishes every result but the last as progress, while executeAndParse does one GET
 * synchronously on the calling thread.
 */
package net.jalvovia;

import android.os.AsyncTask;
import android.os.SystemClock;

import callbacks.Callback;

import errors.HttpErrors;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.google.common.io.ByteSource;

import app.main.BaseApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import prefs.DatasetPreferences;

public final class HttpTask<T> extends AsyncTask<HttpRequestData, T, T> {

    /**
     * Indexed by the method code: 0 GET, 1 POST, 2 PUT, 3 DELETE; a code outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in performRequest before the switch is reached.
     */
    public static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};

    public final DatasetPreferences context;
    public final ApiHttpClient request;
    public final Callback<T, T> callback;
    public final ApiClient.ResponseParser<T> parser;
    public final int method;
    /**
     * Seconds to sleep on the worker thread before the first request; 0 means no wait.
     */
    public final int delaySeconds;
    /**
     * Written on the worker thread and read in onPostExecute: result holds the latest successful
     * parse and exception holds the failure that stopped the loop.
     */
    public T result = null;
    public Exception exception;
    public static final Logger LOG = LoggerFactory.getLogger(HttpTask.class);

    public HttpTask(DatasetPreferences context, ApiHttpClient request, Callback callback,
                    ApiClient.DeprecationCheckingParser parser, int method, int delaySeconds) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.parser = parser;
        this.method = method;
        this.delaySeconds = delaySeconds;
    }

    public static Object executeAndParse(DatasetPreferences context, ApiHttpClient request,
                                  HttpRequestData requestData, ApiClient.DeprecationCheckingParser parser,
                                  final String logContext) throws Exception {

        // Method 0 makes this a GET; it blocks the calling thread, retry sleeps included.
        final HttpResponse response = performRequest(context, request, requestData, 0);
        LOG.debug("Parsing {} response", logContext);
        // The Content-Type value, or null when the header is absent, goes to the parser together
        // with all headers.
        final Header contentType = response.getFirstHeader("Content-Type");
        return parser.parseWithHeaders(openContent(response), response.getAllHeaders(),
                contentType == null ? null : contentType.getValue());
    }

    @Override
    public final T doInBackground(HttpRequestData... params) {

        // Number of requests not yet completed; no progress is published after the last one.
        int tasksToDo = params.length;

        if (delaySeconds != 0) {
            LOG.debug("Waiting for {} seconds before executing http task ...", delaySeconds);
            final int oneSecond = 1000; // in ms
            // E.g. delaySeconds 5 sleeps 5000 ms.
            SystemClock.sleep(delaySeconds * oneSecond);
        }

        try {

            for (HttpRequestData data : params) {
                final HttpResponse httpResponse = performRequest(context, request, data, this.method);

                result = parser.parse(openContent(httpResponse), httpResponse.getAllHeaders());
                // What the parser left unread (a receipt's reply) is read off, so the client's connection is free again.
                EntityUtils.consume(httpResponse.getEntity());

                // Every response except the last is published as progress; with three items the
                // first two reach onProgress and the third arrives through onResult.
                if (tasksToDo != 1) {
                    publishProgress(result);
                }
                tasksToDo--;

            }
        } catch (Exception e) {
            // Any failure ends the loop, so later items are never sent; result keeps the last
            // successful parse, but onPostExecute reports only the error.
            exception = e;
        }

        return result;
    }

    @Override
    public final void onProgressUpdate(T... values) {

        // Only the first value is forwarded, since publishProgress is always called with exactly
        // one.
        callback.onProgress(values[0]);
    }

    @Override
    public final void onPostExecute(T result) {

        if (exception == null) {
            callback.onResult(result);
        } else {
            callback.onError(exception);
        }
    }

    public static HttpResponse performRequest(DatasetPreferences context, ApiHttpClient request,
                                              HttpRequestData data, int method) throws Exception {

        HttpResponse httpResponse = null;
        HttpUriRequest httpRequest = null;

        String methodString = METHODS[method];
        String requestUrl = data.getUrl();

        LOG.debug("Request URL: {} {}", methodString, requestUrl);

        for (Map.Entry<String, String> entry : data.headers.entrySet()) {
            LOG.debug("Header: {} = {}", entry.getKey(), entry.getValue());
        }

        // Neither GET nor DELETE carry a body.
        if (method != 0 && method != 3) {
            // The body is logged line by line, split on LF or CRLF.
            String[] body = data.body.split("\\r?\\n");
            for (String line : body) {
                LOG.debug("Body: {}", line);
            }
        }

        switch (method) {
            case 1: // POST
                httpRequest = new HttpPost(data.getUrl());
                httpRequest.setHeaders(data.toHeaderArray());
                HttpPost httpPost = (HttpPost) httpRequest;
                httpPost.setEntity(data.toHttpEntity());
                break;
            case 2: // PUT
                httpRequest = new HttpPut(data.getUrl());
                httpRequest.setHeaders(data.toHeaderArray());
                HttpPut httpPut = (HttpPut) httpRequest;
                httpPut.setEntity(data.toHttpEntity());
                break;
            case 3: // DELETE
                httpRequest = new HttpDelete(data.getUrl());
                httpRequest.setHeaders(data.toHeaderArray());
                break;
            default: // GET
                httpRequest = new HttpGet(data.getUrl());
                httpRequest.setHeaders(data.toHeaderArray());
                break;
        }

        int requestInterval = 2000; // ms
        // Number of send attempts within the timeout; e.g. a 30 s timeout gives 30000 / 2000 = 15
        // attempts, with 2 s pauses between them.
        int maxIterations = (request.getTimeoutSeconds() * 1000) / requestInterval;

        IOException exception = null;
        int i = 0;
        while (i < maxIterations) {
            try {

                if (i > 0) {
                    // Wait before retrying
                    SystemClock.sleep(requestInterval);
                }

                httpResponse = ((DefaultHttpClient) request).execute(httpRequest);
                // Clears the error from an earlier attempt so that a later success is not thrown
                // below.
                exception = null;
                break;
            } catch (IOException e) {
                exception = e;

                // With no network there is no retry, and the last IOException is thrown straight
                // away.
                if (!context.isNetworkAvailable()) {
                    LOG.info("No internet connection found, failing fast.");
                    break;
                }

                LOG.warn("Retrying failed, remaining iterations: {}, error: {}", maxIterations - i, e.getMessage());
            } finally {

                i++;
            }
        }

        // Only IOException from execute is retried; the last one is rethrown once the attempts run
        // out.
        if (exception != null) {
            throw exception;
        }

        try {
            // Each response with a parseable Date header updates trusted time; a bad date is only
            // logged, and the request still succeeds.
            final Header dateHeader = httpResponse.getFirstHeader("Date");
            if (dateHeader != null) {
                final String dateString = dateHeader.getValue();
                final long newDate = DateUtils.parseDate(dateString).getTime();

                BaseApplication.updateTrustedTime(newDate);
            }
        } catch (DateParseException e) {
            LOG.warn("Unable to parse date from server '{}'", e.getMessage());
        }

        LOG.debug("Response HTTP status: {}", httpResponse.getStatusLine().getStatusCode());

        for (Header header : httpResponse.getAllHeaders()) {
            LOG.debug("Header: {} = {}", header.getName(), header.getValue());
        }

        int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
        // Any status outside 200 to 299 becomes an exception from HttpErrors, carrying the headers
        // and the body stream when there is one.
        if (httpStatusCode < 200 || httpStatusCode >= 300) {
            InputStream content = null;
            HttpEntity entity = httpResponse.getEntity();
            if (entity != null) content = httpResponse.getEntity().getContent();
            throw HttpErrors.httpException(httpStatusCode, httpResponse.getAllHeaders(), content);
        }

        return httpResponse;
    }

    /**
     * Returns the HTTP response's raw content stream, unzipping if needed.
     */
    public static InputStream openContent(HttpResponse httpResponse) throws IOException {
        HttpEntity entity = httpResponse.getEntity();
        // A response without an entity yields an empty stream, so parsers get a stream rather than
        // null.
        if (entity == null) {
            return ByteSource.empty().openStream();
        }

        InputStream contentStream = entity.getContent();
        final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
        // Only a Content-Encoding of gzip, in any letter case, is unzipped; any other encoding is
        // returned as is.
        if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
            return new GZIPInputStream(contentStream);
        }

        return contentStream;
    }
}
