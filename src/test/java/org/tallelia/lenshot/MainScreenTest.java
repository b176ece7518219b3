package org.tallelia.lenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTest {

    private MyActivity start() throws Exception {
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
        MyActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_nodata).getVisibility());
        RecyclerView list = activity.recyclerView;
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(1);
        assertEquals("second scan", ((TextView) row.findViewById(R.id.tv_text)).getText().toString());
        assertEquals("01 Dec 2026, 10:00:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
    }
}
