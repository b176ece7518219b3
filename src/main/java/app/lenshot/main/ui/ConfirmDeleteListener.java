/*
 * On Yes, closes the dialog first, then reads the shown scan from the result screen's launching
 * intent and queues the activity's DeleteRecordTask for it.
 */
package app.lenshot.main.ui;

import android.app.Dialog;
import android.view.View;

import app.lenshot.main.ui.db.ScanRecord;

import org.tallelia.lenshot.ResultActivity;

/**
 * Yes in the delete dialog: closes it and deletes the scan that the screen shows.
 */
public class ConfirmDeleteListener implements View.OnClickListener {
    public final ResultActivity activity;
    public final Dialog dialog;

    public ConfirmDeleteListener(ResultActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // The record comes from the "DataModel" extra that the screen was opened with, so it
        // carries the database id that the delete matches on.
        ScanRecord record = (ScanRecord) activity.getIntent().getSerializableExtra("DataModel");
        activity.new DeleteRecordTask(record).execute();
    }
}
