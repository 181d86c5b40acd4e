package net.jalvovia;

import android.app.Application;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * The legacy clients' HTTP client, Apache's DefaultHttpClient with a connect and read
 * timeout; HttpTask retries a failed request until the timeout is used up. Its pooled connection
 * manager serves the requests that the app's threads make at the same time.
 */
public final class ApiHttpClient extends DefaultHttpClient {

    public static final int TIMEOUT_SECONDS = 30;

    public ApiHttpClient(Application application) {
        super(new PoolingClientConnectionManager());
        // Both take milliseconds: 30 * 1000 = 30000 ms, applied separately to connecting and to
        // each socket read.
        HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_SECONDS * 1000);
        HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_SECONDS * 1000);
    }

    /**
     * Seconds, not milliseconds.
     */
    public int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }
}
