/*
 * Shows one folder's hidden images full-screen in a pager and lets the user restore, share or
 * delete the image on screen. onResume reloads two parallel lists from the database and hands the
 * path list to ImagePagerAdapter, so later removals from that list reach the pager directly. Page
 * scrolling keeps position and the title text in step with the visible page. Restore and delete
 * run as AsyncTasks that read the pager's current index in onPreExecute, do file and database work
 * in the background, then drop that index from both lists, refresh the pager and close the screen
 * once no images remain. The two static menu layouts let the adapter toggle the bars and are
 * cleared in onDestroy.
 */
package com.evroria.applicationlockes.vault.images;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.model.VideoItem;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.utils.FileUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Activity_Images_Hidden_Single extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static so ImagePagerAdapter can collapse or expand the bars on a tap; set in onCreate and
     * nulled in onDestroy.
     */
    public static RelativeLayout topMenuLayout;
    public static RelativeLayout menuLayout;
    ImagePagerAdapter pagerAdapter;
    ViewPager viewPager;
    DatabaseHelper dbHelper;
    ArrayList<VideoItem> hiddenFiles = new ArrayList<>();
    ArrayList<String> hiddenPaths = new ArrayList<>();
    /**
     * Index of the page on screen: taken from the "POSITION" extra, updated while scrolling, used
     * by onResume to restore the page and by shareImage to pick the file.
     */
    int position = 0;
    File currentFile;
    SharedPreferences preferences;
    /**
     * Passed with AppConstants.IMAGES_FOLDER to the database query, so only this folder's hidden
     * images are listed.
     */
    String folderName = "";
    TextView fileNameView;
    InterstitialAd interstitialAd;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions imageOptions;

    /**
     * The listener shows the ad as soon as loading finishes, so the interstitial appears once
     * without any user action.
     */
    private void setupAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
    }

    /**
     * Does nothing until an ad has finished loading.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Rebuilds both lists from the database; the same index names the same file in hiddenFiles and
     * hiddenPaths. A null or empty cursor leaves both lists empty.
     */
    private void loadFiles() {
        hiddenFiles = new ArrayList<>();
        hiddenPaths = new ArrayList<>();
        Cursor cur = dbHelper.getHiddenFiles(folderName, AppConstants.IMAGES_FOLDER);

        if (cur != null && cur.moveToFirst()) {
            do {
                String id = String.valueOf(cur.getInt(cur.getColumnIndex("HiddenFilesColumnID")));
                String newName = cur.getString(cur.getColumnIndex("HiddenFilesNewName"));
                String oldName = cur.getString(cur.getColumnIndex("HiddenFilesOldName"));
                // The cursor's total row count, so every item gets the same value, e.g. "5" on
                // each of 5 rows.
                String bucketCount = String.valueOf(cur.getCount());
                // The display name comes from the hidden path; oldName is kept as the restore
                // target that DecryptTask reads through getOriginalPath.
                String fileName = FileUtils.getFileName(newName);
                VideoItem item = new VideoItem(id, fileName, newName, bucketCount, oldName);
                hiddenFiles.add(item);
                hiddenPaths.add(newName);
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
    }

    /**
     * Only the positive button starts DeleteTask; the negative button just closes the dialog,
     * leaving file and database unchanged.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete image")
                .setMessage("Are you sure you want to delete this image?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Shares the file at position, the index last set by scrolling or taken from the intent.
     */
    public void shareImage() {
        ArrayList<String> images = new ArrayList();
        images.add(hiddenPaths.get(position));
        FileUtils.shareImages(this, images);
    }

    public void decryptImage() {
        new DecryptTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Routes the three bottom buttons; every other view id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.linearLayout1):
                decryptImage();
                break;
            case (R.id.linearLayout2):
                shareImage();
                break;
            case (R.id.linearLayout3):
                confirmDelete();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity_for_hidden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos)
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // Initialises the shared ImageLoader with the default configuration each time the screen
        // is created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));


        // Without extras, position stays 0 and folderName stays "".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            position = bundle.getInt("POSITION");
            folderName = bundle.getString("FOLDER_NAME");
        }
        preferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        dbHelper = new DatabaseHelper(this);
        topMenuLayout = (RelativeLayout) findViewById(R.id.menu_layoutTop);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        ImageView headerIcon = (ImageView) findViewById(R.id.imageView2);
        // Change color of the drawable
        headerIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        ImageView settingButton = (ImageView) findViewById(R.id.ImageView01);
        settingButton.setColorFilter(Color.parseColor("#FFFFFF"));
        ImageView backButton = (ImageView) findViewById(R.id.imageView1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fileNameView = (TextView) findViewById(R.id.textView2);
        // onPageScrolled fires repeatedly during a swipe with the leftmost visible page's index,
        // which keeps currentFile, position and the title current; the title is the text after the
        // last "/", e.g. "/x/y/img.jpg" gives "img.jpg".
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
                currentFile = new File(hiddenFiles.get(index).getHiddenPath());
                position = index;
                fileNameView.setText(hiddenFiles.get(position).getHiddenPath().substring(hiddenFiles.get(position).getHiddenPath().lastIndexOf("/") + 1, hiddenFiles.get(position).getHiddenPath().length()));
            }

            public void onPageSelected(int index) {
            }
        });
        LinearLayout decryptButton = (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout shareButton = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout deleteButton = (LinearLayout) findViewById(R.id.linearLayout3);
        decryptButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Ad setup runs after the views are bound, so a quick ad load cannot race the layout
        // setup.
        setupAds();
    }

    @Override
    public void onDestroy() {
        // Clearing the statics keeps the adapter from holding views of a destroyed activity.
        topMenuLayout = null;
        menuLayout = null;

        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the lists in line with the database after returning from
        // another screen.
        loadFiles();
        // The adapter keeps this same hiddenPaths list, so the tasks' removals from it reach the
        // pager directly.
        pagerAdapter = new ImagePagerAdapter(Activity_Images_Hidden_Single.this, hiddenPaths);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        fileNameView = (TextView) findViewById(R.id.textView2);
        // Guards the lookup: if the list has shrunk to position or fewer items, the title is left
        // as it was.
        if (hiddenFiles.size() > position) {
            fileNameView.setText(hiddenFiles.get(position).getHiddenPath().substring(hiddenFiles.get(position).getHiddenPath().lastIndexOf("/") + 1, hiddenFiles.get(position).getHiddenPath().length()));
        }

    }


    /**
     * Deletes the image on screen without a way back: the file first, then its database row, then
     * the list entries.
     */
    private class DeleteTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Captured from the pager in onPreExecute so the background and post steps act on the same
         * item.
         */
        int index = 0;

        /**
         * The database row is removed only when the file deletion succeeds, so a failed delete
         * leaves the entry listed.
         */
        protected Boolean deleteFile(String... params) {
            String current = hiddenPaths.get(index);
            File f = new File(current);
            boolean deleted = f.delete();
            if (deleted) {
                dbHelper.deleteHiddenFile(current);
            }
            return deleted;
        }

        protected void finishDelete(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Removing the same index from both lists keeps them aligned; the adapter's
            // POSITION_NONE makes notifyDataSetChanged rebuild every page.
            if (result) {

                hiddenFiles.remove(index);
                hiddenPaths.remove(index);
                pagerAdapter.notifyDataSetChanged();
                if (hiddenFiles.size() == 0) {
                    finish();
                }

            } else {
                // On failure the lists, pager and database stay as they were.
                Toast.makeText(Activity_Images_Hidden_Single.this, "Unable to delete image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return deleteFile(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishDelete(result);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Activity_Images_Hidden_Single.this);
            progressDialog.setTitle("Deleting image");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read on the main thread after the non-cancelable dialog is shown, before
            // doInBackground starts.
            index = viewPager.getCurrentItem();
        }
    }


    /**
     * Returns the image on screen to its original path, by a rename or a byte copy, while a donut
     * dialog shows the progress.
     */
    private class DecryptTask extends AsyncTask<String, String, Boolean> {
        long totalBytes = 0;
        long copiedBytes = 0;
        /**
         * Time of the last progress publish; 0 means none yet.
         */
        long lastPublish = 0;
        Dialog dialog;
        DonutProgress donutProgress;
        TextView titleView, subTextView, countView;
        int index = 0;

        /**
         * The destination code picks the method: 0 renames the file, 1 copies it, and any other
         * value leaves decrypted false with nothing changed.
         */
        protected Boolean decrypt(String... args) {
            boolean decrypted = false;
            String source = hiddenFiles.get(index).getHiddenPath();
            totalBytes = new File(source).length();
            String target = hiddenFiles.get(index).getOriginalPath();
            String newName = FileUtils.getFileName(target);
            int destination = FileUtils.isExternalStoragePath(Activity_Images_Hidden_Single.this, target);
            if (destination == 0) {
                // A rename has no chunks, so the whole size is reported as copied at once, e.g. a
                // 2 MB file jumps straight to 100%.
                copiedBytes = copiedBytes + (new File(source).length());
                publishProgress("1", String.valueOf(totalBytes), String.valueOf(copiedBytes));
                // If the rename fails, decrypted stays false and the file and its database row
                // remain hidden.
                if (new File(source).renameTo(new File(target))) {
                    FileUtils.scanMediaFile(Activity_Images_Hidden_Single.this, target);
                    dbHelper.deleteHiddenFile(source);
                    decrypted = true;
                }
            } else if (destination == 1) {
                String uriTreeString = preferences.getString(AppConstants.EXT_URI_TREE, "");
                // With no stored tree URI, the copy goes to INT_STORAGE_NAME + "/" +
                // HIDDEN_APP_FOLDER + "/" + newName; target is reassigned so the later media scan
                // points at that copy.
                if (uriTreeString.equals("")) {
                    String intStoragePath = preferences.getString(AppConstants.INT_STORAGE_NAME, "") + "/" + preferences.getString(AppConstants.HIDDEN_APP_FOLDER, "");
                    target = intStoragePath + "/" + newName;
                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = new FileOutputStream(target)) {

                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            copiedBytes = copiedBytes + len;
                            long currentTime = System.currentTimeMillis();
                            // Publishes only after more than PROGRESS_UPDATE_INTERVAL ms since the last
                            // publish; lastPublish starts at 0, so the first chunk always
                            // publishes.
                            if (currentTime - lastPublish > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                lastPublish = currentTime;
                                publishProgress("1", String.valueOf(totalBytes), String.valueOf(copiedBytes));
                            }

                        }
                        in.close();
                        out.close();
                        decrypted = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the copy is written through a DocumentFile created, with an empty
                    // MIME type, in the parent directory of the original path.
                    DocumentFile outDirectory = FileUtils.findDocumentFileByPath(target.substring(0, target.lastIndexOf("/")), Activity_Images_Hidden_Single.this);
                    DocumentFile output = outDirectory.createFile("", newName);
                    try (InputStream in = new FileInputStream(source);
                         OutputStream out = getContentResolver().openOutputStream(output.getUri())) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);

                            copiedBytes = copiedBytes + len;
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastPublish > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                lastPublish = currentTime;
                                publishProgress("1", String.valueOf(totalBytes), String.valueOf(copiedBytes));
                            }
                        }
                        in.close();
                        out.close();
                        decrypted = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The source is deleted only after a full copy; the scan and database removal run
                // only if that delete succeeds, while the returned value stays true either way.
                if (decrypted) {
                    if ((new File(source)).delete()) {
                        FileUtils.scanMediaFile(Activity_Images_Hidden_Single.this, target);
                        dbHelper.deleteHiddenFile(source);
                    }
                }

            }
            // True once the file was moved back or fully copied out.
            return decrypted;
        }

        /**
         * The item leaves both lists when decrypt worked, and the screen closes when none remain.
         */
        protected void finishDecrypt(Boolean status) {
            // On failure the item stays, but the pager is still refreshed and the dialog
            // dismissed.
            if (status) {
                hiddenFiles.remove(index);
                hiddenPaths.remove(index);
            }
            pagerAdapter.notifyDataSetChanged();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (hiddenFiles.size() == 0) {
                finish();
            }

        }

        /**
         * Integer division runs before the float cast, e.g. 3 MB copied of 4 MB gives 300/4 = 75;
         * for a zero-length file the ArithmeticException is caught and the dialog keeps its
         * previous values.
         */
        protected void updateProgress(String... progress) {
            super.onProgressUpdate(progress);
            try {
                String totalFileSize = FileUtils.formatFileSize(Long.parseLong(progress[1]));
                String copiedProgress = FileUtils.formatFileSize(Long.parseLong(progress[2]));
                float progressPercentage = (Long.parseLong(progress[2]) * 100) / Long.parseLong(progress[1]);
                donutProgress.setProgress((int) progressPercentage);
                subTextView.setText(copiedProgress + "/" + totalFileSize);
                countView.setText("1/1");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Boolean doInBackground(String... params) {
            return decrypt(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishDecrypt(result);
        }

        @Override
        protected void onPreExecute() {
            // totalBytes is still 0 here because decrypt sets it later, so the size text shows the
            // formatted zero size.
            dialog = new Dialog(Activity_Images_Hidden_Single.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress_dialog_custom);
            dialog.setCancelable(false);
            donutProgress = (DonutProgress) dialog.findViewById(R.id.donut_progress);
            titleView = (TextView) dialog.findViewById(R.id.textViewTitle);
            titleView.setText("Decrypting..");
            subTextView = (TextView) dialog.findViewById(R.id.textViewSubText);
            countView = (TextView) dialog.findViewById(R.id.textViewNumberOfFiles);
            donutProgress.setMax(100);
            subTextView.setText("0 KB/" + FileUtils.formatFileSize(totalBytes));
            countView.setText("1/1");
            donutProgress.setProgress(0);
            dialog.show();
            // Read after the dialog is shown, so decrypt and finishDecrypt use the same page.
            index = viewPager.getCurrentItem();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            updateProgress(progress);
        }
    }

}
