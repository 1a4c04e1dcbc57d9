/*
 * Stores one chat row and one member-list row per chat, and reads each back by id. Both inserts
 * run inside their own transaction through an insertion adapter whose statement uses INSERT OR
 * REPLACE, so writing an existing chat overwrites it. Both reads bind the id to a pooled
 * RoomSQLiteQuery, map only the first matching row, and return null when nothing matches. The same
 * converter instances serve writing and reading, so a photo or member blob is always read back in
 * the format it was written in.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import uz.gap.messenger.dataLayer.converters.CallLogsConverter;
import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.PhotoAttachment;

/**
 * Room implementation of MessagesStorage.ChatDao over the `chat` and `chat_members` tables. Photos
 * are stored through MediaConverters and member lists through CallLogsConverter.
 */
public final class MessagesStorage_ChatDao_Impl extends MessagesStorage.ChatDao {
  /**
   * Every insert, query and transaction goes through this database, so its schema must hold both
   * tables with the columns named below.
   */
  private final RoomDatabase __db;

  /**
   * Binds a Chat to the eleven placeholders of its insert statement, in the order the columns are
   * listed there.
   */
  private final EntityInsertionAdapter<Chat> __insertionAdapterOfChat;

  /**
   * Turns photos into blobs in bind and back in getChat; one instance covers both directions.
   */
  private final MediaConverters __mediaConverters = new MediaConverters();

  private final EntityInsertionAdapter<ChatMembers> __insertionAdapterOfChatMembers;

  /**
   * Turns the member list into a blob in the members adapter and back in getMembers.
   */
  private final CallLogsConverter __callLogsConverter = new CallLogsConverter();

  public MessagesStorage_ChatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChat = new EntityInsertionAdapter<Chat>(__db) {
      @Override
      public String createQuery() {
        // A row that breaks a uniqueness constraint is deleted and this one inserted instead, so
        // storing a chat again replaces the stored copy rather than failing.
        return "INSERT OR REPLACE INTO `chat` (`id`,`title`,`type`,`photo`,`photoLarge`,`date`,`left`,`version`,`username`,`accessHash`,`data`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Chat value) {
        // Bind indexes start at 1 and must follow the column list in createQuery; reordering one
        // side without the other would put values into the wrong columns.
        stmt.bindLong(1, value.getId());
        // bindString does not accept null, so a missing title is bound as SQL NULL instead;
        // getString later reads that back as null.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getType());
        final byte[] _tmp;
        // When the converter gives null the column is stored as NULL, and getChat then yields a
        // null photo without calling the parser.
        _tmp = __mediaConverters.serializePhotoFile(value.getPhoto());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, _tmp);
        }
        final byte[] _tmp_1;
        _tmp_1 = __mediaConverters.serializePhotoFile(value.getPhotoLarge());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, _tmp_1);
        }
        stmt.bindLong(6, value.getDate());
        final int _tmp_2;
        // SQLite has no boolean type, so left is stored as 1 or 0; getChat treats any non-zero
        // value as true.
        _tmp_2 = value.getLeft() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        stmt.bindLong(8, value.getVersion());
        if (value.getUsername() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUsername());
        }
        stmt.bindLong(10, value.getAccessHash());
        if (value.getData() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindBlob(11, value.getData());
        }
      }
    };
    this.__insertionAdapterOfChatMembers = new EntityInsertionAdapter<ChatMembers>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chat_members` (`chatId`,`ownerUid`,`members`,`version`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMembers value) {
        stmt.bindLong(1, value.getChatId());
        stmt.bindLong(2, value.getOwnerUid());
        final byte[] _tmp;
        // Unlike the photos, a null blob read back in getMembers is still handed to the converter
        // rather than becoming null here.
        _tmp = __callLogsConverter.serialize(value.getMembers());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, _tmp);
        }
        stmt.bindLong(4, value.getVersion());
      }
    };
  }

  @Override
  public long insertChat(final Chat chat) {
    // Blocking DAO calls must not be made from inside a suspending Room transaction; this throws
    // if one is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the rowid of the row just written, which after a replace belongs to the new row.
      long _result = __insertionAdapterOfChat.insertAndReturnId(chat);
      // Only marked successful after the insert returns; an exception skips this line, so
      // endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertMembers(final ChatMembers members) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatMembers.insertAndReturnId(members);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Chat getChat(final long id) {
    final String _sql = "SELECT * FROM chat WHERE id = ?";
    // The statement comes from Room's shared pool, sized for one argument, and must be handed back
    // with release once the cursor is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied and has no cancellation signal, so it has to be closed in the
    // finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, so the column order of SELECT * does not
      // matter; a missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfPhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "photo");
      final int _cursorIndexOfPhotoLarge = CursorUtil.getColumnIndexOrThrow(_cursor, "photoLarge");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfLeft = CursorUtil.getColumnIndexOrThrow(_cursor, "left");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
      final int _cursorIndexOfAccessHash = CursorUtil.getColumnIndexOrThrow(_cursor, "accessHash");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final Chat _result;
      // Only the first row is read; when no chat has this id the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final PhotoAttachment.PhotoFile _tmpPhoto;
        final byte[] _tmp;
        _tmp = _cursor.getBlob(_cursorIndexOfPhoto);
        _tmpPhoto = _tmp == null ? null : __mediaConverters.parsePhotoFile(_tmp);
        final PhotoAttachment.PhotoFile _tmpPhotoLarge;
        final byte[] _tmp_1;
        _tmp_1 = _cursor.getBlob(_cursorIndexOfPhotoLarge);
        _tmpPhotoLarge = _tmp_1 == null ? null : __mediaConverters.parsePhotoFile(_tmp_1);
        final int _tmpDate;
        _tmpDate = _cursor.getInt(_cursorIndexOfDate);
        final boolean _tmpLeft;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLeft);
        // For example a stored 1 gives true and a stored 0 gives false.
        _tmpLeft = _tmp_2 != 0;
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        final String _tmpUsername;
        _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
        final long _tmpAccessHash;
        _tmpAccessHash = _cursor.getLong(_cursorIndexOfAccessHash);
        final byte[] _tmpData;
        _tmpData = _cursor.getBlob(_cursorIndexOfData);
        _result = new Chat(_tmpId,_tmpTitle,_tmpType,_tmpPhoto,_tmpPhotoLarge,_tmpDate,_tmpLeft,_tmpVersion,_tmpUsername,_tmpAccessHash,_tmpData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the statement in finally returns both even when a
      // converter throws while mapping.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatMembers getMembers(final long chatId) {
    final String _sql = "SELECT * FROM chat_members WHERE chatId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
      final int _cursorIndexOfOwnerUid = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUid");
      final int _cursorIndexOfMembers = CursorUtil.getColumnIndexOrThrow(_cursor, "members");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final ChatMembers _result;
      if(_cursor.moveToFirst()) {
        final long _tmpChatId;
        _tmpChatId = _cursor.getLong(_cursorIndexOfChatId);
        final long _tmpOwnerUid;
        _tmpOwnerUid = _cursor.getLong(_cursorIndexOfOwnerUid);
        final List<ChatMembers.CallEntry> _tmpMembers;
        final byte[] _tmp;
        _tmp = _cursor.getBlob(_cursorIndexOfMembers);
        // The blob goes to the converter even when the column is NULL, so how a missing member
        // list is treated is up to the converter.
        _tmpMembers = __callLogsConverter.deserialize(_tmp);
        final int _tmpVersion;
        _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
        _result = new ChatMembers(_tmpChatId,_tmpOwnerUid,_tmpMembers,_tmpVersion);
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
