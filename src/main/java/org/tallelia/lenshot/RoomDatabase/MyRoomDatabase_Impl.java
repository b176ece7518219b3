/*
 * Implements the scan database on Room. The open helper's delegate creates imgTable and the Room
 * master table, drops imgTable when asked, and starts change tracking on open. Its schema check
 * always passes. clearAllTables empties the table inside a transaction. The DAO is created lazily
 * once, under a lock.
 */
package org.tallelia.lenshot.RoomDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.lenshot.main.ui.db.ScanDao;
import app.lenshot.main.ui.db.ScanDao_Impl;

public final class MyRoomDatabase_Impl extends MyRoomDatabase {
    /**
     * Volatile so the unlocked first read in getScanDao sees a fully built DAO.
     */
    public volatile ScanDao _scanDao;

    /** Schema version 1: the saved scans. */
    static final String CREATE_IMG_TABLE = "CREATE TABLE IF NOT EXISTS `imgTable` (`id` INTEGER PRIMARY KEY "
            + "AUTOINCREMENT NOT NULL, `resultText` TEXT, `timestamp` TEXT, `imageName` TEXT)";
    /**
     * Written into the master table at creation; RoomOpenHelper compares it with the stored value
     * when opening.
     */
    static final String IDENTITY_HASH = "imgTable-v1";

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version handed to Room.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL(CREATE_IMG_TABLE);
                db.execSQL(RoomMasterTable.CREATE_QUERY);
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                // Room calls this before recreating tables when it discards the old schema.
                db.execSQL("DROP TABLE IF EXISTS `imgTable`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The opened connection is stored before invalidation tracking starts on it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Reports a valid schema with no message, so the columns of an existing imgTable
                // are never checked.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, delegate, IDENTITY_HASH))
                .build();
        return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only imgTable is tracked, so observers hear only of changes to that table.
        return new InvalidationTracker(this, "imgTable");
    }

    @Override
    public void clearAllTables() {
        assertNotMainThread();
        beginTransaction();
        try {
            // DELETE removes the rows but keeps the AUTOINCREMENT counter, so new ids continue
            // past old ones.
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `imgTable`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override
    public ScanDao getScanDao() {
        if (_scanDao != null) {
            return _scanDao;
        } else {
            synchronized(this) {
                // A second check under the lock, so two threads that both saw null still create
                // only one DAO.
                if(_scanDao == null) {
                    _scanDao = new ScanDao_Impl(this);
                }
                return _scanDao;
            }
        }
    }
}
