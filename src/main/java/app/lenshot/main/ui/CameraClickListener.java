/*
 * Hands a click on the main screen's camera button to MyActivity.openCamera with the activity it
 * was built with, and ignores which view was clicked.
 */
package app.lenshot.main.ui;

import android.view.View;

import org.tallelia.lenshot.MyActivity;

/**
 * The main screen's camera button: starts a capture.
 */
public class CameraClickListener implements View.OnClickListener {
    public final MyActivity activity;

    public CameraClickListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MyActivity.openCamera(activity);
    }
}
