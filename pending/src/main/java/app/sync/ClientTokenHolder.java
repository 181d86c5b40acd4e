package app.sync;

import app.network.ApiClient;

/**
 * Pairs a client with a token; both are set once at construction.
 */
public final class ClientTokenHolder {

    public final ApiClient client;

    public final String token;

    public ClientTokenHolder(final ApiClient client, final String token) {
        super();
        this.client = client;
        this.token = token;
    }

}
