package errors;

import com.google.common.io.CharStreams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import no.ralmelin.android.exception.OutdatedClientException;
import no.ralmelin.android.exception.ResponseStatusException;

import org.apache.http.Header;

import za.ErrorResponse;

/**
 * Turns a non-2xx reply of the legacy client into its exception: 426 (client below the
 * minimum version) into OutdatedClientException, anything else into ResponseStatusException with
 * the headers and the {"code", "message"} body, or the raw text if the body is not that.
 */
public final class HttpErrors {

    private HttpErrors() {
    }

    /**
     * Returns the exception rather than throwing it; only reading the stream throws IOException.
     */
    public static Exception httpException(int statusCode, Header[] headers, InputStream content) throws IOException {
        // A null stream gives a null text; a stream is read whole as UTF-8 and is not closed here.
        String text = content == null ? null
                : CharStreams.toString(new InputStreamReader(content, StandardCharsets.UTF_8));
        ErrorResponse body = null;
        try {
            // Gson gives null for an empty text, so an empty body falls back to the raw text.
            body = text == null ? null : new Gson().fromJson(text, ErrorResponse.class);
        } catch (JsonParseException e) {
            // not an error body: the text is kept as it is
        }
        if (statusCode == 426) {
            // A 426 always carries an ErrorResponse, with the raw text as its message when the
            // body did not parse.
            return new OutdatedClientException(statusCode, body != null ? body : new ErrorResponse(null, text));
        }
        // A reply without a body (e.g. 304) gets an empty text: Apache's HttpException takes no
        // null message.
        return body != null ? new ResponseStatusException(statusCode, headers, body)
                : new ResponseStatusException(statusCode, headers, text == null ? "" : text);
    }
}
