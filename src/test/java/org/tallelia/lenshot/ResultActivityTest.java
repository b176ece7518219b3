/*
 * Robolectric tests of ResultActivity's copy, share, translate and delete buttons, each run
 * against a record made by save(). Every test opens the activity through show(), which overwrites
 * the text field after setup. An assertion on "edited text" therefore proves the action reads the
 * field's current content and not the record's stored text. The delete tests click through the
 * confirmation dialog and call settle() before they check the toast, the row count from rows() and
 * whether the activity is finishing.
 */
package org.tallelia.lenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.lenshot.main.ui.db.ScanRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class ResultActivityTest extends AppTest {

    /**
     * The record goes in as the "DataModel" extra. setup() takes the activity through create,
     * start and resume, so textEdit is already built and filled by the time it is overwritten.
     */
    private static ResultActivity show(ScanRecord record) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class).putExtra("DataModel", record);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        activity.textEdit.setText("edited text");
        return activity;
    }

    @Test
    public void copyPutsEditedTextOnClipboard() throws Exception {
        ResultActivity activity = show(save("scanned text"));
        activity.findViewById(R.id.ivCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("edited text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersEditedTextThroughChooser() throws Exception {
        ResultActivity activity = show(save("scanned text"));
        activity.findViewById(R.id.ivShare).performClick();
        // getNextStartedActivity hands back and removes the oldest start not yet read, so each
        // click's intent is checked on its own.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("edited text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void translateSendsTextToTranslateAppElseStoreElseWeb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With checkActivities on, starting an intent that nothing resolves fails, so each click
        // below must pick a target that is installed at that step. First there is only a browser
        // for https, then also a market handler, then the translate app itself.
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName browser = new ComponentName("some.browser", "some.browser.Browser");
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter("https"));
        ResultActivity activity = show(save("scanned text"));

        activity.findViewById(R.id.ivTranslate).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString()
                .startsWith("https://play.google.com/store/apps/details?id=com.google.android.apps.translate"));

        ComponentName store = new ComponentName("some.store", "some.store.Store");
        packages.addActivityIfNotPresent(store);
        packages.addIntentFilterForActivity(store, filter("market"));
        activity.findViewById(R.id.ivTranslate).performClick();
        assertEquals(Uri.parse("market://details?id=com.google.android.apps.translate"),
                shadowOf(activity).getNextStartedActivity().getData());

        ComponentName translate = new ComponentName("com.google.android.apps.translate",
                "com.google.android.apps.translate.TranslateActivity");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = translate.getPackageName();
        installed.activityInfo.name = translate.getClassName();
        // The resolve entry is keyed on an ACTION_SEND intent with this exact component, so the
        // click reaches the app only if the activity looks up an intent of that form.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setComponent(translate), installed);
        activity.findViewById(R.id.ivTranslate).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(translate, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("edited text", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The text goes out twice, once as EXTRA_TEXT and once as the "key_text_input" extra.
        assertEquals("edited text", sent.getStringExtra("key_text_input"));
    }

    /**
     * Implicit startActivity adds CATEGORY_DEFAULT to the intent, so a VIEW filter without that
     * category would not match.
     */
    private static IntentFilter filter(String scheme) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void deleteAsksFirstThenNoKeepsAndYesDeletesAndLeaves() throws Exception {
        ResultActivity activity = show(save("scanned text"));
        activity.findViewById(R.id.iv_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvNo).performClick();
        // settle() runs before each check so the outcome of the click is in place when the dialog,
        // rows and toast are read.
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(1, rows());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.iv_delete).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvYes).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteOfRecordAlreadyGoneTellsToTryAgainAndStays() throws Exception {
        ScanRecord gone = save("scanned text");
        ScanRecord kept = save("another scan");
        // gone's row is deleted before the activity opens, so the activity holds a record with no
        // row. kept leaves one row, and the count of 1 afterwards shows the failed delete removed
        // nothing else.
        offMain(() -> dao().delete(gone));
        ResultActivity activity = show(gone);
        activity.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        settle();
        assertEquals("Error.. Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows());
        assertFalse(activity.isFinishing());
    }
}
