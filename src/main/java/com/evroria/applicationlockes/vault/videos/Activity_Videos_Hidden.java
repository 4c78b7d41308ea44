/*
 * Shows the videos that the database lists as hidden in one vault folder, as a grid of square
 * cells. loadVideos fills the videos list in every onResume, and the anonymous adapter draws cells
 * straight from that list. A long press or the edit menu item switches to selection mode, where
 * taps toggle entries in the two selection lists and the bottom bar offers unhide, delete and
 * share; outside that mode a tap opens the single-video screen at the tapped position. Delete and
 * unhide run as AsyncTasks that read the selection lists, then reload the grid and leave selection
 * mode through onBackPressed. The stored theme must be applied before setContentView.
 */
package com.evroria.applicationlockes.vault.videos;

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

import com.bumptech.glide.Glide;
import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.model.VideoItem;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.utils.FileUtils;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.ApplicationOwnGallery;

/**
 * Grid of the hidden videos in one vault folder. selectedPaths and selectedOriginalPaths are
 * parallel lists: entry i of each belongs to the same video, and the unhide task pairs them by
 * index.
 */
public class Activity_Videos_Hidden extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Holds the theme index, the accent color and the storage settings that the unhide task reads.
     */
    SharedPreferences prefs;
    DatabaseHelper database;
    /**
     * Replaced with a new list on every loadVideos, so grid positions always index into the list
     * loaded last.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    GridView gridView;
    RelativeLayout noPhotoLayout;
    /**
     * Comes from the FOLDER_NAME extra and is the database query key; it stays empty when the
     * intent has no extras.
     */
    String folderName = "";
    /**
     * Side in pixels of each square cell, recomputed in loadVideos before the adapter is set; 100
     * holds only until the first load.
     */
    int columnWidth = 100;

    /**
     * True while taps select instead of opening a video; it is set by a long press or the edit
     * item and cleared in onBackPressed.
     */
    boolean inSelectionMode = false;
    FloatingActionButton fab;
    /**
     * Set in onCreateOptionsMenu, so it is null until the menu is built; every use checks for
     * that.
     */
    MenuItem editMenuItem;

    LinearLayout topLayout, bottomMenu, hideLayout, deleteLayout, shareLayout;
    TextView selectCountText;
    ImageView shareIcon, deleteIcon, hideIcon, selectAllIcon;

    /**
     * Selection is keyed by hidden path, since contains and remove compare strings.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    ArrayList<String> selectedOriginalPaths = new ArrayList<>();


    AdView bannerAd;
    com.google.android.gms.ads.InterstitialAd interstitialAd;

    int themeIndex;
    int accentColor;
    /**
     * Compares the size bits of screenLayout; a true result gives the grid 5 columns instead of 3.
     */
    private boolean isTabletLayout(Context context) {
        // Large and xlarge screens both count as tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Adds or removes the row's paths in both lists, then refreshes the counter, the select-all
     * icon and the grid. Example: with 4 videos and 3 selected, selecting the fourth shows "Select
     * Videos(4/4)" and the checked icon.
     */
    private void toggleSelection(int position) {
        if (selectedPaths.contains(videos.get(position).getHiddenPath())) {
            selectedPaths.remove(videos.get(position).getHiddenPath());
            selectedOriginalPaths.remove(videos.get(position).getOriginalPath());
        } else {
            selectedPaths.add(videos.get(position).getHiddenPath());
            selectedOriginalPaths.add(videos.get(position).getOriginalPath());
        }

        selectCountText.setText("Select Videos(" + selectedPaths.size() + "/"
                + videos.size() + ")");
        // The icon shows checked only when the selected count equals the number of rows.
        if (selectedPaths.size() == videos.size()) {
            selectAllIcon.setImageResource(R.drawable.ic_check);
        } else {
            selectAllIcon.setImageResource(R.drawable.ic_uncheck);
        }
        // Redraws the grid so getView adds or removes the overlay on the changed cell.
        adapter.notifyDataSetChanged();
    }

    /**
     * The banner keeps its layout visibility until an ad arrives; onAdLoaded then makes it
     * visible.
     */
    private void setupBannerAd() {
        bannerAd = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        bannerAd.loadAd(request);
        bannerAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerAd.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads one interstitial per onCreate and shows it 2000 ms after it finishes loading.
     */
    private void setupInterstitialAd() {
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest request = new AdRequest.Builder().build();

        interstitialAd.loadAd(request);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The Handler posts to the looper of the thread that calls onAdLoaded, so
                // showInterstitialAd runs there after the delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInterstitialAd();
                    }
                }, 2000);

            }
        });
    }

    /**
     * Shows the ad only when it exists and has finished loading; otherwise nothing happens.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Maps stored indexes 0 to 23 onto their styles; any other value leaves the current theme
     * unchanged. It runs before setContentView so the inflated views use the chosen style.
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
     * Rebuilds the list from this folder's hidden-file rows in the videos category. It then sizes
     * the cells, reattaches the adapter, switches the empty-state layout and rebuilds the menu so
     * the edit item matches the row count.
     */
    private void loadVideos() {
        videos = new ArrayList<>();
        Cursor cursor = database.getHiddenFiles(folderName, AppConstants.VIDEOS_FOLDER);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each column is looked up by name on every row, and the integer id is turned into
                // a string for VideoItem.
                String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("HiddenFilesColumnID")));
                String newPath = cursor.getString(cursor.getColumnIndex("HiddenFilesNewName"));
                String oldPath = cursor.getString(cursor.getColumnIndex("HiddenFilesOldName"));
                // Total row count of the cursor, so every item stores the same value.
                String count = String.valueOf(cursor.getCount());
                // The display name is taken from the hidden path, not from the original one.
                videos.add(new VideoItem(id, FileUtils.getFileName(newPath), newPath, count, oldPath));
            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows; a null cursor adds nothing, so the
        // empty state is shown.
        if (cursor != null) {
            cursor.close();
        }

        // columnCount columns have columnCount + 1 multiples of dpToPx(1.0F) taken off before the
        // width is split. For example, with displaySize.x = 1080 and dpToPx(1.0F) = 3 on a phone,
        // (1080 - 4 * 3) / 3 = 356.
        int columnCount = isTabletLayout(this)?5:3;
        columnWidth = (ApplicationOwnGallery.displaySize.x - ((columnCount + 1) * ApplicationOwnGallery.dpToPx(1.0F))) / columnCount;
        gridView.setColumnWidth(columnWidth);
        // Setting the adapter again redraws the grid from the new list object and the new column
        // width.
        gridView.setAdapter(adapter);
        if (videos.size() == 0) {
            noPhotoLayout.setVisibility(View.VISIBLE);
        } else {
            noPhotoLayout.setVisibility(View.GONE);
        }
        // invalidateOptionsMenu runs onCreateOptionsMenu again, which hides the edit item when the
        // list is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            invalidateOptionsMenu();
        }
    }

    /**
     * Reads the videos field directly, so replacing that list and notifying is enough to change
     * what is drawn. Ids and items are unused because the listeners work from positions.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView,
                            ViewGroup viewGroup) {

            // Recycled cells are reused, and only new ones are inflated; passing the grid as
            // parent gives them layout params for the next step.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.vault_activity_images_hidden_list_items, viewGroup, false);
            }

            // Every cell, new or recycled, is forced to a columnWidth square so thumbnails line up
            // with the computed columns.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = columnWidth;
            layoutParams.height = columnWidth;
            convertView.setLayoutParams(layoutParams);

            ImageView imageViewSelected = convertView.findViewById(R.id.imageView2);
            ImageView checkBoxImageView = convertView.findViewById(R.id.checkBox1);
            ImageView playIcon = convertView.findViewById(R.id.imageViewPlay);

            playIcon.setVisibility(View.VISIBLE);

            // Overlay and check mark are set again on each call from this row's membership in
            // selectedPaths, so a recycled cell never keeps an old mark.
            if (selectedPaths.contains(videos.get(position).getHiddenPath())) {
                imageViewSelected.setVisibility(View.VISIBLE);
                checkBoxImageView.setVisibility(View.VISIBLE);
            } else {
                imageViewSelected.setVisibility(View.GONE);
                checkBoxImageView.setVisibility(View.GONE);
            }

            ImageView imageView = convertView.findViewById(R.id.imageView1);
            // Glide loads a frame from the hidden file itself, center-cropped to fill the square,
            // and shows the placeholder until it is ready. An exception here only leaves the
            // thumbnail out.
            try {
                String imagePath = videos.get(position).getHiddenPath();
                Glide.with(convertView.getContext()).load(new File(imagePath))
                        .centerCrop().placeholder(R.drawable.ic_video_placeholder).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return videos.size();
        }
    };

    /**
     * The steps run in this order: preferences and theme, then setContentView, then view lookups.
     * The grid itself is filled later, in onResume.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        // The accent color falls back to colorPrimary when none is saved, and it tints the
        // floating button.
        accentColor = prefs.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        applyTheme();
        setContentView(R.layout.vault_activity_images_hidden);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        database = new DatabaseHelper(this);

        noPhotoLayout = findViewById(R.id.layNoPhoto);

        fab = findViewById(R.id.fab);
        // A single state set containing 0 matches every state, so the button has the accent tint
        // in all states.
        fab.setBackgroundTintList(new ColorStateList(
                new int[][]{new int[]{0}}, new int[]{accentColor}));
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the gallery folders screen and passes it the current folder name.
                Intent intent = new Intent(Activity_Videos_Hidden.this, Activity_Videos_Gallery_Folders.class);
                intent.putExtra("FOLDER_NAME", folderName);
                startActivity(intent);
            }
        });

        // With no extras, folderName stays empty and the title is left unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            folderName = bundle.getString("FOLDER_NAME");
            setTitle(folderName);
        }
        gridView = findViewById(R.id.gridView1);

        TextView noPhotoText = findViewById(R.id.textViewNoPhoto);
        ImageView noPhotoImage = findViewById(R.id.imageViewNoPhoto);
        noPhotoText.setText(getResources().getString(R.string.noVideoAvailable));
        noPhotoImage.setBackgroundResource(R.drawable.ic_video_no);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In selection mode a tap toggles the row. Otherwise the single-video screen gets
                // the folder name and the tapped index.
                if (inSelectionMode) {
                    toggleSelection(position);
                } else {
                    Intent intent = new Intent(Activity_Videos_Hidden.this, Activity_Videos_Hidden_Single.class);
                    intent.putExtra("FOLDER_NAME", folderName);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                }
            }
        });

        gridView.setOnItemLongClickListener(this);

        // The top bar and the bottom menu stay hidden except in selection mode.
        topLayout = findViewById(R.id.layTop);
        topLayout.setVisibility(View.GONE);

        bottomMenu = findViewById(R.id.layBottomMenu);
        bottomMenu.setVisibility(View.GONE);

        hideLayout = findViewById(R.id.layHide);
        hideLayout.setOnClickListener(this);

        deleteLayout = findViewById(R.id.layDelete);
        deleteLayout.setOnClickListener(this);

        shareLayout = findViewById(R.id.layShare);
        shareLayout.setOnClickListener(this);

        selectCountText = findViewById(R.id.textViewSelectImages);
        selectAllIcon = findViewById(R.id.imageViewSelectAll);
        selectAllIcon.setImageResource(R.drawable.ic_uncheck);

        hideIcon = findViewById(R.id.imageViewHide);
        deleteIcon = findViewById(R.id.imageViewDelete);
        shareIcon = findViewById(R.id.imageViewShare);
        hideIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        deleteIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        shareIcon.setColorFilter(Color.parseColor("#FFFFFF"));
        // When every row is selected, select-all replaces both lists with empty ones. Otherwise it
        // rebuilds both from all rows in order, so index i of each belongs to row i.
        selectAllIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedPaths.size() == videos.size()) {
                    selectedOriginalPaths = new ArrayList<>();
                    selectedPaths = new ArrayList<>();
                    selectAllIcon.setImageResource(R.drawable.ic_uncheck);

                } else if (selectedPaths.size() >= 0) {
                    selectedOriginalPaths = new ArrayList<>();
                    selectedPaths = new ArrayList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        selectedPaths.add(videos.get(i).getHiddenPath());
                        selectedOriginalPaths.add(videos.get(i).getOriginalPath());
                    }
                    selectAllIcon.setImageResource(R.drawable.ic_check);
                }

                selectCountText.setText("Select Videos(" + selectedPaths.size() + "/" + videos.size() + ")");
                adapter.notifyDataSetChanged();

            }
        });

        // The shared layout's hide action is relabelled unhide and given the unlock icon, because
        // these videos are already hidden.
        TextView hideText = findViewById(R.id.textViewHide);
        hideText.setText(getResources().getString(R.string.unhide));
        hideIcon.setImageResource(R.drawable.ic_unlock);

        setupBannerAd();
        setupInterstitialAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the first menu item is kept, and it is hidden while the folder has no videos. This
        // runs again after each invalidateOptionsMenu in loadVideos.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        editMenuItem = menu.getItem(0);
        if (videos.size() == 0) {
            editMenuItem.setVisible(false);
        } else {
            editMenuItem.setVisible(true);
        }
        return true;
    }

    /**
     * In selection mode, back clears both lists and restores normal mode, including the long-press
     * listener and the back arrow; otherwise it finishes the activity. Both tasks also end by
     * calling this.
     */
    @Override
    public void onBackPressed() {
        if (inSelectionMode) {
            selectedPaths.clear();
            selectedOriginalPaths.clear();
            adapter.notifyDataSetChanged();
            inSelectionMode = false;
            fab.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            gridView.setOnItemLongClickListener(this);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
            if (editMenuItem != null) {
                editMenuItem.setVisible(true);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Sends the three bottom-menu actions to their handlers, each of which works on the
        // current selection.
        switch (view.getId()) {
            case R.id.layDelete:
                confirmDelete();
                break;
            case R.id.layHide:
                hideSelected();
                break;

            case R.id.layShare:
                shareSelected();
                break;

            default:
                break;
        }
    }

    private void shareSelected() {
        FileUtils.shareVideos(this, selectedPaths);
    }

    /**
     * Deletion starts only after the user confirms, and the negative button closes the dialog
     * without changes. With nothing selected, the task deletes nothing but still reloads and
     * leaves selection mode.
     */
    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setTitle("Delete video").setMessage("Are you sure you want to delete selected videos?")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteTask().execute();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * An empty selection gets a toast instead of the task, so the unhide task always has at least
     * one file.
     */
    private void hideSelected() {
        if (selectedPaths.size() == 0) {
            Toast.makeText(this, "No videos selected", Toast.LENGTH_SHORT)
                    .show();
        } else {
            new UnhideTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                   int position, long id) {
        // Entering selection mode removes this listener, so further long presses do not arrive
        // until onBackPressed restores it. The pressed row becomes the first selection.
        if (inSelectionMode) {
            inSelectionMode = false;
            fab.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
        } else {
            inSelectionMode = true;
            fab.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.VISIBLE);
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
     * The edit item enters selection mode like a long press but without selecting a row. Home acts
     * as back, so the close icon leaves selection mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (!inSelectionMode) {
                    inSelectionMode = true;
                    fab.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    gridView.setOnItemLongClickListener(null);
                    getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
                    if (editMenuItem != null) {
                        editMenuItem.setVisible(false);
                    }

                    selectCountText.setText("Select Videos(" + selectedPaths.size()
                            + "/" + videos.size() + ")");
                    selectAllIcon.setImageResource(R.drawable.ic_uncheck);
                }

                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The empty state is shown first, and loadVideos hides it again when rows exist. Reloading
        // on every resume picks up videos added or removed on other screens.
        noPhotoLayout.setVisibility(View.VISIBLE);
        loadVideos();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, deletes each selected hidden file and its
     * database row in the background, then reloads and leaves selection mode.
     */
    private class DeleteTask extends AsyncTask<String, String, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Activity_Videos_Hidden.this);
            progressDialog.setTitle("Deleting video");
            progressDialog.setMessage("Please wait..");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return deleteFiles(strings);
        }


        // Deleting the files
        protected Boolean deleteFiles(String... params) {
            // The returned flag is the result of the last delete attempt, or false when nothing
            // was selected; onDeleteFinished does not read it.
            boolean deleted = false;
            for (int i = 0; i < selectedPaths.size(); i++) {
                File file = new File(selectedPaths.get(i));
                deleted = file.delete();
                // The database row is removed only after the file was deleted, so a file that
                // fails to delete stays listed.
                if (deleted) {
                    videos.remove(selectedPaths.get(i));
                    database.deleteHiddenFile(selectedPaths.get(i));
                }
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            onDeleteFinished(b);
        }

        /**
         * The dialog is dismissed before the reload, and onBackPressed then clears the selection
         * and leaves selection mode.
         */
        void onDeleteFinished(Boolean b) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            loadVideos();
            onBackPressed();
        }
    }

    /**
     * Moves or copies each selected hidden file back out of the vault. A donut dialog tracks
     * progress from the strings that publishProgress sends.
     */
    @SuppressWarnings("unchecked")

    private class UnhideTask extends AsyncTask<String, String, Boolean> {

        Dialog dialog;
        DonutProgress donutProgress;
        TextView subText, numberText, titleText;

        /**
         * totalBytes is fixed in onPreExecute. copiedBytes keeps growing across files, so the
         * percentage covers the whole batch.
         */
        long totalBytes = 0;
        long copiedBytes = 0;
        /**
         * Time of the last publish during stream copies; it starts at 0.
         */
        private long lastUpdateTime = 0;

        @Override
        protected void onPreExecute() {

            // The custom dialog has no title and cannot be cancelled, so the user waits for the
            // task to end.
            dialog = new Dialog(Activity_Videos_Hidden.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_progress_dialog_custom);
            dialog.setCancelable(false);

            donutProgress = dialog.findViewById(R.id.donut_progress);
            titleText = dialog.findViewById(R.id.textViewTitle);
            titleText.setText("Decrypting..");
            subText = dialog.findViewById(R.id.textViewSubText);
            numberText = dialog.findViewById(R.id.textViewNumberOfFiles);

            totalBytes = 0;
            // File sizes are summed before any file moves.
            for (int i = 0; i < selectedPaths.size(); i++) {
                totalBytes = totalBytes
                        + new File(selectedPaths.get(i)).length();
            }

            donutProgress.setMax(100);
            subText.setText("0/"
                    + FileUtils.formatFileSize(totalBytes));
            // The counter starts at the first file.
            numberText.setText("1/" + selectedPaths.size());
            donutProgress.setProgress(0);

            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            return unhideFiles(strings);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            updateProgress(values);
        }

        // Updates the progress dialog: file number, total bytes, copied bytes

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
            try {

                // Values arrive in the order file number, total bytes, copied bytes, as every
                // publishProgress call in unhideFiles sends them.
                String fileNumber = values[0];
                String totalText = values[1];

                totalText = FileUtils.formatFileSize(Long.parseLong(totalText));
                String copied = FileUtils.formatFileSize(Long.parseLong(values[2]));
                long copiedk = Long.parseLong(values[2]);
                long totalk = Long.parseLong(values[1]);

                // Whole percent by long division: 3000000 copied of 12000000 gives 300000000 /
                // 12000000 = 25. If the total is 0, the division throws and the catch leaves the
                // dialog unchanged.
                float progressPercentage = copiedk * 100L / totalk;
                donutProgress.setProgress((int) progressPercentage);
                subText.setText(copied + "/" + totalText);
                numberText.setText(fileNumber + "/" + selectedPaths.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unhiding the files, moving them out of the vault and removing
        // their database entries

        protected Boolean unhideFiles(String... params) {

            // Walks both lists by index. The storage type from FileUtils chooses a rename (0) or a
            // stream copy (1), and any other value leaves the file where it is.
            for (int i = 0; i < selectedPaths.size(); i++) {
                String newPath = selectedPaths.get(i);
                String oldPath = selectedOriginalPaths.get(i);
                String name = FileUtils.getFileName(oldPath);
                int storageType = FileUtils.isExternalStoragePath(Activity_Videos_Hidden.this, oldPath);
                // A renamed file counts its whole size at once, so it gets one progress update. On
                // success the restored path is scanned and the database row removed; on failure
                // both stay.
                if (storageType == 0) {
                    copiedBytes += new File(newPath).length();
                    publishProgress(String.valueOf(i + 1),
                            String.valueOf(totalBytes),
                            String.valueOf(copiedBytes));
                    if (new File(newPath).renameTo(new File(oldPath))) {
                        // file moved
                        FileUtils.scanMediaFile(Activity_Videos_Hidden.this, oldPath);
                        database.deleteHiddenFile(newPath);
                    }
                } else if (storageType == 1) {
                    String uriSting = prefs.getString(AppConstants.EXT_URI_TREE, "");
                    boolean copied = false;
                    // With no saved tree URI, the copy goes to the internal storage root plus the
                    // app's hidden folder instead of the original directory. Example: root R,
                    // folder F and file a.mp4 give R/F/a.mp4. oldPath is replaced so the media
                    // scan below sees that location.
                    if (uriSting.equals("")) {
                        String primaryStorage = prefs.getString(AppConstants.INT_STORAGE_NAME, "");
                        String destinationPath = primaryStorage + "/" + prefs.getString(AppConstants.HIDDEN_APP_FOLDER, "");
                        destinationPath = destinationPath + "/" + name;
                        oldPath = destinationPath;
                        int read = 0;
                        byte data[] = new byte[1024 * 8];
                        try (InputStream is = new FileInputStream(newPath);
                             OutputStream os = new FileOutputStream(destinationPath)) {
                            // Copies in 8 KB chunks until read returns no more bytes.
                            while ((read = is.read(data)) > 0) {
                                os.write(data, 0, read);
                                copiedBytes = copiedBytes + read;
                                long currentTime = System.currentTimeMillis();
                                long delta = currentTime - lastUpdateTime;
                                // PROGRESS_UPDATE_INTERVAL is the minimum gap in milliseconds
                                // between progress updates. lastUpdateTime starts at 0, so the
                                // first chunk always publishes.
                                if (delta > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                    lastUpdateTime = currentTime;
                                    publishProgress(String.valueOf(i + 1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
                                }
                            }
                            // copied becomes true only after the whole stream was read without an
                            // IOException.
                            copied = true;
                            is.close();
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            copied = false;
                        }
                    } else {
                        // With a tree URI, the original file's parent directory is found as a
                        // DocumentFile, and a new file with the original name is created there and
                        // written through the content resolver.
                        String path = oldPath.substring(0, oldPath.lastIndexOf("/"));
                        DocumentFile file = FileUtils.findDocumentFileByPath(path, Activity_Videos_Hidden.this);
                        file = file.createFile("", name);
                        try (InputStream inputStream = new FileInputStream(newPath);
                             OutputStream outputStream = getContentResolver().openOutputStream(file.getUri())) {
                            int bytesRead = 0;
                            byte[] buffer = new byte[1024 * 8];
                            while ((bytesRead = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bytesRead);
                                copiedBytes = copiedBytes + bytesRead;
                                long currentTime = System.currentTimeMillis();
                                long delta = currentTime - lastUpdateTime;

                                if (delta > AppConstants.PROGRESS_UPDATE_INTERVAL) {
                                    lastUpdateTime = currentTime;
                                    publishProgress(String.valueOf(i + 1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
                                }
                            }
                            inputStream.close();
                            outputStream.close();
                            copied = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            copied = false;
                        }
                    }

                    // The hidden source is deleted only after a complete copy, and the database
                    // row only after that delete succeeds. If any step fails, the video stays
                    // listed in the vault.
                    if (copied) {
                        // file copied
                        if (new File(newPath).delete()) {
                            // file deleted
                            FileUtils.scanMediaFile(Activity_Videos_Hidden.this, oldPath);
                            database.deleteHiddenFile(newPath);
                        }
                    }
                }
            }
            // Always returns false, and onMoveFinished does not read it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            onMoveFinished(b);
        }

        /**
         * Empties both lists before reloading so no cell keeps a mark, then dismisses the dialog.
         * onBackPressed then leaves selection mode, which the bottom menu needed to be visible.
         */
        void onMoveFinished(Boolean b) {

            selectedPaths = new ArrayList<>();
            selectedOriginalPaths = new ArrayList<>();
            loadVideos();
            adapter.notifyDataSetChanged();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            onBackPressed();
        }
    }
}
