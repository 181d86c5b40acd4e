package app.coroutines;

import java.lang.reflect.Method;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Same-package piece of the copied kotlinx.coroutines dispatcher internals:
 * ScheduledThreadPoolExecutor.setRemoveOnCancelPolicy(boolean), looked up by reflection, or null
 * where the platform lacks it.
 */
final class Concurrent {
    static final Method REMOVE_FUTURE_ON_CANCEL;

    static {
        Method method;
        try {
            // Looked up by reflection so this class still loads where the method is absent.
            method = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", boolean.class);
        } catch (Throwable ignored) {
            method = null;
        }
        REMOVE_FUTURE_ON_CANCEL = method;
    }
}
