/*
 * Same-package piece for app.json.GsonConverterFactory: Retrofit converter-gson's response body
 * converter, which the library keeps package-private. Reads the response body with the given
 * TypeAdapter and closes the body.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public final class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    public JsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override public T convert(ResponseBody value) throws IOException {
        try {
            // charStream decodes with the charset the body declares, or UTF-8 when it declares
            // none.
            return adapter.read(gson.newJsonReader(value.charStream()));
        } finally {
            // Closed even when reading throws, so a malformed body never leaves the response open.
            value.close();
        }
    }
}
