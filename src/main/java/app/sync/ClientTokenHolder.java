/*
 * Pairs a TicketingApi client with a token string in one immutable holder.
 */
package app.sync;

import api.TicketingApi;

public final class ClientTokenHolder {

    public final TicketingApi client;

    public final String token;

    public ClientTokenHolder(final TicketingApi client, final String token) {
        super();
        this.client = client;
        this.token = token;
    }

}
