/*
 * Reads and writes rows of the user table through Room's low-level statement and cursor APIs. The
 * constructor builds an insertion adapter whose bind step fills eleven placeholders in the same
 * order as the column list of its INSERT OR REPLACE statement, turning the two photos into blobs
 * with a shared MediaConverters instance. insert runs that adapter inside a transaction. findById
 * runs a pooled parameterized SELECT, reads each column by name and rebuilds a User, decoding the
 * photo blobs with the same converter so stored and loaded photos share one layout.
 */
package uz.gap.messenger.dataLayer;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import uz.gap.messenger.dataLayer.converters.MediaConverters;
import uz.gap.messenger.media.attachment.PhotoAttachment;

public final class UserDao extends MessagesStorage.AbstractUserDao {

    /**
     * Used by both the bind code and findById: serializePhotoFile turns a null photo into an empty
     * array, and parsePhotoFile turns an empty array back into null.
     */
    private final MediaConverters mediaConverters = new MediaConverters();
    private final RoomDatabase db;
    /**
     * Adapter used by insert; its statement replaces any existing row with the same id, so
     * inserting a known user overwrites every column instead of failing on the conflict.
     */
    private final EntityInsertionAdapter<User> userInsertAdapter;

    public UserDao(RoomDatabase db) {
        this.db = db;
        userInsertAdapter = new EntityInsertionAdapter<User>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                statement.bindLong(1, user.getId());
                byte[] photo = UserDao.this.mediaConverters.serializePhotoFile(user.getPhoto());
                // A null result is bound as SQL NULL; with MediaConverters as shown a null photo
                // yields an empty array, so it is stored as an empty blob, which findById decodes
                // back to null.
                if (photo == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, photo);
                }
                byte[] photoLarge = UserDao.this.mediaConverters.serializePhotoFile(user.getPhotoLarge());
                if (photoLarge == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindBlob(3, photoLarge);
                }
                statement.bindLong(4, user.getType());
                // bindString rejects null, so absent names, username and phone are bound as SQL
                // NULL instead.
                if (user.getFirstName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, user.getFirstName());
                }
                statement.bindLong(6, user.getAccessHash());
                if (user.getLastName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, user.getLastName());
                }
                if (user.getUsername() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, user.getUsername());
                }
                if (user.getPhone() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, user.getPhone());
                }
                statement.bindLong(10, user.getLastSeen());
                // Properties go into the column as the raw bytes the User holds, without passing
                // through any converter.
                if (user.getProperties() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindBlob(11, user.getProperties());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `user` (`id`,`photo`,`photoLarge`,`type`,`firstName`,`accessHash`,`lastName`,`username`,`phone`,`lastSeen`,`properties`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityInsertionAdapter<User>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                statement.bindLong(1, user.getId());
                byte[] photo = UserDao.this.mediaConverters.serializePhotoFile(user.getPhoto());
                if (photo == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, photo);
                }
                byte[] photoLarge = UserDao.this.mediaConverters.serializePhotoFile(user.getPhotoLarge());
                if (photoLarge == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindBlob(3, photoLarge);
                }
                statement.bindLong(4, user.getType());
                if (user.getFirstName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, user.getFirstName());
                }
                statement.bindLong(6, user.getAccessHash());
                if (user.getLastName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, user.getLastName());
                }
                if (user.getUsername() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, user.getUsername());
                }
                if (user.getPhone() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, user.getPhone());
                }
                statement.bindLong(10, user.getLastSeen());
                if (user.getProperties() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindBlob(11, user.getProperties());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `user` (`id`,`photo`,`photoLarge`,`type`,`firstName`,`accessHash`,`lastName`,`username`,`phone`,`lastSeen`,`properties`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<User>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                statement.bindLong(1, user.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `user` WHERE `id` = ?";
            }
        };
        new EntityDeletionOrUpdateAdapter<User>(db) {
            @Override
            public void bind(SupportSQLiteStatement statement, User user) {
                statement.bindLong(1, user.getId());
                byte[] photo = UserDao.this.mediaConverters.serializePhotoFile(user.getPhoto());
                if (photo == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, photo);
                }
                byte[] photoLarge = UserDao.this.mediaConverters.serializePhotoFile(user.getPhotoLarge());
                if (photoLarge == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindBlob(3, photoLarge);
                }
                statement.bindLong(4, user.getType());
                if (user.getFirstName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, user.getFirstName());
                }
                statement.bindLong(6, user.getAccessHash());
                if (user.getLastName() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, user.getLastName());
                }
                if (user.getUsername() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, user.getUsername());
                }
                if (user.getPhone() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, user.getPhone());
                }
                statement.bindLong(10, user.getLastSeen());
                if (user.getProperties() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindBlob(11, user.getProperties());
                }
                statement.bindLong(12, user.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `user` SET `id` = ?,`photo` = ?,`photoLarge` = ?,`type` = ?,`firstName` = ?,`accessHash` = ?,`lastName` = ?,`username` = ?,`phone` = ?,`lastSeen` = ?,`properties` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public long insert(User user) {
        // Throws if called from inside a suspending Room transaction, where this blocking call
        // must not run.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        long rowId;
        try {
            // If this throws, setTransactionSuccessful is skipped, endTransaction rolls the insert
            // back and the exception leaves the method; on success the SQLite row id of the
            // inserted row is returned.
            rowId = userInsertAdapter.insertAndReturnId(user);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    @Override
    public User findById(long id) {
        // Takes a query object from Room's pool with one argument slot; it must be released in the
        // finally block so the pool can hand it out again.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM user WHERE id=?", 1);
        query.bindLong(1, id);
        db.assertNotSuspendingTransaction();
        // Runs without a cancellation signal and without copying the cursor into memory first.
        Cursor cursor = DBUtil.query(db, query, false, null);
        User user;
        try {
            // Columns are looked up by name because SELECT * gives no fixed order; a missing
            // column throws IllegalArgumentException before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int photoIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photo");
            int photoLargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "photoLarge");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int firstNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firstName");
            int accessHashIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accessHash");
            int lastNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastName");
            int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "username");
            int phoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "phone");
            int lastSeenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeen");
            int propertiesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "properties");
            // Only the first row is read; when no row matches, the result is null, so callers must
            // handle an unknown id.
            if (cursor.moveToFirst()) {
                long userId = cursor.getLong(idIndex);
                byte[] photoBlob = cursor.getBlob(photoIndex);
                // An empty blob decodes to a null photo; a SQL NULL column reaches parsePhotoFile
                // as null, where the length check throws inside its own try and the photo also
                // comes back null after logging.
                PhotoAttachment.PhotoFile photo = mediaConverters.parsePhotoFile(photoBlob);
                byte[] photoLargeBlob = cursor.getBlob(photoLargeIndex);
                PhotoAttachment.PhotoFile photoLarge = mediaConverters.parsePhotoFile(photoLargeBlob);
                int type = cursor.getInt(typeIndex);
                String firstName = cursor.getString(firstNameIndex);
                long accessHash = cursor.getLong(accessHashIndex);
                String lastName = cursor.getString(lastNameIndex);
                String username = cursor.getString(usernameIndex);
                String phone = cursor.getString(phoneIndex);
                int lastSeen = cursor.getInt(lastSeenIndex);
                byte[] properties = cursor.getBlob(propertiesIndex);
                // Arguments are passed in the same order as the table's columns.
                user = new User(userId, photo, photoLarge, type, firstName, accessHash, lastName, username, phone, lastSeen, properties);
            } else {
                user = null;
            }
        } finally {
            // The cursor is closed and then the query released on every path: row found, no row,
            // or a read that throws.
            cursor.close();
            query.release();
        }
        return user;
    }
}
