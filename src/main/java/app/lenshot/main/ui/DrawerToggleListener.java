/*
 * Toggles the activity's drawer on the start edge, so one click opens it and the next click closes
 * it; which way it goes depends only on whether the drawer is open.
 */
package app.lenshot.main.ui;

import android.view.Gravity;
import android.view.View;

import org.tallelia.lenshot.MyActivity;

/**
 * The toolbar's menu button: opens the start drawer, or closes it when it is open.
 */
public class DrawerToggleListener implements View.OnClickListener {
    public final MyActivity activity;

    public DrawerToggleListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.drawerLayout.isDrawerOpen(Gravity.START)) {
            activity.drawerLayout.closeDrawer(Gravity.START);
        } else {
            activity.drawerLayout.openDrawer(Gravity.START);
        }
    }
}
