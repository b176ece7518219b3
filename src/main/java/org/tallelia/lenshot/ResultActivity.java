/*
 * Shows one saved scan handed over in the launching intent: its recognized text in an editable
 * field and its image, decoded from app-private storage, in a zoomable view. The translate, copy
 * and share buttons each read the field's current text at click time, so user edits are what leave
 * the screen. Delete first opens a confirmation dialog whose yes and no listeners get this
 * activity and that dialog. DeleteRecordTask removes the record on a worker thread behind a
 * loading dialog and closes the screen on success. The static helpers take the activity as an
 * argument and read its textEdit field, so they need onCreate to have run first.
 */
package org.tallelia.lenshot;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.lenshot.main.ui.CancelDeleteListener;
import app.lenshot.main.ui.ConfirmDeleteListener;
import app.lenshot.main.ui.db.ScanDao;
import app.lenshot.main.ui.db.ScanRecord;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.jsibbold.zoomage.ZoomageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.tallelia.lenshot.RoomDatabase.MyRoomDatabase;

public class ResultActivity extends AppCompatActivity
{
    public TextView titleView;
    public ZoomageView imageView;
    public EditText textEdit;
    public ImageView deleteButton,translateButton,copyButton,shareButton,backButton;
    public CardView cardText;

    /**
     * Every item, including nav_gallery, is reported as handled by returning true, so the bottom
     * bar marks it selected, but no item starts any action.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public boolean onNavigationItemSelected(MenuItem item)
                {
                    switch(item.getItemId())
                    {
                        case R.id.nav_gallery:
                            break;
                    }
                    return true;
                }
            };

    /**
     * Deletes one record off the main thread and turns the DAO's integer result into a toast,
     * where zero counts as failure and any other value as success.
     */
    public class DeleteRecordTask extends AsyncTask<Void, Void, Integer>
    {
        public ScanRecord item;
        public AlertDialog progressDialog;

        public DeleteRecordTask(ScanRecord scanrecord)
        {
            item = scanrecord;
        }

        @Override
        public Integer doInBackground(Void... voids)
        {
            ScanDao scanDao = MyRoomDatabase.getInstance(ResultActivity.this).getScanDao();
            // Runs on the AsyncTask worker thread. The returned count reaches onPostExecute as
            // status.
            return scanDao.delete(item);
        }

        @Override
        public void onPreExecute()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
            // Not cancelable, so back or an outside touch cannot dismiss the loading dialog while
            // the delete is still running.
            builder.setCancelable(false);
            builder.setView(R.layout.layout_loading_dialog);
            progressDialog = builder.create();
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Integer status)
        {
            super.onPostExecute(status);
            // The dialog may already be gone, for example if the window was torn down, so it is
            // dismissed only while it still shows.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(status != 0)
            {
                //Deleted!
                Toast.makeText(ResultActivity.this,"Deleted!",Toast.LENGTH_SHORT).show();
                // The record no longer exists, so the screen closes instead of still showing the
                // deleted scan.
                onBackPressed();
                finish();
            }
            else
            {
                Toast.makeText(ResultActivity.this,"Error.. Try again",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Tries three targets in turn. First the Translate activity by explicit component, carrying
     * the text both as EXTRA_TEXT and under the extra keys below. If that app is missing,
     * ActivityNotFoundException falls back to its store page through the market scheme. If nothing
     * handles that scheme either, the same page opens as a web URL.
     */
    public static void translateText(ResultActivity activity)
    {
        try
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String message = activity.textEdit.getText().toString();
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.putExtra("key_text_input", message);
            sendIntent.putExtra("key_text_output", "");
            sendIntent.putExtra("key_suggest_translation", "");
            sendIntent.putExtra("key_from_floating_window", false);
            sendIntent.setComponent(new ComponentName("com.google.android.apps.translate", "com.google.android.apps.translate.TranslateActivity"));
            activity.startActivity(sendIntent);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.translate")));
            }
            catch (ActivityNotFoundException anfe)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.google.android.apps.translate")));
            }
        }
    }


    public static void copyText(ResultActivity activity)
    {
        // getSystemService may return null, and the null check turns that case into an "Error!"
        // toast instead of a crash.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text",activity.textEdit.getText().toString());
        String msg;
        if (clipboard != null)
        {
            clipboard.setPrimaryClip(clip);
            msg = "Copied!";
        }
        else
        {
            msg = "Error!";
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }


    public static void shareText(ResultActivity activity)
    {
        Toast.makeText(activity,"Sharing...",Toast.LENGTH_SHORT).show();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String text = activity.textEdit.getText().toString();
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app picker on every share, even if the user has set a default
        // handler for plain text.
        activity.startActivity(Intent.createChooser(sendIntent, "Share Using"));
    }

    /**
     * Cancelable, so back or an outside touch closes the dialog without deleting anything. Only
     * the listener on tvYes can lead to the delete.
     */
    public static void confirmDelete(ResultActivity activity)
    {
        //create dialogbox to confirm the delete
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_alertdialog);

        View tvYes = dialog.findViewById(R.id.tvYes);
        View tvNo = dialog.findViewById(R.id.tvNo);

        tvYes.setOnClickListener(new ConfirmDeleteListener(activity,dialog));
        tvNo.setOnClickListener(new CancelDeleteListener(activity,dialog));

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Keeps the soft keyboard closed when the screen opens, even though the EditText may take
        // focus at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        imageView = findViewById(R.id.myZoomageView);
        deleteButton = findViewById(R.id.iv_delete);
        backButton = findViewById(R.id.btn_back);
        textEdit = findViewById(R.id.edittext);
        copyButton = findViewById(R.id.ivCopy);
        shareButton = findViewById(R.id.ivShare);
        translateButton = findViewById(R.id.ivTranslate);
        BottomNavigationView bottomNav = findViewById(R.id.bottomNav);
        cardText = findViewById(R.id.textCard);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        titleView = findViewById(R.id.title);

        // Requires a serialized ScanRecord under the extra "DataModel". Without it, model is null
        // and the next line throws NullPointerException.
        ScanRecord model = (ScanRecord) getIntent().getSerializableExtra("DataModel");
        String text = model.resultText;
        // matches("") is true only for an empty string. Both branches set the text, and the empty
        // case also warns that the scan found nothing. A null resultText would throw here.
        if(!text.matches(""))
        {
            textEdit.setText(text);
        }
        else
        {
            textEdit.setText(text);
            Toast.makeText(this,"Sorry! Failed to scan text. Try again",Toast.LENGTH_SHORT).show();
        }

        String image_name = model.imageName;

        try
        {
            // The image is looked up by imageName in the app's internal files directory. A missing
            // file raises FileNotFoundException, an IOException caught below, so the screen still
            // opens with no image. If decodeStream cannot decode the bytes it returns null, and
            // the view is left empty.
            File f = new File(getFilesDir(),image_name);
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            imageView.setImageBitmap(b);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // createFromAsset throws if the font asset is missing, so this path must match a file
        // under assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ChunkFive-Regular.otf");
        titleView.setTypeface(typeface);

        translateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                translateText(ResultActivity.this);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                copyText(ResultActivity.this);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareText(ResultActivity.this);
            }
        });

        textEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Tapping the field makes its caret visible, so the cursor appears once the user
                // starts editing the scanned text.
                if (view.getId() == textEdit.getId())
                {
                    textEdit.setCursorVisible(true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Behaves exactly like the system back key.
                onBackPressed();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                confirmDelete(ResultActivity.this);
            }
        });

    }
}
