// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper) in
// this build. It shows a bitmap, turns it on request and hands it back as the cropped image; there
// are no crop handles, so the crop window is always the whole current (turned) image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap image;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // Layout attributes reach only ImageView here; the library's view also reads its own crop
        // options, such as guidelines and aspect ratio, from them.
        super(context, attrs);
    }

    /** Shows the bitmap and keeps it as the current image. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        super.setImageBitmap(bitmap);
    }

    /** Turns the current image clockwise by the given degrees and shows the turned image. */
    public void rotateImage(int degrees) {
        if (image == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
    }

    /** The image inside the crop window (the whole current image), or null when none was set. */
    public Bitmap getCroppedImage() {
        return image;
    }
}
