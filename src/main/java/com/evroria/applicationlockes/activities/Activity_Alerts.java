/*
 * Lists the stored break-in alerts and opens Activity_Alerts_Single at the tapped one. onCreate
 * applies the saved theme before inflating the layout, then wires the list, its adapter and the
 * delete-all button. onResume reloads the list each time the screen returns, including the first
 * time, since onResume follows onCreate. The adapter reads the alertItems field on every call, so
 * swapping in a new list and calling notifyDataSetChanged is all a refresh needs. Delete-all asks
 * for confirmation, clears the table and reloads, which switches the screen to its empty state.
 */
package com.evroria.applicationlockes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.model.AlertItem;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the break-in alerts whose image file still exists, in the order and with the filter of
 * Activity_Alerts_Single, so a row's position is its page there.
 */
public class Activity_Alerts extends AppCompatActivity {

	ListView listView;
	TextView textViewNoAlerts;
	Button buttonDeleteAll;

	ArrayList<AlertItem> alertItems = new ArrayList<AlertItem>();

	DatabaseHelper alertDatabase;

	int themeIndex;

	// Theme number n picks AppThemeForAll n, as on the other screens
	private void applyTheme() {
		// getIdentifier returns 0 when no style has the built name, and the manifest theme is
		// kept; for example index 0 looks up "AppThemeForAll" and index 3 looks up
		// "AppThemeForAll3".
		int theme = getResources().getIdentifier("AppThemeForAll" + (themeIndex == 0 ? "" : themeIndex), "style", getPackageName());
		if (theme != 0) {
			setTheme(theme);
		}
	}

	// The list of Activity_Alerts_Single, so POSITION means the same in both
	private void loadAlerts() {
		// The field is replaced rather than filled in place; this works because the adapter always
		// reads the current field, not a list it copied.
		alertItems = Activity_Alerts_Single.readAlerts(alertDatabase);
		adapter.notifyDataSetChanged();
		// An empty list shows the no-alerts text and hides delete-all, so the button never appears
		// with nothing to delete.
		if (alertItems.size() == 0) {
			textViewNoAlerts.setVisibility(View.VISIBLE);
			buttonDeleteAll.setVisibility(View.GONE);
		} else {
			textViewNoAlerts.setVisibility(View.GONE);
			buttonDeleteAll.setVisibility(View.VISIBLE);
		}
	}

	private void confirmDeleteAll() {
		new AlertDialog.Builder(this)
				.setMessage("Are you sure to delete all Break-in Alerts?")
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						alertDatabase.deleteAllAlerts();
						// Reloading after the delete empties the list and switches to the
						// no-alerts view without leaving the screen.
						loadAlerts();
					}
				})
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// do nothing
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	// One row per alert: photo, app name and time. The row layout is the app list's, without its switch.
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return alertItems.size();
		}

		@Override
		public Object getItem(int i) {
			return alertItems.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the row position, the same index that is passed on as POSITION.
			return i;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// A recycled row is reused as it is, and only a null one is inflated; every field
			// below is set each time so a recycled row never keeps the old alert's text or photo.
			if (view == null) {
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_main_list_items, viewGroup, false);
			}
			AlertItem item = alertItems.get(index);
			((TextView) view.findViewById(R.id.textViewName)).setText(item.getAppName());
			((TextView) view.findViewById(R.id.textViewSubText)).setText(item.getDateTime());
			((SwitchCompat) view.findViewById(R.id.checkBox)).setVisibility(View.GONE);
			// The photo is decoded from its file at PREVIEW_SIZE square with a centre crop, so
			// large camera images are not loaded at full size for a thumbnail.
			Picasso.with(Activity_Alerts.this).load(new File(item.getImagePath()))
					.resize(AppConstants.PREVIEW_SIZE, AppConstants.PREVIEW_SIZE).centerCrop()
					.into((ImageView) view.findViewById(R.id.imageView2));
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Activity.MODE_PRIVATE);
		// The theme number must be known before setContentView, because a theme set after
		// inflation does not restyle views that already exist.
		themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
		applyTheme();
		setContentView(R.layout.activity_alerts);
		// The Up arrow is handled in onOptionsItemSelected, where it simply finishes.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Break-in Alerts");

		alertDatabase = new DatabaseHelper(this);

		textViewNoAlerts = (TextView) findViewById(R.id.textViewNoAlerts);
		buttonDeleteAll = (Button) findViewById(R.id.buttonDeleteAll);
		listView = (ListView) findViewById(R.id.listViewAlerts);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Activity_Alerts.this, Activity_Alerts_Single.class);
				// The row index is valid as a page index only because both screens build their
				// list with the same readAlerts call.
				intent.putExtra("POSITION", position);
				startActivity(intent);
			}
		});

		buttonDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDeleteAll();
			}
		});
	}

	// Reloaded on every return, so alerts deleted in Activity_Alerts_Single are gone here too
	@Override
	protected void onResume() {
		super.onResume();
		// This is the only load, and it runs on every return, so the list always matches the
		// database.
		loadAlerts();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
