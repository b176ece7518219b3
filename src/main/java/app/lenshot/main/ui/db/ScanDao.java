/*
 * Declares the one write that Room generates for scans: deleting a ScanRecord by its primary key.
 */
package app.lenshot.main.ui.db;

import androidx.room.Dao;
import androidx.room.Delete;

@Dao
public interface ScanDao {
    /**
     * Deletes the row with the record's id and returns the number of rows deleted.
     */
    @Delete
    int delete(ScanRecord record);
}
