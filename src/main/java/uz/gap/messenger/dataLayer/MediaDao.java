/*
 * Stores media messages in the `media` table of a Room database and reads them back. The
 * constructor builds the insert adapter and the delete-by-id statement. Writes turn a MediaMessage
 * into columns through two converters: the media type becomes an integer, and the attachment list
 * becomes a blob. Every read method reverses the same conversions column by column to rebuild
 * MediaMessage objects. Each write runs in its own transaction. Each read acquires a pooled
 * RoomSQLiteQuery, binds arguments in placeholder order and releases the query together with its
 * cursor in a finally block.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import uz.gap.messenger.dataLayer.MediaMessage.MediaType;
import uz.gap.messenger.dataLayer.MessagesStorage.MessageStorageBase;
import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.dataLayer.converters.MessageKindConverter;
import uz.gap.messenger.media.attachment.MediaAttachment;

/**
 * Implements the storage methods declared in MessageStorageBase against one RoomDatabase.
 * Instances hold no row state, only the database, the converters and reusable statements.
 */
public final class MediaDao extends MessageStorageBase {

  /**
   * Maps MediaType to and from the integer kept in the `type` column. Writes use toRaw, reads use
   * fromRaw, and query arguments for `type` also go through toRaw, so a filter compares against
   * the same encoding that was stored.
   */
  private final MessageKindConverter __mediaTypeConverter = new MessageKindConverter();

  /**
   * Turns the attachment list into the blob stored in the `media` column and parses that blob back
   * on every read. A null from serializeAttachments is stored as SQL NULL.
   */
  private final MediaConverters __attachmentListConverter = new MediaConverters();

  /**
   * Database against which every statement, cursor and transaction in this class runs.
   */
  private final RoomDatabase __db;

  /**
   * The only insertion adapter kept, used by insert. Because its SQL is INSERT OR REPLACE, a row
   * that breaks a uniqueness constraint is replaced instead of making the insert fail.
   */
  private final EntityInsertionAdapter<MediaMessage> __insertionAdapterOfMediaMessage;

  /**
   * Reusable DELETE-by-id statement. Each acquire must be matched by a release so the shared
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * No SQL runs here; the adapters and statements only hold their query text until a method uses
   * them.
   */
  public MediaDao(RoomDatabase database) {
    this.__db = database;
    this.__insertionAdapterOfMediaMessage =
      new EntityInsertionAdapter<MediaMessage>(database) {
        @Override
        public String createQuery() {
          // The column list fixes the bind indexes used below: id is 1, flag 2, date 3, fromId 4,
          // type 5, media 6, extra 7, peer_id 8 and peer_type 9.
          return "INSERT OR REPLACE INTO `media` (`id`,`flag`,`date`,`fromId`,`type`,`media`,`extra`,`peer_id`,`peer_type`) VALUES (?,?,?,?,?,?,?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, MediaMessage value) {
          stmt.bindLong(1, value.getId());
          stmt.bindLong(2, value.getFlag());
          stmt.bindLong(3, value.getDate());
          stmt.bindLong(4, value.getFromId());
          // The enum is stored as the converter's raw integer, never as its name.
          stmt.bindLong(5, __mediaTypeConverter.toRaw(value.getType()));
          final byte[] _tmp_1 = __attachmentListConverter.serializeAttachments(value.getMedia());
          // Binding null through bindBlob is avoided by writing an explicit NULL when the
          // converter returns no bytes.
          if (_tmp_1 == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindBlob(6, _tmp_1);
          }
          // The extra bytes are stored unchanged, or as NULL when absent.
          if (value.getExtra() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindBlob(7, value.getExtra());
          }
          // The target peer is flattened into two columns. A null target writes NULL into both,
          // which is exactly the case the readers turn back into a null target.
          final TargetPeer _tmpTarget = value.getTarget();
          if (_tmpTarget != null) {
            stmt.bindLong(8, _tmpTarget.getId());
            stmt.bindLong(9, _tmpTarget.getType());
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
        }
      };
    // Generated adapters and statements that this DAO creates but never keeps.
    new EntityInsertionAdapter<MediaMessage>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `media` (`id`,`flag`,`date`,`fromId`,`type`,`media`,`extra`,`peer_id`,`peer_type`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMessage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFlag());
        stmt.bindLong(3, value.getDate());
        stmt.bindLong(4, value.getFromId());
        stmt.bindLong(5, __mediaTypeConverter.toRaw(value.getType()));
        final byte[] _tmp_1 = __attachmentListConverter.serializeAttachments(value.getMedia());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, _tmp_1);
        }
        if (value.getExtra() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getExtra());
        }
        final TargetPeer _tmpTarget = value.getTarget();
        if (_tmpTarget != null) {
          stmt.bindLong(8, _tmpTarget.getId());
          stmt.bindLong(9, _tmpTarget.getType());
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<MediaMessage>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `media` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMessage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new EntityDeletionOrUpdateAdapter<MediaMessage>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `media` SET `id` = ?,`flag` = ?,`date` = ?,`fromId` = ?,`type` = ?,`media` = ?,`extra` = ?,`peer_id` = ?,`peer_type` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaMessage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFlag());
        stmt.bindLong(3, value.getDate());
        stmt.bindLong(4, value.getFromId());
        stmt.bindLong(5, __mediaTypeConverter.toRaw(value.getType()));
        final byte[] _tmp_1 = __attachmentListConverter.serializeAttachments(value.getMedia());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, _tmp_1);
        }
        if (value.getExtra() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindBlob(7, value.getExtra());
        }
        final TargetPeer _tmpTarget = value.getTarget();
        if (_tmpTarget != null) {
          stmt.bindLong(8, _tmpTarget.getId());
          stmt.bindLong(9, _tmpTarget.getType());
        } else {
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM media WHERE id = ?";
      }
    };
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM media WHERE peer_id=? AND peer_type=? AND id <= ?";
      }
    };
  }

  /**
   * Returns how many rows were deleted, which is 0 when no row has that id.
   */
  @Override
  public int deleteById(long messageId) {
    // Room check that fails if this blocking call is made while a coroutine-based transaction is
    // suspended on the current thread.
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction opens. The finally block below both ends the
    // transaction and hands the statement back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, messageId);
    __db.beginTransaction();
    try {
      // Should this throw, setTransactionSuccessful is skipped and only the finally block runs.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Returns the row ID that insertAndReturnId reports for the written row.
   */
  @Override
  public long insert(MediaMessage mediaMessage) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is returned only after setTransactionSuccessful has run. If the insert throws,
      // it is skipped while endTransaction still runs in the finally block.
      long _result = __insertionAdapterOfMediaMessage.insertAndReturnId(mediaMessage);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<MediaMessage> getPageByType(MediaType type, int offset, int size) {
    // In SQLite `LIMIT ?,?` the first value is the offset and the second is the row count. For
    // example, offset 40 with size 20 yields the 41st to 60th rows in newest-date-first order.
    final String _sql = "SELECT * FROM media WHERE type = ?  ORDER BY media.date DESC LIMIT ?,?";
    // The 3 is the number of placeholders bound below: type, offset and size.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __mediaTypeConverter.toRaw(type));
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    _argIndex = 3;
    _statement.bindLong(_argIndex, size);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is used directly rather than copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column therefore
      // throws before any row is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
      // The list is sized from the cursor's row count, so it never grows inside the loop.
      final List<MediaMessage> _result = new ArrayList<MediaMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaMessage _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final long _tmpFromId;
        _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
        final MediaType _tmpType;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfType);
        // Turns the stored integer back into a MediaType with the same converter that encoded it.
        _tmpType = __mediaTypeConverter.fromRaw(_tmp_1);
        final List<MediaAttachment> _tmpMedia;
        final byte[] _tmp_2;
        _tmp_2 = _cursor.getBlob(_cursorIndexOfMedia);
        // The blob may be NULL; what that yields is up to parseAttachments.
        _tmpMedia = __attachmentListConverter.parseAttachments(_tmp_2);
        final byte[] _tmpExtra;
        _tmpExtra = _cursor.getBlob(_cursorIndexOfExtra);
        final TargetPeer _tmpTarget;
        final boolean _tmp_3;
        // The target is left null only when both peer columns are NULL. Otherwise a TargetPeer is
        // built from both columns.
        _tmp_3 = _cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType);
        if (!_tmp_3) {
          final long _tmpId_1;
          _tmpId_1 = _cursor.getLong(_cursorIndexOfPeerId);
          final int _tmpType_1;
          _tmpType_1 = _cursor.getInt(_cursorIndexOfPeerType);
          _tmpTarget = new TargetPeer(_tmpId_1,_tmpType_1);
        }  else  {
          _tmpTarget = null;
        }
        // The constructor takes its arguments in a different order from the columns: id, target,
        // flag, date, fromId, type, media, extra.
        _item = new MediaMessage(_tmpId,_tmpTarget,_tmpFlag,_tmpDate,_tmpFromId,_tmpType,_tmpMedia,_tmpExtra);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds a paging factory that lists one peer's media of one type, newest first.
   */
  @Override
  public androidx.paging.DataSource.Factory<Integer, MediaMessage> createFactoryByTypeAndPeer(MediaType type, int peerType,
      long peerId) {
    // Rows that share a date are ordered by id descending, so every page sees the same fixed
    // order. The method parameters come as peerType then peerId, but the binding follows the SQL:
    // peerId goes to index 2 and peerType to index 3.
    final String _sql = "SELECT * FROM media WHERE type = ? AND peer_id = ? AND peer_type = ?  ORDER BY media.date DESC, media.id DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, __mediaTypeConverter.toRaw(type));
    _argIndex = 2;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, peerType);
    // The statement is bound once here, and every object built by create() shares that same bound
    // statement. The string "media" names the table the query reads.
    return new androidx.paging.DataSource.Factory<Integer, uz.gap.messenger.dataLayer.MediaMessage>() {
      @Override
      public androidx.room.paging.LimitOffsetDataSource<uz.gap.messenger.dataLayer.MediaMessage> create() {
        // Room's LimitOffsetDataSource runs the query with LIMIT and OFFSET for each page it
        // loads. It is invalidated when the named `media` table changes, and the factory then
        // creates a fresh source.
        return new androidx.room.paging.LimitOffsetDataSource<uz.gap.messenger.dataLayer.MediaMessage>(__db, _statement, false, "media") {
          @Override
          protected List<uz.gap.messenger.dataLayer.MediaMessage> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(cursor, "flag");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(cursor, "fromId");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(cursor, "media");
            final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(cursor, "extra");
            final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(cursor, "peer_id");
            final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(cursor, "peer_type");
            final List<uz.gap.messenger.dataLayer.MediaMessage> _result = new ArrayList<uz.gap.messenger.dataLayer.MediaMessage>(cursor.getCount());
            while(cursor.moveToNext()) {
              final uz.gap.messenger.dataLayer.MediaMessage _item;
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final int _tmpFlag;
              _tmpFlag = cursor.getInt(_cursorIndexOfFlag);
              final int _tmpDate;
              _tmpDate = cursor.getInt(_cursorIndexOfDate);
              final long _tmpFromId;
              _tmpFromId = cursor.getLong(_cursorIndexOfFromId);
              final MediaType _tmpType;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfType);
              _tmpType = __mediaTypeConverter.fromRaw(_tmp_1);
              final List<MediaAttachment> _tmpMedia;
              final byte[] _tmp_2;
              _tmp_2 = cursor.getBlob(_cursorIndexOfMedia);
              _tmpMedia = __attachmentListConverter.parseAttachments(_tmp_2);
              final byte[] _tmpExtra;
              _tmpExtra = cursor.getBlob(_cursorIndexOfExtra);
              final TargetPeer _tmpTarget;
              final boolean _tmp_3;
              // Uses the same rule as the other readers: only NULL in both peer columns gives a
              // null target.
              _tmp_3 = cursor.isNull(_cursorIndexOfPeerId) && cursor.isNull(_cursorIndexOfPeerType);
              if (!_tmp_3) {
                final long _tmpId_1;
                _tmpId_1 = cursor.getLong(_cursorIndexOfPeerId);
                final int _tmpType_1;
                _tmpType_1 = cursor.getInt(_cursorIndexOfPeerType);
                _tmpTarget = new TargetPeer(_tmpId_1,_tmpType_1);
              }  else  {
                _tmpTarget = null;
              }
              _item = new uz.gap.messenger.dataLayer.MediaMessage(_tmpId,_tmpTarget,_tmpFlag,_tmpDate,_tmpFromId,_tmpType,_tmpMedia,_tmpExtra);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns null when no row has the given id.
   */
  @Override
  public MediaMessage getById(long messageId) {
    final String _sql = "SELECT * FROM media WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
      final MediaMessage _result;
      // Only the first row of the result is read. Any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final long _tmpFromId;
        _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
        final MediaType _tmpType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfType);
        _tmpType = __mediaTypeConverter.fromRaw(_tmp);
        final List<MediaAttachment> _tmpMedia;
        final byte[] _tmp_1;
        _tmp_1 = _cursor.getBlob(_cursorIndexOfMedia);
        _tmpMedia = __attachmentListConverter.parseAttachments(_tmp_1);
        final byte[] _tmpExtra;
        _tmpExtra = _cursor.getBlob(_cursorIndexOfExtra);
        final TargetPeer _tmpTarget;
        final boolean _tmp_2;
        // A target is rebuilt from the two peer columns unless both are NULL.
        _tmp_2 = _cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType);
        if (!_tmp_2) {
          final long _tmpId_1;
          _tmpId_1 = _cursor.getLong(_cursorIndexOfPeerId);
          final int _tmpType_1;
          _tmpType_1 = _cursor.getInt(_cursorIndexOfPeerType);
          _tmpTarget = new TargetPeer(_tmpId_1,_tmpType_1);
        }  else  {
          _tmpTarget = null;
        }
        _result = new MediaMessage(_tmpId,_tmpTarget,_tmpFlag,_tmpDate,_tmpFromId,_tmpType,_tmpMedia,_tmpExtra);
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
