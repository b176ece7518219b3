/*
 * Holds the settings for drawing a list header as public, mutable fields: title and subtitle text
 * with their size, color, stroke width and typeface, plus margins, an optional position range, and
 * the canvas, list and row holder to draw against. The full constructor stores the drawing context
 * and sets a 16 dp padding in pixels.
 */
package app.ui.decoration;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderDecoration {

    public float headerHeight;
    public String title;
    public String subtitle;
    public float textSize = 14;
    public int borderWidth = 2;
    public int textColor = 0xff444444;
    public Typeface typeface = Typeface.SANS_SERIF;

    public float subtitleTextSize = 14;
    public int subtitleBorderWidth = 2;
    public int subtitleColor = 0xff444444;
    public Typeface subtitleTypeface = Typeface.SANS_SERIF;
    public Canvas canvas;
    public RecyclerView recyclerView;
    public RecyclerView.ViewHolder viewHolder;
    public int padding;
    public int position;

    public int marginLeft = 0;
    public int marginRight = 0;
    public int marginTop = 0;
    public int marginBottom = 0;

    public Integer startPosition = null;
    public Integer endPosition = null;

    public HeaderDecoration() {
    }

    public HeaderDecoration(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float headerHeight
            , float buttomHeight, int position, boolean isSticky) {
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.headerHeight = headerHeight;
        this.position = position;
        // applyDimension converts 16 dp to pixels using the list's display density, so at density
        // 2.0 the padding is 32 px; recyclerView must be non-null here.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, recyclerView.getContext().getResources().getDisplayMetrics());
    }

}
