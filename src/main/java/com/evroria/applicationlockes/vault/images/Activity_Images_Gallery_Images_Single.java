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
import android.support.v7.app.d;
import android.support.v7.app.e;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.Constants;
import com.evroria.applicationlockes.utils.FileRecordStore;
import com.evroria.applicationlockes.utils.FileUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.g;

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
 * imageAdapter.c() and an empty check that closes the screen.
 */
public class Activity_Images_Gallery_Images_Single extends e implements OnClickListener {

    ViewPager viewPager;
    /**
     * Starts empty so size checks still work when the intent carries no extras.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    FileRecordStore fileRecordStore;
    /**
     * Index of the page on screen. The page callback in onCreate updates it, and shareImage reads
     * it.
     */
    int position = 0;
    ImagePagerAdapter imageAdapter;
    File currentFile;
    c_2 displayOptions;
    private d_2 imageLoader = d_2.a();
    SharedPreferences preferences;
    String folderName = "";
    /**
     * Static, so they are cleared in onDestroy to keep the views from outliving this activity.
     */
    public static RelativeLayout menuLayoutTop, menuLayout;
    g interstitialAd;


    /**
     * The listener's callback hands off to showInterstitialAd, which checks interstitialAd before
     * showing it.
     */
    private void loadInterstitialAd() {

        interstitialAd = new g(this);

        interstitialAd.a(getResources().getString(R.string.adsInterstitialID));


        com.google.android.gms.ads.c_2 adRequest = new com.google.android.gms.ads.c_2.a_2().a();

        interstitialAd.a(adRequest);
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {
                showInterstitialAd();
            }
        });
    }


    private void showInterstitialAd() {


        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
        }
    }


    /**
     * Deletes the shown image through the SD card's document tree, used again after write access
     * is granted. The path leaves the list only when the file is found. Any exception is printed
     * and the method returns false.
     */
    private boolean deleteCurrentImage() {

        boolean deleteStatus = false;

        try {
            String imagePath = imagePaths.get(viewPager.getCurrentItem());
            String folderPath = imagePath.substring(0, imagePath.lastIndexOf("/"));
            android.support.v4.g.a_2 documentFolder = FileUtils.getDocumentFolder(folderPath, Activity_Images_Gallery_Images_Single.this);

            if (documentFolder != null) {

                String fileName1 = FileUtils.getDestinationFileName(imagePath);
                String destPath1 = preferences.getString(Constants.PREF_SD_CARD_VAULT_PATH, "") + "/" + fileName1;

                String fileName = FileUtils.getFileName(imagePath);

                android.support.v4.g.a_2 imageFile = documentFolder.a(fileName);

                if (imageFile != null) {
                    deleteStatus = imageFile.c();
                    FileUtils.notifyFileRemoved(Activity_Images_Gallery_Images_Single.this, imagePath);
                    imagePaths.remove(imagePath);
                    imageAdapter.c();
                }


                // With no images left there is nothing to page through, so the screen closes.
                if (imagePaths.size() == 0) {
                    finish();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deleteStatus;
    }


    @SuppressLint("InlinedApi")
    public void showWriteAccessDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial_for_write_access);

        // Copies the window's current attributes so that only width and height change, filling the
        // screen.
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
        // Only a confirmed pick of request 42 is handled; cancelled picks and other codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            // Get Uri from Storage Access Framework.

            if (requestCode == 42) {

                Uri u = resultData.getData();
                // The picked tree is stored only if it has an "Android" entry, which is the test
                // for the card's root named in the toast. Other picks store nothing.
                android.support.v4.g.a_2 documentFile = android.support.v4.g.a_2.a(this, u);

                android.support.v4.g.a_2 dir = documentFile.a("Android");

                if (dir != null) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(Constants.PREF_SD_CARD_URI, u.toString());
                    editor.apply();

                    // With the URI saved, the delete is retried for the page on screen.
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

        ProgressDialog progressDialog;
        /**
         * Shadows the activity's position. It is set in onPreExecute on the UI thread, so the
         * background work uses the page shown when the task started.
         */
        int position = 0;

        protected Boolean deleteFile(String... aurl) {
            boolean result = false;

            // Runs off the UI thread and reads the shared list. The list changes only in
            // onPreExecute and onDeleteFinished, which run on the UI thread.
            String path = imagePaths.get(position);
            String fileName = FileUtils.getFileName(path);

            String folderPath = path.substring(0, path.lastIndexOf("/"));
            int mode = FileUtils.getStorageType(Activity_Images_Gallery_Images_Single.this, folderPath);

            // 0: plain file access, otherwise the SD card's document tree
            if (mode == 0) {
                result = new File(path).delete();
            } else {
                android.support.v4.g.a_2 documentFile = FileUtils.getDocumentFolder(path.substring(0, path.lastIndexOf("/")), Activity_Images_Gallery_Images_Single.this);
                if (documentFile != null) {
                    result = documentFile.a(fileName).c();
                } else {
                    // The dialog has to be built on the UI thread. result stays false, so
                    // onDeleteFinished shows "Unable to delete image".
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

        protected void onDeleteFinished(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result) {
                // The notice reads the path by index, so it must run before the entry is removed.
                FileUtils.notifyFileRemoved(Activity_Images_Gallery_Images_Single.this, imagePaths.get(position));
                imagePaths.remove(position);
                imageAdapter.c();


                if (imagePaths.size() == 0) {
                    finish();
                }


            } else {
                Toast.makeText(Activity_Images_Gallery_Images_Single.this, "Unable to delete image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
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
            // Captured before doInBackground starts so that later page swipes do not change which
            // file is deleted.
            position = viewPager.getCurrentItem();
        }

    }

    private void showDeleteDialog() {

        new d.a_2(this)
                .a("Delete image")
                .b("Are you sure you want to delete this image?")
                .a("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The task ignores its arguments, so an empty array is passed.
                        new DeleteImageTask().execute(new String[0]);
                    }
                })
                .b(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .a(android.R.drawable.ic_dialog_alert)
                .c();
    }

    /**
     * Moves the current image into the vault, copying it off the SD card when needed.
     */
    private class MoveImagesTask extends AsyncTask {

        Dialog copyFiles;
        DonutProgress progressView;
        TextView titleView;
        TextView subTextView;
        TextView numberOfFilesView;
        /**
         * Set in onPreExecute from the pager, for the same reason as DeleteImageTask.position.
         */
        int startPosition;
        int moveMode;

        long totalSize = 0;
        long bytesCopied = 0;
        /**
         * Starts at 0, so the first chunk read always publishes progress.
         */
        long lastUpdateTime = 0;

        android.support.v4.g.a_2 documentFile = null;

        /**
         * Moves the single image at startPosition. The return value is always false, and
         * onCopyFinished does not read it.
         */
        protected Boolean copyFiles(String... aurl) {
            boolean result = false;

            String path = imagePaths.get(startPosition);
            totalSize = new File(path).length();

            String fileName1 = FileUtils.getDestinationFileName(path);
            String folderPath = path.substring(0, path.lastIndexOf("/"));

            // 0: plain file access, 1: SD card through its document tree
            moveMode = FileUtils.getStorageType(Activity_Images_Gallery_Images_Single.this, folderPath);

            if (moveMode == 1) {

                // A document folder is looked up only when a tree URI has been stored and the
                // device is above KitKat. Otherwise documentFile stays null and the source is left
                // in place.
                if (!preferences.getString(Constants.PREF_SD_CARD_URI, "").equals("")) {
                    //Only above Android KitKat
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        documentFile = FileUtils.getDocumentFolder(path.substring(0, path.lastIndexOf("/")), Activity_Images_Gallery_Images_Single.this);
                    }
                }
            }


            if (moveMode == 0) {


                // A rename moves no bytes, so progress jumps straight to the full file size.
                bytesCopied = bytesCopied + (new File(path)).length();


                publishProgress(new String[]{"1", String.valueOf(totalSize), String.valueOf(bytesCopied)});

                String folderLocation = Environment.getExternalStorageDirectory() + "/" + Constants.ROOT_FOLDER + "/" + Constants.VAULT_FOLDER + "/" + Constants.IMAGES_FOLDER;


                String destPath = folderLocation + "/" + fileName1;

                boolean copyStatus = new File(path).renameTo(new File(destPath));

                // Only a successful rename is recorded in fileRecordStore.
                if (copyStatus) {
                    FileUtils.notifyFileRemoved(Activity_Images_Gallery_Images_Single.this, path);
                    fileRecordStore.addRecord(path, destPath, folderName, "Images");
                }

                imagePaths.remove(path);

            } else if (moveMode == 1) {

                String destPath = preferences.getString(Constants.PREF_SD_CARD_VAULT_PATH, "") + "/" + fileName1;
                InputStream in = null;
                OutputStream out = null;

                try {

                    long currentTime;

                    in = new FileInputStream(path);
                    out = new FileOutputStream(destPath);

                    byte[] buffer = new byte[1024];
                    int read;

                    // Copies in 1024-byte chunks. Progress is published at most once per
                    // PROGRESS_UPDATE_INTERVAL milliseconds to limit UI updates.
                    while ((read = in.read(buffer)) > 0) {

                        out.write(buffer, 0, read);
                        bytesCopied = bytesCopied + read;

                        currentTime = System.currentTimeMillis();

                        if ((currentTime - lastUpdateTime) > Constants.PROGRESS_UPDATE_INTERVAL) {

                            lastUpdateTime = currentTime;
                            publishProgress(new String[]{"1", String.valueOf(totalSize), String.valueOf(bytesCopied)});
                        }
                    }

                    in.close();

                    out.close();

                    // Recorded as soon as the copy completes, before the source is deleted. Any
                    // IOException skips the record.
                    fileRecordStore.addRecord(path, destPath, folderName, "Images");

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                if (documentFile != null) {
                    String name = FileUtils.getFileName(path);

                    android.support.v4.g.a_2 file = documentFile.a(name);
                    boolean deleteStatus = file.c();

                    // The path leaves the list only if the source was deleted through the document
                    // tree.
                    if (deleteStatus) {
                        FileUtils.notifyFileRemoved(Activity_Images_Gallery_Images_Single.this, path);
                        imagePaths.remove(path);
                    }
                }
            }


            return result;
        }

        protected void onCopyFinished(Boolean result) {

            // This is the case where no tree URI has been stored and the device is above KitKat.
            // The user is asked for the card's root instead of refreshing the pager.
            if (moveMode == 1 && documentFile == null
                    && preferences.getString(Constants.PREF_SD_CARD_URI, "").equals("")
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                //SD Card Write Access not granted
                showWriteAccessDialog();
            } else {
                imageAdapter.c();
            }


            if (copyFiles != null && copyFiles.isShowing()) {
                copyFiles.dismiss();
            }

            // After a successful move the list can be empty, and then the screen closes.
            if (imagePaths.size() == 0) {
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            showCopyProgress((String[]) values);
        }

        protected void showCopyProgress(String... progress) {
            super.onProgressUpdate(progress);

            try {
                String totalSize = FileUtils.formatFileSize(Long.parseLong(progress[1]));
                String currentCopiedSize = FileUtils.formatFileSize(Long.parseLong(progress[2]));


                // The division is done in long before conversion, so progress moves in whole
                // percents. For example, 512 of 2048 bytes gives 25. A zero total throws, and the
                // catch below leaves the view unchanged.
                float progressValue = (Long.parseLong(progress[2]) * 100 / Long.parseLong(progress[1]));

                progressView.setProgress(progressValue);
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

        @Override
        protected void onPreExecute() {

            copyFiles = new Dialog(Activity_Images_Gallery_Images_Single.this);
            copyFiles.requestWindowFeature(Window.FEATURE_NO_TITLE);
            copyFiles.setContentView(R.layout.dialog_progress_dialog_custom);
            copyFiles.setCancelable(false);

            progressView = (DonutProgress) copyFiles.findViewById(R.id.donut_progress);
            titleView = (TextView) copyFiles.findViewById(R.id.textViewTitle);
            subTextView = (TextView) copyFiles.findViewById(R.id.textViewSubText);
            numberOfFilesView = (TextView) copyFiles.findViewById(R.id.textViewNumberOfFiles);

            progressView.setMax(100);
            // totalSize is still 0 here because copyFiles sets it later.
            subTextView.setText("0 KB/" + FileUtils.formatFileSize(Long.parseLong(String.valueOf(totalSize))));
            numberOfFilesView.setText("1/1");
            progressView.setProgress(0.0F);
            copyFiles.show();

            // Read on the UI thread before the background copy starts.
            startPosition = viewPager.getCurrentItem();
        }
    }

    private void shareImage() {

        ArrayList<String> filesToCopy = new ArrayList<String>();
        // Uses the activity's position, which follows the page callback.
        filesToCopy.add(imagePaths.get(position));

        FileUtils.shareFiles(Activity_Images_Gallery_Images_Single.this, filesToCopy);
    }


    private void moveImage() {
        new MoveImagesTask().execute(new String[0]);
    }


    @Override
    public void onClick(View v) {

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

        displayOptions = new c_2.a_2()
                .a(R.drawable.nophotos)
                .b(R.drawable.nophotos)
                .c(R.drawable.nophotos)
                .b(true).c(true).d(true)
                .a();
        imageLoader.a(e_2.a(this));

        // Extras supply the list, the starting index and the folder name recorded with moved
        // files. Without extras the list stays empty.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            imagePaths = b.getStringArrayList("LIST");
            position = b.getInt("POSITION");
            folderName = b.getString("FOLDER_NAME");
        }


        preferences = getSharedPreferences(Constants.PREFS_NAME, 0);
        fileRecordStore = new FileRecordStore(Activity_Images_Gallery_Images_Single.this);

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

        if (imagePaths.size() >= position) {
            titleView.setText(imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/") + 1, imagePaths.get(position).length()));
        }

        imageAdapter = new ImagePagerAdapter(Activity_Images_Gallery_Images_Single.this, imagePaths);

        viewPager.setAdapter(imageAdapter);

        viewPager.setCurrentItem(position);


        // Each callback with a page number refreshes position, currentFile and the title for that
        // page.
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int state) {
            }

            @Override
            public void a(int pageNumber, float p1, int p2) {
                currentFile = new File(imagePaths.get(pageNumber));
                position = pageNumber;

                titleView.setText(imagePaths.get(position).substring(imagePaths.get(position).lastIndexOf("/") + 1, imagePaths.get(position).length()));
            }

            @Override
            public void b(int arg0) {


            }
        });

        LinearLayout moveImage = (LinearLayout) findViewById(R.id.linearLayout1);

        LinearLayout shareImage = (LinearLayout) findViewById(R.id.linearLayout2);

        LinearLayout deleteImage = (LinearLayout) findViewById(R.id.linearLayout3);

        moveImage.setOnClickListener(this);
        shareImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);

        loadInterstitialAd();
    }

    @Override
    public void onDestroy() {
        // Clears the static layouts so they do not keep the destroyed activity's views alive.
        menuLayoutTop = null;
        menuLayout = null;
        super.onDestroy();
    }

}
