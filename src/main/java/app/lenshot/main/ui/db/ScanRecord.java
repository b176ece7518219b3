/*
 * Holds one scan's text, capture time and image file name, and Room maps the public fields to
 * imgTable's columns. SQLite generates id, so a new record's id stays 0 until a caller sets it
 * from the id the insert returns.
 */
package app.lenshot.main.ui.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * One saved scan: a row of imgTable. It travels between screens as the "DataModel" extra.
 */
@Entity(tableName = "imgTable")
public class ScanRecord implements Serializable {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String resultText;
    public String timestamp;
    public String imageName;

    public ScanRecord(String resultText, String timestamp, String imageName) {
        this.resultText = resultText;
        this.timestamp = timestamp;
        this.imageName = imageName;
    }
}
