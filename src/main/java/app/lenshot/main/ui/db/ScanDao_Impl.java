/*
 * Implements ScanDao over a RoomDatabase. The constructor builds one adapter for each statement,
 * and delete runs its adapter inside a transaction. Insertion has no DAO method, so callers use
 * insertionAdapter directly; it binds the three text columns and leaves id to SQLite.
 */
package app.lenshot.main.ui.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * The Room DAO implementation that MyRoomDatabase_Impl creates. The scan screen inserts through
 * insertionAdapter and the list reads through database, so both are public.
 */
public final class ScanDao_Impl implements ScanDao {
    public final RoomDatabase database;
    public final ScanInsertionAdapter insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<ScanRecord> deletionAdapter;

    public ScanDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new ScanInsertionAdapter(database);
        // Only id is bound, so the row removed is the one whose key matches, whatever the record's
        // other fields hold.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ScanRecord>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `imgTable` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScanRecord record) {
                statement.bindLong(1, record.id);
            }
        };
    }

    @Override
    public int delete(ScanRecord record) {
        // Fails fast if called inside a suspending transaction, before any transaction is opened.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // handle returns how many rows the statement changed: 1 when the id exists, 0 when it
            // doesn't.
            int deleted = deletionAdapter.handle(record);
            database.setTransactionSuccessful();
            return deleted;
        } finally {
            // Runs on success and on exception alike; if setTransactionSuccessful was not reached,
            // endTransaction rolls the delete back.
            database.endTransaction();
        }
    }

    /**
     * Inserts resultText, timestamp and imageName; SQLite generates the id. bind is widened to
     * public so that callers outside Room can fill an acquired statement.
     */
    public static final class ScanInsertionAdapter extends EntityInsertionAdapter<ScanRecord> {
        ScanInsertionAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public String createQuery() {
            return "INSERT INTO `imgTable` (`resultText`,`timestamp`,`imageName`) VALUES (?,?,?)";
        }

        @Override
        public void bind(SupportSQLiteStatement statement, ScanRecord record) {
            // Placeholders are numbered from 1 in the order the INSERT names its columns.
            bindText(statement, 1, record.resultText);
            bindText(statement, 2, record.timestamp);
            bindText(statement, 3, record.imageName);
        }

        private static void bindText(SupportSQLiteStatement statement, int index, String value) {
            // A null field is stored as SQL NULL and is never passed to bindString.
            if (value == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, value);
            }
        }
    }
}
