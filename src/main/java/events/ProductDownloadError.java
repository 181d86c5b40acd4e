package events;

/** Posted on the bus when ProductDownloadService could not download or store the groups. */
public final class ProductDownloadError {

    public final Throwable error;

    public ProductDownloadError(Throwable error) {
        // error is the cause as raised, of any Throwable type.
        this.error = error;
    }
}
