/*
 * Turns a tap on a list row into a ResultActivity launch, passing that row's ScanRecord from the
 * activity's adapter as the "DataModel" extra.
 */
package app.lenshot.main.ui;

import android.content.Intent;
import android.view.View;

import app.lenshot.main.ui.listener.ItemClickDetector;

import org.tallelia.lenshot.MyActivity;
import org.tallelia.lenshot.ResultActivity;

/**
 * A tap on a row opens that scan's result.
 */
public class ItemActionListener implements ItemClickDetector.ClickListener {
    public final MyActivity activity;

    public ItemActionListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view, int position) {
        Intent intent = new Intent(activity, ResultActivity.class);
        // position indexes the adapter's list directly, so it must be a valid row index; the whole
        // record goes into the extra as a Serializable.
        intent.putExtra("DataModel", activity.adapter.items.get(position));
        activity.startActivity(intent);
    }
}
