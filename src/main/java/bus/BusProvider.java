package bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's one event bus. Events posted from a worker thread are delivered on the main thread,
 * where the screens register.
 */
public final class BusProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final Bus bus = new Bus() {
        @Override
        public void post(Object event) {
            // Otto's Bus checks by default that posts happen on the main thread, so posts from any
            // other thread are handed over first.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                // Off the main thread the event is queued on the main looper, so it is delivered
                // after this call returns.
                MAIN.post(() -> super.post(event));
            }
        }
    };

    private BusProvider() {
    }
}
