package no.ralmelin.android.database;

import java.io.Serializable;

/**
 * A push message in the inbox: one row of push_message. The message screens pass it on as the
 * event of a tapped row.
 */
public class PushMessage implements Serializable {
    /** Column _id. */
    public long id;
    /** Column message. */
    public String content;
    /** Column expiry, epoch millis. */
    public long expiry;
    /** Column read. */
    public boolean read;
    /** Column received, epoch millis. */
    public long date;
}
