package org.tallelia.lenshot;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.WindowDecorActionBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lenshot.main.ui.CameraClickListener;
import app.lenshot.main.ui.DrawerToggleListener;
import app.lenshot.main.ui.ItemActionListener;
import app.lenshot.main.ui.RefreshListener;
import app.lenshot.main.ui.ScanResultAdapter;
import app.lenshot.main.ui.SwipeCallback;
import app.lenshot.main.ui.db.ScanDao;
import app.lenshot.main.ui.db.ScanDao_Impl;
import app.lenshot.main.ui.db.ScanRecord;
import app.lenshot.main.ui.listener.ItemClickDetector;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.tallelia.lenshot.RoomDatabase.MyRoomDatabase;

/**
 * Main screen: the list of saved scans with swipe and tap handling, the navigation drawer, and the
 * camera and gallery entry points that lead to CroppingActivity.
 */
public class MyActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    public DrawerLayout drawerLayout;
    public ImageView navMenu;
    public NavigationView navigationView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView toolbarTitle,noDataView;
    public ScanResultAdapter adapter;
    public Uri photoUri;
    public File photoFile = null;
    public String imagePath;

    /**
     * Back closes an open drawer first, checking the start side before the end side.
     * The activity's default back runs only when both sides are closed.
     */
    @Override
    public void onBackPressed()
    {
        final DrawerLayout drawer = findViewById(R.id.drawer);

        //if drawer is open then close it on back pressed
        // A side with no drawer view counts as closed, so a layout with one drawer does not fail
        // here.
        boolean isClosedLeft = !drawer.isDrawerOpen(Gravity.START);

        boolean isClosedRight = !drawer.isDrawerOpen(Gravity.END);

        if (!isClosedLeft)
        {
            drawer.closeDrawer(Gravity.START);
        }
        else if (!isClosedRight)
        {
            drawer.closeDrawer(Gravity.END);
        }
        else
        {
            super.onBackPressed();
        }
    }

    //LoadItemsTask extends AsyncTask and load items from room db after every new scan
    public class LoadItemsTask extends AsyncTask<Void, Void, List<ScanRecord>>
    {
        public ProgressBar progressBar;
        @Override
        public void onPreExecute()
        {
            //show loading progressBar
            progressBar = findViewById(R.id.mainProgressbar);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public List<ScanRecord> doInBackground(Void... voids)
        {
            // The cast requires getScanDao() to return a ScanDao_Impl at runtime. Any other type
            // throws ClassCastException.
            ScanDao_Impl scanDao = (ScanDao_Impl) MyRoomDatabase.getInstance(MyActivity.this).getScanDao();
            // read all saved scans from the database
            androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("Select * from imgTable", 0);
            androidx.room.RoomDatabase database = scanDao.database;
            database.assertNotMainThread();
            // The cursor is opened before the try block, so a failure here skips the finally block
            // and query.release() is never reached.
            Cursor cursor = database.query(query);
            List<ScanRecord> scanRecords;
            try
            {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is renamed in
                // the table. The finally block still closes the cursor.
                int idIndex = cursor.getColumnIndexOrThrow("id");
                int resultTextIndex = cursor.getColumnIndexOrThrow("resultText");
                int timestampIndex = cursor.getColumnIndexOrThrow("timestamp");
                int imageNameIndex = cursor.getColumnIndexOrThrow("imageName");
                // The list is sized to the row count up front, so 0 rows gives an empty list,
                // never null.
                scanRecords = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext())
                {
                    String resultText = cursor.getString(resultTextIndex);
                    String timestamp = cursor.getString(timestampIndex);
                    String imageName = cursor.getString(imageNameIndex);
                    ScanRecord record = new ScanRecord(resultText, timestamp, imageName);
                    // The id is not a constructor argument, so it is set afterwards. Deletes
                    // depend on it matching the stored row.
                    record.id = cursor.getInt(idIndex);
                    scanRecords.add(record);
                }
            }
            finally
            {
                // This runs on success and on exception, so the cursor and the query object are
                // released either way.
                cursor.close();
                query.release();
            }
            return scanRecords;
        }

        @Override
        public void onPostExecute(List<ScanRecord> scanRecords)
        {
            super.onPostExecute(scanRecords);
            // This is the same ProgressBar that onPreExecute looked up and showed.
            progressBar.setVisibility(View.GONE);
            //Initialize ScanResultAdapter with list items from database
            adapter = new ScanResultAdapter(MyActivity.this,scanRecords);
            recyclerView.setAdapter(adapter);
            // An empty table shows the no-data text in place of the list.
            if(scanRecords.isEmpty())
            {
                noDataView.setVisibility(View.VISIBLE);
            }
            else
            {
                noDataView.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity_main);
        if (savedInstanceState != null)
        {
            photoUri = savedInstanceState.getParcelable("photoUri");
            photoFile = (File) savedInstanceState.getSerializable("PhotoFile");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        // set the toolbar as the support action bar
        // The toolbar is installed only when the delegate's host is an Activity. Otherwise the
        // window keeps its existing action bar.
        // A theme that already supplies a window action bar cannot also use this Toolbar,
        // so setup fails fast with an IllegalStateException.
        // The window's callback is replaced with the toolbar's.
        setSupportActionBar(toolbar);

        // hides the title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer);
        navMenu = findViewById(R.id.nav_menu);
        navigationView = findViewById(R.id.nv);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        noDataView = findViewById(R.id.tv_nodata);

        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        toolbarTitle = findViewById(R.id.toolbar_title);
        // This requires the navigation header layout to have at least one child. With no header,
        // getHeaderView(0) gives null and the lookups below throw.
        View headerView = navigationView.getHeaderView(0);

        TextView navHeader = headerView.findViewById(R.id.nav_header);
        TextView navSubHeader = headerView.findViewById(R.id.nav_subheader);
        navSubHeader.setText("Version 2.0");

        // createFromAsset throws if the font file is missing from assets. The same face is used
        // for the toolbar title and the drawer header.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/ChunkFive-Regular.otf");
        toolbarTitle.setTypeface(typeface);
        navHeader.setTypeface(typeface);

        navMenu.setOnClickListener(new DrawerToggleListener(MyActivity.this));

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new CameraClickListener(MyActivity.this));

        // false means not reversed, so the newest rows follow list
        // order top to bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MyActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // divider between list items
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.green),
                getResources().getColor(R.color.blue),getResources().getColor(R.color.orange));

        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(MyActivity.this));

        // This is the first load. onResume runs right after and starts another.
        new LoadItemsTask().execute();

        //Initialise OnItemTouchListener using ItemClickDetector class to know item clicks
        //Initialise ItemTouchHelper.Callback using SwipeCallback class to handle swipe callbacks
        recyclerView.addOnItemTouchListener(new ItemClickDetector(MyActivity.this,recyclerView,new ItemActionListener(MyActivity.this)));
        // swipe left or swipe right
        SwipeCallback callback = new SwipeCallback(MyActivity.this,0,ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        // Drag directions are 0, so rows can only be swiped, not reordered.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);

        // attach the swipe helper to the list
        RecyclerView target = recyclerView;
        // Nothing happens if the helper is already on this list. The detach branch runs only when
        // the helper was on a different list.
        // Swipe escape velocities come from library resources in pixels, so they scale
        // with screen density.
        itemTouchHelper.attachToRecyclerView(target);

    }

    /**
     * A drawer item closes the drawer and is reported as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    //LoadItemsTask is called again here to load items again in case if a new item is added in the database
    @Override
    public void onResume()
    {
        super.onResume();
        new LoadItemsTask().execute();
    }

    /**
     * Deletes one record off the main thread, then removes the row at `position` from the adapter.
     * `position` must still index the same item when the task finishes, or remove() throws.
     */
    public class DeleteItemTask extends AsyncTask<Void, Void, Integer>
    {
        public ScanRecord item;
        public int position;
        public AlertDialog progressDialog;

        public DeleteItemTask(ScanRecord scanrecord,int pos)
        {
            item = scanrecord;
            position = pos;
        }

        @Override
        public Integer doInBackground(Void... voids)
        {
            ScanDao scanDao = MyRoomDatabase.getInstance(MyActivity.this).getScanDao();
            // The result is treated as a row count. 0 is reported as an error and leaves the list
            // untouched.
            return scanDao.delete(item);
        }

        @Override
        public void onPreExecute()
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyActivity.this);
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
            // The dialog is dismissed only if it is still showing, because it may already have
            // been closed by the time the task finishes.
            if(progressDialog.isShowing())
                progressDialog.dismiss();
            if(status != 0)
            {
                //Deleted!
                Toast.makeText(MyActivity.this,"Deleted!",Toast.LENGTH_SHORT).show();

                adapter.items.remove(position);
                // After the backing list shrinks, the adapter gets the same position and a count
                // of 1.
                adapter.notifyItemRangeRemoved(position,1);
                int size = adapter.items.size();
                // Deleting the last row brings back the no-data text.
                if(size==0)
                {
                    noDataView.setVisibility(View.VISIBLE);
                }
                else
                    noDataView.setVisibility(View.GONE);
            }
            else
            {
                Toast.makeText(MyActivity.this,"Error.. Try again",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * From API 21 the capture goes through the permission check and a FileProvider URI. Below
     * that, a file URI in public Pictures is used directly. Both paths use request code 0.
     */
    public final void startCamera()
    {
        if(Build.VERSION.SDK_INT >= 21)
        {
            dispatchTakePicture();

        }
        else
        {
            try
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoFile = createOutputFile();
                if (photoFile != null)
                {
                    photoUri = Uri.fromFile(photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 0);
                }
            }
            catch (Exception e)
            {
                showToast(getBaseContext(),"Camera is not available."+e.toString());
            }
        }
    }

    /**
     * Static entry point, so outside listeners can start a capture with only the activity
     * reference.
     */
    public static void openCamera(MyActivity activity)
    {
        activity.startCamera();
    }


    public final void dispatchTakePicture()
    {
        // Only CAMERA is checked, but CAMERA and WRITE_EXTERNAL_STORAGE are both requested under
        // code 0. The result handler needs both granted before retrying.
        if (ContextCompat.checkSelfPermission(MyActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
        else
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app needs write access to the content URI to store the photo.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE.
            if (intent.resolveActivity(getPackageManager()) != null)
            {
                try
                {
                    //Create a file to store Image
                    photoFile = createImageFile();

                    if (photoFile != null)
                    {
                            // The authority must equal the provider authority declared in the
                            // manifest, which is the package name plus ".provider".
                            photoUri = FileProvider.getUriForFile(MyActivity.this, getPackageName() + ".provider", photoFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            startActivityForResult(intent, 0);
                    }
                }
                catch (Exception e)
                {
                    showToast(getBaseContext(), e.getMessage());
                    Log.i("error: ", e.getMessage());
                }

            }
            else
            {
                showToast(getBaseContext(), "Nullll");
            }
        }
    }


    /**
     * Gallery picks use request code 1. From API 21 they go through the storage permission check
     * first.
     */
    public final void pickFromGallery()
    {
        if (Build.VERSION.SDK_INT >= 21)
        {
            pickFromGalleryWithPermission();
        } else
        {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A capture in progress needs these back when its result reaches a recreated activity.
        outState.putParcelable("photoUri", photoUri);
        outState.putSerializable("PhotoFile", photoFile);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled capture or pick does nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 0)
            {
                // Code 0 relies on photoUri and photoFile set when the capture was launched. Both
                // are kept in the saved instance state, so they outlive a recreated activity.
                Intent intent = new Intent(MyActivity.this, CroppingActivity.class);
                String photoPath = photoUri.toString();
                intent.putExtra("PhotoFile",photoFile);
                intent.putExtra("uri",photoPath);
                startActivity(intent);
            }

            // A gallery pick returns the chosen image as the result intent's data URI, and it is
            // forwarded unchanged.
            if (requestCode == 1 && imageReturnedIntent != null)
            {
                Uri selectedImage = imageReturnedIntent.getData();
                Intent intent = new Intent(MyActivity.this, CroppingActivity.class);
                intent.setData(selectedImage);
                startActivity(intent);
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_gallery)
        {
            pickFromGallery();
        }
        // Every menu item is reported as handled, including ones other than the gallery item.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        switch (requestCode)
        {
            case 0:
                // Index 1 is the second permission in the request array. A cancelled request gives
                // an empty array and falls through to the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    dispatchTakePicture();
                }
                else
                {
                    Toast.makeText(MyActivity.this, "Permission is Required!", Toast.LENGTH_SHORT).show();
                }
                break;

            case 1:
                // The gallery needs only storage, index 1 in the request array, and then retries the pick.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                {
                    pickFromGalleryWithPermission();
                }
                else
                {
                    Toast.makeText(MyActivity.this, "Permission is Required!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    /**
     * createTempFile adds a unique number between "image" and ".jpg", so repeated captures never
     * overwrite each other. If getExternalFilesDir returns null, Java falls back to the system
     * temp directory.
     */
    public final File createImageFile() throws IOException
    {

        File tempImage = null;
        String imageFileName = "image";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        tempImage = File.createTempFile(imageFileName,".jpg",storageDir);
        // The absolute path is kept in imagePath as well as returned.
        imagePath = tempImage.getAbsolutePath();

        Log.d("zzz", "createImageFile: "+imagePath);
        return tempImage;

    }

    /**
     * Only builds a path in public Pictures/EasyTextScanner and does not create the file. Names
     * have second resolution, so two captures in the same second get the same name. Returns null
     * only when the folder cannot be created.
     */
    public final File createOutputFile()
    {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EasyTextScanner");
        if (!folder.exists())
        {
            if (!folder.mkdirs())
            {
                showToast(getBaseContext(), "Unable to create directory.");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return new File(folder.getPath() + File.separator + "My_" + timeStamp + ".jpg");
    }

    public final void pickFromGalleryWithPermission()
    {
        // Only WRITE_EXTERNAL_STORAGE is checked here, but the request asks for both permissions
        // under code 1.
        if (ContextCompat.checkSelfPermission(MyActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MyActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        else
        {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 1);
        }
    }

    /**
     * Uses the long toast duration, unlike the short toasts shown directly elsewhere.
     */
    public final void showToast(Context context,String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

}
