/*
 * Base for Robolectric tests of the app. An @After step resets static state between tests, and
 * static helpers save and count scans through the real Room database, drain background tasks,
 * advance animations and build finger gestures.
 */
package org.tallelia.lenshot;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import app.lenshot.main.ui.db.ScanDao_Impl;
import app.lenshot.main.ui.db.ScanRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.tallelia.lenshot.RoomDatabase.MyRoomDatabase;

/** What the tests share: the app's database, its background tasks and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Each test has its own app folders: the database and FileProvider's roots must not outlive it. */
    @After
    public void forgetAppFolders() throws Exception {
        // Closing the singleton and setting it to null makes the next getInstance open a database
        // under the next test's new folders.
        if (MyRoomDatabase.instance != null) {
            MyRoomDatabase.instance.close();
            MyRoomDatabase.instance = null;
        }
        // FileProvider caches each authority's roots in the static sCache; clearing it by
        // reflection makes getUriForFile read the next test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the app's AsyncTasks finish and runs what they post to the main thread. */
    static void settle() throws Exception {
        // Three rounds let chained work finish: a task's result, posted to the main thread, may
        // queue another task, and the next round drains that one.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> marker = new FutureTask<>(() -> null);
            // SERIAL_EXECUTOR runs its tasks one at a time in order, so the marker completes only
            // after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            marker.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Draws the screen for a second of frames, as the display does, so that slides settle. */
    static void drawFrames(View root) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance about 960 ms, with a draw after each frame so that animations
        // driven from drawing keep moving.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Runs work off the main thread, which Room requires. */
    static <T> T offMain(Callable<T> work) throws Exception {
        // Room rejects database access on the main thread, and the test body runs on that thread
        // under Robolectric.
        return Executors.newSingleThreadExecutor().submit(work).get(30, TimeUnit.SECONDS);
    }

    static ScanDao_Impl dao() {
        return (ScanDao_Impl) MyRoomDatabase.getInstance(RuntimeEnvironment.getApplication()).getScanDao();
    }

    static ScanRecord save(String text) throws Exception {
        ScanRecord record = new ScanRecord(text, "01 Dec 2026, 10:00:00", "none.jpg");
        // insertAndReturnId returns the new row id as a Long, which is unboxed and then narrowed
        // so the record carries the id that later checks compare.
        record.id = (int) (long) offMain(() -> dao().insertionAdapter.insertAndReturnId(record));
        return record;
    }

    static int rows() throws Exception {
        return offMain(() -> {
            // Counts the table's rows with a raw query instead of reading the adapter's list; the
            // cursor closes when the block ends.
            try (android.database.Cursor cursor = dao().database.query("SELECT id FROM imgTable", null)) {
                return cursor.getCount();
            }
        });
    }

    /** A finger sliding over a view from one point to another (a tap when they are the same). */
    static void touch(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves 10 ms apart, so a slide from 10 to 710 passes 80, 150 and on to 710. Equal x
        // values skip the loop and leave only a down and an up, which makes a tap.
        for (int step = 1; step <= 10 && fromX != toX; step++) {
            float x = fromX + (toX - fromX) * step / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
