/*
 * Persists chat messages (Message2) in the `text` table through Room and answers per-conversation
 * queries over them. Each message is flattened into 17 columns: plain fields go in directly, the
 * attachment list and delivery state pass through the two converter fields, and the nested peer
 * and forward info are split into peer_* and fwd_* columns that read back as null objects when all
 * of their columns are NULL. insertMessage and deleteById each run in their own transaction.
 * Synchronous reads acquire a pooled RoomSQLiteQuery and release it in finally, while queryIdsIn
 * and getMessagesBefore return a Single whose callable queries on subscription. countUnread and
 * markRead both interpret the flag bits with masks 1 and 2.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import io.reactivex.Single;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uz.gap.messenger.dataLayer.converters.DataStatusConverter;
import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.MediaAttachment;

public final class TextMessageDao extends MessagesStorage.MessageStorageBase2 {
  /**
   * The Room database shared by all statements and queries here, including the deferred callables
   * returned inside a Single.
   */
  private final RoomDatabase database;

  /**
   * Turns the attachment list into the `media` blob when binding and back into a list when
   * reading; one instance serves every read and write.
   */
  private final MediaConverters attachmentConverter = new MediaConverters();

  /**
   * Maps MessageDeliveryState to the integer stored in `deliveryState` and back. Reads narrow the
   * stored value to a byte before calling fromRaw.
   */
  private final DataStatusConverter deliveryStateConverter = new DataStatusConverter();

  /**
   * INSERT OR REPLACE adapter used by insertMessage; a message whose id conflicts with a stored
   * row replaces that whole row.
   */
  private final EntityInsertionAdapter<Message2> messageInsertAdapter;

  /**
   * Compiled once and reused by deleteById; every acquire must be matched by a release so the
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  public TextMessageDao(RoomDatabase __db) {
    this.database = __db;
    this.messageInsertAdapter = new EntityInsertionAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        // The order of this column list fixes the parameter indices bound below: 1 to 12 are plain
        // fields, 13 and 14 are the peer, and 15 to 17 are the forward info.
        return "INSERT OR REPLACE INTO `text` (`id`,`flag`,`fromId`,`toId`,`date`,`message`,`randomId`,`media`,`deliveryState`,`entities`,`replyId`,`extra`,`peer_id`,`peer_type`,`fwd_fromId`,`fwd_fromDate`,`fwd_messageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message2 value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFlag());
        stmt.bindLong(3, value.getFromId());
        stmt.bindLong(4, value.getToId());
        stmt.bindLong(5, value.getDate());
        if (value.getMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMessage());
        }
        stmt.bindLong(7, value.getRandomId());
        // When serializeAttachments returns null, `media` is stored as NULL. The read methods pass
        // that null blob back into parseAttachments.
        final byte[] _tmp = attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp);
        }
        stmt.bindLong(9, deliveryStateConverter.toRaw(value.getDeliveryState()));
        if (value.getEntities() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getEntities());
        }
        stmt.bindLong(11, value.getReplyId());
        if (value.getExtra() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.getExtra());
        }
        // A null peer writes NULL to both peer columns. Reads rebuild a TargetPeer only when at
        // least one of them is non-NULL, so a null peer reads back as null.
        final TargetPeer _tmpTarget = value.getPeer();
        if (_tmpTarget != null) {
          stmt.bindLong(13, _tmpTarget.getId());
          stmt.bindLong(14, _tmpTarget.getType());
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        // Absent forward info writes NULL to all three fwd_* columns. Reads return null
        // ForwardInfo only when all three are NULL.
        final Message2.ForwardInfo _tmpForwardInfo = value.getForwardInfo();
        if (_tmpForwardInfo != null) {
          stmt.bindLong(15, _tmpForwardInfo.getFromId());
          stmt.bindLong(16, _tmpForwardInfo.getFromDate());
          stmt.bindLong(17, _tmpForwardInfo.getMessageId());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
      }
    };
    // Generated adapters and statements that no query here uses
    new EntityInsertionAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `text` (`id`,`flag`,`fromId`,`toId`,`date`,`message`,`randomId`,`media`,`deliveryState`,`entities`,`replyId`,`extra`,`peer_id`,`peer_type`,`fwd_fromId`,`fwd_fromDate`,`fwd_messageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message2 value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFlag());
        stmt.bindLong(3, value.getFromId());
        stmt.bindLong(4, value.getToId());
        stmt.bindLong(5, value.getDate());
        if (value.getMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMessage());
        }
        stmt.bindLong(7, value.getRandomId());
        final byte[] _tmp = attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp);
        }
        stmt.bindLong(9, deliveryStateConverter.toRaw(value.getDeliveryState()));
        if (value.getEntities() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getEntities());
        }
        stmt.bindLong(11, value.getReplyId());
        if (value.getExtra() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.getExtra());
        }
        final TargetPeer _tmpTarget = value.getPeer();
        if (_tmpTarget != null) {
          stmt.bindLong(13, _tmpTarget.getId());
          stmt.bindLong(14, _tmpTarget.getType());
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        final Message2.ForwardInfo _tmpForwardInfo = value.getForwardInfo();
        if (_tmpForwardInfo != null) {
          stmt.bindLong(15, _tmpForwardInfo.getFromId());
          stmt.bindLong(16, _tmpForwardInfo.getFromDate());
          stmt.bindLong(17, _tmpForwardInfo.getMessageId());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `text` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message2 value) {
        stmt.bindLong(1, value.getId());
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<Message2>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `text` SET `id` = ?,`flag` = ?,`fromId` = ?,`toId` = ?,`date` = ?,`message` = ?,`randomId` = ?,`media` = ?,`deliveryState` = ?,`entities` = ?,`replyId` = ?,`extra` = ?,`peer_id` = ?,`peer_type` = ?,`fwd_fromId` = ?,`fwd_fromDate` = ?,`fwd_messageId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message2 value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFlag());
        stmt.bindLong(3, value.getFromId());
        stmt.bindLong(4, value.getToId());
        stmt.bindLong(5, value.getDate());
        if (value.getMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMessage());
        }
        stmt.bindLong(7, value.getRandomId());
        final byte[] _tmp = attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindBlob(8, _tmp);
        }
        stmt.bindLong(9, deliveryStateConverter.toRaw(value.getDeliveryState()));
        if (value.getEntities() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindBlob(10, value.getEntities());
        }
        stmt.bindLong(11, value.getReplyId());
        if (value.getExtra() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindBlob(12, value.getExtra());
        }
        final TargetPeer _tmpTarget = value.getPeer();
        if (_tmpTarget != null) {
          stmt.bindLong(13, _tmpTarget.getId());
          stmt.bindLong(14, _tmpTarget.getType());
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        final Message2.ForwardInfo _tmpForwardInfo = value.getForwardInfo();
        if (_tmpForwardInfo != null) {
          stmt.bindLong(15, _tmpForwardInfo.getFromId());
          stmt.bindLong(16, _tmpForwardInfo.getFromDate());
          stmt.bindLong(17, _tmpForwardInfo.getMessageId());
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
          stmt.bindNull(17);
        }
        stmt.bindLong(18, value.getId());
      }
    };
    // Matches on id alone; it is bound and executed only by deleteById.
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM text WHERE id = ?";
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM text WHERE peer_id=? AND peer_type=? AND id <= ?";
      }
    };
  }

  /**
   * Returns the SQLite row id that insertAndReturnId reports for the written row. If the id
   * already existed, the old row is replaced within the same transaction.
   */
  @Override
  public long insertMessage(final Message2 message) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert returns normally. endTransaction
      // runs in finally on every path, including when the insert throws.
      final long _result = this.messageInsertAdapter.insertAndReturnId(message);
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
    }
  }

  /**
   * Returns the row count from executeUpdateDelete, which is 0 when no row has msgId.
   */
  @Override
  public int deleteById(final long msgId) {
    this.database.assertNotSuspendingTransaction();
    // The statement is bound before beginTransaction. After endTransaction, release hands it
    // back in finally, so this also happens when execution throws.
    final SupportSQLiteStatement _stmt = this.deleteByIdStatement.acquire();
    _stmt.bindLong(1, msgId);
    this.database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
      return _result;
    } finally {
      this.database.endTransaction();
      this.deleteByIdStatement.release(_stmt);
    }
  }

  /**
   * Loads every column of the row whose id equals msgId and rebuilds the Message2 from it, or
   * returns null when no such row exists.
   */
  @Override
  public Message2 getMessage(final long msgId) {
    final String _sql = "SELECT * FROM text WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, msgId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // Column indices are looked up by name once, before any row is read, so mapping does not
      // depend on the column order of SELECT *. A missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
      final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
      final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryState");
      final int _cursorIndexOfEntities = CursorUtil.getColumnIndexOrThrow(_cursor, "entities");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
      final int _cursorIndexOfForwardFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromId");
      final int _cursorIndexOfForwardFromDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromDate");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_messageId");
      final Message2 _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
         _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpFlag;
         _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        final long _tmpFromId;
         _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
        final long _tmpToId;
         _tmpToId = _cursor.getLong(_cursorIndexOfToId);
        final int _tmpDate;
         _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final String _tmpMessage;
         _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpRandomId;
         _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
        final byte[] _tmpMedia;
         _tmpMedia = _cursor.getBlob(_cursorIndexOfMedia);
        final List<MediaAttachment> _tmpAttachments;
        // The raw blob goes to parseAttachments unchanged, including null when `media` is NULL.
        _tmpAttachments = this.attachmentConverter.parseAttachments(_tmpMedia);
        final byte _tmpDeliveryState;
        // The stored value is read as a short and cast to byte, which keeps only its low 8 bits
        // (200 becomes -56) before fromRaw maps it.
        _tmpDeliveryState = (byte) _cursor.getShort(_cursorIndexOfDeliveryState);
        final MessageDeliveryState _tmpDeliveryState_1;
        _tmpDeliveryState_1 = this.deliveryStateConverter.fromRaw(_tmpDeliveryState);
        final byte[] _tmpEntities;
         _tmpEntities = _cursor.getBlob(_cursorIndexOfEntities);
        final int _tmpReplyId;
         _tmpReplyId = _cursor.getInt(_cursorIndexOfReplyId);
        final byte[] _tmpExtraData;
         _tmpExtraData = _cursor.getBlob(_cursorIndexOfExtra);
        final TargetPeer _tmpTarget;
        // The peer is rebuilt unless both of its columns are NULL. This matches the binder, which
        // writes both columns or neither.
        if (! (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType))) {
          final long _tmp_id;
          _tmp_id = _cursor.getLong(_cursorIndexOfPeerId);
          final int _tmp_type;
          _tmp_type = _cursor.getInt(_cursorIndexOfPeerType);
          _tmpTarget=new TargetPeer(_tmp_id,_tmp_type);
        }  else  {
          _tmpTarget=null;
        }
        final Message2.ForwardInfo _tmpForwardInfo;
        // ForwardInfo is rebuilt unless all three fwd_* columns are NULL, matching the binder,
        // which writes all three or none. Its date and message id are read as int even though they
        // were bound with bindLong.
        if (! (_cursor.isNull(_cursorIndexOfForwardFromId) && _cursor.isNull(_cursorIndexOfForwardFromDate) && _cursor.isNull(_cursorIndexOfForwardMessageId))) {
          final long _tmpFwd_fromId;
          _tmpFwd_fromId = _cursor.getLong(_cursorIndexOfForwardFromId);
          final int _tmpF_date;
          _tmpF_date = _cursor.getInt(_cursorIndexOfForwardFromDate);
          final int _tmpMsg_id;
          _tmpMsg_id = _cursor.getInt(_cursorIndexOfForwardMessageId);
          _tmpForwardInfo=new Message2.ForwardInfo(_tmpFwd_fromId,_tmpF_date,_tmpMsg_id);
        }  else  {
          _tmpForwardInfo=null;
        }
        // The constructor's argument order is not the column order: the peer comes second, and
        // forward info and extra data come last.
        _result=new Message2(_tmpId,_tmpTarget,_tmpFlag,_tmpFromId,_tmpToId,_tmpDate,_tmpMessage,_tmpRandomId,_tmpAttachments,_tmpDeliveryState_1,_tmpEntities,_tmpReplyId,_tmpForwardInfo,_tmpExtraData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * An aggregate without GROUP BY always yields one row, whose value is NULL when the conversation
   * has no messages. So null means the conversation is empty; otherwise the result is the largest
   * id for that peer_id and peer_type.
   */
  @Override
  protected Long getMaxId(final long peerId, final int peerType) {
    final String _sql = "SELECT MAX(id) FROM text WHERE peer_id= ? AND peer_type= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, peerType);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final Long _result_1;
      if(_cursor.moveToFirst()) {
        final Long _result;
        // MAX over zero rows is NULL, so the null check is needed; getLong alone would not
        // separate that case from a real id.
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
        _result_1 = _result;
      } else {
        _result_1 = null;
      }
      return _result_1;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the id itself when a row with messageId exists and null otherwise, so callers check
   * existence by testing for non-null.
   */
  @Override
  protected Long checkMessageExists(final long messageId) {
    final String _sql = "SELECT id FROM text WHERE text.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final Long _result_1;
      if(_cursor.moveToFirst()) {
        final Long _result;
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
        _result_1 = _result;
      } else {
        _result_1 = null;
      }
      return _result_1;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes the ids as one string and returns them in ascending order, keeping only those that exist
   * in `text`. The query runs on subscription, not when this method is called.
   */
  @Override
  protected Single<List<Integer>> queryIdsIn(final String ids) {
    final List<String> _idList = new ArrayList<String>();
    if (ids != null) {
      // Splits on runs of anything other than digits and '-'. For example, ",5, 9;-2" gives "",
      // "5", "9" and "-2", and the empty piece from the leading separator is dropped, leaving
      // three ids.
      for (String _part : ids.split("[^0-9-]+")) {
        if (!_part.isEmpty()) {
          _idList.add(_part);
        }
      }
    }
    // At least one placeholder is always emitted so the SQL stays valid as `IN (?)`. For three
    // ids, appendPlaceholders writes "?,?,?".
    final int _argCount = Math.max(1, _idList.size());
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT text.id FROM text WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _argCount);
    _stringBuilder.append(") ORDER BY text.id ASC");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement_1 = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // With no parsed ids, the single slot is bound to NULL. `id IN (NULL)` matches no row, so a
    // null or empty input yields an empty list.
    if (_idList.isEmpty()) {
      _statement_1.bindNull(_argIndex);
    } else {
      for (String _id : _idList) {
        // Each id is bound as text, in the order it appeared in the input string.
        _statement_1.bindString(_argIndex, _id);
        _argIndex++;
      }
    }
    // The statement is bound now but queried only when the Single is subscribed, on whatever
    // thread the subscriber uses.
    return Single.fromCallable(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(TextMessageDao.this.database, _statement_1, false, null);
        try {
          // getCount sizes the list up front. The rows arrive in ascending id order because of the
          // ORDER BY.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized, not after call, so
      // resubscribing to the same Single reuses the bound arguments.
      @Override
      protected void finalize() {
        _statement_1.release();
      }
    });
  }

  /**
   * Finds the nearest smaller id in the same conversation. With ids 5, 8 and 12, beforeId 12 gives
   * 8, and beforeId 5 gives null because the cursor is empty.
   */
  @Override
  public Long findPreviousId(final long peerId, final int peerType, final long beforeId) {
    final String _sql = "SELECT id FROM text WHERE peer_id = ? AND peer_type = ? AND id< ? ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, peerType);
    _argIndex = 3;
    _statement.bindLong(_argIndex, beforeId);
    this.database.assertNotSuspendingTransaction();
    Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final Long _result_1;
      if(_cursor.moveToFirst()) {
        final Long _result;
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
        _result_1 = _result;
      } else {
        _result_1 = null;
      }
      return _result_1;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit messages of one conversation dated strictly before date, newest first.
   * Messages whose date equals the boundary are excluded, so a page cut in the middle of equal
   * dates skips the rest of that date; getIdsBefore breaks such ties by id.
   */
  @Override
  protected Single<List<Message2>> getMessagesBefore(final long peerId, final int peerType,
      final int date, final int limit) {
    final String _sql = "SELECT * FROM text WHERE text.peer_id = ? AND text.peer_type = ? AND text.date < ? ORDER BY text.date DESC LIMIT ?";
    final RoomSQLiteQuery _statement_1 = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement_1.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement_1.bindLong(_argIndex, peerType);
    _argIndex = 3;
    _statement_1.bindLong(_argIndex, date);
    _argIndex = 4;
    // LIMIT is bound like any other parameter. In SQLite a negative limit means no upper bound.
    _statement_1.bindLong(_argIndex, limit);
    return Single.fromCallable(new Callable<List<Message2>>() {
      @Override
      public List<Message2> call() throws Exception {
        // Runs at subscription time and reads every row with the same column mapping that
        // getMessage uses.
        final Cursor _cursor = DBUtil.query(TextMessageDao.this.database, _statement_1, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
          final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
          final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryState");
          final int _cursorIndexOfEntities = CursorUtil.getColumnIndexOrThrow(_cursor, "entities");
          final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyId");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
          final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
          final int _cursorIndexOfForwardFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromId");
          final int _cursorIndexOfForwardFromDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromDate");
          final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_messageId");
          final List<Message2> _result = new ArrayList<Message2>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Message2 _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final int _tmpFlag;
            _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
            final long _tmpFromId;
            _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
            final long _tmpToId;
            _tmpToId = _cursor.getLong(_cursorIndexOfToId);
            final int _tmpDate;
            _tmpDate = _cursor.getInt(_cursorIndexOfDate);
            final String _tmpMessage;
            _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            final long _tmpRandomId;
            _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
            final byte[] _tmpMedia;
            _tmpMedia = _cursor.getBlob(_cursorIndexOfMedia);
            final List<MediaAttachment> _tmpAttachments;
            _tmpAttachments = TextMessageDao.this.attachmentConverter.parseAttachments(_tmpMedia);
            final byte _tmpDeliveryState;
            _tmpDeliveryState = (byte) _cursor.getShort(_cursorIndexOfDeliveryState);
            final MessageDeliveryState _tmpDeliveryState_1;
            _tmpDeliveryState_1 = TextMessageDao.this.deliveryStateConverter.fromRaw(_tmpDeliveryState);

            final byte[] _tmpEntities;
            _tmpEntities = _cursor.getBlob(_cursorIndexOfEntities);
            final int _tmpReplyId;
            _tmpReplyId = _cursor.getInt(_cursorIndexOfReplyId);
            final byte[] _tmpExtraData;
            _tmpExtraData = _cursor.getBlob(_cursorIndexOfExtra);
            final TargetPeer _tmpTarget;
            if (! (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType))) {
              final long _tmp_id;
              _tmp_id = _cursor.getLong(_cursorIndexOfPeerId);
              final int _tmp_type;
              _tmp_type = _cursor.getInt(_cursorIndexOfPeerType);
              _tmpTarget=new TargetPeer(_tmp_id,_tmp_type);
            }  else  {
              _tmpTarget=null;
            }
            final Message2.ForwardInfo _tmpForwardInfo;
            // Same all-NULL test as the single-row reads, so a message stored without forward info
            // comes back with null ForwardInfo.
            if (! (_cursor.isNull(_cursorIndexOfForwardFromId) && _cursor.isNull(_cursorIndexOfForwardFromDate) && _cursor.isNull(_cursorIndexOfForwardMessageId))) {
              final long _tmpFwd_fromId;
              _tmpFwd_fromId = _cursor.getLong(_cursorIndexOfForwardFromId);
              final int _tmpF_date;
              _tmpF_date = _cursor.getInt(_cursorIndexOfForwardFromDate);
              final int _tmpMsg_id;
              _tmpMsg_id = _cursor.getInt(_cursorIndexOfForwardMessageId);
              _tmpForwardInfo=new Message2.ForwardInfo(_tmpFwd_fromId,_tmpF_date,_tmpMsg_id);
            }  else  {
              _tmpForwardInfo=null;
            }
            _item=new Message2(_tmpId,_tmpTarget,_tmpFlag,_tmpFromId,_tmpToId,_tmpDate,_tmpMessage,_tmpRandomId,_tmpAttachments,_tmpDeliveryState_1,_tmpEntities,_tmpReplyId,_tmpForwardInfo,_tmpExtraData);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement_1.release();
      }
    });
  }

  /**
   * Pages backwards through a conversation ordered by (date DESC, id DESC), starting just after
   * the (date, id) position given. With rows (100,7), (100,5) and (90,9), calling with date 100
   * and id 7 returns 5 then 9, and the row at the position itself is skipped.
   */
  @Override
  protected List<Long> getIdsBefore(final long peerId, final int peerType, final int date, final long id,
      final int limit) {
    final String _sql = "SELECT id FROM text WHERE peer_id = ? AND peer_type = ? AND (date < ? OR (date = ? AND id < ?)) ORDER BY date DESC, id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    _statement.bindLong(1, peerId);
    _statement.bindLong(2, peerType);
    // date is bound twice, once for `date < ?` and once for `date = ?`, because each placeholder
    // takes its own argument.
    _statement.bindLong(3, date);
    _statement.bindLong(4, date);
    _statement.bindLong(5, id);
    _statement.bindLong(6, limit);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      // Rows are read in the query's order, so the list already has the newest position first.
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * `(flag & 3) = 1` counts rows with mask 1 set and mask 2 clear. For example, flags 1 and 5 are
   * counted, while 3 and 2 are not.
   */
  @Override
  protected int countUnread(final long peerId, final int peerType) {
    final String _sql = "SELECT COUNT(*) FROM text WHERE peer_id = ? AND peer_type = ? AND (flag & 3) = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, peerId);
    _statement.bindLong(2, peerType);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      // COUNT(*) always returns one row; the 0 fallback applies only to a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Clears mask 1 on the conversation's rows with id up to maxId whose mask 2 is clear, so flag 5
   * becomes 4 while flag 3 is left alone. Afterwards countUnread counts only rows with id above
   * maxId. The statement runs directly on the writable database, and the number of rows changed is
   * not reported.
   */
  @Override
  protected void markRead(final long peerId, final int peerType, final long maxId) {
    this.database.assertNotSuspendingTransaction();
    this.database.getOpenHelper().getWritableDatabase().execSQL(
        "UPDATE text SET flag = flag & ~1 WHERE peer_id = ? AND peer_type = ? AND id <= ? AND (flag & 2) = 0",
        new Object[] {peerId, peerType, maxId});
  }

  /**
   * Picks the newest message by date, not by id. When several messages share the latest date,
   * SQLite does not define which of them comes first. Returns null for a conversation with no
   * rows.
   */
  @Override
  protected Message2 getLastMessage(final long peerId, final int peerType) {
    final String _sql = "SELECT * FROM text WHERE text.peer_id = ? AND text.peer_type = ? ORDER BY text.date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, peerId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, peerType);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fromId");
      final int _cursorIndexOfToId = CursorUtil.getColumnIndexOrThrow(_cursor, "toId");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfRandomId = CursorUtil.getColumnIndexOrThrow(_cursor, "randomId");
      final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
      final int _cursorIndexOfDeliveryState = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryState");
      final int _cursorIndexOfEntities = CursorUtil.getColumnIndexOrThrow(_cursor, "entities");
      final int _cursorIndexOfReplyId = CursorUtil.getColumnIndexOrThrow(_cursor, "replyId");
      final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _cursorIndexOfPeerId = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = CursorUtil.getColumnIndexOrThrow(_cursor, "peer_type");
      final int _cursorIndexOfForwardFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromId");
      final int _cursorIndexOfForwardFromDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_fromDate");
      final int _cursorIndexOfForwardMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "fwd_messageId");
      final Message2 _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final int _tmpFlag;
        _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
        final long _tmpFromId;
        _tmpFromId = _cursor.getLong(_cursorIndexOfFromId);
        final long _tmpToId;
        _tmpToId = _cursor.getLong(_cursorIndexOfToId);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        final long _tmpRandomId;
        _tmpRandomId = _cursor.getLong(_cursorIndexOfRandomId);
        final byte[] _tmpMedia;
        _tmpMedia = _cursor.getBlob(_cursorIndexOfMedia);
        final List<MediaAttachment> _tmpAttachments;
        _tmpAttachments = this.attachmentConverter.parseAttachments(_tmpMedia);
        final byte _tmpDeliveryState;
        _tmpDeliveryState = (byte) _cursor.getShort(_cursorIndexOfDeliveryState);
        final MessageDeliveryState _tmpDeliveryState_1;
        _tmpDeliveryState_1 = this.deliveryStateConverter.fromRaw(_tmpDeliveryState);
        final byte[] _tmpEntities;
        _tmpEntities = _cursor.getBlob(_cursorIndexOfEntities);
        final int _tmpReplyId;
        _tmpReplyId = _cursor.getInt(_cursorIndexOfReplyId);
        final byte[] _tmpExtraData;
        _tmpExtraData = _cursor.getBlob(_cursorIndexOfExtra);
        final TargetPeer _tmpTarget;
        // Same peer reconstruction as getMessage: a TargetPeer is built unless both peer columns
        // are NULL.
        if (! (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfPeerType))) {
          final long _tmp_id;
          _tmp_id = _cursor.getLong(_cursorIndexOfPeerId);
          final int _tmp_type;
          _tmp_type = _cursor.getInt(_cursorIndexOfPeerType);
          _tmpTarget=new TargetPeer(_tmp_id,_tmp_type);
        }  else  {
          _tmpTarget=null;
        }
        final Message2.ForwardInfo _tmpForwardInfo;
        if (! (_cursor.isNull(_cursorIndexOfForwardFromId) && _cursor.isNull(_cursorIndexOfForwardFromDate) && _cursor.isNull(_cursorIndexOfForwardMessageId))) {
          final long _tmpFwd_fromId;
          _tmpFwd_fromId = _cursor.getLong(_cursorIndexOfForwardFromId);
          final int _tmpF_date;
          _tmpF_date = _cursor.getInt(_cursorIndexOfForwardFromDate);
          final int _tmpMsg_id;
          _tmpMsg_id = _cursor.getInt(_cursorIndexOfForwardMessageId);
          _tmpForwardInfo=new Message2.ForwardInfo(_tmpFwd_fromId,_tmpF_date,_tmpMsg_id);
        }  else  {
          _tmpForwardInfo=null;
        }
        // Arguments follow the same constructor order as getMessage, with peer second and forward
        // info and extra data last.
        _result=new Message2(_tmpId,_tmpTarget,_tmpFlag,_tmpFromId,_tmpToId,_tmpDate,_tmpMessage,_tmpRandomId,_tmpAttachments,_tmpDeliveryState_1,_tmpEntities,_tmpReplyId,_tmpForwardInfo,_tmpExtraData);
      } else {
        _result=null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
