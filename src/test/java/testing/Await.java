package testing;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for work the app does on other threads: runs the main looper's due tasks every 10 ms until
 * the condition holds, and fails the test if it still doesn't after the given number of rounds.
 */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of at least 10 ms each, so at least 10 s.
        until(done, 1000, false);
    }

    /** With moveClock, each round also moves the main looper's clock on 10 ms, for tasks posted with a delay. */
    public static void until(BooleanSupplier done, int rounds, boolean moveClock) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            if (moveClock) {
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            // The sleep gives the app's other threads time to work between rounds.
            Thread.sleep(10);
        }
        // Checked once more after the last round, so work done in that round still counts.
        assertTrue(done.getAsBoolean());
    }
}
