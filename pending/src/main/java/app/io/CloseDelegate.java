package app.io;

import buffer.BufferedInput;
import buffer.BufferedOutput;
import channel.DuplexChannel.Streams;

/**
 * Streams whose close() hands off to the owning Session instead of closing the buffers itself.
 */
public final class CloseDelegate extends Streams {
    public final Session handler;

    public CloseDelegate(BufferedInput input, BufferedOutput output, Session session) {
        super(input, output);
        this.handler = session;
    }

    // Closing the streams completes the owning session.
    @Override
    public final void close() {
        // close() never touches the buffers directly.
        this.handler.complete(true, true, null);
    }
}
