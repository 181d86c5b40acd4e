package no.ralmelin.android.database;

import android.content.Context;
import android.database.Cursor;

import i1.f_2;
import i1.l_2;
import i1.o_2;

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
   public volatile PushMessageDaoImpl pushMessageDaoImpl;

   @Override
   public m1.b_2 e(f_2 config) {
      o_2 callback = new o_2(config, new o_2.a_2() {
         @Override
         public o_2.b_2 a(n1.a_2 db) {
            // Expected shape of push_message: _id is the primary key, message is nullable, the
            // other three columns are non-null integers, with no foreign keys or indices.
            HashMap<String, k1.c_2.a_2> _columnsPushMessage = new HashMap(5);
            _columnsPushMessage.put("_id", new k1.c_2.a_2("_id", "INTEGER", true, 1, (String)null, 1));
            _columnsPushMessage.put("message", new k1.c_2.a_2("message", "TEXT", false, 0, (String)null, 1));
            _columnsPushMessage.put("expiry", new k1.c_2.a_2("expiry", "INTEGER", true, 0, (String)null, 1));
            _columnsPushMessage.put("read", new k1.c_2.a_2("read", "INTEGER", true, 0, (String)null, 1));
            _columnsPushMessage.put("received", new k1.c_2.a_2("received", "INTEGER", true, 0, (String)null, 1));
            HashSet<k1.c_2.b_2> _foreignKeysPushMessage = new HashSet<>(0);
            HashSet<k1.c_2.d_2> _indicesPushMessage = new HashSet<>(0);
            k1.c_2 _infoPushMessage = new k1.c_2(_columnsPushMessage, _foreignKeysPushMessage, _indicesPushMessage);

            // Read the columns of the existing table
            Cursor columnCursor = purchase.J("PRAGMA table_info(`push_message`)");
            HashMap<String, k1.c_2.a_2> existingColumns = new HashMap<>();
            try {
               if (columnCursor.getColumnCount() > 0) {
                  int nameIndex = columnCursor.getColumnIndex("name");
                  int typeIndex = columnCursor.getColumnIndex("type");
                  int notNullIndex = columnCursor.getColumnIndex("notnull");
                  int primaryKeyIndex = columnCursor.getColumnIndex("pk");
                  int defaultValueIndex = columnCursor.getColumnIndex("dflt_value");
                  while (columnCursor.moveToNext()) {
                     String name = columnCursor.getString(nameIndex);
                     String type = columnCursor.getString(typeIndex);
                     boolean notNull = columnCursor.getInt(notNullIndex) != 0;
                     int primaryKeyPosition = columnCursor.getInt(primaryKeyIndex);
                     String defaultValue = columnCursor.getString(defaultValueIndex);
                     existingColumns.put(name, new k1.c_2.a_2(name, type, notNull, primaryKeyPosition, defaultValue, 2));
                  }
               }
            } finally {
               columnCursor.close();
            }

            // Read the foreign keys of the existing table
            HashSet<k1.c_2.b_2> existingForeignKeys = new HashSet<>();
            Cursor foreignKeyCursor = purchase.J("PRAGMA foreign_key_list(`push_message`)");
            try {
               int idIndex = foreignKeyCursor.getColumnIndex("id");
               int sequenceIndex = foreignKeyCursor.getColumnIndex("seq");
               int tableIndex = foreignKeyCursor.getColumnIndex("table");
               int onDeleteIndex = foreignKeyCursor.getColumnIndex("on_delete");
               int onUpdateIndex = foreignKeyCursor.getColumnIndex("on_update");
               // Foreign key rows with seq 0 start each key; every row with the same id supplies
               // one column pair, so multi-column keys are gathered here.
               ArrayList<k1.c_2.c_3> references = k1.c_2.a(foreignKeyCursor);
               int count = foreignKeyCursor.getCount();
               for (int position = 0; position < count; position++) {
                  foreignKeyCursor.moveToPosition(position);
                  if (foreignKeyCursor.getInt(sequenceIndex) == 0) {
                     int id = foreignKeyCursor.getInt(idIndex);
                     ArrayList<String> columns = new ArrayList<>();
                     ArrayList<String> referenceColumns = new ArrayList<>();
                     for (k1.c_2.c_3 reference : references) {
                        if (reference.g == id) {
                           columns.add(reference.i);
                           referenceColumns.add(reference.j);
                        }
                     }
                     existingForeignKeys.add(new k1.c_2.b_2(foreignKeyCursor.getString(tableIndex),
                           foreignKeyCursor.getString(onDeleteIndex), foreignKeyCursor.getString(onUpdateIndex),
                           columns, referenceColumns));
                  }
               }
            } finally {
               foreignKeyCursor.close();
            }

            // Read the indices of the existing table; stays null if they can't all be read
            HashSet<k1.c_2.d_2> existingIndices = null;
            Cursor indexCursor = purchase.J("PRAGMA index_list(`push_message`)");
            try {
               int nameIndex = indexCursor.getColumnIndex("name");
               int originIndex = indexCursor.getColumnIndex("origin");
               int uniqueIndex = indexCursor.getColumnIndex("unique");
               // If index_list lacks any of these columns, indices are left unread rather than
               // guessed.
               if (nameIndex != -1 && originIndex != -1 && uniqueIndex != -1) {
                  HashSet<k1.c_2.d_2> indices = new HashSet<>();
                  boolean complete = true;
                  while (indexCursor.moveToNext()) {
                     // Only indices whose origin is "c" are compared; indices created implicitly
                     // by constraints are skipped.
                     if (!"c".equals(indexCursor.getString(originIndex))) {
                        continue;
                     }
                     k1.c_2.d_2 index = k1.c_2.b(db, indexCursor.getString(nameIndex),
                           indexCursor.getInt(uniqueIndex) == 1);
                     // One unreadable index abandons the whole set so a partial set is never
                     // compared.
                     if (index == null) {
                        complete = false;
                        break;
                     }
                     indices.add(index);
                  }
                  if (complete) {
                     existingIndices = indices;
                  }
               }
            } finally {
               indexCursor.close();
            }

            // Existing indices stay null when any could not be read, which the comparison with the
            // expected table then treats as a mismatch.
            k1.c_2 _existingPushMessage = new k1.c_2(existingColumns, existingForeignKeys, existingIndices);
            // A mismatch returns a failure result carrying both descriptions; a match returns
            // success with no message.
            return !_infoPushMessage.equals(_existingPushMessage) ? new o_2.b_2("push_message(no.ralmelin.android.database.PushMessage).\n Expected:\n" + _infoPushMessage + "\n Found:\n" + _existingPushMessage, false) : new o_2.b_2((String)null, true);
         }
      });
      Context context = config.b;
      // Without a context the open helper cannot be built, so configuration fails early.
      if (context == null) {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      } else {
         return new n1.b_2(context, config.c, callback, false);
      }
   }

   @Override
   public l_2 d() {
      HashMap<String, String> shadowTablesMap = new HashMap(0);
      HashMap<String, Set<String>> viewTables = new HashMap(0);
      return new l_2(this, shadowTablesMap, viewTables, "push_message");
   }

   @Override
   public void c() {
      super.a();
      m1.a_2 _db = super.c.H();

      try {
         super.a();
         super.a();
         m1.a_2 _db_1 = super.c.H();
         // The transaction must begin before the delete so it runs inside it; the mode depends on
         // what c0 reports.
         d.e(_db_1);
         if (_db_1.c0()) {
            _db_1.D();
         } else {
            _db_1.f();
         }

         _db.m("DELETE FROM `push_message`");
         super.c.H().C();
      } finally {
         // The finally block runs even if the delete fails: it ends the transaction, forces a full
         // WAL checkpoint, and vacuums only when Y is false, since VACUUM cannot run inside a
         // transaction.
         super.i();
         _db.J("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.Y()) {
            _db.m("VACUUM");
         }

      }

   }

   @Override
   public List<j1.b_2> f() {
      return Arrays.asList(new j1.b_2[0]);
   }

   @Override
   public Set<Class<? extends j1.a_2>> g() {
      return new HashSet();
   }

   @Override
   public Map<Class<?>, List<Class<?>>> h() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
      // The DAO uses no type converters.
      _typeConvertersMap.put(PushMessageDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public PushMessageDao pushMessageDao() {
      // Double-checked lazy creation; the field is volatile so a fully built DAO is seen by other
      // threads without locking.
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
