package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.d;
import androidx.room.k_2;
import androidx.room.n;
import androidx.room.v.b;
import androidx.room.v.c;

import e.o.a.f_2;

/**
 * Stores PersistentProperty entries as id/value rows in the `service` table.
 */
public final class ServiceDao extends MessagesStorage.ServiceStorageBase {
  private final k_2 database;

  private final d<PersistentProperty> serviceInsertAdapter;

  public ServiceDao(final k_2 __db) {
    this.database = __db;
    this.serviceInsertAdapter = new d<PersistentProperty>(__db) {
      @Override
      public String c() {
        // A conflicting existing row is replaced, so the new value overwrites the old one instead
        // of being dropped.
        return "INSERT OR REPLACE INTO `service` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void a(f_2 statement, PersistentProperty entity) {
        // A null id or value is bound as SQL NULL.
        if (entity.getId() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getValue());
        }
      }
    };
    // Generated adapters that no query here uses
    new d<PersistentProperty>(__db) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `service` (`id`,`value`) VALUES (?,?)";
      }

      @Override
      public void a(f_2 statement, PersistentProperty entity) {
        if (entity.getId() == null) {
          statement.a(1);
        } else {
          statement.a(1, entity.getId());
        }
        if (entity.getValue() == null) {
          statement.a(2);
        } else {
          statement.a(2, entity.getValue());
        }
      }
    };
    new androidx.room.c<PersistentProperty>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `service` WHERE `id` = ?";
      }
    };
    new androidx.room.c<PersistentProperty>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `service` SET `id` = ?,`value` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public long insertService(final PersistentProperty prop) {
    this.database.b();
    this.database.c();
    try {
      final long _result = this.serviceInsertAdapter.b(prop);
      // l() runs only after the insert returns normally. e() runs in finally even when it throws.
      this.database.l();
      return _result;
    } finally {
      this.database.e();
    }
  }

  @Override
  public PersistentProperty getService(final String id) {
    final String _sql = "SELECT * FROM service WHERE id=?";
    final n _statement = n.b(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.a(_argIndex);
    } else {
      _statement.a(_argIndex, id);
    }
    this.database.b();
    final Cursor _cursor = c.a(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b.a(_cursor, "id");
      final int _cursorIndexOfValue = b.a(_cursor, "value");
      final PersistentProperty _result;
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final byte[] _tmpValue;
        // The value may come back null if it was stored as NULL.
        _tmpValue = _cursor.getBlob(_cursorIndexOfValue);
        _result = new PersistentProperty(_tmpId, _tmpValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.c();
    }
  }
}
