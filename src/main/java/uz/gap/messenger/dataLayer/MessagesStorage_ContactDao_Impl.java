/*
 * Keeps the set of contact ids in the contact table and reads it back either as bare ids or as the
 * matching user rows. insertAll writes a whole list in one transaction. Both reads prepare their
 * query when the method is called, then run it each time the returned Single is subscribed, on the
 * thread that subscribes, since no scheduler is applied here. The pooled statement is held by the
 * callable and returned to the pool only when that callable is finalized.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.PhotoAttachment;

/**
 * Room implementation of MessagesStorage.ContactDao over the `contact` table. The Single queries
 * are built with Single.fromCallable where Room's rxjava2 artifact would use RxRoom.createSingle:
 * each subscription runs the query again and a null result fails the Single.
 */
public final class MessagesStorage_ContactDao_Impl extends MessagesStorage.ContactDao {
  private final RoomDatabase __db;

  /**
   * Binds only the contact's id; the table takes a single column.
   */
  private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;

  /**
   * Parses the photo blobs of the user rows joined in getContacts.
   */
  private final MediaConverters __mediaConverters = new MediaConverters();

  public MessagesStorage_ContactDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
      @Override
      public String createQuery() {
        // An id that breaks a uniqueness constraint replaces the stored row instead of failing the
        // whole batch.
        return "INSERT OR REPLACE INTO `contact` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Contact value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public void insertAll(final List<Contact> contacts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each contact is bound and executed on the same statement inside the one transaction, so
      // either every row is committed or, on an exception, none is.
      __insertionAdapterOfContact.insert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Long>> getContactIds() {
    final String _sql = "SELECT id FROM contact";
    // Acquired once per call of getContactIds, not per subscription; each subscription to the same
    // Single reuses this statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The query runs on whichever thread subscribes to the Single.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The row count presizes the list, so an empty table yields an empty list rather than
          // null.
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // Column 0 is the only selected column; a NULL id becomes a null element rather than
            // 0.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to the pool only when the callable is garbage collected, since
        // the Single may be subscribed again.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<User>> getContacts() {
    // The inner join returns only ids that have a row in both tables; a contact id with no user
    // row is left out. With no ORDER BY the row order is whatever SQLite yields.
    final String _sql = "SELECT user.* FROM user INNER JOIN contact ON user.id = contact.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<User>>() {
      @Override
      public List<User> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Looked up by name in the joined result, so only user columns are expected; the id
          // column is the user's.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
          final int _cursorIndexOfPhotoLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "photoLarge");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeen");
          final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
          final List<User> _result = new ArrayList<User>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final User _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final PhotoAttachment.PhotoFile _tmpPhoto;
            final byte[] _tmp;
            _tmp = _cursor.getBlob(_cursorIndexOfPhoto);
            // A NULL photo column becomes a null photo without calling the parser; the large photo
            // is handled the same way.
            _tmpPhoto = _tmp == null ? null : __mediaConverters.parsePhotoFile(_tmp);
            final PhotoAttachment.PhotoFile _tmpPhotoLarge;
            final byte[] _tmp_1;
            _tmp_1 = _cursor.getBlob(_cursorIndexOfPhotoLarge);
            _tmpPhotoLarge = _tmp_1 == null ? null : __mediaConverters.parsePhotoFile(_tmp_1);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            final long _tmpAccessHash;
            _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpPhone;
            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            final int _tmpLastSeen;
            _tmpLastSeen = _cursor.getInt(_cursorIndexOfLastSeen);
            final byte[] _tmpProperties;
            _tmpProperties = _cursor.getBlob(_cursorIndexOfProperties);
            // Arguments follow the constructor's parameter order, which differs from the order the
            // columns are read in.
            _item = new User(_tmpId,_tmpPhoto,_tmpPhotoLarge,_tmpType,_tmpFirstName,_tmpAccessHash,_tmpLastName,_tmpUsername,_tmpPhone,_tmpLastSeen,_tmpProperties);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement is kept for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
