package e2

/**
 * Same-package piece of datatransport's SQLiteEventStore.Function, which is package-private there:
 * the one method that BoundCallback implements.
 */
interface StoreFunction<T, U> {
    /**
     * BoundCallback ignores the input and uses its own argument.
     */
    fun apply(input: T): U
}
