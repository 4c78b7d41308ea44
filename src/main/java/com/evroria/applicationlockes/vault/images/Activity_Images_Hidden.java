/*
 * Shows the hidden images of one vault folder in a grid and lets the user open, unhide, delete or
 * share them. onResume calls loadFiles, which reads the folder's rows from DatabaseHelper into
 * items, sizes the grid cells and attaches the adapter. getView then draws each cell and marks it
 * if its hidden path is in selectedPaths. Taps, long-presses and the edit menu item switch
 * isSelectionMode and feed toggleSelection, and the bottom bar hands the selection lists to
 * DeleteTask, UnhideTask or FileUtils.shareImages. Both tasks read the shared lists on a
 * background thread, then reload the files on the main thread and call onBackPressed to leave
 * selection mode.
 */
package com.evroria.applicationlockes.vault.images;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.model.VideoItem;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.utils.FileUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

/**
 * Grid of the hidden images in one vault folder. Long-press or the edit menu item enters a
 * selection mode whose bottom bar can unhide, delete or share the selected files. selectedPaths
 * and selectedOriginalPaths are parallel lists: entry i of selectedOriginalPaths is the original
 * path of the hidden file at entry i of selectedPaths. Every add, remove and reset touches both
 * lists together, and UnhideTask relies on that pairing.
 */
public class Activity_Images_Hidden extends AppCompatActivity implements
        View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Header counter, rewritten as "Select Images(selected/total)" whenever the selection changes
     * or selection mode is entered from the menu.
     */
    TextView selectImagesText;
    LinearLayout deleteLayout,
            hideLayout,
            topLayout,
            bottomMenuLayout,
            shareLayout;
    /**
     * selectAllIcon doubles as the select-all toggle, and its drawable is ic_check only after an
     * action that left every item selected.
     */
    ImageView selectAllIcon,
            hideIcon,
            deleteIcon,
            shareIcon;
    GridView gridView;
    RelativeLayout noPhotoLayout;
    AdView adView;
    InterstitialAd interstitialAd;
    SharedPreferences preferences;
    /**
     * selectedColor tints the floating button, and themeIndex picks one of the 24 styles in
     * applyTheme. onCreate reads both from preferences before any view is inflated.
     */
    int selectedColor, themeIndex;
    /**
     * Replaced with a new list on every loadFiles call. Grid positions, the selection counter and
     * the select-all check are all indices into this list or compared against its size.
     */
    ArrayList<VideoItem> items = new ArrayList<>();
    /**
     * Hidden paths of the selected items. The adapter checks membership here to decide which cells
     * show the check marks.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> selectedOriginalPaths = new ArrayList<>();
    /**
     * True while the selection bars are shown. It decides whether a tap toggles an item or opens
     * the single-image view, and whether back cancels the selection or closes the screen.
     */
    boolean isSelectionMode = false;
    String folderName = "";
    DatabaseHelper dbHelper;
    FloatingActionButton fab;
    MenuItem editMenuItem;
    /**
     * Cell edge in pixels. loadFiles recomputes it from the screen width before attaching the
     * adapter, so 100 is used only until the first load.
     */
    int itemSize = 100;
    /**
     * Reads the items and selectedPaths fields at call time, so after a reload or a selection
     * change it shows the current state once the grid is notified or reattached.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId carry no data. The click handlers here work from the position
            // argument alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled cells are reused as they are, so the size and both selection marks are set
            // on every call, not only for newly inflated views.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.vault_activity_images_hidden_list_items, viewGroup, false);
            }
            // Forces every cell to the square itemSize computed in loadFiles, matching the column
            // width given to the grid.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            view.setLayoutParams(layoutParams);
            ImageView selectedIcon = (ImageView) view.findViewById(R.id.imageView2);
            ImageView checkBoxIcon = (ImageView) view.findViewById(R.id.checkBox1);
            ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
            // The play overlay from the shared cell layout is hidden for every image cell.
            imageViewPlay.setVisibility(View.GONE);
            if (selectedPaths.contains(items.get(position).getHiddenPath())) {
                selectedIcon.setVisibility(View.VISIBLE);
                checkBoxIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
                checkBoxIcon.setVisibility(View.GONE);
            }
            ImageView thumbnail = (ImageView) view.findViewById(R.id.imageView1);
            // Picasso loads the hidden file straight from disk, resized to a PREVIEW_SIZE square
            // and center-cropped, showing the placeholder until it is ready. If building the
            // request throws, the exception is printed and the cell keeps whatever image it
            // already had.
            try {
                String dataPath = items.get(position).getHiddenPath();
                Picasso.with(view.getContext())
                        .load(new File(dataPath))
                        .resize(AppConstants.PREVIEW_SIZE, AppConstants.PREVIEW_SIZE)
                        .centerCrop()
                        .placeholder(R.drawable.ic_image_placeholder)
                        .into(thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    };

    /**
     * Masks screenLayout with SCREENLAYOUT_SIZE_MASK and counts both the LARGE and XLARGE size
     * classes as a tablet. loadFiles uses this to choose 5 columns instead of 3.
     */
    private boolean isTablet(Context context) {
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        return (xLarge || large);
    }

    /**
     * Adds or removes the item's hidden and original paths together, keyed on the hidden path. It
     * then refreshes the counter, the select-all icon and the grid. Example: with 4 items and 3
     * selected, tapping the fourth shows "Select Images(4/4)" and the ic_check icon.
     */
    private void toggleSelection(int position) {
        if (selectedPaths.contains(items.get(position).getHiddenPath())) {
            selectedPaths.remove(items.get(position).getHiddenPath());
            selectedOriginalPaths.remove(items.get(position).getOriginalPath());
        } else {
            selectedPaths.add(items.get(position).getHiddenPath());
            selectedOriginalPaths.add(items.get(position).getOriginalPath());
        }
        selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + items.size() + ")");
        if (selectedPaths.size() == items.size()) {
            selectAllIcon.setImageResource(R.drawable.ic_check);
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_uncheck);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * onAdLoaded makes the banner visible only once an ad has actually arrived.
     */
    private void setupAdView() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The interstitial starts loading when the activity is created and is shown 2000 ms after it
     * finishes loading. The delayed Runnable goes through showInterstitial, which checks isLoaded
     * again before showing.
     */
    private void setupInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitial();
                    }
                }, 2000);
            }
        });
    }

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * setTheme affects only views inflated afterwards, so onCreate calls this before
     * setContentView. Index 0 selects AppThemeForAll and 1 to 23 select AppThemeForAllN; any other
     * value leaves the activity's current theme in place.
     */
    private void applyTheme() {
        if (themeIndex == 0) {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeIndex == 1) {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeIndex == 2) {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeIndex == 3) {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeIndex == 4) {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeIndex == 5) {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeIndex == 6) {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeIndex == 7) {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeIndex == 8) {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeIndex == 9) {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeIndex == 10) {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeIndex == 11) {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeIndex == 12) {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeIndex == 13) {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeIndex == 14) {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeIndex == 15) {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeIndex == 16) {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeIndex == 17) {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeIndex == 18) {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeIndex == 19) {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeIndex == 20) {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeIndex == 21) {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeIndex == 22) {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeIndex == 23) {
            setTheme(R.style.AppThemeForAll23);
        }
    }

    /**
     * Rebuilds items from the database rows for folderName in the images category. It then
     * recomputes the cell size, reattaches the adapter, toggles the empty-state layout and
     * invalidates the options menu. It runs on the main thread from onResume and at the end of
     * both tasks.
     */
    private void loadFiles() {
        items = new ArrayList<>();
        Cursor cursor = dbHelper.getHiddenFiles(folderName, AppConstants.IMAGES_FOLDER);
        // A null cursor or one with no rows leaves items empty, which makes noPhotoLayout visible
        // below.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String idString = String.valueOf(cursor.getInt(cursor.getColumnIndex("HiddenFilesColumnID")));
                String hiddenFileNewName = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                String hiddenFileOldName = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
                // count is the cursor's total row count, so every item built in one load carries
                // the same value.
                String count = String.valueOf(cursor.getCount());
                items.add(new VideoItem(idString, FileUtils.getFileName(hiddenFileNewName), hiddenFileNewName, count, hiddenFileOldName));
            } while (cursor.moveToNext());
        }
        // The cursor is closed after the loop whether or not it had rows.
        if (cursor != null) {
            cursor.close();
        }
        int numberOfColumns;
        if (isTablet(this)) {
            numberOfColumns = 5;
        } else {
            numberOfColumns = 3;
        }
        // Subtracts one dp of spacing per gap, including both outer edges, and then divides with
        // integer truncation. Example: width 1080, 3 columns and dpToPx(1.0F) of 3 give (1080 - 4
        // * 3) / 3 = 356 pixels per cell.
        itemSize = (ApplicationOwnGallery.displaySize.x - (numberOfColumns + 1) * ApplicationOwnGallery.dpToPx(1.0F))
                / numberOfColumns;
        gridView.setColumnWidth(itemSize);
        // The same adapter object is reattached after each reload. It reads the items field at
        // call time, so it sees the new list.
        gridView.setAdapter(adapter);
        if (items.size() == 0) {
            noPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            noPhotoLayout.setVisibility(View.GONE);
        }
        //For api level >= 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Passes the hidden paths, not the original ones, to FileUtils.shareImages. With nothing
     * selected, the list passed is empty.
     */
    private void shareSelected() {
        FileUtils.shareImages(this, selectedPaths);
    }

    /**
     * Nothing is deleted until DELETE is pressed, and the negative button only dismisses the
     * dialog. DeleteTask then works from selectedPaths as it stands at that moment.
     */
    private void confirmDelete() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Delete image");
        alert.setMessage("Are you sure you want to delete selected images?");
        alert.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                new DeleteTask().execute();
            }
        });
        alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.show();
    }

    // Deletes the selected hidden images
    private class DeleteTask extends AsyncTask<String, String, Boolean> {
        /**
         * Not cancelable, so it stays on screen while the background loop runs, until finishDelete
         * dismisses it.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Activity_Images_Hidden.this);
            progressDialog.setTitle("Deleting image");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * Runs on the background thread. Each selected hidden file is deleted from disk, and only
         * if that succeeds is its database row removed by hidden path. The returned value is the
         * outcome of the last file attempted, or false if nothing was selected.
         */
        protected Boolean deleteFiles(String... params) {
            boolean success = false;
            for (int i = 0; i < selectedPaths.size(); i++) {
                String pathToDelete = selectedPaths.get(i);
                success = new File(pathToDelete).delete();
                if (success) {
                    items.remove(selectedPaths.get(i));
                    dbHelper.deleteHiddenFile(pathToDelete);
                }
            }
            return success;
        }

        /**
         * Runs on the main thread after the loop. It dismisses the dialog and reloads items from
         * the database so that deleted rows disappear. In selection mode, the onBackPressed call
         * then clears both selection lists and restores the normal bars.
         */
        protected void finishDelete(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loadFiles();
            onBackPressed();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteFiles(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishDelete(result);
        }
    }

    /**
     * An empty selection only shows a toast. Otherwise UnhideTask starts with the current
     * selection.
     */
    private void unhideSelected() {
        if (selectedPaths.size() == 0) {
            Toast.makeText(this, "No images selected", Toast.LENGTH_SHORT).show();
        } else {
            new UnhideTask().execute();
        }
    }

    // Moves the selected images back out of the vault, showing progress
    private class UnhideTask extends AsyncTask<String, String, Boolean> {
        Dialog progressDialog;
        DonutProgress donutProgress;
        TextView titleText, subText, numberText;
        /**
         * totalSize and bytesDone are byte counts across the whole selection, so the donut shows
         * progress over the batch rather than per file. lastUpdateTime holds the time of the last
         * throttled publish.
         */
        long totalSize = 0;
        long bytesDone = 0;
        long lastUpdateTime = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(Activity_Images_Hidden.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
            progressDialog.setCancelable(false);
            donutProgress = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);
            titleText = (TextView) progressDialog.findViewById(R.id.textViewTitle);
            titleText.setText("Decrypting..");
            subText = (TextView) progressDialog.findViewById(R.id.textViewSubText);
            numberText = (TextView) progressDialog.findViewById(R.id.textViewNumberOfFiles);
            // Sums the on-disk sizes of all selected hidden files before any work starts. This
            // fixed total is the denominator for every progress update.
            for (int i = 0; i < selectedPaths.size(); i++) {
                totalSize += new File(selectedPaths.get(i)).length();
            }
            donutProgress.setMax(100);
            subText.setText("0/" + FileUtils.formatFileSize(totalSize));
            // The file counter starts at 1 because the first file is in progress as soon as the
            // dialog shows.
            numberText.setText("1/" + selectedPaths.size());
            donutProgress.setProgress(0);
            progressDialog.show();
        }

        /**
         * Expects the publishProgress arguments in the order: file number, total bytes, bytes
         * done. The percentage is computed in long arithmetic and truncated; for example, 3145728
         * done of 4194304 gives 75. A total of 0 or an unparsable value throws inside the try, and
         * the catch prints it without changing the dialog.
         */
        protected void updateProgress(String... progressParams) {
            super.onProgressUpdate(progressParams);
            try {
                String fileNumber = progressParams[0];
                String total = FileUtils.formatFileSize(Long.parseLong(progressParams[1]));
                String done = FileUtils.formatFileSize(Long.parseLong(progressParams[2]));
                float progress = (Long.parseLong(progressParams[2]) * 100) / Long.parseLong(progressParams[1]);
                donutProgress.setProgress((int) progress);
                subText.setText(done + "/" + total);
                numberText.setText(fileNumber + "/" + selectedPaths.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the background thread and walks selectedPaths and selectedOriginalPaths by the
         * same index i. FileUtils.isExternalStoragePath classifies each destination. Mode 0
         * renames the hidden file into place, and mode 1 copies it and then deletes the source.
         * Any other value leaves that file untouched.
         */
        protected Boolean unhideFiles(String... params) {
            String inPath, outPath, fileName;
            for (int i = 0; i < selectedPaths.size(); i++) {
                inPath = selectedPaths.get(i);
                outPath = selectedOriginalPaths.get(i);
                fileName = FileUtils.getFileName(outPath);
                boolean success = true;
                int storageMode = FileUtils.isExternalStoragePath(Activity_Images_Hidden.this, outPath);
                // The whole file size is counted and published before renameTo, so the counter
                // advances even if the rename fails. On success the new path is media-scanned and
                // the database row is dropped. On failure the hidden file and its row stay.
                if (storageMode == 0) {
                    bytesDone += new File(inPath).length();
                    publishProgress(String.valueOf(i + 1), String.valueOf(totalSize), String.valueOf(bytesDone));
                    if (new File(inPath).renameTo(new File(outPath))) {
                        FileUtils.scanMediaFile(Activity_Images_Hidden.this, outPath);
                        dbHelper.deleteHiddenFile(inPath);
                    }
                } else if (storageMode == 1) {
                    // When the stored external tree URI is empty, the destination becomes a
                    // directory built from two stored preference values plus the original file
                    // name, and the copy uses plain file streams.
                    if (preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")) {
                        String dir = preferences.getString(AppConstants.INT_STORAGE_NAME, "");
                        dir = dir + "/" + preferences.getString(AppConstants.HIDDEN_APP_FOLDER, "");
                        outPath = dir + "/" + fileName;
                        try (InputStream in = new FileInputStream(inPath);
                             OutputStream out = new FileOutputStream(outPath)) {
                            // Copies in 8192-byte chunks. read returns -1 at the end of the
                            // stream, which ends the loop.
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                                bytesDone += len;
                                long time = System.currentTimeMillis();
                                // Progress is published only when more than
                                // AppConstants.PROGRESS_UPDATE_INTERVAL milliseconds have passed since the
                                // last publish. This limits UI updates during large copies.
                                if (time - lastUpdateTime > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                    lastUpdateTime = time;
                                    publishProgress(String.valueOf(i + 1), String.valueOf(totalSize), String.valueOf(bytesDone));
                                }
                            }
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            success = false;
                            e.printStackTrace();
                        }
                    } else {
                        // When a tree URI is stored, the parent directory of the original path is
                        // looked up as a DocumentFile and a file with the original name is created
                        // in it. The copy then writes through the ContentResolver stream for that
                        // file's URI.
                        DocumentFile documentFile = FileUtils.findDocumentFileByPath(outPath.substring(0, outPath.lastIndexOf("/")), Activity_Images_Hidden.this);
                        DocumentFile df = documentFile.createFile("", fileName);
                        try (InputStream in = new FileInputStream(inPath);
                             OutputStream out = getContentResolver().openOutputStream(df.getUri())) {
                            byte[] buf = new byte[8192];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                                bytesDone += len;
                                long time = System.currentTimeMillis();
                                // Throttled the same way as the plain file copy above.
                                if (time - lastUpdateTime > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                    lastUpdateTime = time;
                                    publishProgress(String.valueOf(i + 1), String.valueOf(totalSize), String.valueOf(bytesDone));
                                }
                            }
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            success = false;
                            e.printStackTrace();
                        }
                    }
                    // The hidden source is deleted only after a copy that threw no IOException.
                    // The media scan and the row removal happen only if that delete succeeds, so a
                    // failed copy keeps the hidden file, its row and its grid entry.
                    if (success) {
                        if (new File(inPath).delete()) {
                            FileUtils.scanMediaFile(Activity_Images_Hidden.this, outPath);
                            dbHelper.deleteHiddenFile(inPath);
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Runs on the main thread. It empties both selection lists together, reloads items so that
         * unhidden rows disappear, dismisses the dialog and then calls onBackPressed.
         */
        protected void finishUnhide(Boolean result) {
            selectedPaths = new ArrayList<>();
            selectedOriginalPaths = new ArrayList<>();
            loadFiles();
            adapter.notifyDataSetChanged();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            onBackPressed();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return unhideFiles(params);
        }

        /**
         * Carries publishProgress calls from the background loop onto the main thread, where
         * updateProgress updates the dialog views.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishUnhide(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read first because the theme index must be known before setContentView
        // inflates the layout.
        preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        themeIndex = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        selectedColor = preferences.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        applyTheme();
        setContentView(R.layout.vault_activity_images_hidden);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        dbHelper = new DatabaseHelper(this);
        noPhotoLayout = (RelativeLayout) findViewById(R.id.layNoPhoto);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Tints the floating button with the saved color read above.
        fab.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{0}}, new int[]{selectedColor}));
        // Opens Activity_Images_Gallery_Folders with the current folder name.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Images_Hidden.this,
                        Activity_Images_Gallery_Folders.class);
                intent.putExtra("FOLDER_NAME", folderName);
                startActivity(intent);
            }
        });

        // Without extras folderName stays the empty string. With extras it takes whatever the
        // FOLDER_NAME extra holds.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folderName = bundle.getString("FOLDER_NAME");
            setTitle(folderName);
        }
        gridView = (GridView) findViewById(R.id.gridView1);
        TextView textViewNoPhoto = (TextView) findViewById(R.id.textViewNoPhoto);
        ImageView imageViewNoPhoto = (ImageView) findViewById(R.id.imageViewNoPhoto);
        textViewNoPhoto.setText("No image available.");
        imageViewNoPhoto.setBackgroundResource(R.drawable.ic_no_image);

        // In selection mode a tap toggles the item. Otherwise it opens
        // Activity_Images_Hidden_Single with the folder name and the tapped index into items.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectionMode) {
                    toggleSelection(position);
                } else {
                    Intent hiddenImageAct = new Intent(Activity_Images_Hidden.this, Activity_Images_Hidden_Single.class);
                    hiddenImageAct.putExtra("FOLDER_NAME", folderName);
                    hiddenImageAct.putExtra("POSITION", position);
                    startActivity(hiddenImageAct);
                }
            }
        });
        // The activity itself handles long-presses. Entering selection mode unregisters it, and
        // onBackPressed registers it again.
        gridView.setOnItemLongClickListener(this);
        topLayout = (LinearLayout) findViewById(R.id.layTop);
        topLayout.setVisibility(View.GONE);
        bottomMenuLayout = (LinearLayout) findViewById(R.id.layBottomMenu);
        bottomMenuLayout.setVisibility(View.GONE);
        hideLayout = (LinearLayout) findViewById(R.id.layHide);
        hideLayout.setOnClickListener(this);
        deleteLayout = (LinearLayout) findViewById(R.id.layDelete);
        deleteLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.layShare);
        shareLayout.setOnClickListener(this);
        selectImagesText = (TextView) findViewById(R.id.textViewSelectImages);
        selectAllIcon = (ImageView) findViewById(R.id.imageViewSelectAll);
        selectAllIcon.setImageResource(R.drawable.ic_uncheck);
        hideIcon = (ImageView) findViewById(R.id.imageViewHide);
        deleteIcon = (ImageView) findViewById(R.id.imageViewDelete);
        shareIcon = (ImageView) findViewById(R.id.imageViewShare);
        // All three bottom-bar icons are tinted white.
        hideIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        shareIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        // When every item is already selected, both lists are emptied. Otherwise both are rebuilt
        // from items in grid order, so the pairing by index holds and no path is added twice.
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (selectedPaths.size() == items.size()) {
                    selectedOriginalPaths = new ArrayList<>();
                    selectedPaths = new ArrayList<>();
                    selectAllIcon.setImageResource(R.drawable.ic_uncheck);
                } else if (selectedPaths.size() >= 0) {
                    selectedOriginalPaths = new ArrayList<>();
                    selectedPaths = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        selectedPaths.add(items.get(i).getHiddenPath());
                        selectedOriginalPaths.add(items.get(i).getOriginalPath());
                    }
                    selectAllIcon.setImageResource(R.drawable.ic_check);
                }
                selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + items.size() + ")");
                adapter.notifyDataSetChanged();
            }
        });
        TextView textViewHide = (TextView) findViewById(R.id.textViewHide);
        textViewHide.setText("Unhide");
        hideIcon.setImageResource(R.drawable.ic_unlock);
        setupAdView();
        setupInterstitial();
    }

    /**
     * Routes the three bottom-bar buttons, whose bar is made visible only when selection mode is
     * entered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layHide:
                unhideSelected();
                break;
            case R.id.layDelete:
                confirmDelete();
                break;
            case R.id.layShare:
                shareSelected();
                break;
        }
    }

    /**
     * Also reached from the toolbar home button and at the end of both tasks. In selection mode it
     * clears both lists and restores the normal bars, the long-press listener, the back arrow and
     * the edit item without leaving the screen. Otherwise it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (isSelectionMode) {
            selectedPaths.clear();
            selectedOriginalPaths.clear();
            adapter.notifyDataSetChanged();
            isSelectionMode = false;
            fab.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            gridView.setOnItemLongClickListener(Activity_Images_Hidden.this);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
            if (editMenuItem != null) {
                editMenuItem.setVisible(true);
            }
        } else {
            finish();
        }
    }

    /**
     * Called when the menu is first created and again after each invalidateOptionsMenu in
     * loadFiles. The first menu entry is kept as the edit item and is hidden when the folder has
     * no images.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.getItem(0);
        if (items.size() == 0) {
            editMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(true);
        }
        return true;
    }

    /**
     * Releases the banner before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Entering selection mode selects the pressed item at once and removes this listener until
     * onBackPressed restores it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (isSelectionMode) {
            isSelectionMode = false;
            fab.setVisibility(View.VISIBLE);
            bottomMenuLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            isSelectionMode = true;
            fab.setVisibility(View.GONE);
            bottomMenuLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            gridView.setOnItemLongClickListener(null);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
            if (editMenuItem != null) {
                editMenuItem.setVisible(false);
            }
            toggleSelection(position);
        }
        // Consumed, so the release does not also click the item and toggle it off again
        return true;
    }

    /**
     * The edit item enters selection mode with nothing newly selected and sets the counter from
     * the current list sizes. The home button goes through onBackPressed, so in selection mode it
     * cancels the selection instead of closing the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (!isSelectionMode) {
                    isSelectionMode = true;
                    fab.setVisibility(View.GONE);
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    gridView.setOnItemLongClickListener(null);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
                    if (editMenuItem != null) {
                        editMenuItem.setVisible(false);
                    }
                    selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + items.size() + ")");
                    selectAllIcon.setImageResource(R.drawable.ic_uncheck);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Reloads on every resume, so changes to this folder's database rows made while the screen was
     * in the background are shown on return. noPhotoLayout is shown first, and loadFiles hides it
     * again when items exist.
     */
    @Override
    public void onResume() {
        super.onResume();
        noPhotoLayout.setVisibility(View.VISIBLE);
        loadFiles();
        if (adView != null) {
            adView.resume();
        }
    }
}
