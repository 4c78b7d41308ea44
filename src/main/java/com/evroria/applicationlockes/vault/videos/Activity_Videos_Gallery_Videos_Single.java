/*
 * Shows a full-screen pager over a list of video paths passed in the launching intent, with bottom
 * buttons to share, delete or move the shown video into a hidden folder. The pager's position
 * decides which path each action uses. A successful delete or move removes that path from the
 * shared videoPaths list and refreshes the adapter, and the screen closes once the list is empty.
 * Deleting and moving run as AsyncTasks that read their index from the pager on the UI thread
 * before the background work starts, while files on removable storage go through DocumentFile and
 * need a tree URI the user grants from a tutorial dialog. An interstitial ad is requested on
 * creation and shown as soon as it loads.
 */
package com.evroria.applicationlockes.vault.videos;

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

public class Activity_Videos_Gallery_Videos_Single extends Activity implements View.OnClickListener {

	ViewPager viewPager;
	File currentFile;
	/**
	 * Static, so these views outlive this instance unless onDestroy clears them.
	 */
	public static RelativeLayout topMenuLayout, menuLayout;
	DisplayImageOptions imageOptions;
	SharedPreferences prefs;
	/**
	 * Paths being paged; replaced by the intent's list, then shrunk in place by delete and move,
	 * each followed by notifyDataSetChanged.
	 */
	ArrayList<String> videoPaths = new ArrayList<String>();
	/**
	 * Index of the video in view: set from the intent, updated while the pager scrolls, and read
	 * by shareCurrentVideo.
	 */
	int position = 0;
	VideoPagerAdapter adapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	String folderName = "";
	DatabaseHelper vaultDatabase;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_viewer_activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nophotos).showImageForEmptyUri(R.drawable.nophotos).showImageOnFail(R.drawable.nophotos)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
		// init configures the shared ImageLoader singleton with default settings for this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		Bundle bundle = getIntent().getExtras();
		// Without extras the list stays empty and position stays 0, so the guard below leaves the
		// title unset.
		if (bundle != null) {
			videoPaths = bundle.getStringArrayList("LIST");
			position = bundle.getInt("POSITION");
			folderName = bundle.getString("FOLDER_NAME");
		}

		vaultDatabase = new DatabaseHelper(this);
		prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);

		// initialize layouts
		topMenuLayout = (RelativeLayout) findViewById(R.id.menu_layoutTop);
		menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpager);


		ImageView imageViewShareIcon = (ImageView) findViewById(R.id.imageView2);
		imageViewShareIcon.setColorFilter(Color.parseColor("#FFFFFF"));
		ImageView imageViewMaskIcon = (ImageView) findViewById(R.id.ImageView01);
		imageViewMaskIcon.setColorFilter(Color.parseColor("#FFFFFF"));



		ImageView backIcon = (ImageView) findViewById(R.id.imageView1);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final TextView titleTextView = (TextView) findViewById(R.id.textView2);
		// Guards against a position past the end. The title is the text after the last slash, so
		// "/sdcard/Movies/clip.mp4" gives "clip.mp4", and a path with no slash shows whole because
		// lastIndexOf returns -1.
		if (videoPaths.size() > position) {
			String name = videoPaths.get(position).substring(videoPaths.get(position).lastIndexOf("/") + 1,
					videoPaths.get(position).length());
			titleTextView.setText(name);
		}
		adapter = new VideoPagerAdapter(Activity_Videos_Gallery_Videos_Single.this, videoPaths);
		viewPager.setAdapter(adapter);
		// Called after setAdapter so the requested page exists when it is selected.
		viewPager.setCurrentItem(position);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				currentFile = new File(videoPaths.get(position));
				Activity_Videos_Gallery_Videos_Single.this.position = position;
				String name = videoPaths.get(
						Activity_Videos_Gallery_Videos_Single.this.position)
						.substring(videoPaths.get(
								Activity_Videos_Gallery_Videos_Single.this.position)
								.lastIndexOf("/") + 1,
								videoPaths.get(
										Activity_Videos_Gallery_Videos_Single.this.position)
										.length());
				titleTextView.setText(name);

			}

			@Override
			public void onPageSelected(int position) {
			}
		});


		LinearLayout buttonMoveToVault = (LinearLayout) findViewById(R.id.linearLayout1);
		LinearLayout buttonShare = (LinearLayout) findViewById(R.id.linearLayout2);
		LinearLayout buttonDelete = (LinearLayout) findViewById(R.id.linearLayout3);
		buttonMoveToVault.setOnClickListener(this);
		buttonShare.setOnClickListener(this);
		buttonDelete.setOnClickListener(this);

		loadInterstitialAd();
	}

	private void loadInterstitialAd() {

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));

		com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				// Shows the interstitial the moment it finishes loading, with no user action in
				// between.
				showInterstitialAd();
			}
		});
	}

	private void showInterstitialAd() {

		// isLoaded keeps show from running before a load has completed.
		if (interstitialAd != null && interstitialAd.isLoaded())
			interstitialAd.show();
	}

	/**
	 * Deletes the shown video through its parent DocumentFile and is called again after the user
	 * grants a tree URI. It returns false when the parent or file is not found or when any
	 * exception is thrown; once the file is found, the path leaves the list whatever delete
	 * returns.
	 */
	private boolean deleteCurrentVideo() {
		boolean isDeleted = false;
		try {
			String path = videoPaths.get(viewPager.getCurrentItem());
			DocumentFile parentDocument = FileUtils.findDocumentFileByPath(path.substring(0, path.lastIndexOf("/")), Activity_Videos_Gallery_Videos_Single.this);
			if (parentDocument != null) {
				String filename = FileUtils.getFileNameWithoutExtension(path);
				String hiddenPath = prefs.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + filename;
				DocumentFile file = parentDocument.findFile(FileUtils.getFileName(path));
				if (file != null) {
					isDeleted = file.delete();
					FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos_Single.this, path);
					// remove(Object) drops the first entry equal to path.
					videoPaths.remove(path);
					adapter.notifyDataSetChanged();
				}
				// An emptied list leaves nothing to page, so the screen closes.
				if(videoPaths.size() == 0) {
                    finish();
                }

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDeleted;

	}

	/**
	 * Shows delete confirmation dialog
	 */
	public void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete video").setMessage("Are you sure you want to delete this video?")
				.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs the delete off the UI thread; the task reads the current pager
						// index itself in onPreExecute.
						new DeleteVideoTask().execute();

					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	public void shareCurrentVideo() {
		final ArrayList<String> selectedItems = new ArrayList<String>();
		// Shares the path at position, which onPageScrolled keeps in step with the pager.
		selectedItems.add(videoPaths.get(position));
		FileUtils.shareVideos(this, selectedItems);
	}

	public void moveToVault() {
		new CopyVideoTask().execute();
	}

	@SuppressLint("InlinedApi")
	public void showWriteAccessTutorial() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_tutorial_for_write_access);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.button1);
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// onActivityResult matches this same request code; the dialog closes while the
				// picker is open.
				startActivityForResult(intent, 42);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// resultData is read only for an OK result with the matching code.
		if (resultCode == RESULT_OK && requestCode == 42) {
			Uri treeUri = resultData.getData();
			DocumentFile documentFile = DocumentFile.fromTreeUri(this, treeUri);
			// The chosen tree is accepted only if it has a child named "Android". Only then is its
			// URI saved under EXT_URI_TREE and the delete retried through deleteCurrentVideo.
			if (documentFile.findFile("Android") != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppConstants.EXT_URI_TREE, treeUri.toString());
				editor.apply();
				deleteCurrentVideo();
			} else {
				Toast.makeText(this, "Invalid directory choosen, please select Root directory of your SD Card", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Maps the three bottom buttons registered in onCreate to their actions; any other id is
		// ignored.
		switch (v.getId()) {

			case R.id.linearLayout2:
				shareCurrentVideo();
				break;

			case R.id.linearLayout3:
				showDeleteDialog();
				break;
			case R.id.linearLayout1:
				moveToVault();
				break;

		}
	}

	/**
	 * Task to perform file copying asynchronously
	 */
	private class CopyVideoTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Byte counts for the progress dialog; lastUpdate holds the time in milliseconds of the
		 * last published update.
		 */
		long totalSize = 0, bytesCopied = 0, lastUpdate = 0;
		Dialog dialog;
		/**
		 * Result of FileUtils.isExternalStoragePath for the source folder: 0 is handled as
		 * internal and 1 as external, and any other value moves nothing.
		 */
		int storageType;
		DonutProgress donutProgress;
		TextView titleView, subTextView, fileCountView;
		/**
		 * Pager index captured in onPreExecute on the UI thread.
		 */
		int index;
		/**
		 * Set only for an external file when a tree URI is stored and the SDK is above KitKat;
		 * finishMove treats null as the cue to ask for access.
		 */
		DocumentFile documentFile = null;

		@Override
		protected Boolean doInBackground(String... params) {
			return moveFile(params);
		}

		/**
		 * Returns false on every path. The outcome shows instead through videoPaths, which
		 * finishMove reads.
		 */
		protected Boolean moveFile(String... params) {
			String path = videoPaths.get(index);
			File file = new File(path);
			totalSize = file.length();

			String filename = FileUtils.getFileNameWithoutExtension(path);
			// The folder is the path up to its last slash, so "/storage/ab/Movies/clip.mp4" gives
			// "/storage/ab/Movies".
			storageType = FileUtils.isExternalStoragePath(Activity_Videos_Gallery_Videos_Single.this, path.substring(0, path.lastIndexOf("/")));

			if (storageType == 1 && !prefs.getString(AppConstants.EXT_URI_TREE, "").equals("")) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					documentFile = FileUtils.findDocumentFileByPath(path.substring(0, path.lastIndexOf("/")), Activity_Videos_Gallery_Videos_Single.this);
				}
			}
			if (storageType == 0) { // internal storage
				// A rename has no chunks to count, so the whole size is reported once before it
				// starts, which reads as 100 percent.
				bytesCopied += new File(path).length();
				publishProgress("1", "" + totalSize, "" + bytesCopied);
				String targetDestionation = Environment.getExternalStorageDirectory()
						+ "/" + AppConstants.HIDDEN_APP_FOLDER
						+ "/" + AppConstants.NO_DELETE_FOLDER
						+ "/" + AppConstants.FILES_FOLDER;
				// The file is stored without its extension in the folder built from the
				// AppConstants names under external storage.
				String hiddenPath = targetDestionation + "/" + filename;

				File target = new File(hiddenPath);
				// The hidden-file record is written, and the video leaves the list, only when the
				// rename returns true.
				if (new File(path).renameTo(target)) { // file moved successfully
					FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos_Single.this, path);
					vaultDatabase.addHiddenFile(path, hiddenPath, folderName, AppConstants.VIDEOS_FOLDER);
					videoPaths.remove(path);
				}
			} else if (storageType == 1) { // external storage
				// External files are copied in 1 KB chunks into the folder stored under
				// EXT_STORAGE_PATH, so progress can be reported as bytes arrive.
				String hiddenPath = prefs.getString(AppConstants.EXT_STORAGE_PATH, "") + "/" + filename;
				boolean copied = false;
				try (InputStream in = new FileInputStream(path);
					 OutputStream out = new FileOutputStream(hiddenPath)) {
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
						bytesCopied += len;
						long rightNow = System.currentTimeMillis();
						// lastUpdate starts at 0, so the first chunk always publishes. After that,
						// progress goes out only when more than AppConstants.PROGRESS_UPDATE_INTERVAL
						// milliseconds have passed since the last update.
						if (rightNow - lastUpdate > AppConstants.PROGRESS_UPDATE_INTERVAL) {
							lastUpdate = rightNow;
							publishProgress("1", "" + totalSize, "" + bytesCopied);
						}
					}
					in.close();
					out.close();
					// The record is added only after the whole stream is written without an
					// IOException.
					vaultDatabase.addHiddenFile(path, hiddenPath, folderName, AppConstants.VIDEOS_FOLDER);
					copied = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
				// the original is only removed once the copy is complete
				if (copied && documentFile != null) {
					// Looks the original up by name in its parent folder; without a document file
					// the original stays in place and its path stays in the list.
					DocumentFile original = documentFile.findFile(FileUtils.getFileName(path));
					if (original != null && original.delete()) {
						FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos_Single.this, path);
						videoPaths.remove(path);
					}
				}
			}

			return false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		protected void updateProgress(String... values) {
			super.onProgressUpdate(values);
			try {
				String totalSizeText;
				String count = values[0];
				// Values arrive as strings in this order: file count, total bytes, copied bytes.
				totalSizeText = FileUtils.formatFileSize(Long.parseLong(values[1]));
				String sizeCopied = FileUtils.formatFileSize(Long.parseLong(values[2]));

				// Long division happens before the float conversion, so 512 of 2048 bytes gives
				// 25. A zero total throws ArithmeticException, which the catch absorbs, and the
				// dialog keeps its last values.
				float percent = (Long.parseLong(values[2]) * 100) / Long.parseLong(values[1]);
				donutProgress.setProgress((int) percent);
				subTextView.setText(sizeCopied + "/" + totalSizeText);
				fileCountView.setText("1/1");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			finishMove(result);
		}

		protected void finishMove(Boolean result) {
			// Asks for write access only when the source was external, no document file was found,
			// no tree URI is stored and the SDK is above KitKat; otherwise it refreshes the pager.
			if (storageType == 1 && documentFile == null && prefs.getString(AppConstants.EXT_URI_TREE, "").equals("")
					&& Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				showWriteAccessTutorial();
			} else {
				adapter.notifyDataSetChanged();
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A move that emptied the list closes the screen.
			if (videoPaths.size() == 0) {
                finish();
			}
		}

		@Override
		protected void onPreExecute() {

			dialog = new Dialog(Activity_Videos_Gallery_Videos_Single.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_progress_dialog_custom);
			dialog.setCancelable(false);
			donutProgress = (DonutProgress) dialog.findViewById(R.id.donut_progress);
			titleView = (TextView) dialog.findViewById(R.id.textViewTitle);
			subTextView = (TextView) dialog.findViewById(R.id.textViewSubText);
			fileCountView = (TextView) dialog.findViewById(R.id.textViewNumberOfFiles);
			donutProgress.setMax(100);
			subTextView.setText("0 KB/" + FileUtils.formatFileSize(totalSize));
			fileCountView.setText("1/1");
			donutProgress.setProgress(0);
			dialog.show();
			// Read here on the UI thread, before doInBackground uses it.
			index = viewPager.getCurrentItem();
		}
	}

	/**
	 * Async task to handle video deleting
	 */
	private class DeleteVideoTask extends AsyncTask<String, String, Boolean> {

		ProgressDialog progressDialog;
		/**
		 * Pager index captured in onPreExecute; the removal afterwards uses this index, not the
		 * path.
		 */
		int index = 0;

		@Override
		protected Boolean doInBackground(String... params) {
			return deleteVideo(params);
		}

		protected Boolean deleteVideo(String... params) {
			String path = videoPaths.get(index);
			String filename = FileUtils.getFileName(path);
			boolean isDeleted = false;
			// Storage type 0 is deleted through File; any other type goes through the parent
			// DocumentFile.
			int storageTye = FileUtils.isExternalStoragePath(Activity_Videos_Gallery_Videos_Single.this, path.substring(0, path.lastIndexOf("/")));
			if (storageTye == 0) {
				File file = new File(path);
				isDeleted = file.delete();
			} else {
				DocumentFile parentDocument = FileUtils.findDocumentFileByPath(path.substring(0, path.lastIndexOf("/")), Activity_Videos_Gallery_Videos_Single.this);
				if (parentDocument != null) {
					DocumentFile file = parentDocument.findFile(filename);
					// A file missing from the folder counts as not deleted.
					isDeleted = file != null && file.delete();
				} else {
					// dialogs have to be shown from the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showWriteAccessTutorial();
						}
					});
				}
			}
			// When no parent document exists the result is false, so the failure toast shows
			// alongside the tutorial, and after a grant onActivityResult retries through
			// deleteCurrentVideo.
			return isDeleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onDeleteFinished(result);
		}

		protected void onDeleteFinished(Boolean result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				// Scans before removing, while the path is still at index.
				FileUtils.scanMediaFile(Activity_Videos_Gallery_Videos_Single.this, videoPaths.get(index));
				// remove(int) removes by position, the one captured before the task ran.
				videoPaths.remove(index);
				adapter.notifyDataSetChanged();
				if (videoPaths.size() == 0) {
					finish();
				}
			} else {
				Toast.makeText(Activity_Videos_Gallery_Videos_Single.this, "Unable to delete video", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(Activity_Videos_Gallery_Videos_Single.this);
			progressDialog.setTitle("Deleting Video");
			progressDialog.setMessage("Please wait..");
			progressDialog.setCancelable(false);
			progressDialog.show();
			index = viewPager.getCurrentItem();
		}

	}

	@Override
	public void onDestroy() {
		// Clears the static views so they do not keep this destroyed activity's layout reachable.
		topMenuLayout = null;
		menuLayout = null;
		super.onDestroy();
	}
}
