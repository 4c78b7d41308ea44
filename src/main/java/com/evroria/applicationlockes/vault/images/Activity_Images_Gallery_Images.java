/*
 * Shows a grid of the images that lie directly in one folder and lets the user select them to
 * share, delete or move them into the app's hidden storage. On each resume LoadImagesTask rebuilds
 * phonePaths from the media store, and refreshImageGrid filters it into imagePaths, which the
 * adapter draws. Selection mode is state shared by selectionMode, selectedPaths, the top and
 * bottom bars, the up icon, the edit item and the long-click listener. A long click or the edit
 * menu enters it, and onBackPressed leaves it. Hide and delete run as background tasks that drop
 * handled paths from phonePaths. For SD card folders they work through a stored document tree and
 * ask the user for one when none is stored.
 */
package com.evroria.applicationlockes.vault.images;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.evroria.applicationlockes.R;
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
 * This class displays the phone images of one folder and gives options to view, share, delete
 * or hide them to user.
 * Whenever user visits this activity, the folder's images are reloaded from the media store
 * in background to reflect any changes.
 */
public class Activity_Images_Gallery_Images extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Paths the user has picked in selection mode, taken from imagePaths and matched by exact
     * string equality in contains and remove. The field is reassigned rather than cleared in
     * several places, so code must read the field each time instead of keeping a reference to the
     * list.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();
    /**
     * Result of FileUtils.isExternalStoragePath for folderPath, set once in onCreate.
     * HideImagesTask renames files when it is 0, and copies them and then deletes the originals
     * through the document tree when it is 1.
     */
    int storageMode = 0;
    String folderPath = "";
    String folderName = "";
    /**
     * Every image path read from the media store by LoadImagesTask, across all folders. Hide and
     * delete remove the paths they handled, so refreshImageGrid drops them without a new query.
     */
    ArrayList<String> phonePaths = new ArrayList<String>();
    /**
     * Only the paths from phonePaths whose parent directory equals folderPath. This is the
     * adapter's data and the list passed to the single image screen.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    MenuItem editMenuItem;
    SharedPreferences preferences;
    DatabaseHelper fileDatabase;
    /**
     * True while a tap toggles selection instead of opening an image. The bars, up icon, edit item
     * and long-click listener are switched together with it.
     */
    boolean selectionMode = false;
    GridView imagesGrid;
    /**
     * Side length in pixels of each square cell. The default is used only until refreshImageGrid
     * computes the width from the display.
     */
    int columnWidth = 100;
    LinearLayout topLayout;
    LinearLayout bottomMenuLayout;
    TextView selectImagesText;
    ImageView selectAllImageView, hideImageView, deleteImageView, shareImageView;
    LinearLayout hideLayout, deleteLayout, shareLayout;
    /**
     * Read from preferences in onCreate and mapped to a style by applyTheme.
     */
    int themeIndex;
    InterstitialAd interstitialAd;
    AdView adView;
    /**
     * Draws imagePaths as square thumbnails. Cells are identified by position alone, so getItem
     * and getItemId carry no data.
     */
    private BaseAdapter imageAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A cell is inflated only when the grid offers no recycled view to reuse.
            if (convertView == null) {
                LayoutInflater inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                convertView = inflater.inflate(R.layout.vault_activity_images_hidden_list_items, parent, false);
            }
            // Forces each cell to a columnWidth square, so the row height matches the column width
            // set on the grid.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.width = columnWidth;
            params.height = columnWidth;
            convertView.setLayoutParams(params);

            ImageView selectedIcon = (ImageView) convertView
                    .findViewById(R.id.imageView2);
            ImageView checkBoxIcon = (ImageView) convertView
                    .findViewById(R.id.checkBox1);

            // The overlay and the check mark follow membership in selectedPaths. Any change to the
            // selection must therefore be followed by notifyDataSetChanged to redraw them.
            if (selectedPaths.contains(imagePaths.get(position))) {
                selectedIcon.setVisibility(View.VISIBLE);
                checkBoxIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
                checkBoxIcon.setVisibility(View.GONE);
            }

            ImageView thumbnail = (ImageView) convertView
                    .findViewById(R.id.imageView1);
            try {
                String imagePath = imagePaths.get(position);
                // Decodes the file at PREVIEW_SIZE on each side, center cropped, into the cell's
                // ImageView instead of at full size.
                Picasso.with(convertView.getContext())
                        .load(new File(imagePath))
                        .resize(AppConstants.PREVIEW_SIZE, AppConstants.PREVIEW_SIZE).centerCrop()
                        .into(thumbnail);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }
    };

    /**
     * Returns true for both large and extra large screen layouts. refreshImageGrid uses this to
     * pick five columns instead of three.
     */
    private boolean isLargeScreen(Context context) {
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            return true;
        else
            return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE;

    }

    private void initBannerAd() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The banner is made visible only after an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        // The interstitial request starts together with the banner request.
        initInterstitialAd();
    }

    /**
     * The interstitial is shown two seconds after it loads, through a posted Runnable.
     * showInterstitialAd checks isLoaded again at that moment before showing it.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 2000);
            }
        });
    }

    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Must run before setContentView, because a theme set after the views are inflated does not
     * restyle them. Indexes 0 to 23 each map to one style, and any other value leaves the
     * activity's current theme in place.
     */
    private void applyTheme() {
        if (themeIndex == 0)
            setTheme(R.style.AppThemeForAll);
        if (themeIndex == 1)
            setTheme(R.style.AppThemeForAll1);
        if (themeIndex == 2)
            setTheme(R.style.AppThemeForAll2);
        if (themeIndex == 3)
            setTheme(R.style.AppThemeForAll3);
        if (themeIndex == 4)
            setTheme(R.style.AppThemeForAll4);
        if (themeIndex == 5)
            setTheme(R.style.AppThemeForAll5);
        if (themeIndex == 6)
            setTheme(R.style.AppThemeForAll6);
        if (themeIndex == 7)
            setTheme(R.style.AppThemeForAll7);
        if (themeIndex == 8)
            setTheme(R.style.AppThemeForAll8);
        if (themeIndex == 9)
            setTheme(R.style.AppThemeForAll9);
        if (themeIndex == 10)
            setTheme(R.style.AppThemeForAll10);
        if (themeIndex == 11)
            setTheme(R.style.AppThemeForAll11);
        if (themeIndex == 12)
            setTheme(R.style.AppThemeForAll12);
        if (themeIndex == 13)
            setTheme(R.style.AppThemeForAll13);
        if (themeIndex == 14)
            setTheme(R.style.AppThemeForAll14);
        if (themeIndex == 15)
            setTheme(R.style.AppThemeForAll15);
        if (themeIndex == 16)
            setTheme(R.style.AppThemeForAll16);
        if (themeIndex == 17)
            setTheme(R.style.AppThemeForAll17);
        if (themeIndex == 18)
            setTheme(R.style.AppThemeForAll18);
        if (themeIndex == 19)
            setTheme(R.style.AppThemeForAll19);
        if (themeIndex == 20)
            setTheme(R.style.AppThemeForAll20);
        if (themeIndex == 21)
            setTheme(R.style.AppThemeForAll21);
        if (themeIndex == 22)
            setTheme(R.style.AppThemeForAll22);
        if (themeIndex == 23)
            setTheme(R.style.AppThemeForAll23);
    }

    /**
     * Method to share all selected images
     */
    private void shareImages() {
        // The whole selection is handed to FileUtils.shareImages. This method neither clears the
        // selection nor leaves selection mode.
        FileUtils.shareImages(Activity_Images_Gallery_Images.this, selectedPaths);
    }

    /**
     * Method to check confirmation from user to delete images
     */
    private void showDeleteConfirmation() {
        // Deletion starts only from the positive button. The negative button just closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("Delete image")
                .setMessage("Are you sure you want to delete selected images?")
                .setPositiveButton("DELETE",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new DeleteImagesTask().execute();
                            }
                        })

                .setNegativeButton(android.R.string.no,
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * This method refreshes the grid to show the phone images that lie directly in folderPath.
     * Using phonePaths, this method prepares the array list to be used by image adapter.
     */
    private void refreshImageGrid() {
        // A new list is built, and the adapter is set again below so the grid redraws from it.
        imagePaths = new ArrayList<String>();
        for (int i = 0; i < phonePaths.size(); i++) {
            String phoneImagePath = phonePaths.get(i);
            // Keeps a path only when the part before its last slash equals folderPath exactly. For
            // example, /sdcard/DCIM/Camera/a.jpg matches folderPath /sdcard/DCIM/Camera, but
            // /sdcard/DCIM/Camera/Old/b.jpg in a subfolder does not, and a folderPath with a
            // trailing slash matches nothing.
            String imageFolder = phoneImagePath.substring(0, phoneImagePath.lastIndexOf("/"));
            if (imageFolder.equals(folderPath)) {
                imagePaths.add(phonePaths.get(i));
            }
        }
        int noOfColumns = 0;
        if (isLargeScreen(this))
            noOfColumns = 5;
        else
            noOfColumns = 3;

        // Splits the display width into equal columns after leaving one padding gap per column
        // plus one. With a 1080 pixel display, three columns and dpToPx(1) returning 3, the width
        // is (1080 - 4 * 3) / 3 = 356 pixels, and integer division drops any remainder.
        int gridPadding = 1, gridWidth = ApplicationOwnGallery.displaySize.x;
        columnWidth = (gridWidth - (noOfColumns + 1) * ApplicationOwnGallery
                .dpToPx(gridPadding)) / noOfColumns;
        imagesGrid.setColumnWidth(columnWidth);
        // Setting the adapter again makes the grid rebuild every cell with the new list and column
        // width.
        imagesGrid.setAdapter(imageAdapter);
    }

    /**
     * Method to hide selected images
     */
    private void hideSelectedImages() {
        // When nothing is selected, a toast is shown and no task starts, so the hide progress
        // dialog does not open for an empty selection.
        if (selectedPaths.size() == 0) {
            Toast.makeText(Activity_Images_Gallery_Images.this, "No images selected",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        new HideImagesTask().execute();
    }

    /**
     * Deletes the selected images from the SD card through the granted document tree
     */
    private boolean moveSelectedFromSdCard() {
        // Deletes each selected file from folderPath's document tree and drops it from phonePaths.
        // The returned flag is the outcome for the last selected file only. It stays false when
        // the folder's document cannot be found or an exception is thrown.
        boolean deleted = false;
        DocumentFile documentFile;
        try {
            documentFile = FileUtils.findDocumentFileByPath(folderPath,
                    this);
            if (documentFile != null) {
                boolean success = false;
                for (int i = 0; i < selectedPaths.size(); i++) {
                    String imagePath = selectedPaths.get(i);
                    String imageName = FileUtils.getFileNameWithoutExtension(imagePath);
                    String newImagePath = preferences
                            .getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + imageName;
                    DocumentFile extImage = documentFile
                            .findFile(FileUtils.getFileName(imagePath));
                    if (extImage != null) {
                        success = extImage.delete();
                        FileUtils.scanMediaFile(Activity_Images_Gallery_Images.this, imagePath);
                        phonePaths.remove(imagePath);
                    } else {
                        success = false;
                    }
                }
                // Leaves selection mode before returning. If selection mode is already off or
                // imagePaths is empty, onBackPressed closes the activity instead.
                onBackPressed();
                deleted = success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deleted;
    }

    /**
     * Method to show tutorial for granting write access to SD Card
     */
    @SuppressLint("InlinedApi")
    public void requestStorageAccess() {
        // Full screen tutorial dialog whose button opens the system picker for a document tree.
        // The picker's result comes back to onActivityResult under request code 42.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_tutorial_for_write_access);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        LinearLayout button = (LinearLayout) dialog.findViewById(R.id.button1);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startActivityForResult(intent, 42);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * This method is called when the user is done with granting permission
     * to SD Card after choosing the root directory of SD Card
     *
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful pick with request code 42 is handled. A cancelled picker leaves the
        // stored tree and the selection unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 42) {
                Uri treeUri = data.getData();
                // The tree is accepted only if it has a direct child named Android, which is taken
                // as the sign that the card's root was chosen. fromTreeUri needs API 21, and both
                // callers of requestStorageAccess check that SDK_INT is above 19 first.
                if (DocumentFile.fromTreeUri(this, treeUri).findFile("Android") != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Later hide and delete tasks check this key before looking up the folder's
                    // document, so the user is not asked again.
                    editor.putString(AppConstants.EXT_URI_TREE, treeUri.toString());
                    editor.apply();
                    // With access granted, the selected originals are deleted through the tree,
                    // whether the request came from the hide flow or the delete flow.
                    moveSelectedFromSdCard();
                } else {
                    Toast.makeText(this,
                            "Invalid directory choosen, please select Root directory of your SD Card",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only clears the selection and restores the normal bars, up icon,
        // edit item and long-click listener.
        if (selectionMode) {
            selectedPaths.clear();
            imageAdapter.notifyDataSetChanged();
            selectionMode = false;
            bottomMenuLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            imagesGrid.setOnItemLongClickListener(this);

            getSupportActionBar().setHomeAsUpIndicator(
                    R.mipmap.ic_arrow_back_white_24dp);
            if (editMenuItem != null)
                editMenuItem.setVisible(true);

        } else {
            Activity_Images_Gallery_Images.this.finish();
        }
        // This check runs after either branch, so an empty folder closes the screen even when back
        // was only meant to leave selection mode.
        if (imagePaths.size() == 0) {
            Activity_Images_Gallery_Images.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three bottom bar actions. Each one acts on selectedPaths as it is at the
        // moment of the tap.
        switch (v.getId()) {
            case R.id.layDelete:
                showDeleteConfirmation();
                break;
            case R.id.layShare:
                shareImages();
                break;
            case R.id.layHide:
                hideSelectedImages();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(
                AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // The theme index must be read and applied before setContentView below.
        themeIndex = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.vault_activity_images_gallery_images);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Without extras, phonePaths, folderName and folderPath keep their empty defaults and the
        // title is not changed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phonePaths = bundle.getStringArrayList("PHONE_PATHS");
            folderName = bundle.getString("FOLDER_NAME");
            folderPath = bundle.getString("FOLDER_PATH");
            // The title becomes the last path segment, for example Camera for /sdcard/DCIM/Camera.
            // A path without a slash keeps the default title.
            if (folderPath.contains("/"))
                setTitle(folderPath.substring(folderPath.lastIndexOf("/") + 1,
                        folderPath.length()));
        }
        fileDatabase = new DatabaseHelper(this);
        // HideImagesTask relies on this value. DeleteImagesTask makes the same call again when it
        // starts.
        storageMode = FileUtils.isExternalStoragePath(this, folderPath);

        imagesGrid = (GridView) findViewById(R.id.gridView1);
        imagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tap toggles the image in selectedPaths and updates the count text. The
                // select-all box shows checked only when every image in the folder is selected.
                if (selectionMode) {
                    if (selectedPaths.contains(imagePaths.get(position))) {
                        selectedPaths.remove(imagePaths.get(position));
                    } else {
                        selectedPaths.add(imagePaths.get(position));
                    }
                    selectImagesText.setText("Select Images("
                            + selectedPaths.size() + "/" + imagePaths.size()
                            + ")");
                    if (selectedPaths.size() == imagePaths.size()) {
                        selectAllImageView
                                .setImageResource(R.drawable.ic_check);
                    } else {
                        selectAllImageView
                                .setImageResource(R.drawable.ic_uncheck);
                    }
                    imageAdapter.notifyDataSetChanged();
                } else {
                    // Outside selection mode, a tap opens the single image screen with the whole
                    // folder list and the tapped position.
                    Intent intent = new Intent(
                            Activity_Images_Gallery_Images.this,
                            Activity_Images_Gallery_Images_Single.class);
                    intent.putStringArrayListExtra("LIST", imagePaths);
                    intent.putExtra("POSITION", position);
                    intent.putExtra("FOLDER_NAME", folderName);
                    startActivity(intent);
                }

            }
        });

        imagesGrid.setOnItemLongClickListener(this);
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
        selectAllImageView = (ImageView) findViewById(R.id.imageViewSelectAll);
        selectAllImageView.setImageResource(R.drawable.ic_uncheck);

        hideImageView = (ImageView) findViewById(R.id.imageViewHide);
        deleteImageView = (ImageView) findViewById(R.id.imageViewDelete);
        shareImageView = (ImageView) findViewById(R.id.imageViewShare);
        hideImageView.setColorFilter(Color.parseColor("#FFFFFF"));
        deleteImageView.setColorFilter(Color.parseColor("#FFFFFF"));
        shareImageView.setColorFilter(Color.parseColor("#FFFFFF"));

        selectAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between all and none. When the counts match, including when both are
                // zero, the selection is emptied. Otherwise it is replaced by a copy of
                // imagePaths, so later removals from imagePaths do not change it.
                if (selectedPaths.size() == imagePaths.size()) {
                    selectedPaths = new ArrayList<>();
                    selectAllImageView.setImageResource(R.drawable.ic_uncheck);
                } else if (selectedPaths.size() >= 0) {
                    selectedPaths = new ArrayList<>(imagePaths);
                    selectAllImageView.setImageResource(R.drawable.ic_check);
                }
                selectImagesText.setText("Select Images("
                        + selectedPaths.size() + "/" + imagePaths.size()
                        + ")");
                imageAdapter.notifyDataSetChanged();
            }
        });
        // Ads are requested last. The images themselves are loaded in onResume, not here.
        initBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        // Keeps the first menu item so selection mode can hide it. The field is null until the
        // menu is created, which is why the callers check it.
        editMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // This branch runs only while the long-click listener is still set in selection mode.
        // Entering selection mode removes the listener, and onBackPressed restores it.
        if (selectionMode) {
            selectionMode = false;
            bottomMenuLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            // A long press enters selection mode and also selects the pressed image, then removes
            // the long-click listener for as long as selection mode lasts.
            selectedPaths.add(imagePaths.get(position));
            imageAdapter.notifyDataSetChanged();
            selectionMode = true;
            bottomMenuLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);

            imagesGrid.setOnItemLongClickListener(null);

            getSupportActionBar().setHomeAsUpIndicator(
                    R.mipmap.ic_close_white_24dp);
            if (editMenuItem != null)
                editMenuItem.setVisible(false);

            selectImagesText.setText("Select Images(" + selectedPaths.size()
                    + "/" + imagePaths.size() + ")");
        }
        // Consumed, so the release does not also click the item and unselect it again
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            // The up arrow, shown as a close icon in selection mode, goes through onBackPressed.
            // It either leaves selection mode or closes the screen.
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_edit:
                // The edit item enters selection mode without selecting anything new, which is why
                // the select-all box is reset to unchecked.
                if (!selectionMode) {
                    selectionMode = true;
                    bottomMenuLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    imagesGrid.setOnItemLongClickListener(null);

                    getSupportActionBar().setHomeAsUpIndicator(
                            R.mipmap.ic_close_white_24dp);
                    if (editMenuItem != null)
                        editMenuItem.setVisible(false);

                    selectImagesText.setText("Select Images("
                            + selectedPaths.size() + "/" + imagePaths.size()
                            + ")");
                    selectAllImageView.setImageResource(R.drawable.ic_uncheck);
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The media store is reloaded on every resume, so changes made in the single image screen,
        // in other apps or through the document picker show up. The load task closes this screen
        // if the folder has become empty.
        new LoadImagesTask().execute();
        if (adView != null)
            adView.resume();
    }


    /**
     * Background task to asynchronously hide user selected images from phone gallery
     */
    private class HideImagesTask extends AsyncTask {
        /**
         * Custom dialog with a donut progress and three text lines. It is built in onPreExecute
         * and updated from onProgressUpdate.
         */
        Dialog progressDialog;
        DonutProgress donutProgress;
        TextView titleText, subText, numberText;
        /**
         * totalSize is the sum of the selected files' lengths measured before work starts, bytes
         * is the amount processed so far, and last is the time of the previous published copy
         * update.
         */
        long totalSize = 0;
        long bytes = 0;
        long last = 0;
        /**
         * Document for folderPath, resolved in onPreExecute only when a tree URI is stored and the
         * API level is above 19. While it is null, SD card originals are copied but not deleted.
         */
        DocumentFile documentFile = null;

        @Override
        protected Object doInBackground(Object... params) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                String imagePath = selectedPaths.get(i);
                String imageName = FileUtils.getFileNameWithoutExtension(imagePath);
                // On internal storage, progress is published once per file before the move,
                // already counting that file's length as done.
                if (storageMode == 0) {

                    bytes += new File(imagePath).length();
                    String[] values = new String[3];
                    values[0] = String.valueOf(i + 1);
                    values[1] = String.valueOf(totalSize);
                    values[2] = String.valueOf(bytes);
                    publishProgress(values);
                    // The target is the hidden files folder on primary external storage, and the
                    // moved file is named without its extension.
                    String rootPath = Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" +
                            AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER;
                    String newImagePath = rootPath + "/" + imageName;

                    // The database record, the media rescan and the removal from phonePaths
                    // happen only when the rename succeeds.
                    if (new File(imagePath).renameTo(new File(newImagePath))) {
                        FileUtils.scanMediaFile(Activity_Images_Gallery_Images.this, imagePath);
                        fileDatabase.addHiddenFile(imagePath, newImagePath, folderName, "Images");
                        phonePaths.remove(imagePath);
                    }
                } else if (storageMode == 1) {
                    // A rename cannot move a file off the card onto another volume, so the file is
                    // copied to EXT_STORAGE_PATH in 1024 byte chunks and the original is deleted
                    // afterwards through the document tree.
                    String newImagePath = preferences
                            .getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + imageName;
                    try (InputStream in = new FileInputStream(imagePath);
                         OutputStream out = new FileOutputStream(newImagePath)) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                            bytes += len;
                            long now = System.currentTimeMillis();
                            // Updates are throttled by wall-clock time. PROGRESS_UPDATE_INTERVAL is
                            // the smallest gap, in milliseconds, between two published
                            // updates.
                            if (now - last > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                last = now;
                                String[] values = new String[3];
                                values[0] = String.valueOf(i + 1);
                                values[1] = String.valueOf(totalSize);
                                values[2] = String.valueOf(bytes);
                                publishProgress(values);
                            }
                        }
                        in.close();
                        out.close();
                        // The database record is written as soon as the copy finishes, whether or
                        // not the original can be deleted below.
                        fileDatabase.addHiddenFile(imagePath, newImagePath, folderName, "Images");

                    } catch (IOException e) {
                        // A failed copy keeps the original where it is
                        e.printStackTrace();
                        continue;
                    }

                    // The original is rescanned and removed from phonePaths only when deletion
                    // through the tree succeeds. Otherwise it stays in the grid after the refresh.
                    if (documentFile != null) {
                        DocumentFile extImage = documentFile
                                .findFile(FileUtils.getFileName(imagePath));
                        boolean success = extImage != null && extImage.delete();
                        if (success) {
                            FileUtils.scanMediaFile(Activity_Images_Gallery_Images.this, imagePath);
                            phonePaths.remove(imagePath);
                        }
                    }
                }
            }

            // onPostExecute does not read this result.
            return false;
        }

        @Override
        protected void onPostExecute(Object o) {
            // When an SD card folder has no document and no tree is stored, on API levels above
            // 19, the selection is kept and the access tutorial opens. onActivityResult then
            // deletes the selected originals, which have already been copied.
            if (
                    storageMode == 1
                            && documentFile == null
                            && preferences
                            .getString(AppConstants.EXT_URI_TREE, "")
                            .equals("")
                            && Build.VERSION.SDK_INT > 19) {
                requestStorageAccess();
            } else {
                // Otherwise the selection is dropped and the grid is rebuilt from phonePaths,
                // which no longer holds the moved files.
                selectedPaths = new ArrayList<>();
                refreshImageGrid();
                imageAdapter.notifyDataSetChanged();
                if (imagePaths.size() == 0) {
                    finish();
                } else {
                    // Here onBackPressed leaves selection mode, or closes the screen if selection
                    // mode was already off.
                    onBackPressed();
                }
            }
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(Activity_Images_Gallery_Images.this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog
                    .setContentView(R.layout.dialog_progress_dialog_custom);
            donutProgress = (DonutProgress) progressDialog
                    .findViewById(R.id.donut_progress);
            titleText = (TextView) progressDialog
                    .findViewById(R.id.textViewTitle);
            subText = (TextView) progressDialog
                    .findViewById(R.id.textViewSubText);
            numberText = (TextView) progressDialog
                    .findViewById(R.id.textViewNumberOfFiles);
            // Sizes are measured before any file moves, so every percentage is computed against
            // the starting total.
            totalSize = 0;
            for (int i = 0; i < selectedPaths.size(); i++) {
                totalSize += new File(selectedPaths.get(i)).length();
            }
            donutProgress.setMax(100);
            subText.setText("0/"
                    + FileUtils.formatFileSize(totalSize));
            numberText.setText("1/" + selectedPaths.size());
            donutProgress.setProgress(0);
            progressDialog.show();

            // The document lookup runs here on the main thread, and doInBackground reads its
            // result. onPostExecute asks for access only when no tree is stored at all.
            if (storageMode == 1
                    && !preferences
                    .getString(AppConstants.EXT_URI_TREE, "")
                    .equals("") && Build.VERSION.SDK_INT > 19) {
                documentFile = FileUtils.findDocumentFileByPath(folderPath,
                        Activity_Images_Gallery_Images.this);
            }
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            try {
                // Values arrive as three strings: file number, total bytes and bytes done. For
                // example, 512000 of 2048000 bytes gives 512000 * 100 / 2048000 = 25 percent. A
                // zero total makes the division throw, and the catch then skips that update.
                String fileNumber = ((String[]) values)[0];
                String total = FileUtils.formatFileSize(Long
                        .parseLong(((String[]) values)[1]));
                String done = FileUtils.formatFileSize(Long
                        .parseLong(((String[]) values)[2]));
                long percentage = Long
                        .parseLong(((String[]) values)[2]) * 100
                        / Long.parseLong(((String[]) values)[1]);
                donutProgress.setProgress((int) percentage);
                subText.setText(done + "/" + total);
                numberText.setText(fileNumber + "/" + selectedPaths.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background task to asynchronously delete user selected images from the phone
     */
    private class DeleteImagesTask extends AsyncTask {
        ProgressDialog progressDialog;
        DocumentFile documentFile;
        /**
         * Mirrors storageMode but is computed again in onPreExecute. documentFile is looked up
         * only when this value is 1.
         */
        int deleteMode = 0;

        @Override
        protected Object doInBackground(Object... params) {
            boolean deleted = false;
            // For an SD card folder without a resolved document the loop is skipped, so the task
            // returns false and onPostExecute shows the failure toast, even while the access
            // tutorial is open.
            if (deleteMode == 0 || documentFile != null) {
                for (int i = 0; i < selectedPaths.size(); i++) {
                    String imagePath = selectedPaths.get(i);
                    String imageFileName = FileUtils.getFileName(imagePath);
                    if (deleteMode == 0) {
                        // The flag is overwritten for each file, so the returned value reflects
                        // only the last selected file.
                        deleted = new File(imagePath).delete();
                    } else {
                        DocumentFile extImage = documentFile.findFile(imageFileName);
                        deleted = extImage != null && extImage.delete();
                    }
                    if (deleted) {
                        FileUtils.scanMediaFile(Activity_Images_Gallery_Images.this, imagePath);
                        phonePaths.remove(imagePath);
                        // Paths are also removed from imagePaths here, because onPostExecute only
                        // notifies the adapter and does not rebuild the list.
                        imagePaths.remove(imagePath);
                    }
                }
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // On success, an emptied folder closes the screen. Otherwise onBackPressed leaves
            // selection mode.
            if ((boolean) o) {
                selectedPaths.clear();
                imageAdapter.notifyDataSetChanged();
                if (imagePaths.size() == 0) {
                    Activity_Images_Gallery_Images.this.finish();
                } else {
                    onBackPressed();
                }
            } else {
                Toast.makeText(Activity_Images_Gallery_Images.this, "Unable to delete",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Activity_Images_Gallery_Images.this);
            progressDialog.setTitle("Deleting images");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The folder type and document are resolved on the main thread before the background
            // loop reads them.
            deleteMode = FileUtils.isExternalStoragePath(
                    Activity_Images_Gallery_Images.this,
                    folderPath
            );
            if (deleteMode == 1) {
                documentFile = FileUtils.findDocumentFileByPath(folderPath, Activity_Images_Gallery_Images.this);
                if (documentFile == null &&
                        preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")
                        && Build
                        .VERSION.SDK_INT > 19) {
                    // Access is requested only when no tree is stored at all. A stored tree that
                    // fails to resolve the folder just leads to the failure toast.
                    requestStorageAccess();
                }
            }
        }
    }

    /**
     * Background task that loads the paths of all images from the media store
     */
    class LoadImagesTask extends AsyncTask<String, Void, String> {
        ContentResolver contentResolver;
        ProgressDialog progressDialog;

        protected String loadImagePaths(String... args) {
            // phonePaths is replaced with a fresh list before the query. Earlier removals are not
            // carried over, and any file the media store still lists comes back.
            phonePaths = new ArrayList<>();

            contentResolver = getContentResolver();
            String[] GALLERY_PROJECTION =
                    new String[]{
                            MediaStore.Files.FileColumns._ID,
                            MediaStore.MediaColumns.TITLE,
                            MediaStore.MediaColumns.DATA,
                            MediaStore.MediaColumns.MIME_TYPE,
                            MediaStore.MediaColumns.SIZE
                    };
            // Queries every image on external media with no filter and no sort order. Of the
            // projection, only the DATA column, the file path, is read.
            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GALLERY_PROJECTION,
                    null,
                    null,
                    null
            );
            // A null or empty cursor leaves phonePaths empty, after which onImagesLoaded finishes
            // the activity.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    String image_path = cursor.getString(dataColumn);
                    phonePaths.add(image_path);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        /**
         * Runs on the main thread after the query. It closes the screen when no image is left
         * directly in folderPath.
         */
        protected void onImagesLoaded(String result) {
            refreshImageGrid();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (imagePaths.size() == 0) {
                Activity_Images_Gallery_Images.this.finish();
            }
        }

        @Override
        protected void onPreExecute() {
            // The non-cancelable dialog blocks interaction until the load ends.
            progressDialog = new ProgressDialog(Activity_Images_Gallery_Images.this);
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // The query runs off the main thread. loadImagePaths always returns null, and the
            // result is not used.
            return loadImagePaths(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onImagesLoaded(result);
        }
    }
}
