/*
 * Stores and reads key/value properties in the `service` table through Room, where each row pairs
 * a string id with a byte-array value. insertService writes one PersistentProperty in its own
 * transaction using INSERT OR REPLACE, so inserting an id that already exists overwrites that
 * row's value. getService reads the row for an id back into a new PersistentProperty, or returns
 * null when no row matches. Both methods share the RoomDatabase handle and the insertion adapter
 * built in the constructor.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ServiceDao extends MessagesStorage.ServiceStorageBase {
  /**
   * The Room database that every statement and query in this class runs against; it is supplied by
   * the caller and never reassigned.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by insertService; its OR REPLACE statement is what
   * makes a repeated id overwrite the stored row.
   */
  private final EntityInsertionAdapter<PersistentProperty> serviceInsertAdapter;

  public ServiceDao(final RoomDatabase __db) {
    this.database = __db;
    this.serviceInsertAdapter = new EntityInsertionAdapter<PersistentProperty>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row that conflicts on a unique key before writing, so a second
        // insert for the same id replaces the value instead of failing.
        return "INSERT OR REPLACE INTO `service` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PersistentProperty entity) {
        // Parameter positions follow the column list in createQuery: 1 is id, 2 is value. A null
        // field is bound as SQL NULL instead of being passed to bindString or bindBlob.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.getValue());
        }
      }
    };
    // Generated adapters that no query here uses
    new EntityInsertionAdapter<PersistentProperty>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `service` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PersistentProperty entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.getValue());
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<PersistentProperty>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `service` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PersistentProperty entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<PersistentProperty>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `service` SET `id` = ?,`value` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PersistentProperty entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindBlob(2, entity.getValue());
        }
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getId());
        }
      }
    };
  }

  /**
   * Returns the value of insertAndReturnId, which is the SQLite row id of the row just written.
   */
  @Override
  public long insertService(final PersistentProperty prop) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      final long _result = this.serviceInsertAdapter.insertAndReturnId(prop);
      // setTransactionSuccessful runs only after the insert returns normally. endTransaction runs
      // in finally even when it throws.
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public PersistentProperty getService(final String id) {
    final String _sql = "SELECT * FROM service WHERE id=?";
    // Takes a query with one argument slot from Room's pool; the finally block releases it after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and `id=NULL` is never true in SQL, so a null id finds no row and
    // the method returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final PersistentProperty _result;
      // Only the first row is read. An empty cursor makes moveToFirst false and the result null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final byte[] _tmpValue;
        _tmpValue = _cursor.getBlob(_cursorIndexOfValue);
        _result = new PersistentProperty(_tmpId, _tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
