/*
 * Tests the main screen from end to end against the real database: the list and its empty state,
 * the drawer and the back button, pull-to-refresh, tapping and swiping rows, and the permission
 * steps before the camera and the gallery. Touches are built with touch, and loads finish through
 * settle before anything is checked. Permission answers go straight to onRequestPermissionsResult,
 * and outgoing intents are read back from the activity's shadow.
 */
package org.tallelia.lenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.lenshot.main.ui.db.ScanRecord;

public class MainScreenTest extends AppTest {

    private MyActivity start() throws Exception {
        // setup runs the activity through create, start and resume, and settle then lets the first
        // load of saved scans reach the list.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        settle();
        return controller.get();
    }

    @Test
    public void listShowsSavedScansOrNoDataText() throws Exception {
        MyActivity empty = start();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(0, empty.recyclerView.getAdapter().getItemCount());

        save("first scan");
        save("second scan");
        // A fresh screen is started after saving, because the first screen's list isn't loaded
        // again.
        MyActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nodata).getVisibility());
        RecyclerView list = activity.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows appear in the order they were saved, so child 1 is the second scan.
        View row = list.getChildAt(1);
        assertEquals("second scan", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("01 Dec 2026, 10:00:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void menuButtonTogglesDrawerAndBackClosesItOrLeaves() throws Exception {
        MyActivity activity = start();
        View menu = activity.findViewById(R.id.nav_menu);
        View screen = activity.getWindow().getDecorView();
        menu.performClick();
        drawFrames(screen);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        menu.performClick();
        drawFrames(screen);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));

        // Opens the drawer again so that the next back has a drawer to close.
        menu.performClick();
        drawFrames(screen);
        // Back with the drawer open closes the drawer and keeps the screen; the next back finishes
        // the activity.
        activity.onBackPressed();
        drawFrames(screen);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        MyActivity activity = start();
        // Saved after the screen has loaded, so only a reload can show it.
        save("new scan");
        SwipeRefreshLayout refresh = activity.swipeRefreshLayout;
        // SwipeRefreshLayout has no getter for its listener; reading mListener reaches the
        // registered listener, which lets the test skip the pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        settle();
        assertEquals("new scan", activity.adapter.items.get(0).resultText);
        assertEquals(View.GONE, activity.noDataView.getVisibility());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tapOnRowOpensItsResult() throws Exception {
        save("first scan");
        ScanRecord second = save("second scan");
        MyActivity activity = start();
        View row = activity.recyclerView.getChildAt(1);
        // The middle of the second row; the same start and end x of 20 make a tap.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(activity.recyclerView, 20, 20, y);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        ScanRecord shown = (ScanRecord) opened.getSerializableExtra("DataModel");
        // Matching ids show that this is the saved record itself, and not just another record with
        // the same text.
        assertEquals(second.id, shown.id);
        assertEquals("second scan", shown.resultText);
    }

    @Test
    public void swipeOnRowDeletesIt() throws Exception {
        save("first scan");
        save("second scan");
        MyActivity activity = start();
        RecyclerView list = activity.recyclerView;
        // Each pass swipes the first row from 10 px to 10 px short of the right edge; left counts
        // the rows before each swipe, 2 and then 1.
        for (int left = 2; left > 0; left--) {
            View row = list.getChildAt(0);
            touch(list, 10, list.getWidth() - 10, row.getTop() + row.getHeight() / 2f);
            settle();
            assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
            assertEquals(left - 1, activity.adapter.items.size());
            // Both the adapter's list and the table lose the row.
            assertEquals(left - 1, rows());
        }
        assertEquals(View.VISIBLE, activity.noDataView.getVisibility());
    }

    @Test
    public void cameraAsksPermissionsThenCapturesAndOpensCropScreen() throws Exception {
        // No settle here, because this test needs only the permission and capture steps.
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The camera asks for camera and storage together, with request code 0.
        assertEquals(0, request.requestCode);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(java.util.Arrays.asList(both), java.util.Arrays.asList(request.requestedPermissions));

        // Registers an app that answers the image capture intent, so the package manager can
        // resolve that intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "some.camera";
        camera.activityInfo.name = "some.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(0, both, granted);

        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(0, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The photo goes out as a content uri from FileProvider under the app's provider
        // authority, not as a file uri.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("org.tallelia.lenshot.provider", output.getAuthority());
        // The photo file already exists before the camera opens.
        assertTrue(activity.photoFile.exists());

        // The screen is rebuilt while the camera app is open, as when the device turns.
        MyActivity rebuilt = controller.recreate().get();
        // The data intent is null, because the camera returns nothing; the rebuilt screen still
        // has to pass on the uri and the file it kept.
        rebuilt.onActivityResult(0, Activity.RESULT_OK, null);
        Intent crop = shadowOf(rebuilt).getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(output.toString(), crop.getStringExtra("uri"));
        assertEquals(activity.photoFile, crop.getSerializableExtra("PhotoFile"));
    }

    @Test
    public void galleryAsksPermissionsThenOpensCropScreenWithPickedImage() throws Exception {
        MyActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.menu_gallery);
        // The gallery uses request code 1.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);

        // The gallery needs storage alone, so a refused camera doesn't stop the pick.
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, both, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult delivers the pick's reply to onActivityResult with the chosen image uri.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CroppingActivity.class.getName(), crop.getComponent().getClassName());
        // The picked uri goes to the crop intent as its data, not as an extra.
        assertEquals(picked, crop.getData());
    }

    @Test
    public void refusedOrCancelledPermissionsOnlyTellThatTheyAreRequired() throws Exception {
        MyActivity activity = start();
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The answers are an empty array, as from a cancelled dialog, then storage refused, then
        // camera refused.
        int[][] answers = {{}, {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}};
        // The camera (code 0) needs both; the gallery (code 1) only storage, so it skips the last answer.
        for (int code = 0; code <= 1; code++) {
            // copyOf cuts the answers to a length of 3 minus the code.
            for (int[] answer : java.util.Arrays.copyOf(answers, answers.length - code)) {
                // Reset so that the check sees the toast for this answer and not one left over
                // from before.
                ShadowToast.reset();
                activity.onRequestPermissionsResult(code, both, answer);
                assertEquals("Permission is Required!", ShadowToast.getTextOfLatestToast());
                assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
            }
        }
    }
}
