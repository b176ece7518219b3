package org.tallelia.lenshot.RoomDatabase;

import a.r.e;

import android.content.Context;

import text.scanner.app.data.dao.ScanDao;

public abstract class MyRoomDatabase extends e {
    public static MyRoomDatabase instance;
    public abstract ScanDao getScanDao();

    /**
     * Synchronized so that concurrent first calls build the database only once. Later calls return
     * the same instance.
     */
    public static synchronized MyRoomDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context rather than the caller's own context.
            Context applicationContext = context.getApplicationContext();
            e.a_2 builder = new e.a_2<>(applicationContext, MyRoomDatabase.class,
                    "textscanner_db");
            // builder option switched off before the database is built
            builder.g = false;
            instance = (MyRoomDatabase) builder.a();
        }

        return instance;
    }
}
