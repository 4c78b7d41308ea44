/*
 * Shows the videos of one device folder as a grid and lets the user select some to hide into the
 * vault, delete or share. Each onResume runs LoadVideosTask, which queries MediaStore for every
 * video path into phonePaths; refreshGrid then filters those into videoPaths for folderPath, and
 * gridAdapter draws videoPaths and marks entries in selectedPaths. Selection mode is entered by
 * long press or the edit menu item and left through onBackPressed. The three lists are shared
 * state for the grid, the tasks and the dialogs. For SD-card folders, deletion of originals goes
 * through a DocumentFile tree whose URI is saved in preferences. If none is saved,
 * showWriteAccessTutorial asks for one with request code 42, and onActivityResult stores it and
 * finishes the pending move.
 */
package com.evroria.applicationlockes.vault.videos;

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

import com.bumptech.glide.Glide;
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

public class Activity_Videos_Gallery_Videos extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Directory whose videos are shown. refreshGrid keeps only paths whose parent equals it
	 * exactly, and the title is its last segment.
	 */
	String folderPath = "";
	String folderName = "";
	/**
	 * phonePaths holds every video path from MediaStore, is replaced on each load and is trimmed
	 * as files are moved or deleted. videoPaths is the subset inside folderPath, in cursor order,
	 * and backs adapter positions. selectedPaths holds the chosen entries, matched by string
	 * equality.
	 */
	ArrayList<String> phonePaths = new ArrayList<String>();
	ArrayList<String> videoPaths = new ArrayList<String>();
	ArrayList<String> selectedPaths = new ArrayList<String>();

	GridView gridView;

	LinearLayout topLayout;
	LinearLayout bottomMenuLayout;
	LinearLayout hideLayout;
	LinearLayout deleteLayout;
	LinearLayout shareLayout;
	TextView selectImagesText;
	ImageView selectAllImage;
	ImageView hideImage;
	ImageView deleteImage;
	ImageView shareImage;

	MenuItem editMenuItem;

	AdView adView;
	InterstitialAd interstitialAd;
	/**
	 * Set in onCreate from FileUtils.isExternalStoragePath and read by MoveVideosTask.
	 * DeleteVideosTask computes its own copy.
	 */
	int storageMode = 0; //0- local directory, 1- external(sdcard) directory
	boolean selectionMode = false;
	/**
	 * Shared by refreshGrid and the adapter, which uses it for both width and height so every cell
	 * is square.
	 */
	int columnWidth = 100;

	SharedPreferences preferences;
	DatabaseHelper vaultDatabase;
	int themeIndex;

	/**
	 * Decides between 5 and 3 grid columns in refreshGrid.
	 */
	private boolean isTablet(Context context) {
		// Large and xlarge screens count as tablets.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * The banner is made visible only once an ad has loaded. The interstitial setup is chained
	 * from here, so both start together at the end of onCreate.
	 */
	private void setupBannerAd() {
		//Banner ad
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
			}
		});

		setupInterstitialAd();
	}

	/**
	 * Once the interstitial loads, it is shown after a 2000 ms delay. showInterstitialAd checks
	 * isLoaded again at that point.
	 */
	private void setupInterstitialAd() {
		//Interstitial ad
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
		if (interstitialAd != null && interstitialAd.isLoaded()){
			interstitialAd.show();
		}
	}

	/**
	 * Maps the stored index 0 to 23 to a style, and any other value leaves the current theme
	 * unchanged. It must run before setContentView, because the theme applies only to views
	 * inflated afterwards.
	 */
	private void applyTheme() {
		if(themeIndex == 0){
			setTheme(R.style.AppThemeForAll);
		}

		if(themeIndex == 1){
			setTheme(R.style.AppThemeForAll1);
		}
		if(themeIndex == 2){
			setTheme(R.style.AppThemeForAll2);
		}
		if(themeIndex == 3){
			setTheme(R.style.AppThemeForAll3);
		}
		if(themeIndex == 4){
			setTheme(R.style.AppThemeForAll4);
		}
		if(themeIndex == 5){
			setTheme(R.style.AppThemeForAll5);
		}
		if(themeIndex == 6){
			setTheme(R.style.AppThemeForAll6);
		}
		if(themeIndex == 7){
			setTheme(R.style.AppThemeForAll7);
		}
		if(themeIndex == 8){
			setTheme(R.style.AppThemeForAll8);
		}
		if(themeIndex == 9){
			setTheme(R.style.AppThemeForAll9);
		}
		if(themeIndex == 10){
			setTheme(R.style.AppThemeForAll10);
		}
		if(themeIndex == 11){
			setTheme(R.style.AppThemeForAll11);
		}
		if(themeIndex == 12){
			setTheme(R.style.AppThemeForAll12);
		}
		if(themeIndex == 13){
			setTheme(R.style.AppThemeForAll13);
		}
		if(themeIndex == 14){
			setTheme(R.style.AppThemeForAll14);
		}
		if(themeIndex == 15){
			setTheme(R.style.AppThemeForAll15);
		}
		if(themeIndex == 16){
			setTheme(R.style.AppThemeForAll16);
		}
		if(themeIndex == 17){
			setTheme(R.style.AppThemeForAll17);
		}
		if(themeIndex == 18){
			setTheme(R.style.AppThemeForAll18);
		}
		if(themeIndex == 19){
			setTheme(R.style.AppThemeForAll19);
		}
		if(themeIndex == 20){
			setTheme(R.style.AppThemeForAll20);
		}
		if(themeIndex == 21){
			setTheme(R.style.AppThemeForAll21);
		}
		if(themeIndex == 22){
			setTheme(R.style.AppThemeForAll22);
		}
		if(themeIndex == 23){
			setTheme(R.style.AppThemeForAll23);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: read the theme index, apply it, then inflate the layout.
		preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
		themeIndex = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
		applyTheme();
		setContentView(R.layout.vault_activity_images_gallery_images);
		if(getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// FOLDER_PATH must be present whenever extras exist, because it is cut for the title. For
		// example, "/storage/emulated/0/DCIM/Camera" gives the title "Camera". PHONE_PATHS is only
		// an initial value, since onResume reloads the list from MediaStore.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			phonePaths = bundle.getStringArrayList("PHONE_PATHS");
			folderName = bundle.getString("FOLDER_NAME");
			folderPath = bundle.getString("FOLDER_PATH");
			setTitle(folderPath.substring(folderPath.lastIndexOf("/") + 1, folderPath.length()));
		}
				
		vaultDatabase = new DatabaseHelper(this);
		storageMode = FileUtils.isExternalStoragePath(this, folderPath);
		
		//Grid view
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// In selection mode a tap toggles the item and updates the counter and the
				// select-all icon. For example, with 2 of 5 selected, tapping a third item shows
				// "3/5" and the icon stays unchecked until all 5 are selected.
				if(selectionMode){
					if(selectedPaths.contains(videoPaths.get(position))){
						selectedPaths.remove(videoPaths.get(position));
					}else{
						selectedPaths.add(videoPaths.get(position));
					}
					selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + videoPaths.size() + ")");
					if(selectedPaths.size() == videoPaths.size()){
						selectAllImage.setImageResource(R.drawable.ic_check);
					}else{
						selectAllImage.setImageResource(R.drawable.ic_uncheck);
					}
					gridAdapter.notifyDataSetChanged();
				}else{
					// Outside selection mode a tap opens the single-video viewer, passing the
					// whole folder list and the tapped index.
					Intent singleIntent = new Intent(Activity_Videos_Gallery_Videos.this, Activity_Videos_Gallery_Videos_Single.class);
					singleIntent.putStringArrayListExtra("LIST", videoPaths);
					singleIntent.putExtra("POSITION", position);
					singleIntent.putExtra("FOLDER_NAME", folderName);
					startActivity(singleIntent);
				}
			}
		});

		// While selecting, this listener is detached so a long press does not affect the
		// selection. onBackPressed attaches it again.
		gridView.setOnItemLongClickListener(this);
		
		//Top layout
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
		selectAllImage = (ImageView) findViewById(R.id.imageViewSelectAll);
		selectAllImage.setImageResource(R.drawable.ic_uncheck);
		hideImage = (ImageView) findViewById(R.id.imageViewHide);
        deleteImage = (ImageView) findViewById(R.id.imageViewDelete);
        shareImage = (ImageView) findViewById(R.id.imageViewShare);

		hideImage.setColorFilter(Color.parseColor("#FFFFFF"));
		deleteImage.setColorFilter(Color.parseColor("#FFFFFF"));
        shareImage.setColorFilter(Color.parseColor("#FFFFFF"));

		// Select-all is a toggle. When everything is selected it clears the selection, and
		// otherwise it selects a fresh copy of videoPaths. Either way the field gets a new list,
		// which the adapter reads on the next redraw.
		selectAllImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(selectedPaths.size() == videoPaths.size()){
					selectedPaths = new ArrayList<String>();
					selectAllImage.setImageResource(R.drawable.ic_uncheck);
				}else if(selectedPaths.size() >= 0){
					selectedPaths = new ArrayList<String>(videoPaths);
					selectAllImage.setImageResource(R.drawable.ic_check);
				}
				selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + videoPaths.size() + ")");
				gridAdapter.notifyDataSetChanged();
			}
		});
		
		//Set ads
		setupBannerAd();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		// The edit item is the first item in menu_edit. It is hidden in selection mode, and
		// callers null-check it because it stays unset until the menu is created.
		editMenuItem = menu.getItem(0);
		return true;
	}
	
	@Override 
	public void onDestroy(){ 
		super.onDestroy();
		if(adView != null) adView.destroy();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		if(selectionMode){
			selectionMode = false;
			bottomMenuLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
		}else{
			selectedPaths.add(videoPaths.get(position));
			gridAdapter.notifyDataSetChanged();
			selectionMode = true;
			bottomMenuLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			gridView.setOnItemLongClickListener(null);
			getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
			if(editMenuItem != null){
				editMenuItem.setVisible(false);
			}
			selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + videoPaths.size() + ")");
		}
		// Consumed, so the release does not also click the item and unselect it again
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The up button behaves like back: it leaves selection mode if active, otherwise it closes
		// the activity.
		case android.R.id.home:
			onBackPressed();
			break;
		// Enters selection mode with nothing preselected, unlike a long press, which preselects
		// the pressed item.
		case R.id.action_edit:
			if(!selectionMode){
				selectionMode = true;
				bottomMenuLayout.setVisibility(View.VISIBLE);
				topLayout.setVisibility(View.VISIBLE);
				gridView.setOnItemLongClickListener(null);
				getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_close_white_24dp);
				if(editMenuItem != null){
					editMenuItem.setVisible(false);
				}
				selectImagesText.setText("Select Images(" + selectedPaths.size() + "/" + videoPaths.size() + ")");
				selectAllImage.setImageResource(R.drawable.ic_uncheck);

			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause(){
		super.onPause();
		if(adView != null) adView.pause();
	}
	
	/**
	 * Reloads on every resume, including the first start and returns from the viewer or the folder
	 * picker, so files moved elsewhere disappear from the grid.
	 */
	@Override
	public void onResume(){
		super.onResume();
		new LoadVideosTask().execute();
		if(adView != null) adView.resume();
	}
	
	/**
	 * onPreExecute shows a non-cancellable dialog on the UI thread, doInBackground queries
	 * MediaStore, and onPostExecute rebuilds the grid and closes the activity if the folder has no
	 * videos left.
	 */
	class LoadVideosTask extends AsyncTask<String, String, String>{
		ContentResolver contentResolver;
		ProgressDialog progressDialog;

		protected String loadVideoPaths(String... params) {
			// Builds a new phonePaths list. Of the requested columns only DATA, the file path, is
			// read.
			phonePaths = new ArrayList<String>();
			contentResolver = getContentResolver();
			String[] queryFields = new String[] {
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.MIME_TYPE,
					MediaStore.Video.Media.SIZE,
			};
			// With no selection clause, every video in the external content collection is
			// returned. A null cursor leaves the list empty, which then closes the activity.
			Cursor mediaCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, queryFields, null, null, null);
			if (mediaCursor != null){
				if(mediaCursor.moveToFirst()){
					do{
						String filePath = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Video.Media.DATA));
						phonePaths.add(filePath);
					}while(mediaCursor.moveToNext());
				}
			}
			if(mediaCursor != null) mediaCursor.close();
								
			return null;
		}
		
		protected void onLoadFinished(String result){
			refreshGrid();
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if(videoPaths.size() == 0) finish();
		}
		
		@Override
		protected String doInBackground(String... params) {
			return loadVideoPaths(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onLoadFinished(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Activity_Videos_Gallery_Videos.this);
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);			
			progressDialog.show();
		}
		
	}
	
	/**
	 * A path's folder is everything before its last '/'. For example, "/sdcard/Movies/a.mp4"
	 * yields "/sdcard/Movies", which matches only that exact folderPath, so videos in subfolders
	 * are excluded.
	 */
	private void refreshGrid(){
		videoPaths = new ArrayList<String>();
		for(int i = 0; i < phonePaths.size(); i++){
			String videoPath = phonePaths.get(i);
			String folder = videoPath.substring(0, videoPath.lastIndexOf("/"));
			if(folder.equals(folderPath)){
				videoPaths.add(phonePaths.get(i));
			}
		}

		int columnCount = 3;
		if(this.isTablet(this)){
			columnCount = 5;
		}
		// Leaves a 1 dp gap on each side and between the columns. For example, with a display
		// width of 1080 and dpToPx(1.0F) of 3, three columns give (1080 - 4*3)/3 = 356.
		columnWidth = (ApplicationOwnGallery.displaySize.x - (columnCount + 1) * ApplicationOwnGallery.dpToPx(1.0F)) / columnCount;
		gridView.setColumnWidth(columnWidth);
		// Setting the adapter again makes the grid rebuild from the new videoPaths and
		// columnWidth.
		gridView.setAdapter(gridAdapter);	
	}

	/**
	 * getView reuses recycled cells and forces each one square at columnWidth. It always shows the
	 * play icon, shows the overlay and check only for selected paths, and has Glide load a
	 * center-cropped frame from the file with a placeholder. Exceptions from Glide setup are
	 * printed and the cell is returned anyway.
	 */
	private BaseAdapter gridAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return videoPaths.size();
		}
		
		@Override
		public Object getItem(int i) {
			return null;
		}
		
		@Override
		public long getItemId(int i) {
			return 0;
		}

		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if(view == null){
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.vault_activity_images_hidden_list_items, viewGroup, false);
			}

			// The layout params are non-null because the cell is inflated against viewGroup.
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = columnWidth;
			layoutParams.height = columnWidth;
			view.setLayoutParams(layoutParams);
		
			ImageView selectedImage = (ImageView) view.findViewById(R.id.imageView2);
			ImageView selectCheck = (ImageView) view.findViewById(R.id.checkBox1);
			ImageView imageViewForVideo = (ImageView) view.findViewById(R.id.imageViewPlay);
			imageViewForVideo.setVisibility(View.VISIBLE);
			if(selectedPaths.contains(videoPaths.get(i))){
				selectedImage.setVisibility(View.VISIBLE);
				selectCheck.setVisibility(View.VISIBLE);
			}else{
				selectedImage.setVisibility(View.GONE);
				selectCheck.setVisibility(View.GONE);
			}
		
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);

			try {
				String imagePath = videoPaths.get(i);
				Glide.with(view.getContext()).load(new File(imagePath)).centerCrop().placeholder(R.drawable.ic_video_placeholder).into(imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}
	};

	/**
	 * Dispatches the bottom-bar buttons. Any other view id does nothing.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.layHide:
			hideSelected();
			break;
		case R.id.layDelete:
			showDeleteConfirm();
			break;
		case R.id.layShare:
			shareSelected();
			break;
		}
	}

	private void shareSelected() {
		FileUtils.shareVideos(this, selectedPaths);
	}

	/**
	 * Only the positive button starts DeleteVideosTask, and the negative button just closes the
	 * dialog.
	 */
	private void showDeleteConfirm(){
		new AlertDialog.Builder(this)
	    .setTitle("Delete video")
	    .setMessage("Are you sure you want to delete selected videos?")
	    .setPositiveButton("DELETE",
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton){
	            	new DeleteVideosTask().execute();
	            }
	        }).setNegativeButton(android.R.string.no,
	        new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // Do nothing.
	            }
	        }).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	
	/**
	 * onPreExecute runs first on the UI thread and resolves the storage mode. For SD-card folders
	 * it also resolves the folder's DocumentFile and, if that is missing and no tree URI is saved
	 * on API levels above KitKat, shows the write-access tutorial. doInBackground then deletes,
	 * and onPostExecute reports the result.
	 */
	private class DeleteVideosTask extends AsyncTask<String, String, Boolean>{
		ProgressDialog progressDialog;
		/**
		 * This field shadows the activity's storageMode and is recomputed in onPreExecute.
		 */
		int storageMode = 0;
		DocumentFile documentFile;
		
		@Override
		protected Boolean doInBackground(String... params) {			
			boolean success = false;
			
			// In SD-card mode without a DocumentFile nothing is attempted, so false is returned
			// and "Unable to delete" is shown.
			if(storageMode == 0 || documentFile != null){
				for(int i = 0; i < selectedPaths.size(); i++){
					String videoPath = selectedPaths.get(i);
					String videoName = FileUtils.getFileName(videoPath);
					if(storageMode == 0){
						File file = new File(videoPath);
						success = file.delete();
					}else if(storageMode == 1){						
						// Looks the file up by its full name inside the folder document.
						DocumentFile videoFile = documentFile.findFile(videoName);
						success = videoFile != null && videoFile.delete();
					}
					// The rescan lets MediaStore drop the deleted path. The entry is also removed
					// from both lists, while selectedPaths is left intact so the loop indices stay
					// valid.
					if(success){
						FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos.this, videoPath);
						phonePaths.remove(videoPath);
						videoPaths.remove(videoPath);
					}
				}
			}
			return success;
		}
		
		protected void onDeleteFinished(Boolean success){
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			// After clearing the selection, onBackPressed leaves selection mode because
			// selectionMode is still true. finish is used instead when no videos remain.
			if(success == true){				
				selectedPaths.clear();	
				gridAdapter.notifyDataSetChanged();
				if(videoPaths.size() == 0){
					finish();
				}else{
					onBackPressed();
				}
							
			}else{
				Toast.makeText(Activity_Videos_Gallery_Videos.this, "Unable to delete", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onDeleteFinished(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Activity_Videos_Gallery_Videos.this);
			progressDialog.setTitle("Deleting videos");
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			storageMode = FileUtils.isExternalStoragePath(Activity_Videos_Gallery_Videos.this, folderPath);
			if(storageMode == 1){
				documentFile = FileUtils.findDocumentFileByPath(folderPath, Activity_Videos_Gallery_Videos.this);
				if(documentFile == null){					
					if(preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")){
						if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
							showWriteAccessTutorial();
					}
				}
			}
		}
	}

	/**
	 * An empty selection only shows a toast, so MoveVideosTask always starts with at least one
	 * path.
	 */
	private void hideSelected(){
		if(selectedPaths.size() == 0){
			Toast.makeText(Activity_Videos_Gallery_Videos.this, "No videos selected", Toast.LENGTH_SHORT).show();
		}else{						
				new MoveVideosTask().execute();
		}
	}
	
	/**
	 * Internal storage files are renamed into the vault's files folder. SD-card files are copied
	 * to the folder in EXT_STORAGE_PATH and the original is deleted through the DocumentFile tree.
	 * Progress is sent as three strings: the 1-based file number, the total bytes and the bytes
	 * copied so far.
	 */
	private class MoveVideosTask extends AsyncTask<String, String, Boolean>{		
		Dialog progressDialog;
		DonutProgress donutProgress;
		TextView titleText;
		TextView subText;
		TextView numberText;
		long totalBytes = 0;
		long copiedBytes = 0;
		long lastUpdateTime = 0;
		DocumentFile documentFile = null;
		
		protected Boolean moveVideos(String... params) {
			for(int i = 0; i < selectedPaths.size(); i++){
				String videoPath = selectedPaths.get(i);
				String videoFileName = FileUtils.getFileNameWithoutExtension(videoPath);

				if(storageMode == 0){
					// A rename copies no bytes, so the whole file size is counted and progress is
					// published once per file. For example, with files of 10 MB and 30 MB,
					// progress goes to 25 then 100.
					copiedBytes += (new File(videoPath)).length();
					publishProgress(String.valueOf(i+1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
					String folder = Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER;
					String videoPathNew = folder + "/" + videoFileName;
					File oldFile = new File(videoPath);
					File newFile = new File(videoPathNew);
					// If renameTo returns false, nothing is recorded and the path stays in
					// phonePaths, so the video remains in the grid. On success the database gets
					// the original path, the new path, folderName and the videos category.
					if(oldFile.renameTo(newFile)){
						FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos.this, videoPath);
						vaultDatabase.addHiddenFile(videoPath, videoPathNew, folderName, AppConstants.VIDEOS_FOLDER);
						phonePaths.remove(videoPath);
					}
				}else if(storageMode == 1){
					// The destination folder comes from the EXT_STORAGE_PATH preference.
					String videoPathNew = preferences.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + videoFileName;
					try (InputStream in = new FileInputStream(videoPath);
						 OutputStream out = new FileOutputStream(videoPathNew)) {
						
						byte[] buffer = new byte[8192];
						int read;	
						// Copies in 8 KB chunks until read returns zero or less.
						while((read = in.read(buffer)) > 0){
							out.write(buffer, 0, read);
							copiedBytes += read;
							long time = System.currentTimeMillis();
							// Progress is published at most once per
							// AppConstants.PROGRESS_UPDATE_INTERVAL milliseconds, which keeps UI updates
							// from flooding during the byte loop.
							if(time - lastUpdateTime > AppConstants.PROGRESS_UPDATE_INTERVAL){
								lastUpdateTime = time;
								publishProgress(String.valueOf(i+1), String.valueOf(totalBytes), String.valueOf(copiedBytes));
							}
						}
						in.close();
						out.close();
						vaultDatabase.addHiddenFile(videoPath, videoPathNew, folderName, AppConstants.VIDEOS_FOLDER);
					} catch (IOException e) {
						// A failed copy keeps the original where it is
						e.printStackTrace();
						continue;
					}
					
					// Without a DocumentFile the copy is kept but the original stays on the card.
					// onMoveFinished then shows the tutorial, and moveSelectedFromSdCard deletes
					// the originals after access is granted.
					if(documentFile != null){
						DocumentFile documentFileToDelete = documentFile.findFile(FileUtils.getFileName(videoPath));
						if(documentFileToDelete != null && documentFileToDelete.delete()){
							FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos.this, videoPath);
							phonePaths.remove(videoPath);
						}
					}
				}
			}
			
			return false;
		}	
		
		protected void onMoveFinished(Boolean success){
			// On an SD card without a saved tree URI on API levels above KitKat, the selection is
			// kept and the tutorial is shown, so the originals can be deleted after the user picks
			// the folder. Otherwise the selection is cleared and the grid is rebuilt. The progress
			// dialog is dismissed in both cases.
			if(storageMode == 1 && documentFile == null
					&& preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
				showWriteAccessTutorial();
			}else{
				// refreshGrid re-derives videoPaths because moveVideos removes moved entries only
				// from phonePaths.
				selectedPaths = new ArrayList<String>();	
				refreshGrid();
				gridAdapter.notifyDataSetChanged();	
				if(videoPaths.size() == 0){
					finish();
				}else{
					onBackPressed();
				}			
			}

			if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		}
		
		protected void updateMoveProgress(String... progress){
			super.onProgressUpdate(progress);
			try {
				String currentFile = progress[0];
				String totalString = FileUtils.formatFileSize(Long.parseLong(progress[1]));
				String copiedString = FileUtils.formatFileSize(Long.parseLong(progress[2]));
				// Uses long arithmetic, so the percentage is truncated. For example, 40 MB of 160
				// MB gives 25. A total of zero throws ArithmeticException, which the catch block
				// prints, and the update is skipped.
				float percentage = Long.parseLong(progress[2]) * 100L / Long.parseLong(progress[1]);
				donutProgress.setProgress((int) percentage);	
				subText.setText(copiedString + "/" + totalString);
				numberText.setText(currentFile + "/" + selectedPaths.size());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			return moveVideos(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			onMoveFinished(result);
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			updateMoveProgress(progress);
		}
		
		/**
		 * Sums the sizes of all selected files for the total before the dialog shows, so the
		 * percentage is measured against the whole batch.
		 */
		@Override
		protected void onPreExecute() {			
			progressDialog = new Dialog(Activity_Videos_Gallery_Videos.this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.dialog_progress_dialog_custom);
			progressDialog.setCancelable(false);			
			donutProgress = (DonutProgress) progressDialog.findViewById(R.id.donut_progress);
			titleText = (TextView) progressDialog.findViewById(R.id.textViewTitle);
			subText = (TextView) progressDialog.findViewById(R.id.textViewSubText);
			numberText = (TextView) progressDialog.findViewById(R.id.textViewNumberOfFiles);				
			totalBytes = 0;

			for(int i = 0; i < selectedPaths.size(); i++){
				String videoPath = selectedPaths.get(i);				
				totalBytes += (new File(videoPath)).length();
			}
			donutProgress.setMax(100);
			
			subText.setText("0 KB/" + FileUtils.formatFileSize(totalBytes));
			numberText.setText("1/" + selectedPaths.size());
			donutProgress.setProgress(0);
			progressDialog.show();
						
			// The SD-card DocumentFile is resolved only when a tree URI is already saved and the
			// API level is above KitKat.
			if(storageMode == 1 && !preferences.getString(AppConstants.EXT_URI_TREE, "").equals("")){
					if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
						documentFile = FileUtils.findDocumentFileByPath(folderPath, Activity_Videos_Gallery_Videos.this);
			}
		}		
	}
			
	/**
	 * Runs on the UI thread after folder access is granted. For each selected file it deletes the
	 * original through the folder document, rescans the path and drops it from phonePaths, then
	 * calls onBackPressed to leave selection mode. The returned flag reflects the last file
	 * handled, and any exception is printed and yields the current flag.
	 */
	private boolean moveSelectedFromSdCard(){
		boolean success = false;
		try {
			DocumentFile folderDocument = FileUtils.findDocumentFileByPath(folderPath, this);
	
			if(folderDocument != null){
				for(int i = 0; i < selectedPaths.size(); i++){
					String videoPath = selectedPaths.get(i);
					String videoFileName = FileUtils.getFileNameWithoutExtension(videoPath);
					String videoPathNew = preferences.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + videoFileName;
					
					DocumentFile videoDocument = folderDocument.findFile(FileUtils.getFileName(videoPath));
					if(videoDocument != null){	
						success = videoDocument.delete();
						FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos.this, videoPath);
						phonePaths.remove(videoPath);					
					}else{
						success = false;
					}
				}
				this.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return success;
	}
	
	@SuppressLint("InlinedApi")
	public void showWriteAccessTutorial(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial_for_write_access);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
	    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
	    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
	    dialog.getWindow().setAttributes(lp);
		
		LinearLayout okLayout = (LinearLayout) dialog.findViewById(R.id.button1);
		okLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				startActivityForResult(intent, 42);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}	
			
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
	    // The picked tree is accepted only if it contains a child named "Android", which is taken
	    // as a sign that the SD card root was chosen. The URI string is saved to EXT_URI_TREE,
	    // then the pending originals are deleted.
	    if (resultCode == Activity.RESULT_OK && requestCode == 42) {
	        Uri treeUri = resultData.getData();
	        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);
	        DocumentFile folderDir = pickedDir.findFile("Android");
	        if(folderDir != null){	        	
		        SharedPreferences.Editor editor = preferences.edit();  
		        editor.putString(AppConstants.EXT_URI_TREE, treeUri.toString());
		        editor.apply();
		        this.moveSelectedFromSdCard();
	        }else{
	        	Toast.makeText(this, "Invalid directory choosen, please select Root directory of your SD Card", Toast.LENGTH_LONG).show();
	        }
	    }
	}

	@Override
	public void onBackPressed(){
		// In selection mode this clears the selection, hides both bars, reattaches the long-press
		// listener and restores the back icon and edit item. Otherwise it closes the activity. The
		// delete and move tasks rely on this to leave selection mode.
		if(selectionMode){
			selectedPaths.clear();	
			gridAdapter.notifyDataSetChanged();
			selectionMode = false;
			bottomMenuLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			gridView.setOnItemLongClickListener(this);
			getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white_24dp);
			if(editMenuItem != null){
				editMenuItem.setVisible(true);
			}
		}else{
			finish();			
		}
	} 
}
