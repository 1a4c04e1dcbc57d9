/*
 * Provides the Room-backed storage behind MessagesStorage by handing out one lazily built DAO per
 * kind of stored data, and by telling Room how to create, drop, open and check the schema of eight
 * tables. Every DAO getter passes this object to the DAO it builds and caches that DAO in a
 * volatile field, so repeated calls share one DAO per database instance. createOpenHelper wraps a
 * RoomOpenHelper delegate for schema version 2 in a SupportSQLiteOpenHelper made by the configured
 * factory. Room calls createAllTables for a new database file and onValidateSchema after
 * migrations, and onOpen stores the opened database and starts invalidation tracking before
 * callbacks run.
 */
package uz.gap.messenger.dataLayer;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete MessagesStorage whose DAO getters and Room hooks all work on the same database
 * instance; the seven DAO fields below are its only own state.
 */
public final class MessagesStorage_Impl extends MessagesStorage {
  /**
   * Each DAO field starts null and is set at most once, inside the matching getter's synchronized
   * block; volatile lets the unlocked read in that getter see a fully built DAO.
   */
  private volatile UserDao _userDao;

  private volatile DialogDao _dialogDao;

  private volatile ContactDao _contactDao;

  private volatile MediaDao _mediaDao;

  private volatile ChatDao _chatDao;

  private volatile TextMessageDao _messageDao;

  private volatile ServiceDao _serviceDao;

  /**
   * Checks the cached field first without locking, then locks and checks again, so concurrent
   * first calls still build only one TextMessageDao.
   */
  @Override
  protected TextMessageDao getMessageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      // Locking on this object serialises first use across all seven getters, since they share the
      // same monitor.
      synchronized(this) {
        // Rechecked inside the lock because another thread may have built the DAO between the
        // first check and acquiring the lock.
        if(_messageDao == null) {
          _messageDao = new TextMessageDao(this);
        }
        return _messageDao;
      }
    }
  }

  /**
   * Same double-checked pattern as getMessageDao, but the cached ChatDao is a
   * MessagesStorage_ChatDao_Impl built with this database.
   */
  @Override
  protected ChatDao getChatDao() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          _chatDao = new MessagesStorage_ChatDao_Impl(this);
        }
        return _chatDao;
      }
    }
  }

  /**
   * Same double-checked pattern; caches a UserDao built with this database.
   */
  @Override
  protected UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao(this);
        }
        return _userDao;
      }
    }
  }

  /**
   * Same double-checked pattern; caches a ServiceDao built with this database.
   */
  @Override
  protected ServiceDao getServiceDao() {
    if (_serviceDao != null) {
      return _serviceDao;
    } else {
      synchronized(this) {
        if(_serviceDao == null) {
          _serviceDao = new ServiceDao(this);
        }
        return _serviceDao;
      }
    }
  }

  /**
   * Same double-checked pattern, but the cached ContactDao is a MessagesStorage_ContactDao_Impl
   * built with this database.
   */
  @Override
  protected ContactDao getContactDao() {
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new MessagesStorage_ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  /**
   * Same double-checked pattern; caches a MediaDao built with this database.
   */
  @Override
  protected MediaDao getMediaDao() {
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDao(this);
        }
        return _mediaDao;
      }
    }
  }

  /**
   * Same double-checked pattern; caches a DialogDao built with this database.
   */
  @Override
  protected DialogDao getDialogDao() {
    if (_dialogDao != null) {
      return _dialogDao;
    } else {
      synchronized(this) {
        if(_dialogDao == null) {
          _dialogDao = new DialogDao(this);
        }
        return _dialogDao;
      }
    }
  }

  /**
   * Builds the tracker that watches all eight tables for changes; a table missing from this list
   * would not report changes to observers through the tracker.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no database views exist in this schema, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user","dialog","text","chat","chat_members","service","contact","media");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 2 is passed to the delegate; the two strings after the delegate are the
    // identity values RoomOpenHelper uses when it checks the opened database.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` INTEGER NOT NULL, `photo` BLOB, `photoLarge` BLOB, `type` INTEGER NOT NULL, `firstName` TEXT NOT NULL, `accessHash` INTEGER NOT NULL, `lastName` TEXT NOT NULL, `username` TEXT NOT NULL, `phone` TEXT NOT NULL, `lastSeen` INTEGER NOT NULL, `properties` BLOB NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_user_lastSeen` ON `user` (`lastSeen`)");
        // The dialog row is keyed by the pair peer_id and peer_type, so one dialog exists per peer
        // id and type combination rather than per mid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dialog` (`mid` INTEGER NOT NULL, `title` TEXT, `message` TEXT, `media` BLOB NOT NULL, `flags` INTEGER NOT NULL, `date` INTEGER NOT NULL, `lastOutboxReadId` INTEGER NOT NULL, `lastInboxReadId` INTEGER NOT NULL, `profileUrlSmall` TEXT, `profileUrlBig` TEXT, `left` INTEGER NOT NULL, `deliveryState` INTEGER NOT NULL, `unreadCount` INTEGER NOT NULL, `properties` BLOB NOT NULL, `peer_id` INTEGER NOT NULL, `peer_type` INTEGER NOT NULL, PRIMARY KEY(`peer_id`, `peer_type`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_dialog_date` ON `dialog` (`date`)");
        // The fwd_ columns are the only nullable INTEGER columns in text; every other integer
        // column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `text` (`id` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `toId` INTEGER NOT NULL, `date` INTEGER NOT NULL, `message` TEXT, `randomId` INTEGER NOT NULL, `media` BLOB NOT NULL, `deliveryState` INTEGER NOT NULL, `entities` BLOB NOT NULL, `replyId` INTEGER NOT NULL, `extra` BLOB NOT NULL, `peer_id` INTEGER NOT NULL, `peer_type` INTEGER NOT NULL, `fwd_fromId` INTEGER, `fwd_fromDate` INTEGER, `fwd_messageId` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_text_date` ON `text` (`date`)");
        // peer_id and peer_type get separate single-column indexes here and in media, not one
        // composite index.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_text_peer_id` ON `text` (`peer_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_text_peer_type` ON `text` (`peer_type`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `type` INTEGER NOT NULL, `photo` BLOB, `photoLarge` BLOB, `date` INTEGER NOT NULL, `left` INTEGER NOT NULL, `version` INTEGER NOT NULL, `username` TEXT, `accessHash` INTEGER NOT NULL, `data` BLOB NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_members` (`chatId` INTEGER NOT NULL, `ownerUid` INTEGER NOT NULL, `members` BLOB NOT NULL, `version` INTEGER NOT NULL, PRIMARY KEY(`chatId`))");
        // service is keyed by a TEXT id and stores its value as a BLOB.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `service` (`id` TEXT NOT NULL, `value` BLOB NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media` (`id` INTEGER NOT NULL, `flag` INTEGER NOT NULL, `date` INTEGER NOT NULL, `fromId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `media` BLOB NOT NULL, `extra` BLOB NOT NULL, `peer_id` INTEGER NOT NULL, `peer_type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_date` ON `media` (`date`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_peer_id` ON `media` (`peer_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_media_peer_type` ON `media` (`peer_type`)");
        // Room's own bookkeeping table holds the identity string in one fixed row, replaced on
        // each create.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string written here is the same as the first one passed to RoomOpenHelper below;
        // changing one without the other breaks the identity check on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '578b6c0f03efc398ceb333ebd0be9732')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `dialog`");
        _db.execSQL("DROP TABLE IF EXISTS `text`");
        _db.execSQL("DROP TABLE IF EXISTS `chat`");
        _db.execSQL("DROP TABLE IF EXISTS `chat_members`");
        _db.execSQL("DROP TABLE IF EXISTS `service`");
        _db.execSQL("DROP TABLE IF EXISTS `contact`");
        _db.execSQL("DROP TABLE IF EXISTS `media`");
        // Registered callbacks are told about the destructive step only after all drops have run,
        // and only when a callback list exists.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(11);
        // TableInfo.Column arguments are name, type affinity, not-null flag, position in the
        // primary key (0 when not part of it), default value and creation source; here id is
        // position 1, the whole primary key.
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsUser.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, null, 1));
        _columnsUser.put("photoLarge", new TableInfo.Column("photoLarge", "BLOB", false, 0, null, 1));
        _columnsUser.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsUser.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, 1));
        _columnsUser.put("accessHash", new TableInfo.Column("accessHash", "INTEGER", true, 0, null, 1));
        _columnsUser.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, 1));
        _columnsUser.put("username", new TableInfo.Column("username", "TEXT", true, 0, null, 1));
        _columnsUser.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, 1));
        _columnsUser.put("lastSeen", new TableInfo.Column("lastSeen", "INTEGER", true, 0, null, 1));
        _columnsUser.put("properties", new TableInfo.Column("properties", "BLOB", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(1);
        // The false flag marks the index as non-unique, matching CREATE INDEX without UNIQUE
        // above.
        _indicesUser.add(new TableInfo.Index("index_user_lastSeen", false, Arrays.asList("lastSeen")));
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        // Returns at the first table that differs, so a failure report names only that table even
        // if later ones differ too.
        if (! _infoUser.equals(_existingUser)) {
          // The failure text names the table, the entity class in parentheses, then the expected
          // and found descriptions, so the mismatching column or index can be seen by comparing
          // the two.
          return new RoomOpenHelper.ValidationResult(false, "user(uz.gap.messenger.dataLayer.User).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsDialog = new HashMap<String, TableInfo.Column>(16);
        _columnsDialog.put("mid", new TableInfo.Column("mid", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsDialog.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsDialog.put("media", new TableInfo.Column("media", "BLOB", true, 0, null, 1));
        _columnsDialog.put("flags", new TableInfo.Column("flags", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("lastOutboxReadId", new TableInfo.Column("lastOutboxReadId", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("lastInboxReadId", new TableInfo.Column("lastInboxReadId", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("profileUrlSmall", new TableInfo.Column("profileUrlSmall", "TEXT", false, 0, null, 1));
        _columnsDialog.put("profileUrlBig", new TableInfo.Column("profileUrlBig", "TEXT", false, 0, null, 1));
        _columnsDialog.put("left", new TableInfo.Column("left", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("deliveryState", new TableInfo.Column("deliveryState", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("unreadCount", new TableInfo.Column("unreadCount", "INTEGER", true, 0, null, 1));
        _columnsDialog.put("properties", new TableInfo.Column("properties", "BLOB", true, 0, null, 1));
        // Positions 1 and 2 encode PRIMARY KEY(peer_id, peer_type): peer_id is the first key
        // column and peer_type the second; swapping them would make validation fail against the
        // created table.
        _columnsDialog.put("peer_id", new TableInfo.Column("peer_id", "INTEGER", true, 1, null, 1));
        _columnsDialog.put("peer_type", new TableInfo.Column("peer_type", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDialog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDialog = new HashSet<TableInfo.Index>(1);
        _indicesDialog.add(new TableInfo.Index("index_dialog_date", false, Arrays.asList("date")));
        final TableInfo _infoDialog = new TableInfo("dialog", _columnsDialog, _foreignKeysDialog, _indicesDialog);
        final TableInfo _existingDialog = TableInfo.read(_db, "dialog");
        if (! _infoDialog.equals(_existingDialog)) {
          return new RoomOpenHelper.ValidationResult(false, "dialog(uz.gap.messenger.dataLayer.Dialog).\n"
                  + " Expected:\n" + _infoDialog + "\n"
                  + " Found:\n" + _existingDialog);
        }
        // text has 17 columns; the map size hint matches that count, as each table's hint matches
        // its column count.
        final HashMap<String, TableInfo.Column> _columnsText = new HashMap<String, TableInfo.Column>(17);
        _columnsText.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsText.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
        _columnsText.put("fromId", new TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsText.put("toId", new TableInfo.Column("toId", "INTEGER", true, 0, null, 1));
        _columnsText.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsText.put("message", new TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsText.put("randomId", new TableInfo.Column("randomId", "INTEGER", true, 0, null, 1));
        _columnsText.put("media", new TableInfo.Column("media", "BLOB", true, 0, null, 1));
        _columnsText.put("deliveryState", new TableInfo.Column("deliveryState", "INTEGER", true, 0, null, 1));
        _columnsText.put("entities", new TableInfo.Column("entities", "BLOB", true, 0, null, 1));
        _columnsText.put("replyId", new TableInfo.Column("replyId", "INTEGER", true, 0, null, 1));
        _columnsText.put("extra", new TableInfo.Column("extra", "BLOB", true, 0, null, 1));
        _columnsText.put("peer_id", new TableInfo.Column("peer_id", "INTEGER", true, 0, null, 1));
        _columnsText.put("peer_type", new TableInfo.Column("peer_type", "INTEGER", true, 0, null, 1));
        // The fwd_ columns are validated as nullable (false), matching their lack of NOT NULL in
        // the create statement.
        _columnsText.put("fwd_fromId", new TableInfo.Column("fwd_fromId", "INTEGER", false, 0, null, 1));
        _columnsText.put("fwd_fromDate", new TableInfo.Column("fwd_fromDate", "INTEGER", false, 0, null, 1));
        _columnsText.put("fwd_messageId", new TableInfo.Column("fwd_messageId", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysText = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesText = new HashSet<TableInfo.Index>(3);
        _indicesText.add(new TableInfo.Index("index_text_date", false, Arrays.asList("date")));
        _indicesText.add(new TableInfo.Index("index_text_peer_id", false, Arrays.asList("peer_id")));
        _indicesText.add(new TableInfo.Index("index_text_peer_type", false, Arrays.asList("peer_type")));
        final TableInfo _infoText = new TableInfo("text", _columnsText, _foreignKeysText, _indicesText);
        final TableInfo _existingText = TableInfo.read(_db, "text");
        if (! _infoText.equals(_existingText)) {
          // The table is named text while the failure text names the Message entity.
          return new RoomOpenHelper.ValidationResult(false, "text(uz.gap.messenger.dataLayer.Message).\n"
                  + " Expected:\n" + _infoText + "\n"
                  + " Found:\n" + _existingText);
        }
        final HashMap<String, TableInfo.Column> _columnsChat = new HashMap<String, TableInfo.Column>(11);
        _columnsChat.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsChat.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsChat.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsChat.put("photo", new TableInfo.Column("photo", "BLOB", false, 0, null, 1));
        _columnsChat.put("photoLarge", new TableInfo.Column("photoLarge", "BLOB", false, 0, null, 1));
        _columnsChat.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsChat.put("left", new TableInfo.Column("left", "INTEGER", true, 0, null, 1));
        _columnsChat.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsChat.put("username", new TableInfo.Column("username", "TEXT", false, 0, null, 1));
        _columnsChat.put("accessHash", new TableInfo.Column("accessHash", "INTEGER", true, 0, null, 1));
        _columnsChat.put("data", new TableInfo.Column("data", "BLOB", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChat = new HashSet<TableInfo.ForeignKey>(0);
        // chat has no indexes, so an empty set is expected; an index added in the file would make
        // validation fail.
        final HashSet<TableInfo.Index> _indicesChat = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChat = new TableInfo("chat", _columnsChat, _foreignKeysChat, _indicesChat);
        final TableInfo _existingChat = TableInfo.read(_db, "chat");
        if (! _infoChat.equals(_existingChat)) {
          return new RoomOpenHelper.ValidationResult(false, "chat(uz.gap.messenger.dataLayer.Chat).\n"
                  + " Expected:\n" + _infoChat + "\n"
                  + " Found:\n" + _existingChat);
        }
        // chat_members keeps its member list as a single BLOB keyed by chatId, with no index
        // besides the primary key.
        final HashMap<String, TableInfo.Column> _columnsChatMembers = new HashMap<String, TableInfo.Column>(4);
        _columnsChatMembers.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 1, null, 1));
        _columnsChatMembers.put("ownerUid", new TableInfo.Column("ownerUid", "INTEGER", true, 0, null, 1));
        _columnsChatMembers.put("members", new TableInfo.Column("members", "BLOB", true, 0, null, 1));
        _columnsChatMembers.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatMembers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatMembers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChatMembers = new TableInfo("chat_members", _columnsChatMembers, _foreignKeysChatMembers, _indicesChatMembers);
        final TableInfo _existingChatMembers = TableInfo.read(_db, "chat_members");
        if (! _infoChatMembers.equals(_existingChatMembers)) {
          return new RoomOpenHelper.ValidationResult(false, "chat_members(uz.gap.messenger.dataLayer.ChatMembers).\n"
                  + " Expected:\n" + _infoChatMembers + "\n"
                  + " Found:\n" + _existingChatMembers);
        }
        final HashMap<String, TableInfo.Column> _columnsService = new HashMap<String, TableInfo.Column>(2);
        // The only TEXT primary key in the schema; service rows are looked up by string id.
        _columnsService.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsService.put("value", new TableInfo.Column("value", "BLOB", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysService = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesService = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoService = new TableInfo("service", _columnsService, _foreignKeysService, _indicesService);
        final TableInfo _existingService = TableInfo.read(_db, "service");
        if (! _infoService.equals(_existingService)) {
          return new RoomOpenHelper.ValidationResult(false, "service(uz.gap.messenger.dataLayer.PersistentProperty).\n"
                  + " Expected:\n" + _infoService + "\n"
                  + " Found:\n" + _existingService);
        }
        // contact holds only an id column, which is its primary key.
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(1);
        _columnsContact.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(_db, "contact");
        if (! _infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(uz.gap.messenger.dataLayer.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashMap<String, TableInfo.Column> _columnsMedia = new HashMap<String, TableInfo.Column>(9);
        _columnsMedia.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsMedia.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("fromId", new TableInfo.Column("fromId", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("media", new TableInfo.Column("media", "BLOB", true, 0, null, 1));
        _columnsMedia.put("extra", new TableInfo.Column("extra", "BLOB", true, 0, null, 1));
        _columnsMedia.put("peer_id", new TableInfo.Column("peer_id", "INTEGER", true, 0, null, 1));
        _columnsMedia.put("peer_type", new TableInfo.Column("peer_type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedia = new HashSet<TableInfo.ForeignKey>(0);
        // media expects the same three single-column indexes as text, under media-prefixed names.
        final HashSet<TableInfo.Index> _indicesMedia = new HashSet<TableInfo.Index>(3);
        _indicesMedia.add(new TableInfo.Index("index_media_date", false, Arrays.asList("date")));
        _indicesMedia.add(new TableInfo.Index("index_media_peer_id", false, Arrays.asList("peer_id")));
        _indicesMedia.add(new TableInfo.Index("index_media_peer_type", false, Arrays.asList("peer_type")));
        final TableInfo _infoMedia = new TableInfo("media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final TableInfo _existingMedia = TableInfo.read(_db, "media");
        if (! _infoMedia.equals(_existingMedia)) {
          return new RoomOpenHelper.ValidationResult(false, "media(uz.gap.messenger.dataLayer.MediaMessage).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        // Reached only when all eight tables match their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "578b6c0f03efc398ceb333ebd0be9732", "dd57beda4aa318fba357ce78ddb2982a");
    // The open helper configuration carries the context and database name from Room's
    // configuration, plus the RoomOpenHelper as its callback so create, upgrade and open events
    // reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration decides which SQLite open helper implementation is used;
    // this class only supplies the configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }
}
