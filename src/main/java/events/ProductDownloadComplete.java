package events;

/** Posted on the bus when ProductDownloadService has stored the product groups. */
public final class ProductDownloadComplete {
}
