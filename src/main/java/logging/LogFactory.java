package logging;

import org.slf4j.LoggerFactory;

/** Hands out the app's Log of a class. */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        // A new Log on each call, wrapping slf4j's logger for that class.
        return new Log(LoggerFactory.getLogger(type));
    }
}
