/*
 * Stores chat dialogs as rows in the SQLite `dialog` table through Room and reads them back as
 * Dialog2 objects. Writes go through one kept insertion adapter. Its bind step turns each Dialog2
 * field into a positional parameter and passes media and delivery state through the two shared
 * converters. Reads look up each column by name, rebuild a Dialog2 the other way using the same
 * converters, and order any list by date, newest first. Callers can insert one dialog, fetch one
 * by peer id and type, take one page by offset, or get a paging factory.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import uz.gap.messenger.dataLayer.converters.DataStatusConverter;
import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.MediaAttachment;

/**
 * Reads and writes Dialog2 rows in the `dialog` table. Both insert statements list the same
 * sixteen columns in the same order, and the 1-based indices bound in each bind(...) follow that
 * order, so a column added or moved must change the SQL and every index after it together.
 */
public final class DialogDao extends MessagesStorage.BaseDialogStorage {
  /**
   * Every query and transaction in this class opens and ends on this database.
   */
  private final RoomDatabase database;

  /**
   * This is the only writer kept for use. It runs INSERT OR REPLACE, so inserting a dialog that
   * conflicts with an existing row on a unique key replaces that row instead of failing.
   */
  private final EntityInsertionAdapter<Dialog2> insertionAdapter;

  /**
   * Turns the attachment list into the blob stored in `media` and back again. The bind step and
   * every reader share it, so both directions must agree on one byte format.
   */
  private final MediaConverters attachmentConverter=new MediaConverters();

  /**
   * Maps MessageDeliveryState to the number stored in `deliveryState` and back. Writes go through
   * toRaw; reads go through fromRaw after the value is narrowed to a byte.
   */
  private final DataStatusConverter deliveryStateConverter=new DataStatusConverter();

  /**
   * Keeps the database that every statement and query here runs against, and builds the insertion
   * adapter that insert(...) uses.
   */
  public DialogDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Dialog2>(database) {
      @Override
      public String createQuery() {
        // There is one placeholder for each of the sixteen listed columns, and bind(...) below
        // fills them in exactly this order.
        return "INSERT OR REPLACE INTO `dialog` (`mid`,`title`,`message`,`media`,`flags`,`date`,`lastOutboxReadId`,`lastInboxReadId`,`profileUrlSmall`,`profileUrlBig`,`left`,`deliveryState`,`unreadCount`,`properties`,`peer_id`,`peer_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dialog2 value) {
        // The dialog's id goes into `mid`. It is a primitive, so unlike the string and blob
        // columns that follow it needs no null branch.
        stmt.bindLong(1, value.getId());
        // A null title is bound as SQL NULL, because the statement's bindString does not take
        // null; the other nullable columns follow the same pattern.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        // The converter decides the blob for the attachment list. If it returns null, the column
        // is written as NULL, and readers later hand that null back to parseAttachments.
        byte[] _tmp=attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
        stmt.bindLong(5, value.getFlags());
        stmt.bindLong(6, value.getDate());
        // Read markers, flags, date and unread count are numbers stored without conversion.
        stmt.bindLong(7, value.getLastOutboxReadId());
        stmt.bindLong(8, value.getLastInboxReadId());
        if (value.getProfileUrlSmall() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProfileUrlSmall());
        }
        if (value.getProfileUrlBig() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProfileUrlBig());
        }
        // Booleans are stored as 1 or 0, and readers treat any non-zero value as true.
        final int _tmp_1 = value.isLeft() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        // Delivery state is stored as the raw number the converter returns, not as a name.
        stmt.bindLong(12, deliveryStateConverter.toRaw(value.getDeliveryState()));
        stmt.bindLong(13, value.getUnreadCount());
        // `properties` is a blob passed through with no converter, and a null array is kept as
        // NULL.
        if (value.getProperties() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getProperties());
        }
        // The peer spans two columns. A null peer writes NULL into both, which readers turn back
        // into a null peer. For example, a peer with id 42 and type 1 binds 42 at index 15 and 1
        // at index 16.
        final TargetPeer _tmp_2 = value.getPeer();
        if (_tmp_2 != null) {
          stmt.bindLong(15, _tmp_2.getId());
          stmt.bindLong(16, _tmp_2.getType());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    // The ignore-insert, delete and update statements are built but not kept.
    new EntityInsertionAdapter<Dialog2>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `dialog` (`mid`,`title`,`message`,`media`,`flags`,`date`,`lastOutboxReadId`,`lastInboxReadId`,`profileUrlSmall`,`profileUrlBig`,`left`,`deliveryState`,`unreadCount`,`properties`,`peer_id`,`peer_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dialog2 value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        byte[] _tmp=attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
        stmt.bindLong(5, value.getFlags());
        stmt.bindLong(6, value.getDate());
        stmt.bindLong(7, value.getLastOutboxReadId());
        stmt.bindLong(8, value.getLastInboxReadId());
        if (value.getProfileUrlSmall() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProfileUrlSmall());
        }
        if (value.getProfileUrlBig() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProfileUrlBig());
        }
        final int _tmp_1 = value.isLeft() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, deliveryStateConverter.toRaw(value.getDeliveryState()));
        stmt.bindLong(13, value.getUnreadCount());
        if (value.getProperties() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getProperties());
        }
        final TargetPeer _tmp_2 = value.getPeer();
        if (_tmp_2 != null) {
          stmt.bindLong(15, _tmp_2.getId());
          stmt.bindLong(16, _tmp_2.getType());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<Dialog2>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `dialog` WHERE `peer_id` = ? AND `peer_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dialog2 value) {
        final TargetPeer _tmp = value.getPeer();
        if (_tmp != null) {
          stmt.bindLong(1, _tmp.getId());
          stmt.bindLong(2, _tmp.getType());
        } else {
          stmt.bindNull(1);
          stmt.bindNull(2);
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<Dialog2>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `dialog` SET `mid` = ?,`title` = ?,`message` = ?,`media` = ?,`flags` = ?,`date` = ?,`lastOutboxReadId` = ?,`lastInboxReadId` = ?,`profileUrlSmall` = ?,`profileUrlBig` = ?,`left` = ?,`deliveryState` = ?,`unreadCount` = ?,`properties` = ?,`peer_id` = ?,`peer_type` = ? WHERE `peer_id` = ? AND `peer_type` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Dialog2 value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMessage());
        }
        byte[] _tmp=attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
        stmt.bindLong(5, value.getFlags());
        stmt.bindLong(6, value.getDate());
        stmt.bindLong(7, value.getLastOutboxReadId());
        stmt.bindLong(8, value.getLastInboxReadId());
        if (value.getProfileUrlSmall() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getProfileUrlSmall());
        }
        if (value.getProfileUrlBig() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProfileUrlBig());
        }
        final int _tmp_1 = value.isLeft() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        stmt.bindLong(12, deliveryStateConverter.toRaw(value.getDeliveryState()));
        stmt.bindLong(13, value.getUnreadCount());
        if (value.getProperties() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindBlob(14, value.getProperties());
        }
        final TargetPeer _tmp_2 = value.getPeer();
        if (_tmp_2 != null) {
          stmt.bindLong(15, _tmp_2.getId());
          stmt.bindLong(16, _tmp_2.getType());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final TargetPeer _tmp_3 = value.getPeer();
        if (_tmp_3 != null) {
          stmt.bindLong(17, _tmp_3.getId());
          stmt.bindLong(18, _tmp_3.getType());
        } else {
          stmt.bindNull(17);
          stmt.bindNull(18);
        }
      }
    };
  }

  /**
   * Writes one dialog in its own transaction and returns the row id SQLite reports for the insert.
   * The check first stops a blocking transaction from starting inside a suspending one.
   * setTransactionSuccessful is reached only if the insert returns, so on an exception
   * endTransaction rolls the write back.
   */
  @Override
  public long insert(final Dialog2 dialog) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long result=insertionAdapter.insertAndReturnId(dialog);
      database.setTransactionSuccessful();
      return result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns a paging factory over all dialogs, newest date first. The query is acquired once and
   * shared by every data source the factory creates. Each source pages that query with LIMIT and
   * OFFSET and watches the `dialog` table, so a change to the table invalidates it and the pager
   * asks for a fresh source.
   */
  @Override
  public androidx.paging.DataSource.Factory<Integer, Dialog2> getDialogs() {
    final String _sql = "SELECT dialog.* FROM dialog ORDER BY dialog.date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new androidx.paging.DataSource.Factory<Integer, Dialog2>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<Dialog2> create() {
        // false means page loads are not wrapped in a transaction. "dialog" names the table whose
        // changes invalidate this source.
        return new androidx.room.paging.LimitOffsetDataSource<Dialog2>(database, _statement, false, "dialog") {
          @Override
          protected List<Dialog2> convertRows(Cursor cursor) {
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(cursor, "media");
            final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(cursor, "flags");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfLastOutboxReadId = CursorUtil.getColumnIndexOrThrow(cursor, "lastOutboxReadId");
            final int _cursorIndexOfLastInboxReadId = CursorUtil.getColumnIndexOrThrow(cursor, "lastInboxReadId");
            final int _cursorIndexOfProfileUrlSmall = CursorUtil.getColumnIndexOrThrow(cursor, "profileUrlSmall");
            final int _cursorIndexOfProfileUrlBig = CursorUtil.getColumnIndexOrThrow(cursor, "profileUrlBig");
            final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(cursor, "left");
            final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(cursor, "deliveryState");
            final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(cursor, "unreadCount");
            final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
            final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(cursor, "peer_id");
            final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(cursor, "peer_type");
            // The list is presized to the page's row count, so it does not grow while being
            // filled.
            final List<Dialog2> _result = new ArrayList<Dialog2>(cursor.getCount());
            while(cursor.moveToNext()) {
              final long _tmpMid;
              _tmpMid = cursor.getLong(_cursorIndexOfMid);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpMessage;
              _tmpMessage = cursor.getString(_cursorIndexOfMessage);
              final List<MediaAttachment> _tmpMedia;
              // A NULL `media` column gives a null array here, and parseAttachments decides what
              // list that becomes.
              final byte[] _tmp=cursor.getBlob(_cursorIndexOfMedia);
              _tmpMedia = attachmentConverter.parseAttachments(_tmp);
              final int _tmpFlags;
              _tmpFlags = cursor.getInt(_cursorIndexOfFlags);
              final int _tmpDate;
              _tmpDate = cursor.getInt(_cursorIndexOfDate);
              final int _tmpLastOutboxReadId;
              _tmpLastOutboxReadId = cursor.getInt(_cursorIndexOfLastOutboxReadId);
              final int _tmpLastInboxReadId;
              _tmpLastInboxReadId = cursor.getInt(_cursorIndexOfLastInboxReadId);
              final String _tmpProfileUrlSmall;
              _tmpProfileUrlSmall = cursor.getString(_cursorIndexOfProfileUrlSmall);
              final String _tmpProfileUrlBig;
              _tmpProfileUrlBig = cursor.getString(_cursorIndexOfProfileUrlBig);
              final boolean _tmpLeft;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfLeft);
              _tmpLeft = _tmp_1 != 0;
              final MessageDeliveryState _tmpDeliveryState;
              final byte _tmp_2;
              // The stored number is read as a short and narrowed to a byte, which is the form
              // fromRaw accepts.
              _tmp_2 = (byte) cursor.getShort(_cursorIndexOfDeliveryState);
              _tmpDeliveryState = deliveryStateConverter.fromRaw(_tmp_2);
              final int _tmpUnreadCount;
              _tmpUnreadCount = cursor.getInt(_cursorIndexOfUnreadCount);
              final byte[] _tmpProperties;
              _tmpProperties = cursor.getBlob(_cursorIndexOfProperties);
              final TargetPeer _tmpPeer;
              // A peer is built when at least one of the two peer columns holds a value. Only when
              // both are NULL does the dialog get a null peer, which mirrors how the bind step
              // writes a null peer.
              if (! (cursor.isNull(_cursorIndexOfPeerId) && cursor.isNull(_cursorIndexOfPeerType))) {
                final long _tmpPeerId;
                _tmpPeerId = cursor.getLong(_cursorIndexOfPeerId);
                final int _tmpPeerType;
                _tmpPeerType = cursor.getInt(_cursorIndexOfPeerType);
                _tmpPeer = new TargetPeer(_tmpPeerId,_tmpPeerType);
              }  else  {
                _tmpPeer = null;
              }
              // The constructor takes the peer first and then the other fields in column order. A
              // new column therefore needs a matching argument here and in the other two readers.
              _result.add(new Dialog2(_tmpPeer,_tmpMid,_tmpTitle,_tmpMessage,_tmpMedia,_tmpFlags,_tmpDate,_tmpLastOutboxReadId,_tmpLastInboxReadId,_tmpProfileUrlSmall,_tmpProfileUrlBig,_tmpLeft,_tmpDeliveryState,_tmpUnreadCount,_tmpProperties));
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Looks up the dialog with the given peer id and type. It returns the first matching row, or
   * null when no row matches.
   */
  @Override
  public Dialog2 getDialog(long id, int type) {
    final String _sql = "SELECT * FROM dialog WHERE dialog.peer_id = ? AND dialog.peer_type = ?";
    // Two arguments are declared, matching the two placeholders: id fills the first and type the
    // second.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    database.assertNotSuspendingTransaction();
    // false asks for the cursor as returned rather than a copy, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLastOutboxReadId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOutboxReadId");
      final int _cursorIndexOfLastInboxReadId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInboxReadId");
      final int _cursorIndexOfProfileUrlSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrlSmall");
      final int _cursorIndexOfProfileUrlBig = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrlBig");
      final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
      final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryState");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
      final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
      final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
      final Dialog2 _result;
      // moveToFirst is false on an empty result, which leads to the null return; any further
      // matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpMid;
        _tmpMid = _cursor.getLong(_cursorIndexOfMid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final List<MediaAttachment> _tmpMedia;
        final byte[] _tmp=_cursor.getBlob(_cursorIndexOfMedia);
        _tmpMedia = this.attachmentConverter.parseAttachments(_tmp);
        final int _tmpFlags;
        _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final int _tmpLastOutboxReadId;
        _tmpLastOutboxReadId = _cursor.getInt(_cursorIndexOfLastOutboxReadId);
        final int _tmpLastInboxReadId;
        _tmpLastInboxReadId = _cursor.getInt(_cursorIndexOfLastInboxReadId);
        final String _tmpProfileUrlSmall;
        _tmpProfileUrlSmall = _cursor.getString(_cursorIndexOfProfileUrlSmall);
        final String _tmpProfileUrlBig;
        _tmpProfileUrlBig = _cursor.getString(_cursorIndexOfProfileUrlBig);
        final boolean _tmpLeft;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfLeft);
        _tmpLeft = _tmp_1 != 0;
        final MessageDeliveryState _tmpDeliveryState;
        final byte _tmp_2;
        _tmp_2 = (byte) _cursor.getShort(_cursorIndexOfDeliveryState);
        _tmpDeliveryState = this.deliveryStateConverter.fromRaw(_tmp_2);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final byte[] _tmpProperties;
        _tmpProperties = _cursor.getBlob(_cursorIndexOfProperties);
        final TargetPeer _tmpPeer;
        if (! (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType))) {
          final long _tmpPeerId;
          _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
          final int _tmpPeerType;
          _tmpPeerType = _cursor.getInt(_cursorIndexOfPeerType);
          _tmpPeer = new TargetPeer(_tmpPeerId,_tmpPeerType);
        }  else  {
          _tmpPeer = null;
        }
        _result = new Dialog2(_tmpPeer,_tmpMid,_tmpTitle,_tmpMessage,_tmpMedia,_tmpFlags,_tmpDate,_tmpLastOutboxReadId,_tmpLastInboxReadId,_tmpProfileUrlSmall,_tmpProfileUrlBig,_tmpLeft,_tmpDeliveryState,_tmpUnreadCount,_tmpProperties);
      } else  {
        _result = null;
      }
      return _result;
    } finally {
      // This runs on both the return path and the exception path. The cursor is closed and the
      // query object goes back to Room's pool, so neither may be used after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to count dialogs, newest date first, after skipping the first offset of them. For
   * example, offset 20 and count 10 give the 21st to 30th newest dialogs, and an offset past the
   * end gives an empty list.
   */
  @Override
  public List<Dialog2> getDialogPage(int offset, int count) {
    final String _sql = "SELECT dialog.* FROM dialog ORDER BY dialog.date DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // LIMIT comes before OFFSET in the SQL, so count is bound first and offset second. Swapping
    // them would swap the page size and the starting point.
    _statement.bindLong(_argIndex, count);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    database.assertNotSuspendingTransaction();
    // The read runs inside a transaction so the whole page comes from one state of the table.
    database.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(database, _statement, false, null);
      try {
        final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
        final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
        final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "flags");
        final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        final int _cursorIndexOfLastOutboxReadId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOutboxReadId");
        final int _cursorIndexOfLastInboxReadId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastInboxReadId");
        final int _cursorIndexOfProfileUrlSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrlSmall");
        final int _cursorIndexOfProfileUrlBig = CursorUtil.getColumnIndexOrThrow(_cursor, "profileUrlBig");
        final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
        final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryState");
        final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
        final int _cursorIndexOfProperties = CursorUtil.getColumnIndexOrThrow(_cursor, "properties");
        final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
        final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
        // The list is presized to the rows in this page, which is at most count.
        final List<Dialog2> _result = new ArrayList<Dialog2>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Dialog2 _item;
          final long _tmpMid;
          _tmpMid = _cursor.getLong(_cursorIndexOfMid);
          final String _tmpTitle;
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          final String _tmpMessage;
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
          final List<MediaAttachment> _tmpMedia;
          final byte[] _tmp=_cursor.getBlob(_cursorIndexOfMedia);
          _tmpMedia = this.attachmentConverter.parseAttachments(_tmp);
          final int _tmpFlags;
          _tmpFlags = _cursor.getInt(_cursorIndexOfFlags);
          final int _tmpDate;
          _tmpDate = _cursor.getInt(_cursorIndexOfDate);
          final int _tmpLastOutboxReadId;
          _tmpLastOutboxReadId = _cursor.getInt(_cursorIndexOfLastOutboxReadId);
          final int _tmpLastInboxReadId;
          _tmpLastInboxReadId = _cursor.getInt(_cursorIndexOfLastInboxReadId);
          final String _tmpProfileUrlSmall;
          _tmpProfileUrlSmall = _cursor.getString(_cursorIndexOfProfileUrlSmall);
          final String _tmpProfileUrlBig;
          _tmpProfileUrlBig = _cursor.getString(_cursorIndexOfProfileUrlBig);
          final boolean _tmpLeft;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfLeft);
          _tmpLeft = _tmp_1 != 0;
          final MessageDeliveryState _tmpDeliveryState;
          final byte _tmp_2;
          _tmp_2 = (byte) _cursor.getShort(_cursorIndexOfDeliveryState);
          _tmpDeliveryState = this.deliveryStateConverter.fromRaw(_tmp_2);
          final int _tmpUnreadCount;
          _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
          final byte[] _tmpProperties;
          _tmpProperties = _cursor.getBlob(_cursorIndexOfProperties);
          final TargetPeer _tmpPeer;
          if (! (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType))) {
            final long _tmpPeerId;
            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
            final int _tmpPeerType;
            _tmpPeerType = _cursor.getInt(_cursorIndexOfPeerType);
            _tmpPeer = new TargetPeer(_tmpPeerId,_tmpPeerType);
          }  else  {
            _tmpPeer = null;
          }
          _item = new Dialog2(_tmpPeer,_tmpMid,_tmpTitle,_tmpMessage,_tmpMedia,_tmpFlags,_tmpDate,_tmpLastOutboxReadId,_tmpLastInboxReadId,_tmpProfileUrlSmall,_tmpProfileUrlBig,_tmpLeft,_tmpDeliveryState,_tmpUnreadCount,_tmpProperties);
          _result.add(_item);
        }
        // The transaction is marked successful only after every row is converted. If a conversion
        // throws, the outer finally still ends the transaction.
        database.setTransactionSuccessful();
        return _result;
      } finally {
        // The inner finally closes the cursor and releases the query before the outer finally ends
        // the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      database.endTransaction();
    }
  }
}
