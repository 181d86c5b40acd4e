package lifecycle;

import androidx.lifecycle.Lifecycle;

import io.reactivex.functions.Predicate;

/** Filters over a screen's lifecycle events. */
public final class LifecycleEvents {

    private LifecycleEvents() {
    }

    /** Passes the events after which the screen is started (visible) and may show dialogs. */
    public static final class ActiveFilter implements Predicate<Lifecycle.Event> {
        @Override
        public boolean test(Lifecycle.Event event) {
            // Only ON_START and ON_RESUME pass; ON_CREATE comes before the screen is visible, and
            // ON_PAUSE and later come after.
            return event == Lifecycle.Event.ON_START || event == Lifecycle.Event.ON_RESUME;
        }
    }
}
