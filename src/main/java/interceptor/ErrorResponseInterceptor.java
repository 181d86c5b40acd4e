/*
 * OkHttp interceptor that checks each response after the rest of the chain has run. For a status
 * outside 200 to 299 it copies the body with readBody, parses it as an ErrorResponse with Gson,
 * notifies every ErrorListener in the set and throws HttpResponseNotOkException. If no
 * ErrorResponse is obtained, the response passes through unchanged.
 */
package interceptor;

import com.google.gson.Gson;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;

import okio.Buffer;
import okio.BufferedSource;

import no.ralmelin.android.network2.sales.unsuccessful.HttpResponseNotOkException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import za.ErrorResponse;

public final class ErrorResponseInterceptor implements Interceptor {

    public static final Logger log = LoggerFactory.getLogger(ErrorResponseInterceptor.class);

    public final Gson gson;

    /**
     * intercept casts this raw set to HashSet<ErrorListener>, so an entry that is not a listener
     * fails with ClassCastException.
     */
    public final HashSet listeners;

    public ErrorResponseInterceptor() {
        this(new Gson());
    }

    public ErrorResponseInterceptor(final  Gson gson) {
        super();
        this.gson = gson;
        this.listeners = new HashSet();
    }

    // Unsuccessful responses with a readable error body are reported to the listeners and thrown.
    @Override
    public final Response intercept(final Interceptor.Chain chain) throws IOException {
        final Response response = chain.proceed(chain.request());
        if (!response.isSuccessful()) {
            final String method = response.request().method();
            final String url = response.request().url().toString();
            ErrorResponse reason = null;
            try {
                final String body = readBody(response);
                if (body != null) {
                    // An empty body makes fromJson return null, which leaves reason null so the
                    // response passes through.
                    reason = gson.fromJson(body, ErrorResponse.class);
                    log.getClass();
                } else {
                    log.getClass();
                }
            } catch (final Exception e) {
                // Read and parse failures land here and are swallowed, so a malformed body never
                // blocks the original response.
                log.getClass();
            }
            if (reason != null) for (final ErrorListener listener : (HashSet<ErrorListener>) listeners) listener.onErrorResponse(reason);
            // Listeners run first, so they see the error before the caller gets the exception.
            if (reason != null) throw new HttpResponseNotOkException(response, reason);
        }
        return response;
    }

    // Reads a copy of the body, leaving the original response body unconsumed.
    public static String readBody(final Response response) throws IOException {
        final ResponseBody responseBody = response.body();
        if (responseBody == null) return null;
        // peek() reads ahead without consuming, so the caller can still read the whole body.
        final BufferedSource source = responseBody.source().peek();
        final Buffer buffer = new Buffer();
        // Buffers the entire body in memory; the boolean result is ignored.
        source.request(Long.MAX_VALUE);
        long read;
        for (long remaining = Math.min(Long.MAX_VALUE, source.getBuffer().size()); remaining > 0L; remaining -= read) {
            read = source.read(buffer, remaining);
            if (read == -1L) throw new EOFException();
        }
        final long size = buffer.size();
        // Reusing the original content type lets string() decode with that type's charset.
        return ResponseBody.create(responseBody.contentType(), size, buffer).string();
    }

}
