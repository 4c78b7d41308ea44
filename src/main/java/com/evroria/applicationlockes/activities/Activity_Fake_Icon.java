/*
 * Lets the user choose which launcher entry stands for the app: the real name and icon, or one of
 * seven disguises. populateIcons fills two parallel lists of icon resources and labels in the
 * order the grid shows them and that selectIcon's position branches expect. On a tap, the eight
 * listed launcher components are disabled, then selectIcon enables the one for that position,
 * saves its label to preferences and redraws the grid so the check mark moves. The theme is
 * applied from preferences before the layout is set, and banner and interstitial ads load at the
 * end of onCreate.
 */
package com.evroria.applicationlockes.activities;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class Activity_Fake_Icon extends AppCompatActivity {

	GridView iconGrid;

	SharedPreferences prefs;

	/**
	 * Label of the current choice; it drives the check mark and is read from preferences, then
	 * updated by selectIcon.
	 */
	String selectedIconName;

	int selected_theme_color;
	int selected_theme_number;
	SharedPreferences settings;

	InterstitialAd interstitial;

	/**
	 * Parallel lists: index i in both describes the same icon. The constructor creates empty lists
	 * and populateIcons replaces them.
	 */
	ArrayList<Integer> iconResIds;
	ArrayList<String> iconNames;

	public Activity_Fake_Icon() {
		iconResIds = new ArrayList<Integer>();
		iconNames = new ArrayList<String>();
	}

	/**
	 * The cell count comes from iconResIds; getItem returns null and getItemId 0 for every
	 * position, and the click listener works from the position alone.
	 */
	BaseAdapter iconAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = LayoutInflater.from(Activity_Fake_Icon.this).inflate(
					R.layout.activity_fake_icon_list_items, null);

			ImageView imageView = (ImageView) view
					.findViewById(R.id.imageViewIcon);

			ImageView imageViewSelected = (ImageView) view
					.findViewById(R.id.imageViewIconSelected);

			TextView textViewIconName = (TextView) view
					.findViewById(R.id.TextViewIconName);

			imageView.setImageResource(iconResIds.get(position));

			textViewIconName.setText(iconNames.get(position));

			// Only the cell whose label equals selectedIconName shows the check mark, so when
			// selectIcon changes the name and calls notifyDataSetChanged the mark moves.
			if (iconNames.get(position).equals(selectedIconName)) {
				imageViewSelected.setVisibility(View.VISIBLE);
			} else {
				imageViewSelected.setVisibility(View.GONE);
			}

			return view;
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
			return iconResIds.size();
		}
	};

	/**
	 * FAKE_ICON is what onCreate reads back as selectedIconName; HIDE_APP is written as the string
	 * "false". apply() commits the edit in the background.
	 */
	private void saveIconName(String iconName) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(AppConstants.FAKE_ICON, iconName);
		editor.putString(AppConstants.HIDE_APP, "false");
		editor.apply();
	}

	/**
	 * className is a suffix appended to the package name, so ".Activity_Navigation_Clock" names
	 * the component at package + ".Activity_Navigation_Clock". DONT_KILL_APP keeps the running
	 * process alive while the change is made.
	 */
	private void disableComponent(String className) {
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(getPackageName(), getPackageName()
						+ className),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * Positions 0 to 7 follow populateIcons order. Position 0 uses
	 * ".activities.Activity_Navigation", while the disguises sit directly under the package. Any
	 * other position enables and saves nothing but still refreshes the grid.
	 */
	private void selectIcon(int position) {

		if (position == 0) {
			enableComponent(getPackageName()
					+ ".activities.Activity_Navigation");
			saveIconName(getResources().getString(R.string.app_name));
			selectedIconName = getResources().getString(R.string.app_name);
		}

		else if (position == 1) {
			enableComponent(getPackageName() + ".Activity_Navigation_Clock");
			saveIconName(getResources().getString(R.string.label_fake_clock));
			selectedIconName = getResources().getString(R.string.label_fake_clock);

		} else if (position == 2) {
			enableComponent(getPackageName()
					+ ".Activity_Navigation_Calculator");
			saveIconName(getResources().getString(
					R.string.label_fake_calculator));
			selectedIconName = getResources().getString(R.string.label_fake_calculator);
		} else if (position == 3) {
			enableComponent(getPackageName()
					+ ".Activity_Navigation_Weather");
			saveIconName(getResources().getString(R.string.label_fake_weather));
			selectedIconName = getResources().getString(R.string.label_fake_weather);
		} else if (position == 4) {
			enableComponent(getPackageName()
					+ ".Activity_Navigation_Calendar");
			saveIconName(getResources()
					.getString(R.string.label_fake_calendar));
			selectedIconName = getResources().getString(R.string.label_fake_calendar);
		} else if (position == 5) {
			enableComponent(getPackageName() + ".Activity_Navigation_Notes");
			saveIconName(getResources().getString(R.string.label_fake_notes));
			selectedIconName = getResources().getString(R.string.label_fake_notes);
		}

		else if (position == 6) {
			enableComponent(getPackageName() + ".Activity_Navigation_Browser");
			saveIconName(getResources().getString(R.string.label_fake_browser));
			selectedIconName = getResources().getString(R.string.label_fake_browser);
		}

		else if (position == 7) {
			enableComponent(getPackageName() + ".Activity_Navigation_Radio");
			saveIconName(getResources().getString(R.string.label_fake_radio));
			selectedIconName = getResources().getString(R.string.label_fake_radio);
		}

		// Redraw so getView re-checks each label against the new selectedIconName.
		iconAdapter.notifyDataSetChanged();

	}

	/**
	 * Unlike disableComponent, this takes the full class name, so callers prepend the package name
	 * themselves.
	 */
	private void enableComponent(String className) {
		getPackageManager().setComponentEnabledSetting(
				new ComponentName(Activity_Fake_Icon.this, className),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}


	/**
	 * Same mapping as the alerts screen: numbers 0 to 23 pick a style and anything else keeps the
	 * default theme.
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
	 * Needs an AdView with id adView in the current layout, so it runs after setContentView. Its
	 * listener only calls super; afterwards an interstitial is requested too.
	 */
	private void loadAdView() {

		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
			}
		});

		loadInterstitial();
	}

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
		// Guards against showing before the ad exists or has loaded.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * Order must match both selectIcon's branches and the disable calls in the click listener;
	 * index 0 is the real app icon and name.
	 */
	private void populateIcons() {

		iconResIds = new ArrayList<Integer>();
		iconNames = new ArrayList<String>();

		iconResIds.add(R.drawable.app_icon);
		iconResIds.add(R.mipmap.ic_fake_clock);
		iconResIds.add(R.mipmap.ic_fake_calculator);
		iconResIds.add(R.mipmap.ic_fake_weather);
		iconResIds.add(R.mipmap.ic_fake_calendar);
		iconResIds.add(R.mipmap.ic_fake_notes);
		iconResIds.add(R.mipmap.ic_fake_browser);
		iconResIds.add(R.mipmap.ic_fake_radio);
		iconNames.add(getResources().getString(R.string.app_name));
		iconNames.add(getResources().getString(R.string.label_fake_clock));
		iconNames.add(getResources().getString(R.string.label_fake_calculator));
		iconNames.add(getResources().getString(R.string.label_fake_weather));
		iconNames.add(getResources().getString(R.string.label_fake_calendar));
		iconNames.add(getResources().getString(R.string.label_fake_notes));
		iconNames.add(getResources().getString(R.string.label_fake_browser));
		iconNames.add(getResources().getString(R.string.label_fake_radio));


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
		selected_theme_number = settings.getInt(
				AppConstants.SELECTED_APP_NUMBER, 0);

		selected_theme_color = settings.getInt(
				AppConstants.SELECTED_APP_COLOR,
				ContextCompat.getColor(this,
						R.color.colorPrimary));

		// Theme must be set before setContentView so the grid is inflated with it.
		applyTheme();
		setContentView(R.layout.activity_fake_icon);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getResources().getString(R.string.fake_icon));

		prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
		// Defaults to the app name, so the real icon carries the check mark when no disguise has
		// been saved.
		selectedIconName = prefs.getString(AppConstants.FAKE_ICON, getString(R.string.app_name));

		iconGrid = (GridView) findViewById(R.id.gridView1);

		// Lists are filled before the adapter is attached so getCount sees all eight entries.
		populateIcons();
		iconGrid.setAdapter(iconAdapter);

		iconGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Disable every launcher alias, then enable only the chosen one
				disableComponent(".activities.Activity_Navigation");
				disableComponent(".Activity_Navigation_Clock");
				disableComponent(".Activity_Navigation_Calculator");
				disableComponent(".Activity_Navigation_Notes");
				disableComponent(".Activity_Navigation_Weather");
				disableComponent(".Activity_Navigation_Calendar");
				disableComponent(".Activity_Navigation_Browser");
				disableComponent(".Activity_Navigation_Radio");


				// Runs only after all the disables, so the chosen component is enabled last.
				selectIcon(position);

			}
		});

		loadAdView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// The action bar's up arrow just closes this screen.
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);

		}
	}
}
