/*
 * Backs the main list with the list of ScanRecord it is given. Each holder inflates an item_scan
 * row once, and binding copies a record's resultText and timestamp into that holder's two text
 * views.
 */
package app.lenshot.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.tallelia.lenshot.R;

import java.util.List;

import app.lenshot.main.ui.db.ScanRecord;

/**
 * The main list: one row a saved scan, with its text and its timestamp.
 */
public class ScanResultAdapter extends RecyclerView.Adapter<ScanResultAdapter.ScanViewHolder> {
    public final Context context;
    /**
     * The adapter keeps the reference it was given, so code that changes this list changes what
     * the rows show, and getItemCount follows the list's size.
     */
    public final List<ScanRecord> items;

    public ScanResultAdapter(Context context, List<ScanRecord> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ScanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout parameters are read.
        View row = LayoutInflater.from(context).inflate(R.layout.item_scan, parent, false);
        return new ScanViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ScanViewHolder holder, int position) {
        ScanRecord record = items.get(position);
        holder.textView.setText(record.resultText);
        holder.timeView.setText(record.timestamp);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the two text views once for each row, so binding doesn't search the view tree
     * again.
     */
    public static class ScanViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final TextView timeView;

        public ScanViewHolder(View row) {
            super(row);
            textView = row.findViewById(R.id.tv_text);
            timeView = row.findViewById(R.id.tv_time);
        }
    }
}
