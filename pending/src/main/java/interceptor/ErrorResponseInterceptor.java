package interceptor;

import ac.RealInterceptorChain;

import java.io.EOFException;
import java.util.HashSet;

import kc.Buffer;
import kc.v_2;

import no.ralmelin.android.network2.sales.unsuccessful.HttpResponseNotOkException;

import p6.i_2;

import cd.Logger;
import cd.LoggerFactory;

import vb.Interceptor;
import vb.Response;
import vb.ResponseBody;
import vb.g0_2;

public final class ErrorResponseInterceptor implements Interceptor {

    public static final Logger log = LoggerFactory.b(ErrorResponseInterceptor.class);

    public final i_2 gson;

    /**
     * This is a raw set, so duplicates are dropped and notification order is unspecified. An
     * element that is not an ErrorListener fails the cast when notified.
     */
    public final HashSet listeners;

    public ErrorResponseInterceptor() {
        this(new i_2());
    }

    public ErrorResponseInterceptor(final  i_2 gson) {
        super();
        this.gson = gson;
        this.listeners = new HashSet();
    }

    // Unsuccessful responses with a readable error body are reported to the listeners and thrown.
    @Override
    public final Response intercept(final Interceptor.Chain chain) {
        final RealInterceptorChain realChain = (RealInterceptorChain) chain;
        final Response response = realChain.a(realChain.e);
        if (!response.e()) {
            final String method = response.g.b;
            final String url = response.g.a.i;
            ErrorResponse reason = null;
            try {
                final String body = readBody(response);
                if (body != null) {
                    reason = (ErrorResponse) gson.b(ErrorResponse.class, body);
                    log.getClass();
                } else {
                    log.getClass();
                }
            } catch (final Exception e) {
                // Read and parse failures are swallowed, so the response is returned unchanged.
                log.getClass();
            }
            // Listeners run before the throw. One that throws replaces HttpResponseNotOkException
            // with its own exception and skips the remaining listeners. A missing or unreadable
            // body leaves reason null and skips both steps.
            if (reason != null) for (final ErrorListener listener : (HashSet<ErrorListener>) listeners) listener.onErrorResponse(reason);
            if (reason != null) throw new HttpResponseNotOkException(response, reason);
        }
        return response;
    }

    // Reads a copy of the body, leaving the original response body unconsumed.
    public static String readBody(final Response response) throws EOFException {
        final ResponseBody responseBody = response.m;
        if (responseBody == null) return null;
        final v_2 source = responseBody.e().peek();
        final Buffer buffer = new Buffer();
        source.g(Long.MAX_VALUE);
        long read;
        // Copies exactly the byte count taken before the loop. A -1 read means the source ended
        // early and raises EOFException, which intercept catches like any other read failure.
        for (long remaining = Math.min(Long.MAX_VALUE, source.h.h); remaining > 0L; remaining -= read) {
            read = source.O(buffer, remaining);
            if (read == -1L) throw new EOFException();
        }
        final long size = buffer.h;
        return new g0_2(responseBody.b(), size, buffer).r();
    }

}
