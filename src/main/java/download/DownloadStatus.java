package download;

/** The progress a ticket download reports while a retry of it waits. */
public final class DownloadStatus {
    /**
     * Key under which the wait before the next retry is reported.
     */
    public static final String RETRY_DELAY_KEY = "retry_delay";

    private DownloadStatus() {
    }
}
