/*
 * Drives CroppingActivity through its three entry points: an image shared by another app, a camera
 * photo handed over as a content uri plus its file, and a picked file uri. The scan tests press
 * the scan button, wait for background work with settle, and then check the saved row, the JPEG
 * written to app storage and the intent that opens ResultActivity. The class-wide MediaStore
 * shadow decodes real files so that the crop view sees the test image's true size.
 */
package org.tallelia.lenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.lenshot.main.ui.db.ScanRecord;

import com.google.android.gms.vision.text.TextRecognizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * DeviceMediaStore applies to every test in the class; the recognizer shadow is added only where a
 * test asks for it.
 */
@Config(shadows = CroppingActivityTest.DeviceMediaStore.class)
public class CroppingActivityTest extends AppTest {

    /** Robolectric answers every image with a blank 100x100 one; a device decodes the file. */
    @Implements(MediaStore.Images.Media.class)
    public static class DeviceMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Decodes whatever stream the resolver opens for the uri, so file and content uris
            // both give their real pixels; the stream closes after decoding.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A recognizer whose models aren't ready, as on a device that hasn't fetched them yet. */
    @Implements(TextRecognizer.class)
    public static class RecognizerNotReady {
        @Implementation
        public boolean isOperational() {
            return false;
        }
    }

    /** A photo as the camera leaves it: the test image in the app's Pictures folder. */
    private static File photo() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "image123.jpg");
        // The file always has the same name and REPLACE_EXISTING is set, so calling photo() twice
        // in one test doesn't fail.
        try (InputStream in = CroppingActivityTest.class.getResourceAsStream("/two-lines.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static CroppingActivity open(Intent intent) {
        return Robolectric.buildActivity(CroppingActivity.class, intent).setup().get();
    }

    private static Intent picked(File image) {
        return new Intent(RuntimeEnvironment.getApplication(), CroppingActivity.class).setData(Uri.fromFile(image));
    }

    /** Scans what the crop screen shows and returns the intent that opens the result. */
    private static Intent scan(CroppingActivity activity) throws Exception {
        activity.findViewById(R.id.fab).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity removes the intent it returns, so each scan's result intent can
        // be read only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void imageSharedFromAnotherAppOpensCropScreenWithIt() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()));
        // Resolves the SEND intent against the manifest, so this check fails if CroppingActivity
        // stops accepting shared images.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0);
        assertEquals(CroppingActivity.class.getName(), target.activityInfo.name);
        Bitmap shown = open(send.setClassName(target.activityInfo.packageName, target.activityInfo.name))
                .cropView.getCroppedImage();
        // 360 by 150 is the test image's size, which means the crop view shows the whole image
        // uncropped.
        assertEquals(360, shown.getWidth());
        assertEquals(150, shown.getHeight());
    }

    @Test
    public void rotateTurnsImageAndBackDeletesPhotoAndLeaves() throws Exception {
        File photo = photo();
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "org.tallelia.lenshot.provider", photo);
        // Passes the content uri as a string extra together with the file itself, the same way the
        // camera path hands a photo over.
        CroppingActivity activity = open(new Intent().putExtra("uri", uri.toString()).putExtra("PhotoFile", photo));
        activity.findViewById(R.id.iv_rotate).performClick();
        Bitmap turned = activity.cropView.getCroppedImage();
        // Rotating swaps the sides, so 360 by 150 becomes 150 by 360.
        assertEquals(150, turned.getWidth());
        assertEquals(360, turned.getHeight());

        activity.findViewById(R.id.btn_back).performClick();
        // Back deletes the photo file passed as PhotoFile before the screen leaves.
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanSavesTextInLineOrderAndOpensItsResult() throws Exception {
        Intent result = scan(open(picked(photo())));
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        ScanRecord saved = (ScanRecord) result.getSerializableExtra("DataModel");
        // The image's two lines come back in top-to-bottom order, joined by a newline.
        assertEquals("Hello world\nSecond line", saved.resultText);
        // A two-digit day, a month word, a four-digit year, then the time with two digits each for
        // hours, minutes and seconds.
        assertTrue(saved.timestamp, saved.timestamp.matches("\\d\\d \\w+ \\d{4}, \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, rows());
        File jpeg = new File(RuntimeEnvironment.getApplication().getFilesDir(), saved.imageName);
        try (InputStream in = new FileInputStream(jpeg)) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the saved image was
            // written as a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        // The same result intent then opens the result screen, whose editable text shows the saved
        // scan.
        ResultActivity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("Hello world\nSecond line", shown.textEdit.getText().toString());
    }

    @Test
    public void blankImageScanTellsThatScanningFailed() throws Exception {
        // A plain white image holds no text, so recognition returns an empty string.
        Bitmap blank = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = scan(open(picked(image)));
        assertEquals("", ((ScanRecord) result.getSerializableExtra("DataModel")).resultText);

        // The failure message is checked after the result screen has opened with the empty text.
        Robolectric.buildActivity(ResultActivity.class, result).setup();
        assertEquals("Sorry! Failed to scan text. Try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = RecognizerNotReady.class, instrumentedPackages = "com.google.android.gms.vision.text")
    public void scanWithRecognizerNotReadyTellsSoAndSavesNoText() throws Exception {
        // The scan still finishes and opens a result, with empty text and a toast.
        Intent result = scan(open(picked(photo())));
        assertEquals("could not get the text", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((ScanRecord) result.getSerializableExtra("DataModel")).resultText);
    }
}
