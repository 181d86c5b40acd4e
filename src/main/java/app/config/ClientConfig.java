package app.config;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import no.welvador.android.R;

/**
 * The sales-server settings of both API clients (the legacy ApiClient and the Retrofit
 * TicketingApi), read from the app's resources (res/values/config.xml). A base URL saved under
 * {@link #BASE_URL_KEY} in the default SharedPreferences overrides the resource, so a run or a
 * test can point the app at another server, e.g. the stand-in on a free port.
 */
public final class ClientConfig {

    public static final String BASE_URL_KEY = "api_base_url";

    /** Server root, e.g. http://127.0.0.1:8480; the API is under baseUrl + "/api/v1.0/". */
    public final String baseUrl;
    public final String apiKey;
    public final String apiSecret;
    public final String ptaId;
    public final String clientAppId;
    public final String clientVersion;

    /**
     * Every value is read once here, so a later change to the preference takes effect only in a
     * new instance.
     */
    public ClientConfig(Context context) {
        Resources resources = context.getResources();
        // A saved preference always wins over the resource; the resource is used only when the key
        // is absent.
        baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(BASE_URL_KEY, resources.getString(R.string.api_base_url));
        // The other settings come only from the resources; no preference changes them.
        apiKey = resources.getString(R.string.api_key);
        apiSecret = resources.getString(R.string.api_secret);
        ptaId = resources.getString(R.string.pta_id);
        clientAppId = resources.getString(R.string.client_app_id);
        clientVersion = resources.getString(R.string.client_version);
    }
}
