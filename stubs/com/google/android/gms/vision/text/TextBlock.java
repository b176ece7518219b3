// Stand-in for Google Play services' TextBlock (com.google.android.gms.vision.text) in this build.
// It holds one block of recognized text (lines joined by "\n") and the block's box in the image.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock {

    private final String value;
    private final Rect boundingBox;

    TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    public String getValue() {
        return value;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
