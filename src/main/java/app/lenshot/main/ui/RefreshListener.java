/*
 * On a pull, queues the activity's LoadItemsTask to read the saved scans again, and turns the
 * spinner off right away while the load runs in the background.
 */
package app.lenshot.main.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.tallelia.lenshot.MyActivity;

/**
 * Pull-to-refresh: loads the saved scans again and ends the refresh indicator.
 */
public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MyActivity activity;

    public RefreshListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.new LoadItemsTask().execute();
        activity.swipeRefreshLayout.setRefreshing(false);
    }
}
