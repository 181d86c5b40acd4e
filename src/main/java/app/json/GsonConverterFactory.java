/*
 * Plugs Gson into Retrofit. For each request or response body type Retrofit asks about, it looks
 * up Gson's TypeAdapter for that exact type and wraps it, together with the shared Gson instance,
 * in a JSON request or response converter.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import json.JsonResponseBodyConverter;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class GsonConverterFactory extends Converter.Factory {

    public final Gson gson;

    public static GsonConverterFactory create(Gson gson) {
        // Rejects a null Gson when the factory is built, rather than on the first converted call.
        if (gson == null) throw new NullPointerException("gson == null");
        return new GsonConverterFactory(gson);
    }

    public GsonConverterFactory(Gson gson) {
        this.gson = gson;
    }

    // Converter that writes request bodies with Gson
    @Override public final Converter<?, RequestBody> requestBodyConverter(Type type,
            Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // TypeToken keeps generic arguments, so a List<OrderResponse> body gets an adapter for
        // that element type rather than for a raw List.
        TypeToken<?> typeToken = TypeToken.get(type);
        TypeAdapter<?> adapter = gson.getAdapter(typeToken);
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override public final Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                                Annotation[] annotations, Retrofit retrofit) {
        TypeToken<?> typeToken = TypeToken.get(type);
        TypeAdapter<?> adapter = gson.getAdapter(typeToken);
        return new JsonResponseBodyConverter(gson, adapter);
    }
}
