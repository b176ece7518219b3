/*
 * Orders recognized text blocks by the top edge of their bounding boxes and breaks ties by the
 * left edge; one shared instance serves all callers because the comparator holds no state.
 */
package app.scan.text.core.sort;

import android.graphics.Rect;

import com.google.android.gms.vision.text.TextBlock;

import java.util.Comparator;

/**
 * The line order of a scan: blocks from top to bottom by their bounding box, then left to right.
 */
public final class TextBlockComparator implements Comparator<TextBlock> {
    public static final TextBlockComparator INSTANCE = new TextBlockComparator();

    @Override
    public int compare(TextBlock first, TextBlock second) {
        Rect a = first.getBoundingBox();
        Rect b = second.getBoundingBox();
        // Example: tops of 40 and 12 put the second block first; equal tops of 12 fall through to
        // the left edges, so left 5 comes before left 200. Integer.compare avoids the overflow
        // that subtracting could cause.
        if (a.top != b.top) {
            return Integer.compare(a.top, b.top);
        }
        return Integer.compare(a.left, b.left);
    }
}
