package reporting;

import io.reactivex.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RxJava's error handler. Errors that no subscriber can take any more (e.g. after it
 * was disposed) are logged instead of ending the process.
 */
public final class Reporter implements Consumer<Throwable> {

    public static final Logger LOG = LoggerFactory.getLogger(Reporter.class);

    @Override
    public void accept(Throwable error) {
        // Logs at warn level and returns, so the process keeps running.
        LOG.warn("Undeliverable error", error);
    }
}
