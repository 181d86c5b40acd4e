package ime.compat;

/**
 * Same-package piece of datatransport's SQLiteEventStore.Producer, which is package-private there:
 * the one method that ForwardingCallback implements.
 */
interface Producer<T> {
    /**
     * Package-private, so only classes in ime.compat can implement or call it.
     */
    T produce();
}
