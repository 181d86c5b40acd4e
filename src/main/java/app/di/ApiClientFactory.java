/*
 * Turns a ClientConfig into a TicketingApi proxy over one OkHttpClient, using the shared Gson and
 * the RxJava 2 call adapters.
 */
package app.di;

import android.os.Build;

import com.google.gson.Gson;

import api.TicketingApi;
import app.config.ClientConfig;
import app.json.GsonConverterFactory;
import app.serialization.ObjectSerializer;
import http.ApiKeyInterceptor;
import http.ClientInfoInterceptor;
import http.NoContentInterceptor;
import http.RequestSigningInterceptor;
import interceptor.ErrorResponseInterceptor;
import okhttp3.OkHttpClient;
import org.threeten.bp.Clock;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import z9.Base64Encoder;

/**
 * Builds the Retrofit client of the sales API from the settings: error bodies become
 * HttpResponseNotOkException, 204 becomes NoContentException, every request carries the API key
 * and the client headers, and requests marked "X-Fara-Signature" are signed last.
 */
public final class ApiClientFactory {

    /**
     * Builds a fresh client and Retrofit on each call; ApiModule's singleton binding is what keeps
     * just one.
     */
    public TicketingApi create(ClientConfig config) {
        // The same Gson parses error bodies in ErrorResponseInterceptor and success bodies in the
        // converter.
        Gson gson = ObjectSerializer.GSON;
        // OkHttp calls these in the order added for requests and in reverse for responses, so the
        // signer sees the request as the earlier interceptors left it, and the error check sees
        // each response last.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ErrorResponseInterceptor(gson))
                .addInterceptor(new NoContentInterceptor())
                .addInterceptor(new ApiKeyInterceptor(config.apiKey))
                .addInterceptor(new ClientInfoInterceptor(System.getProperty("http.agent"), "Android",
                        Build.VERSION.RELEASE, config.clientVersion, Build.MANUFACTURER + " " + Build.MODEL,
                        config.clientAppId))
                .addInterceptor(new RequestSigningInterceptor(config.apiKey, config.apiSecret, Clock.systemUTC(),
                        new Base64Encoder()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(config.baseUrl + "/api/v1.0/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(TicketingApi.class);
    }
}
