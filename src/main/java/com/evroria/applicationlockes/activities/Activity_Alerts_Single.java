/*
 * Shows break-in alerts one per page in a swipeable pager, starting at the page index given by the
 * launching intent's "POSITION" extra, with a caption naming the app and the time of the alert on
 * screen. onCreate reads the theme number and colour from shared preferences and applies the
 * theme, then builds the views and loads alerts through readAlerts into the pager adapter. The
 * position field tracks the visible page: the page listener updates it, and the delete and share
 * buttons act on the alert at that index. Deleting removes both the database row and the list
 * entry. An interstitial ad is requested last and shown as soon as it loads.
 */
package com.evroria.applicationlockes.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.model.AlertItem;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Activity_Alerts_Single extends AppCompatActivity {

	ViewPager mPager;
	TextView textViewText;

	/**
	 * Indices in this list are the pager's page numbers, so position can be used directly to look
	 * up the alert on screen.
	 */
	ArrayList<AlertItem> alertItems;

	LinearLayout layDeleteImage, layShare, layBack;

	DatabaseHelper alertDatabase;

	/**
	 * Starts at 0, is replaced by the intent extra before loadAlerts, and is then kept in step
	 * with the visible page by onPageSelected.
	 */
	int position = 0;

	int selected_theme_color;
	int selected_theme_number;

	InterstitialAd interstitial;

	AlertPagerAdapter adapter;

	public Activity_Alerts_Single() {
		alertItems = new ArrayList<AlertItem>();

	}

	/**
	 * Expects day/month/year, a space, then six digits for hour, minute and second; hh is the 1 to
	 * 12 hour field and the pattern has no AM/PM marker. On a ParseException the stack trace is
	 * printed and null is returned.
	 */
	private static Date parseDate(String date) {

		Date parsedDate = null;

		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hhmmss", Locale.ENGLISH);

		try {
			parsedDate = format.parse(date);

		} catch (ParseException e) {

			e.printStackTrace();
		}

		return parsedDate;

	}

	/**
	 * On YES the row is deleted by the item's id before the item is removed from the list, because
	 * the id is read from the list entry. When items remain, the adapter is told to redraw. When
	 * the last alert is gone the screen closes, since no page is left to show. NO leaves
	 * everything unchanged.
	 */
	private void confirmDelete(final int index) {

		new AlertDialog.Builder(this)
				.setMessage("Are you sure to delete the Break-in Alert?")
				.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {

								// delete
								alertDatabase.deleteAlert(alertItems.get(index).getId());

								alertItems.remove(index);

								if (alertItems.size() > 0){
									adapter.notifyDataSetChanged();
								}
								else {
									finish();
								}


							}
						})
				.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {

								// do nothing

							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * The listener shows the ad from onAdLoaded, so it appears as soon as loading finishes rather
	 * than on a user action.
	 */
	private void loadInterstitial() {
		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.adsInterstitialID));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				showInterstitial();

			}
		});

	}

	private void showInterstitial() {
		// Guards against showing before the ad exists or has finished loading.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Theme numbers 0 to 23 each pick one style; any other value matches no branch and the
	 * activity keeps its default theme.
	 */
	private void applyTheme() {
		if (selected_theme_number == 0) {
			setTheme(R.style.AppThemeForAll);

		}
		if (selected_theme_number == 1) {
			setTheme(R.style.AppThemeForAll1);

		}

		if (selected_theme_number == 2) {
			setTheme(R.style.AppThemeForAll2);

		}
		if (selected_theme_number == 3) {
			setTheme(R.style.AppThemeForAll3);

		}

		if (selected_theme_number == 4) {
			setTheme(R.style.AppThemeForAll4);

		}

		if (selected_theme_number == 5) {
			setTheme(R.style.AppThemeForAll5);

		}

		if (selected_theme_number == 6) {
			setTheme(R.style.AppThemeForAll6);

		}
		if (selected_theme_number == 7) {
			setTheme(R.style.AppThemeForAll7);

		}

		if (selected_theme_number == 8) {
			setTheme(R.style.AppThemeForAll8);

		}

		if (selected_theme_number == 9) {
			setTheme(R.style.AppThemeForAll9);

		}

		if (selected_theme_number == 10) {
			setTheme(R.style.AppThemeForAll10);

		}

		if (selected_theme_number == 11) {
			setTheme(R.style.AppThemeForAll11);

		}
		if (selected_theme_number == 12) {
			setTheme(R.style.AppThemeForAll12);

		}

		if (selected_theme_number == 13) {
			setTheme(R.style.AppThemeForAll13);

		}

		if (selected_theme_number == 14) {
			setTheme(R.style.AppThemeForAll14);

		}

		if (selected_theme_number == 15) {
			setTheme(R.style.AppThemeForAll15);

		}
		if (selected_theme_number == 16) {
			setTheme(R.style.AppThemeForAll16);

		}

		if (selected_theme_number == 17) {
			setTheme(R.style.AppThemeForAll17);

		}

		if (selected_theme_number == 18) {
			setTheme(R.style.AppThemeForAll18);

		}

		if (selected_theme_number == 19) {
			setTheme(R.style.AppThemeForAll19);

		}
		if (selected_theme_number == 20) {
			setTheme(R.style.AppThemeForAll20);

		}

		if (selected_theme_number == 21) {
			setTheme(R.style.AppThemeForAll21);

		}

		if (selected_theme_number == 22) {
			setTheme(R.style.AppThemeForAll22);

		}

		if (selected_theme_number == 23) {
			setTheme(R.style.AppThemeForAll23);

		}

	}




	/**
	 * The alerts of getAlerts in cursor order whose image file still exists. Activity_Alerts lists
	 * the same, so a row's position there is its page here.
	 */
	static ArrayList<AlertItem> readAlerts(DatabaseHelper alertDatabase) {

		ArrayList<AlertItem> alertItems = new ArrayList<AlertItem>();

		// A null cursor or one with no rows skips the loop, giving an empty list.
		Cursor cur = alertDatabase.getAlerts();

		if (cur != null && cur.moveToFirst()) {

			do {

				String id = cur.getString(cur
						.getColumnIndex("AlertColumnID"));

				String appname = cur.getString(cur
						.getColumnIndex("AlertAppName"));

				String datetime = cur.getString(cur
						.getColumnIndex("AlertDateTime"));

				// Stored times use dashes and an underscore; after both replacements a value
				// shaped dd-MM-yyyy_hhmmss becomes dd/MM/yyyy hhmmss, the form parseDate expects.
				datetime = datetime.replace("-", "/");

				datetime = datetime.replace("_", " ");

				Date parsedDate = parseDate(datetime);

				// Display form adds colons between the time fields, so hhmmss is shown as
				// hh:mm:ss.
				SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss",
						Locale.ENGLISH);

				String path = cur.getString(cur
						.getColumnIndex("AlertImage"));

				File f = new File(path);

				// Alerts whose image file no longer exists are skipped
				if (f.exists()) {

					AlertItem item = new AlertItem(id, appname,
							displayFormat.format(parsedDate), path);

					alertItems.add(item);
				}

			} while (cur.moveToNext());

		}

		// The cursor is closed whether or not any rows were read.
		if (cur != null) {
			cur.close();
		}

		return alertItems;
	}

	private void loadAlerts() {

		// The list is rebuilt from the database and a new adapter is attached, then the pager
		// jumps to the requested page.
		alertItems = readAlerts(alertDatabase);

		adapter = new AlertPagerAdapter(Activity_Alerts_Single.this, alertItems);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(position);


			// The page listener is only added after loadAlerts returns, so the caption for the
			// starting page is written here, with a line break before the time.
			textViewText.setText("This person snooped on your "
					+ alertItems.get(position).getAppName() + "\n" + alertItems.get(position).getDateTime());


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The colour falls back to colorPrimary and the theme number to 0 when nothing has been
		// saved.
		SharedPreferences settings = getSharedPreferences(
				AppConstants.PREFS_NAME, MODE_PRIVATE);
		selected_theme_color = settings.getInt(
				AppConstants.SELECTED_APP_COLOR,
				ContextCompat.getColor(this,
						R.color.colorPrimary));
		selected_theme_number = settings.getInt(
				AppConstants.SELECTED_APP_NUMBER, 0);

		// Runs before setContentView so the inflated layout picks up the chosen style.
		applyTheme();

		setContentView(R.layout.activity_alerts_single);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		alertDatabase = new DatabaseHelper(this);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		textViewText = (TextView) findViewById(R.id.textViewText);


		layDeleteImage = (LinearLayout) findViewById(R.id.layDeleteImage);

		layShare = (LinearLayout) findViewById(R.id.layShareImage);

		layBack = (LinearLayout) findViewById(R.id.layBack);


		((LinearLayout) findViewById(R.id.layTop)).setBackgroundColor(selected_theme_color);


		layBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		layDeleteImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the page currently shown, as tracked by position.
				confirmDelete(position);

			}
		});


		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 when the key is missing, so the first alert is shown in that case.
			position = extras.getInt("POSITION");
		}

		// Needs mPager, textViewText, alertDatabase and position all set, so it comes after the
		// lookups and the extra.
		loadAlerts();

		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				// Keeps position in step so delete and share act on the page now visible; this
				// caption joins app and time with a space.
				position = page;
				textViewText.setText("This person snooped on your "
						+ alertItems.get(page).getAppName() + " "
						+ alertItems.get(page).getDateTime());

			}

			@Override
			public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
		// Tints the share icon white.
		imageViewShare.setColorFilter(Color.parseColor("#FFFFFF"));

		layShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bm = BitmapFactory.decodeFile(
						alertItems.get(position).getImagePath(), bmOptions);

				Uri bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), bm, "title", null));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				shareIntent.setType("image/*");
				startActivity(Intent.createChooser(shareIntent,
						"Share using?"));

			}
		});

		// Requested last, after the alerts and listeners are in place.
		loadInterstitial();
	}

}
