package persistence;

import java.util.List;

import io.reactivex.Completable;

import no.ralmelin.android.database.PushMessage;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads and writes the push_message table of FaraDatabase.
 */
public interface PushMessageDao {
    DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    /** The messages that have not expired at the given time, newest first. */
    List<PushMessage> getMessages(long now);

    /**
     * Returns the row id that the insert produced.
     */
    long insert(PushMessage message);

    /**
     * The row is written only when the Completable is subscribed.
     */
    Completable update(PushMessage message);
}
