package listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within a second of the first, so a
 * double tap does not start two purchases; onDebouncedClick handles the click.
 */
public abstract class RefreshListener implements View.OnClickListener {
    private long lastClick;

    @Override
    public final void onClick(View v) {
        // Time since boot; unlike wall-clock time, it never jumps when the clock is set.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 1000L) {
            return;
        }
        // Ignored clicks do not restart the one-second window.
        lastClick = now;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
