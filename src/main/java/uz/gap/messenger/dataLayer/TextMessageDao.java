package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.d;
import androidx.room.k_2;
import androidx.room.n;
import androidx.room.o;
import androidx.room.r;
import androidx.room.v.b;
import androidx.room.v.c;

import e.o.a.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import uz.gap.messenger.dataLayer.converters.DataStatusConverter;
import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.MediaAttachment;

/**
 * Maps Message2 objects to rows of the `text` table. Peer and forward info have no table of their
 * own: they are written as flat columns and rebuilt from them on every read.
 */
public final class TextMessageDao extends MessagesStorage.MessageStorageBase2 {
  private final k_2 database;

  private final MediaConverters attachmentConverter = new MediaConverters();

  private final DataStatusConverter deliveryStateConverter = new DataStatusConverter();

  /**
   * The only insert adapter this class calls. It writes with INSERT OR REPLACE.
   */
  private final d<Message2> messageInsertAdapter;

  private final r deleteByIdStatement;

  public TextMessageDao(k_2 __db) {
    this.database = __db;
    this.messageInsertAdapter = new d<Message2>(__db) {
      @Override
      public String c() {
        // Placeholder n takes the n-th column in this list, and the binder below depends on that
        // order. Add or move a column in both places together.
        return "INSERT OR REPLACE INTO `text` (`id`,`flag`,`fromId`,`toId`,`date`,`message`,`randomId`,`media`,`deliveryState`,`entities`,`replyId`,`extra`,`peer_id`,`peer_type`,`fwd_fromId`,`fwd_fromDate`,`fwd_messageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, Message2 value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getFlag());
        stmt.a(3, value.getFromId());
        stmt.a(4, value.getToId());
        stmt.a(5, value.getDate());
        if (value.getMessage() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getMessage());
        }
        stmt.a(7, value.getRandomId());
        // When the converter returns null, the media column is stored as NULL.
        final byte[] _tmp = attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, _tmp);
        }
        stmt.a(9, deliveryStateConverter.toRaw(value.getDeliveryState()));
        if (value.getEntities() == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.getEntities());
        }
        stmt.a(11, value.getReplyId());
        if (value.getExtra() == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.getExtra());
        }
        // A null peer writes both peer columns as NULL. Only a row with both NULL reads back as a
        // null TargetPeer.
        final TargetPeer _tmpTarget = value.getPeer();
        if (_tmpTarget != null) {
          stmt.a(13, _tmpTarget.getId());
          stmt.a(14, _tmpTarget.getType());
        } else {
          stmt.a(13);
          stmt.a(14);
        }
        // A null forward info writes all three fwd_ columns as NULL. Only a row with all three
        // NULL reads back as a null ForwardInfo.
        final Message2.ForwardInfo _tmpForwardInfo = value.getForwardInfo();
        if (_tmpForwardInfo != null) {
          stmt.a(15, _tmpForwardInfo.getFromId());
          stmt.a(16, _tmpForwardInfo.getFromDate());
          stmt.a(17, _tmpForwardInfo.getMessageId());
        } else {
          stmt.a(15);
          stmt.a(16);
          stmt.a(17);
        }
      }
    };
    // Generated adapters and statements that no query here uses
    new d<Message2>(__db) {
      @Override
      public String c() {
        return "INSERT OR IGNORE INTO `text` (`id`,`flag`,`fromId`,`toId`,`date`,`message`,`randomId`,`media`,`deliveryState`,`entities`,`replyId`,`extra`,`peer_id`,`peer_type`,`fwd_fromId`,`fwd_fromDate`,`fwd_messageId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, Message2 value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getFlag());
        stmt.a(3, value.getFromId());
        stmt.a(4, value.getToId());
        stmt.a(5, value.getDate());
        if (value.getMessage() == null) {
          stmt.a(6);
        } else {
          stmt.a(6, value.getMessage());
        }
        stmt.a(7, value.getRandomId());
        final byte[] _tmp = attachmentConverter.serializeAttachments(value.getMedia());
        if (_tmp == null) {
          stmt.a(8);
        } else {
          stmt.a(8, _tmp);
        }
        stmt.a(9, deliveryStateConverter.toRaw(value.getDeliveryState()));
        if (value.getEntities() == null) {
          stmt.a(10);
        } else {
          stmt.a(10, value.getEntities());
        }
        stmt.a(11, value.getReplyId());
        if (value.getExtra() == null) {
          stmt.a(12);
        } else {
          stmt.a(12, value.getExtra());
        }
        final TargetPeer _tmpTarget = value.getPeer();
        if (_tmpTarget != null) {
          stmt.a(13, _tmpTarget.getId());
          stmt.a(14, _tmpTarget.getType());
        } else {
          stmt.a(13);
          stmt.a(14);
        }
        final Message2.ForwardInfo _tmpForwardInfo = value.getForwardInfo();
        if (_tmpForwardInfo != null) {
          stmt.a(15, _tmpForwardInfo.getFromId());
          stmt.a(16, _tmpForwardInfo.getFromDate());
          stmt.a(17, _tmpForwardInfo.getMessageId());
        } else {
          stmt.a(15);
          stmt.a(16);
          stmt.a(17);
        }
      }
    };
    new androidx.room.c<Message2>(__db) {
      @Override
      public String c() {
        return "DELETE FROM `text` WHERE `id` = ?";
      }
    };
    new androidx.room.c<Message2>(__db) {
      @Override
      public String c() {
        return "UPDATE OR ABORT `text` SET `id` = ?,`flag` = ?,`fromId` = ?,`toId` = ?,`date` = ?,`message` = ?,`randomId` = ?,`media` = ?,`deliveryState` = ?,`entities` = ?,`replyId` = ?,`extra` = ?,`peer_id` = ?,`peer_type` = ?,`fwd_fromId` = ?,`fwd_fromDate` = ?,`fwd_messageId` = ? WHERE `id` = ?";
      }
    };
    this.deleteByIdStatement = new r(__db) {
      @Override
      public String c() {
        return "DELETE FROM text WHERE id = ?";
      }
    };
    new r(__db) {
      @Override
      public String c() {
        return "DELETE FROM text WHERE peer_id=? AND peer_type=? AND id <= ?";
      }
    };
  }

  @Override
  public long insertMessage(final Message2 message) {
    this.database.b();
    this.database.c();
    try {
      // l() is reached only if the insert returns normally. e() runs in finally on every path,
      // including when the insert throws.
      final long _result = this.messageInsertAdapter.b(message);
      this.database.l();
      return _result;
    } finally {
      this.database.e();
    }
  }

  @Override
  public int deleteById(final long msgId) {
    this.database.b();
    // The statement is bound before c(). After e(), a(_stmt) hands it back in finally, so this
    // also happens when execution throws.
    final f_2 _stmt = this.deleteByIdStatement.a();
    _stmt.a(1, msgId);
    this.database.c();
    try {
      final int _result = _stmt.r();
      this.database.l();
      return _result;
    } finally {
      this.database.e();
      this.deleteByIdStatement.a(_stmt);
    }
  }

  @Override
  public Message2 getMessage(final long msgId) {
    final String _sql = "SELECT * FROM text WHERE id = ?";
    final n _statement = n.b(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, msgId);
    this.database.b();
    final Cursor _cursor = c.a(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b.a(_cursor, "id");
      final int _cursorIndexOfFlag = b.a(_cursor, "flag");
      final int _cursorIndexOfFromId = b.a(_cursor, "fromId");
      final int _cursorIndexOfToId = b.a(_cursor, "toId");
      final int _cursorIndexOfDate = b.a(_cursor, "date");
      final int _cursorIndexOfMessage = b.a(_cursor, "message");
      final int _cursorIndexOfRandomId = b.a(_cursor, "randomId");
      final int _cursorIndexOfMedia = b.a(_cursor, "media");
      final int _cursorIndexOfDeliveryState = b.a(_cursor, "deliveryState");
      final int _cursorIndexOfEntities = b.a(_cursor, "entities");
      final int _cursorIndexOfReplyId = b.a(_cursor, "replyId");
      final int _cursorIndexOfExtra = b.a(_cursor, "extra");
      final int _cursorIndexOfPeerId = b.a(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = b.a(_cursor, "peer_type");
      final int _cursorIndexOfForwardFromId = b.a(_cursor, "fwd_fromId");
      final int _cursorIndexOfForwardFromDate = b.a(_cursor, "fwd_fromDate");
      final int _cursorIndexOfForwardMessageId = b.a(_cursor, "fwd_messageId");
      final Message2 _result;
      // Only the first row is read.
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
        // deliveryState is read as a short and narrowed to byte. A stored value outside -128..127
        // wraps before fromRaw sees it: 200 becomes -56.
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
        // A TargetPeer is built unless both columns are NULL. If only one is NULL, its half is
        // still read from the NULL column.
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
        // ForwardInfo is null only when all three fwd_ columns are NULL. Any one non-null column
        // builds the object.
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
        // The constructor order differs from the column order: peer is second, and forward info
        // comes before extra.
        _result=new Message2(_tmpId,_tmpTarget,_tmpFlag,_tmpFromId,_tmpToId,_tmpDate,_tmpMessage,_tmpRandomId,_tmpAttachments,_tmpDeliveryState_1,_tmpEntities,_tmpReplyId,_tmpForwardInfo,_tmpExtraData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.c();
    }
  }

  @Override
  protected Long getMaxId(final long peerId, final int peerType) {
    final String _sql = "SELECT MAX(id) FROM text WHERE peer_id= ? AND peer_type= ?";
    final n _statement = n.b(_sql, 2);
    int _argIndex = 1;
    _statement.a(_argIndex, peerId);
    _argIndex = 2;
    _statement.a(_argIndex, peerType);
    this.database.b();
    Cursor _cursor = c.a(this.database, _statement, false, null);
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
      _statement.c();
    }
  }

  @Override
  protected Long checkMessageExists(final long messageId) {
    final String _sql = "SELECT id FROM text WHERE text.id = ?";
    final n _statement = n.b(_sql, 1);
    int _argIndex = 1;
    _statement.a(_argIndex, messageId);
    this.database.b();
    Cursor _cursor = c.a(this.database, _statement, false, null);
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
      _statement.c();
    }
  }

  @Override
  protected g.a.q<List<Integer>> queryIdsIn(final String ids) {
    final String _sql = "SELECT text.id FROM text WHERE id IN (?) ORDER BY text.id ASC";
    final n _statement_1 = n.b(_sql, 1);
    int _argIndex = 1;
    if (ids == null) {
      _statement_1.a(_argIndex);
    } else {
      _statement_1.a(_argIndex, ids);
    }
    return o.a(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = c.a(TextMessageDao.this.database, _statement_1, false, null);
        try {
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

      @Override
      protected void finalize() {
        _statement_1.c();
      }
    });
  }

  @Override
  public Long findPreviousId(final long peerId, final int peerType, final long beforeId) {
    final String _sql = "SELECT id FROM text WHERE peer_id = ? AND peer_type = ? AND id< ? ORDER BY id DESC LIMIT 1";
    final n _statement = n.b(_sql, 3);
    int _argIndex = 1;
    _statement.a(_argIndex, peerId);
    _argIndex = 2;
    _statement.a(_argIndex, peerType);
    _argIndex = 3;
    _statement.a(_argIndex, beforeId);
    this.database.b();
    Cursor _cursor = c.a(this.database, _statement, false, null);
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
      _statement.c();
    }
  }

  @Override
  protected g.a.q<List<Message2>> getMessagesBefore(final long peerId, final int peerType,
      final int date, final int limit) {
    final String _sql = "SELECT * FROM text WHERE text.peer_id = ? AND text.peer_type = ? AND text.date < ? ORDER BY text.date DESC LIMIT ?";
    final n _statement_1 = n.b(_sql, 4);
    int _argIndex = 1;
    _statement_1.a(_argIndex, peerId);
    _argIndex = 2;
    _statement_1.a(_argIndex, peerType);
    _argIndex = 3;
    _statement_1.a(_argIndex, date);
    _argIndex = 4;
    _statement_1.a(_argIndex, limit);
    // The arguments are bound here, but the cursor is opened only inside call(). Each call reads
    // the table as it is at that moment.
    return o.a(new Callable<List<Message2>>() {
      @Override
      public List<Message2> call() throws Exception {
        final Cursor _cursor = c.a(TextMessageDao.this.database, _statement_1, false, null);
        try {
          final int _cursorIndexOfId = b.a(_cursor, "id");
          final int _cursorIndexOfFlag = b.a(_cursor, "flag");
          final int _cursorIndexOfFromId = b.a(_cursor, "fromId");
          final int _cursorIndexOfToId = b.a(_cursor, "toId");
          final int _cursorIndexOfDate = b.a(_cursor, "date");
          final int _cursorIndexOfMessage = b.a(_cursor, "message");
          final int _cursorIndexOfRandomId = b.a(_cursor, "randomId");
          final int _cursorIndexOfMedia = b.a(_cursor, "media");
          final int _cursorIndexOfDeliveryState = b.a(_cursor, "deliveryState");
          final int _cursorIndexOfEntities = b.a(_cursor, "entities");
          final int _cursorIndexOfReplyId = b.a(_cursor, "replyId");
          final int _cursorIndexOfExtra = b.a(_cursor, "extra");
          final int _cursorIndexOfPeerId = b.a(_cursor, "peer_id");
          final int _cursorIndexOfPeerType = b.a(_cursor, "peer_type");
          final int _cursorIndexOfForwardFromId = b.a(_cursor, "fwd_fromId");
          final int _cursorIndexOfForwardFromDate = b.a(_cursor, "fwd_fromDate");
          final int _cursorIndexOfForwardMessageId = b.a(_cursor, "fwd_messageId");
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
            // Narrowed to byte the same way as in getMessage.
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
            // Same rule as getMessage: TargetPeer is null only when both peer columns are NULL.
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
            // ForwardInfo is null only when all three fwd_ columns are NULL.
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
        _statement_1.c();
      }
    });
  }

  @Override
  protected Message2 getLastMessage(final long peerId, final int peerType) {
    final String _sql = "SELECT * FROM text WHERE text.peer_id = ? AND text.peer_type = ? ORDER BY text.date DESC LIMIT 1";
    final n _statement = n.b(_sql, 2);
    int _argIndex = 1;
    _statement.a(_argIndex, peerId);
    _argIndex = 2;
    _statement.a(_argIndex, peerType);
    this.database.b();
    final Cursor _cursor = c.a(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b.a(_cursor, "id");
      final int _cursorIndexOfFlag = b.a(_cursor, "flag");
      final int _cursorIndexOfFromId = b.a(_cursor, "fromId");
      final int _cursorIndexOfToId = b.a(_cursor, "toId");
      final int _cursorIndexOfDate = b.a(_cursor, "date");
      final int _cursorIndexOfMessage = b.a(_cursor, "message");
      final int _cursorIndexOfRandomId = b.a(_cursor, "randomId");
      final int _cursorIndexOfMedia = b.a(_cursor, "media");
      final int _cursorIndexOfDeliveryState = b.a(_cursor, "deliveryState");
      final int _cursorIndexOfEntities = b.a(_cursor, "entities");
      final int _cursorIndexOfReplyId = b.a(_cursor, "replyId");
      final int _cursorIndexOfExtra = b.a(_cursor, "extra");
      final int _cursorIndexOfPeerId = b.a(_cursor, "peer_id");
      final int _cursorIndexOfPeerType = b.a(_cursor, "peer_type");
      final int _cursorIndexOfForwardFromId = b.a(_cursor, "fwd_fromId");
      final int _cursorIndexOfForwardFromDate = b.a(_cursor, "fwd_fromDate");
      final int _cursorIndexOfForwardMessageId = b.a(_cursor, "fwd_messageId");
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
        // Narrowed to byte the same way as in getMessage.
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
        // Constructor order differs from the column order, as in getMessage.
        _result=new Message2(_tmpId,_tmpTarget,_tmpFlag,_tmpFromId,_tmpToId,_tmpDate,_tmpMessage,_tmpRandomId,_tmpAttachments,_tmpDeliveryState_1,_tmpEntities,_tmpReplyId,_tmpForwardInfo,_tmpExtraData);
      } else {
        _result=null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.c();
    }
  }
}
