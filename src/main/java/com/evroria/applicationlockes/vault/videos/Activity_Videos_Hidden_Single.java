/*
 * Shows the hidden videos of one folder in a swipeable pager and lets the user restore, share or
 * delete the video on screen. onCreate reads the folder name and start position from the intent
 * extras, wires the back button, the three action bars and a page listener, and requests an
 * interstitial ad. onResume then reloads the database rows into two parallel lists and builds a
 * fresh VideoPagerAdapter over the path list. Restore and delete run as AsyncTasks that read the
 * pager's current item on the UI thread, change the file and its database row in the background,
 * and then remove that index from both lists and refresh the pager. The static menu bar fields let
 * the pager adapter toggle this screen's bars, and they are cleared in onDestroy.
 */
package com.evroria.applicationlockes.vault.videos;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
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
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Activity_Videos_Hidden_Single extends Activity implements View.OnClickListener {

    /**
     * One entry per hidden database row; index i here, index i in hiddenPaths and pager page i all
     * refer to the same video.
     */
    ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
    /**
     * This exact list object is handed to VideoPagerAdapter, so removing from it changes the
     * adapter's page count on the next notifyDataSetChanged.
     */
    ArrayList<String> hiddenPaths = new ArrayList<String>();
    /**
     * Starts from the "POSITION" extra, then follows onPageScrolled; shareVideo reads it.
     */
    int position = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions;
    DatabaseHelper dbHelper;
    SharedPreferences preferences;
    File currentFile;

    String folderName = "";
    ViewPager viewPager;
    TextView fileNameView;

    /**
     * Static so VideoPagerAdapter can reach this screen's bars without a reference to the
     * activity; set in onCreate and nulled in onDestroy.
     */
    public static RelativeLayout topMenuLayout;
    public static RelativeLayout menuLayout;

    InterstitialAd interstitialAd;

    /**
     * Shows the interstitial as soon as onAdLoaded fires, so it appears over the viewer without
     * any user action.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Activity_Videos_Hidden_Single.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    private void showInterstitialAd() {
        // Does nothing until the ad has finished loading.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    VideoPagerAdapter videoPagerAdapter;

    /**
     * Rebuilds both lists from the database on every call. videoItems and hiddenPaths must stay
     * index-aligned, because the pager and both tasks remove from them by the same position. A
     * null or empty cursor leaves both lists empty.
     */
    private void loadHiddenFiles(){
        // Fresh list objects instead of clear(), so the adapter built on the previous call keeps
        // its own old list until onResume replaces it.
        videoItems = new ArrayList<VideoItem>();
        hiddenPaths = new ArrayList<String>();

        Cursor cursor = dbHelper.getHiddenFiles(folderName, AppConstants.VIDEOS_FOLDER);
        if(cursor != null && cursor.moveToFirst()){
            do {
                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("HiddenFilesColumnID")));
                String filePath = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                String fileOldPath = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
                // Every item of one load carries the same total, e.g. a folder with 3 rows stores
                // "3" on each of its 3 items.
                String numberOfHiddenFiles = String.valueOf(cursor.getCount());

                // The display name is taken from the hidden path, not from the original path.
                VideoItem videoItem = new VideoItem(id, FileUtils.getFileName(filePath), filePath, numberOfHiddenFiles, fileOldPath);
                videoItems.add(videoItem);
                hiddenPaths.add(filePath);
            } while(cursor.moveToNext());
        }
        // Closed whether or not any row was read.
        if(cursor != null){
            cursor.close();
        }
    }

    /**
     * Only the DELETE button starts DeleteVideoTask; the negative button just dismisses the
     * dialog.
     */
    public void showDeleteConfirmation(){
        new AlertDialog.Builder(Activity_Videos_Hidden_Single.this)
                .setTitle("Delete video")
                .setMessage("Are you sure you want to delete this video?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteVideoTask().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    public void shareVideo(){
        ArrayList<String> videoPaths = new ArrayList<String>();
        // Shares the hidden copy's path for the tracked page, not the original location.
        videoPaths.add(hiddenPaths.get(position));

        FileUtils.shareVideos(this, videoPaths);
    }

    public void decryptVideo(){
        // The task chooses the video itself from the pager's current item, not from position.
        new DecryptVideoTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three action bars fall through with no action.
        int viewId = view.getId();

        switch (viewId){
            case R.id.linearLayout1:
                decryptVideo();
                break;
            case R.id.linearLayout2:
                shareVideo();
                break;
            case R.id.linearLayout3:
                showDeleteConfirmation();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lists are not loaded here; onResume fills them, so the pager gets its first pages
        // when the activity resumes.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity_for_hidden);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos)
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        Bundle bundle = getIntent().getExtras();
        // Without any extras, folderName stays empty and position stays 0.
        if(bundle != null){
            folderName = bundle.getString("FOLDER_NAME");
            position = bundle.getInt("POSITION");
        }

        dbHelper = new DatabaseHelper(this);
        // DecryptVideoTask reads the tree URI and internal storage folder from these preferences.
        preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);

        topMenuLayout = (RelativeLayout) findViewById(R.id.menu_layoutTop);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ImageView headerIcon = (ImageView) findViewById(R.id.imageView2);
        ImageView optionsMenu = (ImageView) findViewById(R.id.ImageView01);

        headerIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        optionsMenu.setColorFilter(Color.parseColor("#FFFFFF"));

        ImageView backButton = (ImageView) findViewById(R.id.imageView1);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // onPageScrolled fires repeatedly during a drag, with i being the leftmost visible
                // page, so position tracks the page being dragged from until the scroll settles.
                currentFile = new File(videoItems.get(i).getHiddenPath());
                position = i;
                // Shows the text after the last '/', e.g. "/a/b/clip.mp4" gives "clip.mp4"; a path
                // with no '/' is shown whole because lastIndexOf returns -1.
                fileNameView.setText(videoItems.get(position).getHiddenPath().substring(videoItems.get(position).getHiddenPath().lastIndexOf("/") + 1, videoItems.get(position).getHiddenPath().length()));
            }

            @Override
            public void onPageSelected(int i) {

            }
        });

        // The three bars map to restore, share and delete in onClick.
        LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
        LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
        LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);

        linearLayout1.setOnClickListener(this);
        linearLayout2.setOnClickListener(this);
        linearLayout3.setOnClickListener(this);

        // Load the interstitial ad
        loadInterstitialAd();

    }

    @Override
    public void onDestroy() {
        // Clearing the static references keeps this activity's views from being held after it is
        // gone.
        topMenuLayout = null;
        menuLayout = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so rows changed elsewhere appear, and the adapter
        // is rebuilt over the new hiddenPaths list.
        loadHiddenFiles();
        videoPagerAdapter = new VideoPagerAdapter(Activity_Videos_Hidden_Single.this, hiddenPaths);
        viewPager.setAdapter(videoPagerAdapter);
        // ViewPager clamps an index past the last page to the last page.
        viewPager.setCurrentItem(position);

        // The label is looked up here, so the page listener depends on onResume having run before
        // any scroll.
        fileNameView = (TextView) findViewById(R.id.textView2);

        // Leaves the label unchanged when the saved position is past the end, e.g. position 4
        // after the folder shrank to 3 videos.
        if(videoItems.size() > position) {
            fileNameView.setText(videoItems.get(position).getHiddenPath().substring(videoItems.get(position).getHiddenPath().lastIndexOf("/") + 1, videoItems.get(position).getHiddenPath().length()));
        }

    }

    /**
     * Restores the video on the current page to its original location and reports progress in a
     * custom dialog; the byte counters and index belong to this single run.
     */
    private class DecryptVideoTask extends AsyncTask<String, String, Boolean> {
        Dialog progressDialog;

        DonutProgress donutProgress;
        TextView titleText;
        TextView subText;
        TextView numberOfFilesText;

        /**
         * Starting at 0 lets the first copied chunk publish progress right away.
         */
        long lastUpdateTime = 0;
        long totalBytes = 0;
        long bytesCopied = 0;
        /**
         * Set in onPreExecute on the UI thread before doInBackground reads it.
         */
        int currentIndex = 0;

        @Override
        protected Boolean doInBackground(String... strings) {
            String oldFileName = videoItems.get(currentIndex).getHiddenPath();
            File file = new File(oldFileName);
            totalBytes = file.length();
            boolean status = false;

            String newFileName = videoItems.get(currentIndex).getOriginalPath();
            String fileName = FileUtils.getFileName(newFileName);

            // A result other than 0 or 1 skips both branches, so the task returns false and
            // nothing moves.
            int fileType = FileUtils.isExternalStoragePath(Activity_Videos_Hidden_Single.this, newFileName);

            if(fileType == 0){
                // Internal storage path: move the file back by renaming it
                bytesCopied = bytesCopied + new File(oldFileName).length();
                publishProgress("1", String.valueOf(totalBytes), String.valueOf(bytesCopied));

                // On success the file is rescanned into the media store and its row dropped; on
                // failure the row stays and status stays false.
                boolean copyStatus = new File(oldFileName).renameTo(new File(newFileName));
                if(copyStatus){
                    FileUtils.scanMediaFile(Activity_Videos_Hidden_Single.this, newFileName);
                    dbHelper.deleteHiddenFile(oldFileName);
                    status = true;
                }
            }else if(fileType == 1){

                // External storage path
                if (preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")) {
                    // No tree URI stored: copy the file into the hidden app folder on internal storage
                    int copyStatus = 0;
                    // newFileName becomes <internal storage>/<hidden app folder>/<original file
                    // name>, not the original external path.
                    String intStoragePath = preferences.getString(AppConstants.INT_STORAGE_NAME, "")+"/"+ preferences.getString(AppConstants.HIDDEN_APP_FOLDER,"");
                    newFileName = intStoragePath+"/"+fileName;
                    // Try-with-resources closes both streams even when a read or write throws; the
                    // explicit close calls inside only repeat that.
                    try (InputStream in = new FileInputStream(oldFileName);
                         OutputStream out = new FileOutputStream(newFileName)) {

                        byte[] buf = new byte[8192];
                        int len;
                        // Copies in 8 KB chunks. Progress is published at most once per
                        // AppConstants.PROGRESS_UPDATE_INTERVAL milliseconds.
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            // This running total is divided by totalBytes in updateProgress to get
                            // the ring's percentage.
                            bytesCopied = bytesCopied + len;
                            long currentTime = System.currentTimeMillis();

                            if(currentTime - lastUpdateTime > AppConstants.PROGRESS_UPDATE_INTERVAL){
                                lastUpdateTime = currentTime;
                                publishProgress("1", String.valueOf(totalBytes), String.valueOf(bytesCopied));
                            }
                        }
                        in.close();
                        out.close();

                        copyStatus = 1;
                    } catch (IOException io) {
                        io.printStackTrace();
                        copyStatus = 0;
                    }

                    // The hidden copy is deleted only after a complete copy, and the row only
                    // after that delete succeeds; a failed delete leaves the row pointing at the
                    // hidden file.
                    if(copyStatus == 1){
                        boolean deleteStatus = new File(oldFileName).delete();
                        if(deleteStatus){
                            FileUtils.scanMediaFile(Activity_Videos_Hidden_Single.this, newFileName);
                            dbHelper.deleteHiddenFile(oldFileName);
                            status = true;
                        }
                    }

                } else {
                    // A tree URI is stored: write the file through the document of its parent folder
                    String parentFolderPath = newFileName.substring(0, newFileName.lastIndexOf("/"));
                    int copyStatus = 0;

                    DocumentFile documentFile = FileUtils.findDocumentFileByPath(parentFolderPath, Activity_Videos_Hidden_Single.this);

                    // The new document takes the original file name inside the original parent
                    // folder, with an empty MIME type.
                    DocumentFile newFile = documentFile.createFile("", fileName);

                    try (InputStream in = new FileInputStream(oldFileName);
                         OutputStream out = getContentResolver().openOutputStream(newFile.getUri())) {

                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            bytesCopied = bytesCopied + len;
                            long currentTime = System.currentTimeMillis();

                            if(currentTime - lastUpdateTime > AppConstants.PROGRESS_UPDATE_INTERVAL){
                                lastUpdateTime = currentTime;
                                publishProgress("1", String.valueOf(totalBytes), String.valueOf(bytesCopied));
                            }
                        }
                        in.close();
                        out.close();

                        copyStatus = 1;
                    } catch (IOException io) {
                        io.printStackTrace();
                        copyStatus = 0;
                    }

                    if(copyStatus == 1){
                        boolean deleteStatus = new File(oldFileName).delete();
                        if(deleteStatus){
                            FileUtils.scanMediaFile(Activity_Videos_Hidden_Single.this, newFileName);
                            dbHelper.deleteHiddenFile(oldFileName);
                            status = true;
                        }
                    }

                }
            }

            // True only when both the move and the cleanup that follows it succeeded.
            return status;
        }

        @Override
        protected void onPreExecute() {
            // Show progress dialog before starting the operation
            progressDialog = new Dialog(Activity_Videos_Hidden_Single.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
            // Not cancelable, so the user cannot leave the dialog while the file is being moved.
            progressDialog.setCancelable(false);

            donutProgress = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);
            titleText = (TextView) progressDialog.findViewById(R.id.textViewTitle);
            titleText.setText("Decrypting..");
            subText = (TextView) progressDialog.findViewById(R.id.textViewSubText);
            numberOfFilesText = (TextView) progressDialog.findViewById(R.id.textViewNumberOfFiles);

            donutProgress.setMax(100);
            subText.setText("0 KB/"+ FileUtils.formatFileSize(totalBytes));
            numberOfFilesText.setText("1/1");
            donutProgress.setProgress(0);

            // Show the progress dialog
            progressDialog.show();

            // Get the current position of the viewpager
            currentIndex = viewPager.getCurrentItem();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            onDecryptFinished(status);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        /**
         * Drops the page once the video is back in its place, and closes the screen once no video
         * remains.
         */
        protected void onDecryptFinished(Boolean status){
            if(status){
                // Both lists lose the same index to stay aligned; because the adapter holds
                // hiddenPaths itself, its page count drops with it.
                videoItems.remove(currentIndex);
                hiddenPaths.remove(currentIndex);
            }

            // Update the viewpager adapter
            videoPagerAdapter.notifyDataSetChanged();

            // Close the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if(videoItems.size() == 0){
                finish();
            }
        }

        /**
         * values holds the file number, total bytes and bytes copied, as strings.
         */
        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);

            try {
                String fileNumber = values[0];
                String totalBytesText = FileUtils.formatFileSize(Long.parseLong(values[1]));
                String bytesCopiedText = FileUtils.formatFileSize(Long.parseLong(values[2]));

                // The division is done in long before the float conversion, e.g. 3,000,000 of
                // 8,000,000 bytes gives 300,000,000 / 8,000,000 = 37; a zero total throws
                // ArithmeticException, caught below, leaving the ring as it was.
                float percentComplete = (Long.parseLong(values[2]) * 100) / Long.parseLong(values[1]);

                donutProgress.setProgress((int) percentComplete);
                subText.setText(bytesCopiedText+"/"+totalBytesText);
                // Always "1/1", since one run restores exactly one video.
                numberOfFilesText.setText("1/1");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Deletes the hidden file of the page shown at tap time together with its database row.
     */
    private class DeleteVideoTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog progressDialog;
        /**
         * Hides the activity's position field; it is set from the pager in onPreExecute.
         */
        int position=0;

        @Override
        protected Boolean doInBackground(String... strings) {
            String oldFileName = videoItems.get(position).getHiddenPath();
            File file = new File(oldFileName);
            boolean status = file.delete();

            // The row is dropped only when the file delete succeeded, so a failed delete leaves
            // both file and row in place.
            if(status){
                dbHelper.deleteHiddenFile(oldFileName);
            }

            return status;
        }

        @Override
        protected void onPreExecute() {
            // Show progress dialog before starting the operation
            progressDialog = new ProgressDialog(Activity_Videos_Hidden_Single.this);
            progressDialog.setTitle("Deleting video");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Get the current position of the viewpager
            position = viewPager.getCurrentItem();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            onDeleteFinished(status);
        }

        protected void onDeleteFinished(Boolean status){
            // Close the progress dialog
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On success the shared lists lose this index and the pager is refreshed; on failure
            // nothing changes except the toast.
            if(status){
                videoItems.remove(position);
                hiddenPaths.remove(position);

                // Update the viewpager adapter
                videoPagerAdapter.notifyDataSetChanged();

                if(videoItems.size() == 0){
                    finish();
                }

            }else {
                Toast.makeText(Activity_Videos_Hidden_Single.this, "Unable to delete video", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
