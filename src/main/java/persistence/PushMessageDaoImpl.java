/*
 * Implements the push_message DAO on Room. The insert and update adapters hold their SQL and share
 * bindRow for the five column values, and getMessages reads rows through a pooled RoomSQLiteQuery
 * and a cursor. insert runs at once in its own transaction and returns the row id. update is
 * wrapped in a Completable and does nothing until it is subscribed.
 */
package persistence;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

import no.ralmelin.android.database.PushMessage;

/**
 * Room's implementation of PushMessageDao, written out as Room generates it.
 */
public final class PushMessageDaoImpl implements PushMessageDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter<PushMessage> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<PushMessage> updateAdapter;

    public PushMessageDaoImpl(RoomDatabase db) {
        this.db = db;
        this.insertionAdapter = new EntityInsertionAdapter<PushMessage>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. Because
                // of INSERT OR REPLACE, a message with id 5 overwrites an existing row 5.
                return "INSERT OR REPLACE INTO `push_message` (`_id`,`message`,`expiry`,`read`,`received`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PushMessage value) {
                bindRow(stmt, value);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<PushMessage>(db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `push_message` SET `_id` = ?,`message` = ?,`expiry` = ?,`read` = ?,`received` = ? WHERE `_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PushMessage value) {
                bindRow(stmt, value);
                // The sixth parameter is the WHERE key and holds the same id as parameter 1, so
                // _id is set to its own value.
                stmt.bindLong(6, value.id);
            }
        };
    }

    /**
     * Binds parameters 1 to 5 in the column order both statements share. read is stored as 1 or 0,
     * and a null content becomes SQL NULL.
     */
    private static void bindRow(SupportSQLiteStatement stmt, PushMessage value) {
        stmt.bindLong(1, value.id);
        if (value.content == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.content);
        }
        stmt.bindLong(3, value.expiry);
        stmt.bindLong(4, value.read ? 1 : 0);
        stmt.bindLong(5, value.date);
    }

    @Override
    public List<PushMessage> getMessages(long now) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM push_message WHERE expiry = 0 OR expiry > ? ORDER BY received DESC", 1);
        query.bindLong(1, now);
        db.assertNotSuspendingTransaction();
        Cursor cursor = db.query(query, null);
        try {
            int id = cursor.getColumnIndexOrThrow("_id");
            int message = cursor.getColumnIndexOrThrow("message");
            int expiry = cursor.getColumnIndexOrThrow("expiry");
            int read = cursor.getColumnIndexOrThrow("read");
            int received = cursor.getColumnIndexOrThrow("received");
            // The list is sized from the cursor's row count, and the rows come out in the query's
            // received-descending order.
            List<PushMessage> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PushMessage item = new PushMessage();
                item.id = cursor.getLong(id);
                item.content = cursor.isNull(message) ? null : cursor.getString(message);
                item.expiry = cursor.getLong(expiry);
                item.read = cursor.getInt(read) != 0;
                item.date = cursor.getLong(received);
                result.add(item);
            }
            return result;
        } finally {
            // Closing the cursor and releasing the query happen even when a column lookup throws;
            // release returns the query to Room's pool.
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insert(PushMessage message) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The new rowid is returned only after setTransactionSuccessful. If the insert throws,
            // endTransaction rolls back and the exception reaches the caller.
            long id = insertionAdapter.insertAndReturnId(message);
            db.setTransactionSuccessful();
            return id;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Completable update(PushMessage message) {
        // The update runs on whatever thread subscribes. A message whose id matches no row changes
        // nothing and completes without error, while an abort rolls back and reaches the
        // subscriber as an error.
        return Completable.fromAction(() -> {
            db.beginTransaction();
            try {
                updateAdapter.handle(message);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        });
    }
}
