/*
 * Concrete Room database that defines the single push_message table. It creates the table, checks
 * an existing file against the expected columns on open, and forwards create and open events to
 * the registered callbacks. It also tracks invalidations of that table, empties it on request and
 * lazily builds one shared DAO. Room calls createOpenHelper and createInvalidationTracker while
 * the database is being set up; the other methods serve callers afterwards.
 */
package no.ralmelin.android.database;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import persistence.PushMessageDao;
import persistence.PushMessageDaoImpl;

public final class FaraDatabase_Impl extends FaraDatabase {
   /**
    * Written into room_master_table on create and passed as both the current and the legacy
    * identity hash, so Room can tell whether an existing file was made with this schema.
    */
   private static final String IDENTITY_HASH = "5b1e2d8c0a7f4e3d9c6b1a2f8e7d6c5b";

   /**
    * Volatile so that a DAO published under the lock in pushMessageDao is seen fully built by
    * threads that read it without the lock.
    */
   public volatile PushMessageDaoImpl pushMessageDaoImpl;

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // The 1 is the schema version; with no migrations listed, an existing file at another
      // version cannot be moved to this schema by a migration.
      RoomOpenHelper callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `push_message` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `message` TEXT, `expiry` INTEGER NOT NULL, `read` INTEGER NOT NULL, `received` INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Fixed row id 42 with INSERT OR REPLACE keeps exactly one identity row however often
            // the tables are created.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `push_message`");
         }

         @Override
         public void onCreate(SupportSQLiteDatabase db) {
            // Create events go to the callbacks in the order they were added, so the preload
            // callback runs before the schema callback.
            if (mCallbacks != null) {
               for (Callback roomCallback : mCallbacks) {
                  roomCallback.onCreate(db);
               }
            }
         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            // The open database is stored before the invalidation tracker starts and before the
            // callbacks run, so code they trigger can already reach it.
            mDatabase = db;
            internalInitInvalidationTracker(db);
            if (mCallbacks != null) {
               for (Callback roomCallback : mCallbacks) {
                  roomCallback.onOpen(db);
               }
            }
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            HashMap<String, TableInfo.Column> _columnsPushMessage = new HashMap(5);
            // Arguments are name, type affinity, not-null flag, primary key position (1 only for
            // _id, 0 elsewhere), default value and origin. They must match the CREATE statement
            // exactly, and message is the only nullable column.
            _columnsPushMessage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, (String)null, 1));
            _columnsPushMessage.put("message", new TableInfo.Column("message", "TEXT", false, 0, (String)null, 1));
            _columnsPushMessage.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0, (String)null, 1));
            _columnsPushMessage.put("read", new TableInfo.Column("read", "INTEGER", true, 0, (String)null, 1));
            _columnsPushMessage.put("received", new TableInfo.Column("received", "INTEGER", true, 0, (String)null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysPushMessage = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesPushMessage = new HashSet<>(0);
            TableInfo _infoPushMessage = new TableInfo("push_message", _columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);

            // Reads the columns, foreign keys and indices of the existing table.
            TableInfo _existingPushMessage = TableInfo.read(db, "push_message");
            // Any difference in columns, foreign keys or indices gives a failed result that
            // carries both descriptions. Room then refuses to open the database instead of running
            // queries against a mismatched table.
            return !_infoPushMessage.equals(_existingPushMessage) ? new RoomOpenHelper.ValidationResult(false, "push_message(no.ralmelin.android.database.PushMessage).\n Expected:\n" + _infoPushMessage + "\n Found:\n" + _existingPushMessage) : new RoomOpenHelper.ValidationResult(true, (String)null);
         }
      }, IDENTITY_HASH, IDENTITY_HASH);
      Context context = config.context;
      // A null context is rejected here, after the delegate has been built but before any file is
      // opened.
      if (context == null) {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      } else {
         return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context)
               .name(config.name).callback(callback).build());
      }
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> shadowTablesMap = new HashMap(0);
      HashMap<String, Set<String>> viewTables = new HashMap(0);
      // No shadow tables or views, so push_message is the only table whose changes notify
      // observers.
      return new InvalidationTracker(this, shadowTablesMap, viewTables, "push_message");
   }

   @Override
   public void clearAllTables() {
      // The delete and the VACUUM do blocking disk work, so they are refused on the main thread.
      super.assertNotMainThread();
      SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `push_message`");
         super.setTransactionSuccessful();
      } finally {
         // The finally block runs even if the delete fails: it ends the transaction, forces a full
         // WAL checkpoint, and vacuums only outside a transaction, since VACUUM cannot run inside
         // one.
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }

      }

   }

   @Override
   public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
      // Nothing to auto-migrate, so this is an empty list and no specs are required.
      return Arrays.asList(new Migration[0]);
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet();
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
      // The DAO is listed with no converters, so Room has no type converters to check for it.
      _typeConvertersMap.put(PushMessageDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public PushMessageDao pushMessageDao() {
      // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
      // check under the lock stops two threads from each building one.
      if (this.pushMessageDaoImpl != null) {
         return this.pushMessageDaoImpl;
      }
      synchronized (this) {
         if (this.pushMessageDaoImpl == null) {
            this.pushMessageDaoImpl = new PushMessageDaoImpl(this);
         }
         return this.pushMessageDaoImpl;
      }
   }
}
