/*
 * Bundles an OkHttp WebSocket source and sink; closing the pair calls the session's complete
 * method instead of closing the streams directly.
 */
package app.io;

import okhttp3.internal.ws.RealWebSocket.Streams;
import okio.BufferedSink;
import okio.BufferedSource;

public final class CloseDelegate extends Streams {
    public final Session session;

    public CloseDelegate(BufferedSource input, BufferedSink output, Session session) {
        // The true flag marks these streams as the client side of the connection.
        super(true, input, output);
        this.session = session;
    }

    // Closing the streams completes the owning session.
    @Override
    public final void close() {
        this.session.complete(true, true, null);
    }
}
