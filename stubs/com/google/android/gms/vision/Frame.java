// Stand-in for Google Play services' vision Frame (com.google.android.gms.vision) in this build.
// It only carries the bitmap that the text recognizer stand-in reads.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    private final Bitmap bitmap;

    private Frame(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static class Builder {

        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        /**
         * Without setBitmap this builds a frame whose bitmap is null, whereas Play services'
         * builder throws IllegalStateException.
         */
        public Frame build() {
            return new Frame(bitmap);
        }
    }
}
