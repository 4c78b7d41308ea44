/*
 * Full-screen pager over a list of image paths passed in through the intent, with buttons to move
 * the visible image into the app's hidden folder, share it, or delete it. onCreate reads the LIST,
 * POSITION and FOLDER_NAME extras and wires the pager and buttons. Move and delete each run in an
 * AsyncTask that records the pager's current item in onPreExecute and works on that file off the
 * UI thread. Their post-execute steps remove the path from imagePaths, refresh the adapter and
 * close the screen once the list is empty. When a file on the SD card can only be changed through
 * the Storage Access Framework and no usable tree is found, showWriteAccessDialog asks for one;
 * onActivityResult stores the granted tree URI and retries the delete.
 */
package com.evroria.applicationlockes.vault.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Full-screen viewer for one folder's images, with move-to-vault, share and delete for the page on
 * screen. imagePaths is the list the pager shows, and every removal must be followed by
 * imageAdapter.notifyDataSetChanged() and an empty check that closes the screen.
 */
public class Activity_Images_Gallery_Images_Single extends AppCompatActivity implements OnClickListener {

    /**
     * Its current item decides which file the move and delete tasks act on.
     */
    ViewPager viewPager;
    /**
     * Replaced by the LIST extra when extras exist, otherwise stays empty. The adapter is built
     * over this same list, so a removal here must be followed by notifyDataSetChanged.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Receives a source-to-destination record for each image moved into the vault.
     */
    DatabaseHelper fileRecordStore;
    /**
     * Starts at the POSITION extra and follows scrolling; shareImage reads it, while the tasks use
     * their own captured index.
     */
    int position = 0;
    ImagePagerAdapter imageAdapter;
    File currentFile;
    DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Holds EXT_STORAGE_PATH, the SD card destination folder, and EXT_URI_TREE, the granted
     * document tree URI; an empty string means unset.
     */
    SharedPreferences preferences;
    /**
     * From the FOLDER_NAME extra, stored with every hidden-file record.
     */
    String folderName = "";
    /**
     * Static, so they are reachable without the instance; onDestroy nulls them so the finished
     * activity's views stay unreferenced.
     */
    public static RelativeLayout menuLayoutTop, menuLayout;
    InterstitialAd interstitialAd;


    /**
     * Requests an interstitial with the unit id from resources; the listener shows it as soon as
     * it finishes loading.
     */
    private void loadInterstitialAd() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));


        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }


    private void showInterstitialAd() {


        // Both checks are needed: show is only valid on a created, fully loaded ad.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }


    /**
     * Deletes the visible image through its folder's document tree, the route needed once SD card
     * access has been granted. It returns true only when the DocumentFile delete succeeds; a
     * missing folder tree or file leaves the list untouched, and any exception is printed and
     * yields the status so far.
     */
    private boolean deleteCurrentImage() {

        boolean deleteStatus = false;

        try {
            String imagePath = imagePaths.get(viewPager.getCurrentItem());
            // Splits at the last slash: "/storage/card/DCIM/a.jpg" gives folder
            // "/storage/card/DCIM" and, below, file name "a.jpg".
            String folderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
            DocumentFile documentFolder = FileUtils.findDocumentFileByPath(folderPath, Activity_Images_Gallery_Images_Single.this);

            if (documentFolder != null) {

                String imageName = FileUtils.getFileNameWithoutExtension(imagePath);
                String newImagePath = preferences.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + imageName;

                String fileName = FileUtils.getFileName(imagePath);

                DocumentFile imageFile = documentFolder.findFile(fileName);

                if (imageFile != null) {
                    deleteStatus = imageFile.delete();
                    FileUtils.scanMediaFile(Activity_Images_Gallery_Images_Single.this, imagePath);
                    // Removes by value, so the first entry equal to this path leaves the list.
                    imagePaths.remove(imagePath);
                    imageAdapter.notifyDataSetChanged();
                }


                // Checked even when nothing was deleted, so an already empty list also closes the
                // screen.
                if (imagePaths.size() == 0) {
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleteStatus;
    }


    /**
     * Full-screen tutorial dialog whose button opens the system folder picker with request code
     * 42, the code onActivityResult matches.
     */
    @SuppressLint("InlinedApi")
    public void showWriteAccessDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial_for_write_access);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        LinearLayout yes = (LinearLayout) dialog.findViewById(R.id.button1);


        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 42);

                dialog.dismiss();
            }
        });


        dialog.show();
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled picker, or any other request code, changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Get Uri from Storage Access Framework.

            if (requestCode == 42) {

                Uri treeUri = resultData.getData();
                DocumentFile documentFile = DocumentFile.fromTreeUri(this, treeUri);

                // A direct child named "Android" is taken as the sign that the chosen folder is a
                // storage root; any other folder is refused with a toast and not saved.
                DocumentFile dir = documentFile.findFile("Android");

                if (dir != null) {

                    // Stored before the retry so FileUtils lookups that read EXT_URI_TREE can use
                    // the new tree.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(AppConstants.EXT_URI_TREE, treeUri.toString());
                    editor.apply();

                    deleteCurrentImage();

                } else {
                    Toast.makeText(this, "Invalid directory choosen, please select Root directory of your SD Card", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Deletes the current image, directly or through the SD card's document tree.
     */
    private class DeleteImageTask extends AsyncTask {

        /**
         * Non-cancelable, so the user cannot act on the pager while the file is being deleted.
         */
        ProgressDialog progressDialog;
        /**
         * Shadows the activity's position and is fixed in onPreExecute, so swiping during the task
         * cannot change which file is deleted or removed.
         */
        int position = 0;

        /**
         * Runs on the background thread; params are ignored. Plain paths use File.delete;
         * document-tree paths need the folder's DocumentFile, and if none is found the access
         * dialog is posted to the UI thread and false is returned, which leads to the failure
         * toast.
         */
        protected Boolean deleteFile(String... params) {
            boolean result = false;

            String path = imagePaths.get(position);
            String fileName = FileUtils.getFileName(path);

            String folderPath = path.substring(0, path.lastIndexOf("/"));
            int mode = FileUtils.isExternalStoragePath(Activity_Images_Gallery_Images_Single.this, folderPath);

            // 0: plain file access, otherwise the SD card's document tree
            if (mode == 0) {
                result = new File(path).delete();
            } else {
                DocumentFile documentFile = FileUtils.findDocumentFileByPath(path.substring(0, path.lastIndexOf("/")), Activity_Images_Gallery_Images_Single.this);
                if (documentFile != null) {
                    DocumentFile file = documentFile.findFile(fileName);
                    result = file != null && file.delete();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWriteAccessDialog();
                        }
                    });
                }
            }

            return result;
        }

        /**
         * Runs on the UI thread after deleteFile.
         */
        protected void onDeleteFinished(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result) {
                // Scanned before removal because the path is read from the list at this index.
                FileUtils.scanMediaFile(Activity_Images_Gallery_Images_Single.this, imagePaths.get(position));
                // Removes by index, unlike deleteCurrentImage which removes by value.
                imagePaths.remove(position);
                imageAdapter.notifyDataSetChanged();


                if (imagePaths.size() == 0) {
                    finish();
                }


            } else {
                Toast.makeText(Activity_Images_Gallery_Images_Single.this, "Unable to delete image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // showDeleteDialog passes a String[], which the raw varargs hand over as the array
            // itself, so this cast holds.
            return deleteFile((String[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            onDeleteFinished((Boolean) result);
        }

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Activity_Images_Gallery_Images_Single.this);
            progressDialog.setTitle("Deleting image");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Read on the UI thread before the background work starts.
            position = viewPager.getCurrentItem();
        }

    }

    private void showDeleteDialog() {

        new AlertDialog.Builder(this)
                .setTitle("Delete image")
                .setMessage("Are you sure you want to delete this image?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only the positive button starts the task; the negative button just
                        // closes the dialog.
                        new DeleteImageTask().execute(new String[0]);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Moves the current image into the vault, copying it off the SD card when needed.
     */
    private class MoveImagesTask extends AsyncTask {

        /**
         * Custom non-cancelable dialog with a donut percentage and a copied/total size line.
         */
        Dialog progressDialog;
        DonutProgress progressView;
        TextView titleView;
        TextView subTextView;
        TextView numberOfFilesView;
        /**
         * Pager index captured in onPreExecute; copyFiles reads the path at this index.
         */
        int startPosition;
        /**
         * 0 for plain file access, 1 for the SD card through its document tree, as returned by
         * FileUtils.isExternalStoragePath.
         */
        int moveMode;

        long totalSize = 0;
        long bytesCopied = 0;
        /**
         * Starts at 0, so the first copied chunk always publishes progress.
         */
        long lastUpdateTime = 0;

        /**
         * The source folder as a DocumentFile, found only when a tree URI is stored and the SDK is
         * above KitKat; without it the SD card source cannot be deleted.
         */
        DocumentFile documentFile = null;

        /**
         * Plain storage is handled by a rename into the hidden app folder; SD card storage by a
         * byte copy into EXT_STORAGE_PATH followed by a delete through documentFile. Either way
         * the path leaves imagePaths only after its source is gone. Destination names come from
         * getFileNameWithoutExtension.
         */
        protected Boolean copyFiles(String... params) {
            boolean result = false;

            String path = imagePaths.get(startPosition);
            totalSize = new File(path).length();

            String imageName = FileUtils.getFileNameWithoutExtension(path);
            String folderPath = path.substring(0, path.lastIndexOf("/"));

            // 0: plain file access, 1: SD card through its document tree
            moveMode = FileUtils.isExternalStoragePath(Activity_Images_Gallery_Images_Single.this, folderPath);

            if (moveMode == 1) {

                if (!preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")) {
                    //Only above Android KitKat
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        documentFile = FileUtils.findDocumentFileByPath(path.substring(0, path.lastIndexOf("/")), Activity_Images_Gallery_Images_Single.this);
                    }
                }
            }


            if (moveMode == 0) {


                // A rename has no partial progress, so the whole size is counted at once: a
                // 2048-byte file publishes 2048/2048, shown as 100%.
                bytesCopied = bytesCopied + (new File(path)).length();


                publishProgress(new String[]{"1", String.valueOf(totalSize), String.valueOf(bytesCopied)});

                String folderLocation = Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER;


                String destPath = folderLocation + "/" + imageName;

                // File.renameTo returns false rather than throwing, for example when source and
                // destination are on different filesystems; the image then stays in place and in
                // the list.
                boolean copyStatus = new File(path).renameTo(new File(destPath));

                // Only a successful rename is recorded in fileRecordStore and leaves the list.
                if (copyStatus) {
                    FileUtils.scanMediaFile(Activity_Images_Gallery_Images_Single.this, path);
                    fileRecordStore.addHiddenFile(path, destPath, folderName, "Images");
                    imagePaths.remove(path);
                }

            } else if (moveMode == 1) {

                String destPath = preferences.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + imageName;

                try (InputStream in = new FileInputStream(path);
                     OutputStream out = new FileOutputStream(destPath)) {

                    long currentTime;

                    byte[] buffer = new byte[1024];
                    int read;

                    // read returns -1 at end of stream; with a 1024-byte buffer it never returns 0
                    // before then.
                    while ((read = in.read(buffer)) > 0) {

                        out.write(buffer, 0, read);
                        bytesCopied = bytesCopied + read;

                        currentTime = System.currentTimeMillis();

                        // Throttles UI updates to at most one per PROGRESS_UPDATE_INTERVAL
                        // milliseconds.
                        if ((currentTime - lastUpdateTime) > AppConstants.PROGRESS_UPDATE_INTERVAL) {

                            lastUpdateTime = currentTime;
                            publishProgress(new String[]{"1", String.valueOf(totalSize), String.valueOf(bytesCopied)});
                        }
                    }

                    in.close();

                    out.close();

                    // Recorded as soon as the copy completes, before the source is deleted. Any
                    // IOException skips the record and keeps the source.
                    fileRecordStore.addHiddenFile(path, destPath, folderName, "Images");

                } catch (IOException e1) {
                    e1.printStackTrace();
                    // Returns before the source delete, so a failed copy never loses the original;
                    // onCopyFinished still runs.
                    return result;
                }

                // When no tree was found, the copy stays at the destination and the source stays
                // listed.
                if (documentFile != null) {
                    String name = FileUtils.getFileName(path);

                    DocumentFile file = documentFile.findFile(name);
                    boolean deleteStatus = file != null && file.delete();

                    if (deleteStatus) {
                        FileUtils.scanMediaFile(Activity_Images_Gallery_Images_Single.this, path);
                        imagePaths.remove(path);
                    }
                }
            }


            return result;
        }

        /**
         * Asks for SD card access only when the SD card route found no tree because none was ever
         * stored on a device above KitKat; otherwise the pager is refreshed to reflect any
         * removal.
         */
        protected void onCopyFinished(Boolean result) {

            if (moveMode == 1 && documentFile == null
                    && preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                //SD Card Write Access not granted
                showWriteAccessDialog();
            } else {
                imageAdapter.notifyDataSetChanged();
            }


            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Ends the activity once the last image has been moved.
            if (imagePaths.size() == 0) {
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showCopyProgress((String[]) values);
        }

        /**
         * Arguments are the marker "1", total bytes and bytes copied, all as strings.
         */
        protected void showCopyProgress(String... progress) {
            super.onProgressUpdate(progress);

            try {
                String totalSize = FileUtils.formatFileSize(Long.parseLong(progress[1]));
                String currentCopiedSize = FileUtils.formatFileSize(Long.parseLong(progress[2]));


                // Integer division before the float conversion: 512 of 2048 bytes gives 51200/2048
                // = 25. A total of 0 makes this throw, and the catch leaves the dialog unchanged.
                float progressValue = (Long.parseLong(progress[2]) * 100 / Long.parseLong(progress[1]));

                progressView.setProgress((int) progressValue);
                subTextView.setText(currentCopiedSize + "/" + totalSize);
                numberOfFilesView.setText("1/1");


            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return copyFiles((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCopyFinished((Boolean) result);
        }

        /**
         * Builds and shows the progress dialog before the copy starts, then fixes which page is
         * being moved.
         */
        @Override
        protected void onPreExecute() {

            progressDialog = new Dialog(Activity_Images_Gallery_Images_Single.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
            progressDialog.setCancelable(false);

            progressView = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);
            titleView = (TextView) progressDialog.findViewById(R.id.textViewTitle);
            subTextView = (TextView) progressDialog.findViewById(R.id.textViewSubText);
            numberOfFilesView = (TextView) progressDialog.findViewById(R.id.textViewNumberOfFiles);

            progressView.setMax(100);
            subTextView.setText("0 KB/" + FileUtils.formatFileSize(totalSize));
            numberOfFilesView.setText("1/1");
            progressView.setProgress(0);
            progressDialog.show();

            // Read on the UI thread so copyFiles uses the page visible when the button was tapped.
            startPosition = viewPager.getCurrentItem();
        }
    }

    /**
     * Shares only the page recorded in position, wrapped as a one-item list for
     * FileUtils.shareImages.
     */
    private void shareImage() {

        ArrayList<String> filesToShare = new ArrayList<String>();
        filesToShare.add(imagePaths.get(position));

        FileUtils.shareImages(Activity_Images_Gallery_Images_Single.this, filesToShare);
    }


    private void moveImage() {
        new MoveImagesTask().execute(new String[0]);
    }


    @Override
    public void onClick(View v) {

        // The three bottom buttons map to move, share and delete; delete asks for confirmation
        // first.
        switch (v.getId()) {
            case R.id.linearLayout1:

                moveImage();

                break;
            case R.id.linearLayout2:

                shareImage();
                break;
            case R.id.linearLayout3:

                showDeleteDialog();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_activity);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final TextView titleView;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nophotos)
                .showImageForEmptyUri(R.drawable.nophotos)
                .showImageOnFail(R.drawable.nophotos)
                .resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true)
                .build();
        // The singleton loader is set up with the library's default configuration for this
        // context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        Bundle b = getIntent().getExtras();
        // Without extras the list stays empty and position stays 0.
        if (b != null) {
            imagePaths = b.getStringArrayList("LIST");
            position = b.getInt("POSITION");
            folderName = b.getString("FOLDER_NAME");
        }


        preferences = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        fileRecordStore = new DatabaseHelper(Activity_Images_Gallery_Images_Single.this);

        menuLayoutTop = (RelativeLayout) findViewById(R.id.menu_layoutTop);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        ImageView imageView = (ImageView) findViewById(R.id.imageView2);
        imageView.setColorFilter(Color.parseColor("#FFFFFF"));

        ImageView imageView1 = (ImageView) findViewById(R.id.ImageView01);
        imageView1.setColorFilter(Color.parseColor("#FFFFFF"));


        ImageView back = (ImageView) findViewById(R.id.imageView1);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.textView2);

        // Guards an out-of-range POSITION; the title is the text after the last slash, so
        // "/a/b/c.jpg" shows "c.jpg".
        if (imagePaths.size() > position) {
            titleView.setText(imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/") + 1, imagePaths.get(position).length()));
        }

        imageAdapter = new ImagePagerAdapter(Activity_Images_Gallery_Images_Single.this, imagePaths);

        viewPager.setAdapter(imageAdapter);

        // Opens the pager on the image the caller chose.
        viewPager.setCurrentItem(position);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int pageNumber, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while scrolling with the index of the leftmost visible page,
                // so position and the title follow the page being dragged.
                currentFile = new File(imagePaths.get(pageNumber));
                position = pageNumber;

                titleView.setText(imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/") + 1, imagePaths.get(position).length()));
            }

            @Override
            public void onPageSelected(int pageNumber) {


            }
        });

        // These ids must match the cases in onClick, since the activity is the listener for all
        // three.
        LinearLayout moveImage = (LinearLayout) findViewById(R.id.linearLayout1);

        LinearLayout shareImage = (LinearLayout) findViewById(R.id.linearLayout2);

        LinearLayout deleteImage = (LinearLayout) findViewById(R.id.linearLayout3);

        moveImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        // Loaded last; the ad appears over the viewer as soon as it arrives.
        loadInterstitialAd();
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the static fields stop referencing this activity's
        // layout.
        menuLayoutTop = null;
        menuLayout = null;
        super.onDestroy();
    }

}
