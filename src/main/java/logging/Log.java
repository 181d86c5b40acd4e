/*
 * Wraps an slf4j Logger and hands each error, warning and debug call straight to it, so callers
 * log through this small set of methods.
 */
package logging;

import org.slf4j.Logger;

/** The app's log of a class, written through slf4j. */
public final class Log {

    public final Logger logger;

    public Log(Logger logger) {
        this.logger = logger;
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable error) {
        logger.error(message, error);
    }

    public void warn(String message, Throwable error) {
        logger.warn(message, error);
    }

    /**
     * The format's {} placeholders take the arguments in order, as slf4j fills them.
     */
    public void debug(String format, Object... arguments) {
        logger.debug(format, arguments);
    }
}
