package tb;

import org.joda.time.DateTime;

/** A query whose result depends on the time it is run at (e6.SyncQueryTask kind 1 passes the trusted time). */
public interface TimeQuery {

    /**
     * now is passed in rather than read, so one run uses a single time throughout.
     */
    Object execute(DateTime now);
}
