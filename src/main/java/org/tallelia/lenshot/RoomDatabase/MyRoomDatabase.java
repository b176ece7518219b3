/*
 * Builds one shared Room database, stored under the name textscanner_db, and exposes its scan DAO.
 * Callers go through getInstance, which builds the database only while the cached field is still
 * null.
 */
package org.tallelia.lenshot.RoomDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

import app.lenshot.main.ui.db.ScanDao;

public abstract class MyRoomDatabase extends RoomDatabase {
    public static MyRoomDatabase instance;
    public abstract ScanDao getScanDao();

    public static synchronized MyRoomDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the cached database does not keep the caller's
            // own context alive after it ends.
            Context applicationContext = context.getApplicationContext();
            RoomDatabase.Builder<MyRoomDatabase> builder = Room.databaseBuilder(applicationContext, MyRoomDatabase.class,
                    "textscanner_db");
            // builder option switched on before the database is built
            builder.fallbackToDestructiveMigration();
            instance = builder.build();
        }

        return instance;
    }
}
