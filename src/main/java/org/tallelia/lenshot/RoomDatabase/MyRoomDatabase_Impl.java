package org.tallelia.lenshot.RoomDatabase;

import text.scanner.app.data.dao.ScanDao;
import text.scanner.app.data.dao.ScanDao_Impl;

public final class MyRoomDatabase_Impl extends MyRoomDatabase {
    public volatile ScanDao _scanDao;

    @Override
    public ScanDao getScanDao() {
        if (_scanDao != null) {
            return _scanDao;
        } else {
            // Rechecked under the lock so racing threads create only one DAO. Volatile publishes
            // it to the unlocked check.
            synchronized(this) {
                if(_scanDao == null) {
                    _scanDao = new ScanDao_Impl(this);
                }
                return _scanDao;
            }
        }
    }
}
