/*
 * Groups every file path the media store returns for mediaUri by its parent directory, and lists
 * one row per directory with its file count. A tap starts galleryActivity with that directory's
 * paths, the directory path and the vault folder name taken from FOLDER_NAME. A subclass switches
 * the media kind by setting the three protected fields in its constructor, so they are set before
 * onCreate runs. loadFolders runs on each resume and replaces folders and folderPaths together, so
 * a list position always indexes folderPaths.
 */
package com.evroria.applicationlockes.vault.images;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The phone's image folders, one row per folder with its image count. A tap opens the folder's
 * images, which can be hidden into the vault folder named by FOLDER_NAME.
 */
public class Activity_Images_Gallery_Folders extends AppCompatActivity {
    /**
     * Stays empty when the intent has no extras; if there are extras but no FOLDER_NAME key,
     * getString returns null.
     */
    String folderName = "";
    ListView listView;
    /**
     * Folder path to the paths of the images lying directly in it, in media store order.
     */
    LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<>();
    /**
     * The keys of folders in insertion order; list row i shows folderPaths.get(i).
     */
    ArrayList<String> folderPaths = new ArrayList<>();
    /**
     * What is listed and opened; Activity_Videos_Gallery_Folders sets them for videos.
     */
    protected Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    protected Class<?> galleryActivity = Activity_Images_Gallery_Images.class;
    protected String kind = "images";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int themeIndex = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE).getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        int theme = getResources().getIdentifier("AppThemeForAll" + (themeIndex == 0 ? "" : themeIndex), "style", getPackageName());
        if (theme != 0)
            setTheme(theme);
        setContentView(R.layout.activity_gallery_folders);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folderName = bundle.getString("FOLDER_NAME");
        }
        setTitle("Select folder");
        listView = (ListView) findViewById(R.id.listViewFolders);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String folderPath = folderPaths.get(position);
                Intent intent = new Intent(Activity_Images_Gallery_Folders.this, galleryActivity);
                // The next screen gets this folder's file paths in the intent, exactly as they
                // were gathered here.
                intent.putStringArrayListExtra("PHONE_PATHS", folders.get(folderPath));
                intent.putExtra("FOLDER_NAME", folderName);
                intent.putExtra("FOLDER_PATH", folderPath);
                startActivity(intent);
            }
        });
    }

    /**
     * Reloaded on every resume, so folders emptied by a hide or delete drop out of the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadFolders();
    }

    private void loadFolders() {
        folders = new LinkedHashMap<>();
        // Only the DATA column, the file path, is read. There is no selection and no sort order,
        // so rows come in the provider's default order.
        Cursor cursor = getContentResolver().query(mediaUri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                // Rows with no path, or with a path that has no slash, are skipped because no
                // folder can be cut from them.
                if (path == null || !path.contains("/"))
                    continue;
                // For example, /sdcard/DCIM/Camera/a.jpg is filed under /sdcard/DCIM/Camera.
                String folderPath = path.substring(0, path.lastIndexOf("/"));
                if (!folders.containsKey(folderPath))
                    folders.put(folderPath, new ArrayList<String>());
                folders.get(folderPath).add(path);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // LinkedHashMap keeps insertion order, so folders are listed in the order their first file
        // came from the cursor.
        folderPaths = new ArrayList<>(folders.keySet());
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (String folderPath : folderPaths) {
            HashMap<String, String> row = new HashMap<>();
            row.put("name", FileUtils.getFileName(folderPath));
            // For example, "12 images", or "12 videos" when a subclass sets kind.
            row.put("count", folders.get(folderPath).size() + " " + kind);
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
