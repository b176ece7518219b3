/*
 * Closes the delete dialog it was given when No is clicked, and leaves the scan and the result
 * screen as they are; the activity it holds is not used here.
 */
package app.lenshot.main.ui;

import android.app.Dialog;
import android.view.View;

import org.tallelia.lenshot.ResultActivity;

/**
 * No in the delete dialog: closes it and keeps the scan.
 */
public class CancelDeleteListener implements View.OnClickListener {
    public final ResultActivity activity;
    public final Dialog dialog;

    public CancelDeleteListener(ResultActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
