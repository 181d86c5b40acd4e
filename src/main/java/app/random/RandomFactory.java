package app.random;

/**
 * Same-package piece of the copied kotlin.random internals (kotlin's PlatformImplementations):
 * creates the platform's default RandomSource, one java.util.Random per thread.
 */
public final class RandomFactory {
    /**
     * This one instance is shared. create() makes a new source on every call.
     */
    public static final RandomFactory INSTANCE = new RandomFactory();

    public RandomSource create() {
        return new ThreadLocalRandomSource();
    }
}
