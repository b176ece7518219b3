/*
 * Shows an incoming image in a crop view. A tap on the floating button crops it, saves it as a
 * JPEG in app storage, reads its text with the Play Services text recognizer and stores the result
 * as a scan record in the Room database. The record is read back by its new row id and passed to
 * ResultActivity, and then this screen finishes. The image can come from a send intent, a "uri"
 * extra or the intent data, and when several are present, each later source replaces the earlier
 * bitmap. A capture file passed as "PhotoFile" is deleted on back, after the crop is saved, and on
 * destroy.
 */
package org.tallelia.lenshot;

import androidx.appcompat.app.AppCompatActivity;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.lenshot.main.ui.db.ScanDao_Impl;
import app.lenshot.main.ui.db.ScanRecord;
import app.scan.text.core.sort.TextBlockComparator;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.tallelia.lenshot.RoomDatabase.MyRoomDatabase;

public class CroppingActivity extends AppCompatActivity {


    public CropImageView cropView;
    public ImageView rotateButton, backButton;
    /**
     * Capture file passed in by the caller; stays null when the activity was not opened with a
     * "uri" extra.
     */
    public File photoFile = null;
    public ProgressBar progressBar;
    public TextView titleView ;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The base call runs first and may finish the activity; the file is deleted after it
        // either way.
        if (photoFile != null) {
            if (photoFile.exists()) {
                photoFile.delete();
            }
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropping);


        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // create new scan task

                ScanTask scanTask = new ScanTask();
                // A new ScanTask is created on each tap because an AsyncTask instance can be
                // executed only once.
                scanTask.execute();

            }
        });

        cropView = findViewById(R.id.CropImageView);
        rotateButton = findViewById(R.id.iv_rotate);
        backButton = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progressBar);
        titleView= findViewById(R.id.title);
        Typeface chunkFive = Typeface.createFromAsset(getAssets(), "font/ChunkFive-Regular.otf");
        titleView.setTypeface(chunkFive);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        Uri uri;

        // Share path: only ACTION_SEND with an image MIME type is handled, and the image location
        // comes from the stream extra.
        if (Intent.ACTION_SEND.equals(action) && type != null) {

            if (type.startsWith("image/")) {
                uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri != null) {
                    try {
                        // getBitmap decodes the whole image; a read failure is only logged, and
                        // the crop view stays empty.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                        cropView.setImageBitmap(bitmap);
                        Log.d("vvv", "onCreate: end ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Camera path: the caller passes the image location as the string extra "uri" and the file
        // to clean up as "PhotoFile".
        Bundle dataBundle = getIntent().getExtras();

        if (dataBundle != null) {
            String uriString = dataBundle.getString("uri");
            if (uriString != null) {
                // Open using the URI that was recieved from bundle
                photoFile = (File) dataBundle.get("PhotoFile");
                uri = Uri.parse(uriString);
                Log.d("vvv", "onCreate: uri " + uri);
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    cropView.setImageBitmap(bitmap);
                    Log.d("vvv", "onCreate: end ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Intent data is checked last, so if it is set together with another source, its bitmap
        // replaces the earlier one.
        Uri uriGallery = getIntent().getData();
        if (uriGallery != null) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uriGallery);
                cropView.setImageBitmap(bitmap);
                Log.d("vvv", "onCreate: end ");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns the image by a further 90 degrees, so four taps bring it back to
                // the start.
                cropView.rotateImage(90);
            }
        });


    }


    /**
     * Does the crop, save, recognition and database work off the main thread and returns the
     * stored record, or null when the read-back finds no row.
     */
    public class ScanTask extends AsyncTask<Void, Void, ScanRecord> {

        @Override
        public ScanRecord doInBackground(Void... voids) {

            // The crop uses the view's current rotation and crop frame.
            Bitmap bitmap = cropView.getCroppedImage();
            String resultString = null;

            // The name is textscanner_ plus the millisecond clock plus .jpg, and the same name is
            // stored in the record.
            String imgName = "textscanner_" + System.currentTimeMillis() + ".jpg";

            File directory = getFilesDir();
            File mypath = new File(directory, imgName);


            Log.d("zzz", "saveToInternalStorage: mypath: " + mypath);

            FileOutputStream fos = null;
            try {
                // Quality 100 keeps full JPEG quality; if writing fails, the error is logged and
                // the scan continues with the in-memory bitmap.
                fos = new FileOutputStream(mypath);
                // Use the compress method on the BitMap object to write image to the OutputStream
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The capture file is removed here, after the cropped copy has been written.
            if (photoFile != null) {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }

            StringBuilder resultText = null;

            if (bitmap != null) {
                TextRecognizer textRecognizer = new TextRecognizer.Builder(CroppingActivity.this).build();

                boolean operational = textRecognizer.isOperational();
                // When the recognizer reports that it is not operational, resultText stays null
                // and the scan is saved with empty text.
                if (!operational) {
                    // This runs on the task's worker thread, and a toast needs the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CroppingActivity.this, "could not get the text", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    try {
                        Frame frame = new Frame.Builder().setBitmap(bitmap).build();



                        SparseArray<TextBlock> origTextBlocks = textRecognizer.detect(frame);

                        resultText = new StringBuilder();

                        Log.d("Array Size:", String.valueOf(origTextBlocks.size()));
                        // SparseArray keys need not run from 0 to n-1, so blocks are copied by
                        // index through keyAt; keys 3 and 7 give textBlocks[0] = block 3 and
                        // textBlocks[1] = block 7.
                        TextBlock[] textBlocks = new TextBlock[origTextBlocks.size()];
                        for (int i = 0; i < origTextBlocks.size(); i++) {
                            int key = origTextBlocks.keyAt(i);
                            textBlocks[i] = origTextBlocks.get(key);
                        }
                        // Blocks are put in the comparator's order before they are joined.
                        Arrays.sort(textBlocks, TextBlockComparator.INSTANCE);
                        for (int k = 0; k < textBlocks.length; k++) {
                            TextBlock textBlock = textBlocks[k];

                            // A newline goes only between blocks, so blocks "A" and "B" give
                            // "A\nB". Because the check is on the text built so far, an empty
                            // first block adds no newline before the second.
                            if (!resultText.toString().equals("")) resultText.append("\n");
                            resultText.append(textBlock.getValue());
                        }

                    } catch (Exception e) {
                        Log.e("Exception: ", String.valueOf(e));
                        // Any recognition error drops all partial text.
                        resultText = null;
                    }
                }

            }

                // No text could be read: the result screen shows an empty result as a failed scan.
                if (resultText == null) resultText = new StringBuilder();
                resultString = resultText.toString();
                Calendar calendar = Calendar.getInstance();
                // The pattern gives the day, the short month name, the year and 24-hour time, in
                // the device's default locale.
                SimpleDateFormat mdformat = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss");
                String strDate =  mdformat.format(calendar.getTime());

                ScanRecord scanRecord = new ScanRecord(resultString, strDate, imgName);
                MyRoomDatabase myRoomDatabase = MyRoomDatabase.getInstance(CroppingActivity.this);

                // insert the record inside a transaction
                ScanDao_Impl scanDao = (ScanDao_Impl) myRoomDatabase.getScanDao();
                // The insert runs through the DAO's insertion adapter inside a transaction, and
                // executeInsert returns the new row id that the read-back below uses.
                scanDao.database.beginTransaction();
                long thisId;
                try {
                    ScanDao_Impl.ScanInsertionAdapter insertionAdapter = scanDao.insertionAdapter;
                    SupportSQLiteStatement statement = insertionAdapter.acquire();
                    try {
                        insertionAdapter.bind(statement, scanRecord);
                        thisId = statement.executeInsert();
                    } catch (Throwable t) {
                        insertionAdapter.release(statement);
                        throw t;
                    }
                    insertionAdapter.release(statement);
                    // Without this mark, endTransaction rolls the insert back.
                    scanDao.database.setTransactionSuccessful();
                } finally {
                    scanDao.database.endTransaction();
                }

                // read the inserted record back by its id
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from imgTable where id = ?", 1);
                query.bindLong(1, thisId);
                androidx.room.RoomDatabase database = scanDao.database;
                // Room throws if this runs on the main thread; doInBackground runs on the worker
                // thread.
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ScanRecord addedRecord = null;
                try {
                    int idIndex = cursor.getColumnIndexOrThrow("id");
                    int resultTextIndex = cursor.getColumnIndexOrThrow("resultText");
                    int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
                    int imageNameIndex = cursor.getColumnIndexOrThrow("imageName");
                    // With no matching row, addedRecord stays null and is passed on as the extra
                    // anyway.
                    if (cursor.moveToFirst()) {
                        String storedText = cursor.getString(resultTextIndex);
                        String storedTimestamp = cursor.getString(timestampIndex);
                        String storedImageName = cursor.getString(imageNameIndex);
                        ScanRecord record = new ScanRecord(storedText, storedTimestamp, storedImageName);
                        record.id = cursor.getInt(idIndex);
                        addedRecord = record;
                    }
                } finally {
                    // The cursor is closed and the query released even if a column lookup throws.
                    cursor.close();
                    query.release();
                }
                return addedRecord;
            }

            @Override
            public void onPostExecute (ScanRecord scanRecord){
                super.onPostExecute(scanRecord);

                // Runs on the main thread after doInBackground returns.
                progressBar.setVisibility(View.GONE);

                // Send data to ResultActivity

                Intent i = new Intent(CroppingActivity.this, ResultActivity.class);
                i.putExtra("DataModel", scanRecord);
                startActivity(i);
                // Finishing removes this screen, so pressing back on the result screen does not
                // return here.
                finish();

            }

            @Override
            public void onPreExecute () {
                // Shown on the main thread before the background work starts.
                progressBar.setVisibility(View.VISIBLE);


                super.onPreExecute();
            }
        }

        @Override
        public void onDestroy () {
            super.onDestroy();


            // The existence check lets this run after an earlier deletion on back or after a scan
            // without error.
            if (photoFile != null) {
                if (photoFile.exists()) {
                    photoFile.delete();
                }
            }
        }


    }
