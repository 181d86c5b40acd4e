package app.io;

import java.io.IOException;

/**
 * Same-package piece of the copied OkHttp web-socket streams (OkHttp's internal
 * Exchange.bodyComplete): the exchange that owns the streams and is completed when they close.
 */
public interface Session {
    /**
     * Called when the streams close; e carries the failure, if any.
     */
    void complete(boolean responseDone, boolean requestDone, IOException e);
}
