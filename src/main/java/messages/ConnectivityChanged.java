package messages;

/** Posted on the app's bus when requests start failing for want of a connection. */
public final class ConnectivityChanged {

    public final boolean offline;

    /**
     * Immutable, so one event can go to every bus subscriber.
     */
    public ConnectivityChanged(boolean offline) {
        this.offline = offline;
    }
}
