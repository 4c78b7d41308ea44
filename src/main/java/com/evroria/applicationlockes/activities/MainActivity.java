/*
 * Runs the main screen of an app locker. It lists the device's launcher apps, each with a switch
 * that adds or removes a lock row through DatabaseHelper, and keeps three fixed system apps
 * (settings, the store app and the package installer) as switch rows in the list header. A
 * background task loads and sorts the launcher apps once per creation. When it finishes it sets
 * appsLoaded and calls onResume, which rebuilds the parallel name and package lists from the
 * defaults, the stored locks and the launcher apps, then rebinds both the list and the header. The
 * shown lists always reserve their first three slots for the header rows, because the list adapter
 * skips three entries. The same screen hosts the drawer, a theme color picker that relaunches
 * through another activity, storage folder setup after the write permission is granted, an
 * accessibility check, a rate prompt and ads.
 */
package com.evroria.applicationlockes.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.ServiceWindowChangeDetecting;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.CircularImageView;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.vault.Activity_Vault;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnCheckedChangeListener only for allAppsSwitch; every other switch on the screen gets
 * its own anonymous listener.
 */
public class MainActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    //views
    ListView appListView;
    /**
     * Shows "Locked apps: N/M"; updateLockedCount is the only place that writes it.
     */
    TextView totalAppsView;
    /**
     * allAppsSwitch is wired to this activity. The other three are the header row switches, which
     * bindSecurityAppRows assigns; they stay null until the first bind, so onResume checks them
     * for null.
     */
    SwitchCompat allAppsSwitch, settingsSwitch, playStoreSwitch, packageInstallerSwitch;
    LinearLayout securityAppsLayout;
    DrawerLayout drawerLayout;
    TextView emailView;
    TextView proView;
    NavigationView navigationView;
    AdView adView;
    InterstitialAd interstitialAd;
    ProgressBar progressBar;
    ViewGroup headerView;
    /**
     * themeIndex selects one of the AppTheme styles in applyThemeStyle; themeColor tints headers
     * and dialog titles.
     */
    int themeIndex, themeColor, darkThemeColor;
    /**
     * Kept as a field so a click handled inside colorAdapter can dismiss the dialog that
     * showColorPicker created.
     */
    Dialog colorDialog;

    //data
    SharedPreferences preferences;
    /**
     * Empty until LoadLauncherAppsTask replaces it; onResume, the search close listener and the
     * drawer listener then reuse it.
     */
    List<ResolveInfo> launcherApps = new ArrayList<ResolveInfo>();
    /**
     * The all* lists run in parallel: allAppNames.get(i) is the label for allPackages.get(i). They
     * hold the three defaults, then locked apps, then launcher apps, with no package listed twice.
     */
    ArrayList<String> allAppNames = new ArrayList<String>();
    /**
     * The shown* lists are the displayed subset and also run in parallel. Indexes 0 to 2 always
     * belong to the header rows, either the default apps or search placeholders, and the list
     * adapter starts reading at index 3.
     */
    ArrayList<String> shownAppNames = new ArrayList<String>();
    ArrayList<String> allPackages = new ArrayList<String>();
    ArrayList<String> shownPackages = new ArrayList<String>();
    /**
     * In-memory copy of the packages that have a lock row. The switch listeners decide between
     * locking and unlocking by testing membership here, not by the switch state.
     */
    List<String> lockedPackages = new ArrayList<String>();
    SearchView searchView;
    /**
     * onResume rebuilds nothing until this is true, so an early resume does not bind a list with
     * no launcher apps.
     */
    boolean appsLoaded = false;

    /**
     * Created in onCreate before the load task starts; every lock read and write on this screen
     * goes through it.
     */
    DatabaseHelper lockDatabase;

    //share the app through other apps
    private void shareApp() {
        // The text joins the app name resource with the store link resource, so changing either
        // resource changes what is shared.
        String shareBody = "Install "	+ getResources().getString(R.string.app_name)
                +" - It can lock your Apps and hide your photos and videos. install link: "
                + getString(R.string.app_store_link);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser is always shown, so the user picks the target app even when a default
        // handler for text is set.
        startActivity(Intent.createChooser(sharingIntent, "Share Via"));
    }

    /**
     * Rebuilds all five lists from empty, so callers must follow it with addLauncherApps to append
     * the rest of the apps. A stored lock whose package no longer resolves is skipped: it is not
     * shown and is left out of lockedPackages, although its row stays in the database.
     */
    private void loadLockedApps(){
        allAppNames = new ArrayList<String>();
        shownAppNames = new ArrayList<String>();
        allPackages = new ArrayList<String>();
        shownPackages = new ArrayList<String>();
        lockedPackages = new ArrayList<String>();
        // The defaults go in first, which is what puts them at indexes 0, 1 and 2 for
        // bindSecurityAppRows and the adapter offset.
        addDefaultApps();
        String selectedPackageName, selectedAppName;
        Cursor cursor = lockDatabase.getAppLockEntries();
        if(cursor!=null){
            if (cursor.moveToFirst()) {

                do {
                    // The column name must match the one DatabaseHelper uses for its lock table,
                    // or getColumnIndex returns -1 and the read fails.
                    selectedPackageName = cursor.getString(cursor.getColumnIndex("AppLockColumnPackageName"));
                    try {
                        ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(selectedPackageName, 0);
                        selectedAppName = getPackageManager().getApplicationLabel(applicationInformation).toString();
                        // A lock on one of the defaults, such as the settings package, is not
                        // appended again because the default is already listed.
                        if (!allPackages.contains(selectedPackageName)) {
                            allAppNames.add(selectedAppName);
                            shownAppNames.add(selectedAppName);
                            allPackages.add(selectedPackageName);
                            shownPackages.add(selectedPackageName);
                        }
                        // Recorded even when the package was already listed, so a locked default
                        // still shows its header switch as on.
                        lockedPackages.add(selectedPackageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Appends the three fixed entries in the order settings, store app, package installer.
     * bindSecurityAppRows reads them by index and pairs each with its own subtitle string, so
     * changing this order changes which row says what. The names given here only feed search and
     * lock rows, because the header shows the PackageManager label.
     */
    private void addDefaultApps(){
        String appPackage;
        String appName;

        appPackage = "com.android.settings";
        appName = "Settings";
        allPackages.add(appPackage);
        shownPackages.add(appPackage);
        allAppNames.add(appName);
        shownAppNames.add(appName);

        appPackage = "com.android.vending";
        appName = "Google Play Store";
        allPackages.add(appPackage);
        shownPackages.add(appPackage);
        allAppNames.add(appName);
        shownAppNames.add(appName);

        // Both installer branches use the same display name and differ only in which package id is
        // listed.
        appName = "Package Installer";

        // Whichever installer package id exists on the device is listed; if the first is missing,
        // the second is used without checking it.
        if (isPackageInstalled("com.google.android.packageinstaller")) {
            appPackage = "com.google.android.packageinstaller";
            allPackages.add(appPackage);
            shownPackages.add(appPackage);
            allAppNames.add(appName);
            shownAppNames.add(appName);
        } else {
            appPackage = "com.android.packageinstaller";
            allPackages.add(appPackage);
            shownPackages.add(appPackage);
            allAppNames.add(appName);
            shownAppNames.add(appName);
        }
    }

    /**
     * Counts screen loads in the RATE_APP preferences and shows the prompt once the count reaches
     * ten. For example, loads 1 to 10 raise the count from 0 to 10 silently. On load 11 the count
     * is 10 and the status is LATER, so the count returns to 0 and the dialog opens; the next
     * prompt then comes on load 22.
     */
    private void maybeShowRateDialog() {
        SharedPreferences preferences = getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
        String status = preferences.getString("rate_app", "LATER");
        int count = preferences.getInt("rate_app_count", 0);

        // Any count below ten just increments and returns, so at most one prompt can appear per
        // load.
        if (count < 10) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("rate_app_count", count + 1);
            editor.apply();
            return;
        }

        // Once the status is RATED or NEVER, the count stays at ten and is never incremented
        // again, so the prompt never returns.
        if (status.equals("LATER")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("rate_app_count", 0);
            editor.apply();
            showRateDialog();
        }
    }

    /**
     * Builds a title-less dialog with three text buttons. Each button writes RATE_APP preferences
     * that maybeShowRateDialog reads on later loads.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate_app);

        TextView rate = (TextView) dialog.findViewById(R.id.TextView02);
        TextView later = (TextView) dialog.findViewById(R.id.textView2);
        TextView never = (TextView) dialog.findViewById(R.id.TextView03);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Setting RATED stops all future prompts, and the store link opens afterwards.
                editor.putString("rate_app", "RATED");
                editor.apply();

                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().
                        getString(R.string.app_store_link)));
                startActivity(intent);
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Keeps the status LATER with a zero count, so the ten silent loads start over
                // before the next prompt.
                editor.putInt("rate_app_count", 0);
                editor.apply();

                dialog.dismiss();
            }
        });

        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("RATE_APP", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // To maybeShowRateDialog, NEVER has the same effect as RATED, but no store page is
                // opened.
                editor.putString("rate_app", "NEVER");
                editor.apply();

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //adding launcher apps to the shown apps
    private void addLauncherApps(List<ResolveInfo> appList){
        // Appends each launcher entry unless it is this app's own package or a package already
        // listed. An app with several launcher activities therefore appears once, under the label
        // of whichever of its activities sorts first in launcherApps. Example: if the list already
        // holds a locked app near the front, its launcher entry is dropped here, so locked apps
        // appear before the rest.
        String currentAppName;
        String currentPackageName;
        for(int i=0;i<appList.size();i++){
            currentPackageName = appList.get(i).activityInfo.applicationInfo.packageName;
            currentAppName = appList.get(i).loadLabel(getPackageManager()).toString();
            // This check keeps this app's own package out of both the list and the lock-all task.
            if(!currentPackageName.equals(getPackageName()) && !allPackages.contains(currentPackageName)){
                allPackages.add(currentPackageName);
                shownPackages.add(currentPackageName);
                allAppNames.add(currentAppName);
                shownAppNames.add(currentAppName);
            }
        }
    }

    //Checking whether Accessibility Service is Enabled or not
    private boolean isAccessibilityEnabled(Context context) {
        // The enabled-services setting is a colon-separated list of "package/class" entries. This
        // looks for the entry naming ServiceWindowChangeDetecting in this package, ignoring case,
        // for example
        // "com.evroria.applicationlockes/com.evroria.applicationlockes.ServiceWindowChangeDetecting".
        // If the master setting is missing or not 1, the list is never read and the result is
        // false.
        int accessibilityEnabled = 0;
        // The entry being searched for takes the form "<package>/<canonical class name>" for the
        // service class.
        final String service = getPackageName() + "/" + ServiceWindowChangeDetecting.class.getCanonicalName();
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v("TAG", "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e("TAG", "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v("TAG", "***ACCESSIBILITY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    Log.v("TAG", "-------------- > accessibilityService :: " + accessibilityService + " " + service);
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        Log.v("TAG", "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v("TAG", "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

    //checking whether a package is installed on the device or not
    private boolean isPackageInstalled(String packagename) {
        // getPackageInfo with flags 0 fetches only basic data; an absent package raises
        // NameNotFoundException, which becomes false.
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The window background is made transparent so only the layout's own shape shows; no buttons
     * are wired here, so the dialog closes only by the usual dismiss gestures.
     */
    private void showUpgradeDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_upgrade_to_pro);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent
        );
        dialog.show();
    }

    /**
     * Tints the drawer's icons and labels with one grey. The views are looked up on the activity,
     * so this must run after setContentView. textViewMore is the one label here with no matching
     * icon.
     */
    private void applyTextColors() {
        ImageView imageViewHome = (ImageView) findViewById(R.id.imageViewHome);
        ImageView imageViewSettings = (ImageView) findViewById(R.id.imageViewSettingsD);
        ImageView imageViewVault = (ImageView) findViewById(R.id.imageViewVaultD);
        ImageView imageViewAlerts = (ImageView) findViewById(R.id.imageViewAlertsD);
        ImageView imageViewLocked = (ImageView) findViewById(R.id.imageViewLocked);
        ImageView imageViewUnlocked = (ImageView) findViewById(R.id.imageViewUnlocked);
        ImageView imageViewAppColor = (ImageView) findViewById(R.id.imageViewAppColor);
        ImageView imageViewHideIcon = (ImageView) findViewById(R.id.imageViewHideIcon);
        ImageView imageViewAbout = (ImageView) findViewById(R.id.imageViewAbout);
        ImageView imageViewShare = (ImageView) findViewById(R.id.imageViewShare);
        ImageView imageViewRate = (ImageView) findViewById(R.id.imageViewRate);
        ImageView imageViewFakeIcon = (ImageView) findViewById(R.id.imageViewFakeIcon);

        TextView textViewHome = (TextView) findViewById(R.id.textViewHome);
        TextView textViewSettings = (TextView) findViewById(R.id.textViewSettings);
        TextView textViewVault = (TextView) findViewById(R.id.textViewVault);
        TextView textViewAlerts = (TextView) findViewById(R.id.textViewAlerts);
        TextView textViewLocked = (TextView) findViewById(R.id.textViewLocked);
        TextView textViewUnlocked = (TextView) findViewById(R.id.textViewUnlocked);
        TextView textViewAppColor = (TextView) findViewById(R.id.textViewAppColor);
        TextView textViewHideIcon = (TextView) findViewById(R.id.textViewHideIcon);
        TextView textViewAbout = (TextView) findViewById(R.id.textViewAbout);
        TextView textViewShare = (TextView) findViewById(R.id.textViewShare);
        TextView textViewRate = (TextView) findViewById(R.id.textViewRate);
        TextView textViewMore = (TextView) findViewById(R.id.textViewMore);
        TextView textViewFakeIcon = (TextView) findViewById(R.id.textViewFakeIcon);

        int titleColor = ContextCompat.getColor(this, R.color.textColorGrey);

        imageViewHome.setColorFilter(titleColor);
        imageViewSettings.setColorFilter(titleColor);
        imageViewVault.setColorFilter(titleColor);
        imageViewAlerts.setColorFilter(titleColor);
        imageViewLocked.setColorFilter(titleColor);
        imageViewUnlocked.setColorFilter(titleColor);
        imageViewAppColor.setColorFilter(titleColor);
        imageViewHideIcon.setColorFilter(titleColor);
        imageViewAbout.setColorFilter(titleColor);
        imageViewShare.setColorFilter(titleColor);
        imageViewRate.setColorFilter(titleColor);
        imageViewFakeIcon.setColorFilter(titleColor);

        textViewHome.setTextColor(titleColor);
        textViewSettings.setTextColor(titleColor);
        textViewVault.setTextColor(titleColor);
        textViewAlerts.setTextColor(titleColor);
        textViewLocked.setTextColor(titleColor);
        textViewUnlocked.setTextColor(titleColor);
        textViewAppColor.setTextColor(titleColor);
        textViewHideIcon.setTextColor(titleColor);
        textViewAbout.setTextColor(titleColor);
        textViewShare.setTextColor(titleColor);
        textViewRate.setTextColor(titleColor);
        textViewMore.setTextColor(titleColor);
        textViewFakeIcon.setTextColor(titleColor);
    }

    /**
     * The listener is set after loadAd, but the callback still arrives on a later main-thread
     * pass. The banner becomes visible only once an ad has loaded.
     */
    private void setupBannerAd(){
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
    }

    /**
     * Called from LoadLauncherAppsTask.onPostExecute, so interstitialAd is null until the app list
     * has loaded, and showInterstitialAd does nothing before then.
     */
    private void setupInterstitialAd(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adsInterstitialID));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Shows the ad only if one has finished loading; otherwise the call does nothing and back
     * navigation goes on as normal.
     */
    private void showInterstitialAd(){
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Maps themeIndex to the matching AppTheme style. It must run before setContentView, as
     * onCreate does it, because the theme is read when the layout is inflated. Any index outside 0
     * to 23 leaves the activity's declared theme. The index is the color picker position saved by
     * colorAdapter, so palette order and style numbers must match.
     */
    private void applyThemeStyle(){
        if (themeIndex == 0)
            setTheme(R.style.AppTheme);
        if (themeIndex == 1)
            setTheme(R.style.AppTheme1);
        if (themeIndex == 2)
            setTheme(R.style.AppTheme2);
        if (themeIndex == 3)
            setTheme(R.style.AppTheme3);
        if (themeIndex == 4)
            setTheme(R.style.AppTheme4);
        if (themeIndex == 5)
            setTheme(R.style.AppTheme5);
        if (themeIndex == 6)
            setTheme(R.style.AppTheme6);
        if (themeIndex == 7)
            setTheme(R.style.AppTheme7);
        if (themeIndex == 8)
            setTheme(R.style.AppTheme8);
        if (themeIndex == 9)
            setTheme(R.style.AppTheme9);
        if (themeIndex == 10)
            setTheme(R.style.AppTheme10);
        if (themeIndex == 11)
            setTheme(R.style.AppTheme11);
        if (themeIndex == 12)
            setTheme(R.style.AppTheme12);
        if (themeIndex == 13)
            setTheme(R.style.AppTheme13);
        if (themeIndex == 14)
            setTheme(R.style.AppTheme14);
        if (themeIndex == 15)
            setTheme(R.style.AppTheme15);
        if (themeIndex == 16)
            setTheme(R.style.AppTheme16);
        if (themeIndex == 17)
            setTheme(R.style.AppTheme17);
        if (themeIndex == 18)
            setTheme(R.style.AppTheme18);
        if (themeIndex == 19)
            setTheme(R.style.AppTheme19);
        if (themeIndex == 20)
            setTheme(R.style.AppTheme20);
        if (themeIndex == 21)
            setTheme(R.style.AppTheme21);
        if (themeIndex == 22)
            setTheme(R.style.AppTheme22);
        if (themeIndex == 23)
            setTheme(R.style.AppTheme23);

    }

    /**
     * The order in onCreate matters: the theme comes before the content view, the header is added
     * to the list before any adapter, the database exists before the load task, and the colors are
     * read before applyHeaderColor and the title tints use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // SELECTED_APP_NUMBER is written by the color picker; a missing key gives index 0, the
        // base AppTheme.
        themeIndex = preferences.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyThemeStyle();
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // A second listener handles only openings; the other callbacks are left empty.
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // If a search is expanded when the drawer opens, it collapses and the full list is
                // rebuilt, because the filtered shown lists hold placeholders and the header rows
                // are hidden.
                if(!searchView.isIconified()) {
                    searchView.onActionViewCollapsed();
                    securityAppsLayout.setVisibility(View.VISIBLE);
                    loadLockedApps();
                    addLauncherApps(launcherApps);
                    appListView.setAdapter(appListAdapter);
                    bindSecurityAppRows();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        this.navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Must exist before updateLockedCount or the load task's onResume runs, since both query
        // it.
        lockDatabase = new DatabaseHelper(this);

        this.emailView = (TextView) findViewById(R.id.textViewEmail);
        // Shows the stored email, or an empty label when none is saved; tapping it opens the email
        // change screen.
        emailView.setText(preferences.getString(AppConstants.EMAIL_ADDRESS, ""));
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailChangeIntent = new Intent(MainActivity.this, Settings_Email_Address_Change_Activity.class);
                MainActivity.this.startActivity(emailChangeIntent);
            }
        });

        this.proView = (TextView) findViewById(R.id.textViewPro);
        proView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeDialog();
            }
        });

        appListView = (ListView) findViewById(R.id.listView1);
        // Inflated with the list as its parent only for layout parameters, not attached. It is
        // then added as a header that cannot be selected, so list taps do not reach it.
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.content_main_header, appListView, false);
        appListView.addHeaderView(headerView, null, false);
        // The list stays empty until onResume binds appListAdapter after the launcher apps load.
        appListView.setAdapter(null);
        // These views live inside the header, so they are looked up on headerView rather than on
        // the activity.
        securityAppsLayout = (LinearLayout) headerView.findViewById(R.id.laySecurityApps);
        totalAppsView = (TextView) headerView.findViewById(R.id.textViewTotalApps);
        allAppsSwitch = (SwitchCompat) headerView.findViewById(R.id.checkBoxAllApps);
        // Toggling this switch reaches onCheckedChanged below, which opens the lock-all or
        // unlock-all confirmation.
        allAppsSwitch.setOnCheckedChangeListener(this);

        RelativeLayout vaultImages = (RelativeLayout) headerView.findViewById(R.id.RellayVault);
        vaultImages.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent vaultActivity = new Intent(MainActivity.this, Activity_Vault.class);
                MainActivity.this.startActivity(vaultActivity);
            }
        });

        RelativeLayout settings = (RelativeLayout) headerView.findViewById(R.id.RellaSettngs);
        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent settingsActivity = new Intent(MainActivity.this, Activity_Settings.class);
                MainActivity.this.startActivity(settingsActivity);
            }
        });

        RelativeLayout alerts = (RelativeLayout) headerView.findViewById(R.id.RellayAlerts);
        alerts.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent alertsActivity = new Intent(MainActivity.this, Activity_Alerts.class);
                MainActivity.this.startActivity(alertsActivity);
            }
        });

        RelativeLayout vaultVideos = (RelativeLayout) headerView.findViewById(R.id.RellayVaultVideo);
        vaultVideos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent vaultActivity = new Intent(MainActivity.this, Activity_Vault.class);
                // The videos row opens the same vault activity as the images row, adding only the
                // VALUE extra.
                vaultActivity.putExtra("VALUE", "VIDEO");
                MainActivity.this.startActivity(vaultActivity);
            }
        });

        setupDrawerItems();

        preferences = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        // Both colors fall back to colorPrimary when nothing is stored. The dark value is stored
        // alongside for other screens; applyHeaderColor uses only themeColor.
        themeColor = preferences.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        darkThemeColor = preferences.getInt(AppConstants.SELECTED_APP_COLOR_DARK, ContextCompat.getColor(this, R.color.colorPrimary));
        applyHeaderColor();

        //taking read/write external storage permission for android marshmallow
        requestStoragePermission();

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // The loading runs off the main thread. onPreExecute shows progressBar, and the list fills
        // when onPostExecute calls onResume.
        new LoadLauncherAppsTask().execute();

        // Checked on every creation, so the dialog appears each time the screen starts while the
        // service is not enabled.
        if(!isAccessibilityEnabled(getApplicationContext())) {
            showAccessibilityDialog();
        }

        TextView textViewSecurityTitile = (TextView) headerView.findViewById(R.id.textViewSecurity);
        TextView textViewGeneralTitile = (TextView) headerView.findViewById(R.id.textViewGeneral);

        textViewSecurityTitile.setTextColor(themeColor);
        textViewGeneralTitile.setTextColor(themeColor);

        applyTextColors();
        setupBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // searchView is assigned only here, once the menu is created; the drawer and close
        // listeners use it afterwards.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The header rows are hidden while a query is active, since the three reserved
                // slots then hold placeholders.
                securityAppsLayout.setVisibility(View.GONE);
                shownPackages = new ArrayList<String>();
                shownAppNames = new ArrayList<String>();
                // Case-insensitive substring match on labels. Example: with labels Settings,
                // Camera and Calendar, the query "CA" matches Camera and Calendar, so
                // shownPackages holds 3 placeholders plus 2 apps and the adapter shows 2 rows. An
                // empty query matches every label.
                for(int i=0;i<allAppNames.size();i++){
                    if(allAppNames.get(i).toLowerCase().contains(newText.toLowerCase())){
                        shownPackages.add(allPackages.get(i));
                        shownAppNames.add(allAppNames.get(i));}
                }
                //the first three entries belong to the header rows, the list adapter skips them
                shownPackages.add(0, "DummyPackage1");
                shownPackages.add(1, "DummyPackage2");
                shownPackages.add(2, "DummyPackage3");
                shownAppNames.add(0, "Dummy1");
                shownAppNames.add(1, "Dummy2");
                shownAppNames.add(2, "Dummy3");
                // New list objects were assigned to the fields, and the adapter reads the fields
                // on every call, so notifying is enough to show the filtered rows.
                appListAdapter.notifyDataSetChanged();
                return false;
            }
        });

        // Closing the search restores the header and rebuilds the full lists from the database,
        // because the filtered lists cannot be mapped back.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                securityAppsLayout.setVisibility(View.VISIBLE);
                loadLockedApps();
                addLauncherApps(launcherApps);
                appListView.setAdapter(appListAdapter);
                bindSecurityAppRows();
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is hidden as soon as the search field opens, before any text is
                // typed.
                securityAppsLayout.setVisibility(View.GONE);
            }
        });

        return true;
    }

    /**
     * Loads every launcher activity in the background, then on the main thread triggers the first
     * list build, the rate prompt, the interstitial load and the header display.
     */
    private class LoadLauncherAppsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            //this method will be running on UI thread
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            //this method will be running on background thread so don't update UI from here
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The sorted result replaces launcherApps. onResume, the search close listener and the
            // drawer listener reuse it instead of querying again.
            List<ResolveInfo> apps = getPackageManager().queryIntentActivities(mainIntent, 0);
            // Sorts by label, ignoring case; labels are loaded again on every comparison. Example:
            // "camera" sorts before "Clock", which a case-sensitive compare would reverse.
            Collections.sort(apps, new Comparator() {
                public int compareLabels(ResolveInfo o1, ResolveInfo o2) {
                    return o1.loadLabel(getPackageManager()).toString().compareToIgnoreCase(
                            o2.loadLabel(getPackageManager()).toString());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareLabels((ResolveInfo) o1, (ResolveInfo) o2);
                }
            });
            // The field is replaced in the background; the UI reads it only after onPostExecute
            // has run on the main thread.
            launcherApps = apps;
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {//result is the value returned from doInBackground
            //this method will be running on UI thread
            appsLoaded = true;
            // appsLoaded is set before onResume is called directly, so this call performs the
            // first rebuild of the lists and adapter.
            onResume();
            // One rate check per completed load, which is once per creation of this activity.
            maybeShowRateDialog();
            setupInterstitialAd();
            securityAppsLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces every stored lock with one row per entry in the shown lists, behind a blocking
     * progress dialog.
     */
    private class LockAllAppsTask extends AsyncTask<String, Void, String> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
         */
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            //this method will be running on UI thread
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait");
            // Not cancelable, so the user cannot change switches while the table is being
            // rewritten.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            //this method will be running on background thread so don't update UI from here

            lockDatabase.deleteAllAppLocks();
            // Names and packages come in pairs from the parallel shown lists. With the full list,
            // this includes the three defaults at indexes 0 to 2.
            for(int i=0;i<shownAppNames.size();i++){
                lockDatabase.addAppLock(shownAppNames.get(i), shownPackages.get(i));}
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {//result is the value returned from doInBackground
            //this method will be running on UI thread
            updateLockedCount();
            // onResume reloads lockedPackages from the new rows, so every switch shows as locked.
            onResume();
            progressDialog.dismiss();
        }
    }

    /**
     * Lists the rows after the three header slots; getView maps row positions onto shownPackages
     * with an offset of three.
     */
    private BaseAdapter appListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Example: 3 header slots plus 40 apps make 43 entries, so the list shows 40 rows.
            return shownPackages.size()-3;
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

            //skipping the three security apps shown in the header
            final int index = position + 3;

            // A new row is inflated on every call and convertView is ignored, so each switch
            // starts with no listener and the setChecked below triggers nothing.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View listItemView = inflater.inflate(R.layout.activity_main_list_items, null);
            TextView textViewName = (TextView) listItemView.findViewById(R.id.textViewName);
            TextView textViewSubText = (TextView) listItemView.findViewById(R.id.textViewSubText);
            ImageView imageView = (ImageView) listItemView.findViewById(R.id.imageView2);
            SwitchCompat checkBox = (SwitchCompat) listItemView.findViewById(R.id.checkBox);

            // The tag holds the already offset index into shownPackages, and the listener reads it
            // back to find its package.
            checkBox.setTag(index);


            try {
                ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(
                        shownPackages.get(index), 0);
                Drawable appIcon = getPackageManager().getApplicationIcon(
                        applicationInformation);
                String appName = getPackageManager().getApplicationLabel(applicationInformation).toString();

                // Only the displayed text changes; the stored lock still uses the name from
                // shownAppNames.
                if(appName.equals("Contacts")){
                    appName = "Contacts/Outgoing Calls";
                }

                textViewName.setText(appName);

                int flags = applicationInformation.flags;
                // FLAG_SYSTEM is bit value 1, so masking with it yields 1 exactly when the app is
                // a system app.
                if ((flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    textViewSubText.setText(getString(R.string.system_application));
                } else {
                    textViewSubText.setText(getString(R.string.third_party_application));
                }

                imageView.setImageDrawable(appIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (lockedPackages.contains(shownPackages.get(index))) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The lock is flipped by list membership rather than by isChecked, so the
                    // database and lockedPackages change together on each toggle.
                    int position = (int) buttonView.getTag();
                    if (lockedPackages.contains(shownPackages.get(position))) {
                        lockedPackages.remove(shownPackages.get(position));
                        String selectedPackage = shownPackages.get(position);
                        // Deletion goes by row id, found through the package name.
                        String selectedLockId = lockDatabase.getAppLockIdByPackage(selectedPackage);
                        lockDatabase.deleteAppLock(selectedLockId);
                    } else {
                        lockedPackages.add(shownPackages.get(position));
                        lockDatabase.addAppLock(shownAppNames.get(position), shownPackages.get(position));
                    }
                    // Refreshes the count and the all-apps switch after each single toggle.
                    updateLockedCount();
                }
            });

            return listItemView;
        }
    };

    /**
     * The first back press closes an open drawer; with the drawer closed, a loaded interstitial is
     * shown and the activity then finishes.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            showInterstitialAd();
            super.onBackPressed();
        }
    }

    /**
     * Only allAppsSwitch is registered with this listener. Turning it on asks to lock every shown
     * app; turning it off asks to unlock all. Each dialog's "no" resets the switch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkBoxAllApps:
                if (isChecked) {
                    confirmLockAll();
                } else {
                    confirmUnlockAll();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pauses the banner before the activity pauses; resume and destroy are passed on in the same
     * way below.
     */
    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    /**
     * Rebuilds the lists, the adapter and the header from the database on every resume once apps
     * are loaded, so changes made on other screens show up. The load task and the lock-all paths
     * also call it directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.appsLoaded) {
            // The adapter is detached while the lists are replaced, then attached again so every
            // row is rebuilt from the new lists.
            appListView.setAdapter(null);
            // Header listeners are removed before the rebuild, so no old listener can toggle a
            // lock while the lists change; bindSecurityAppRows attaches new ones.
            if (settingsSwitch != null) {
                settingsSwitch.setOnCheckedChangeListener(null);
            }
            if (playStoreSwitch != null) {
                playStoreSwitch.setOnCheckedChangeListener(null);
            }
            if (packageInstallerSwitch != null) {
                packageInstallerSwitch.setOnCheckedChangeListener(null);
            }
            loadLockedApps();
            addLauncherApps(launcherApps);
            appListView.setAdapter(appListAdapter);
            bindSecurityAppRows();
            // Also brings the all-apps switch in line with the stored rows.
            updateLockedCount();
        }
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Fills the three header rows from shownPackages indexes 0, 1 and 2, so it needs the
     * unfiltered lists. Every caller runs it right after loadLockedApps and addLauncherApps. The
     * switch states come from lockedPackages, and the new listeners toggle the database.
     */
    private void bindSecurityAppRows() {

        ImageView imageViewIcon1 = (ImageView) headerView.findViewById(R.id.imageViewIcon1);
        TextView textViewName1 = (TextView) headerView.findViewById(R.id.textViewName1);
        TextView textViewSubText1 = (TextView) headerView.findViewById(R.id.textViewSubText1);
        settingsSwitch = (SwitchCompat) headerView.findViewById(R.id.checkBox1);
        ImageView imageViewIcon2 = (ImageView) headerView.findViewById(R.id.imageViewIcon2);
        TextView textViewName2 = (TextView) headerView.findViewById(R.id.textViewName2);
        TextView textViewSubText2 = (TextView) headerView.findViewById(R.id.textViewSubText2);
        playStoreSwitch = (SwitchCompat) headerView.findViewById(R.id.checkBox2);
        ImageView imageViewIcon3 = (ImageView) headerView.findViewById(R.id.imageViewIcon3);
        TextView textViewName3 = (TextView) headerView.findViewById(R.id.textViewName3);
        TextView textViewSubText3 = (TextView) headerView.findViewById(R.id.textViewSubText3);
        packageInstallerSwitch = (SwitchCompat) headerView.findViewById(R.id.checkBox3);
        // The listeners of an earlier binding are removed first, so the setChecked calls below
        // toggle no lock.
        settingsSwitch.setOnCheckedChangeListener(null);
        playStoreSwitch.setOnCheckedChangeListener(null);
        packageInstallerSwitch.setOnCheckedChangeListener(null);

        try {
            // The name and icon come from the installed package; if it is missing, the row keeps
            // the layout defaults.
            ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(shownPackages.get(0), 0);
            Drawable drawable = getPackageManager().getApplicationIcon(applicationInformation);
            String name = getPackageManager().getApplicationLabel(applicationInformation).toString();
            textViewName1.setText(name);
            textViewSubText1.setText(getString(R.string.prevent_uninstlling_or_force_stop));
            imageViewIcon1.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The state is set while no listener is attached; the listeners are added only after all
        // three states are set.
        if (lockedPackages.contains(shownPackages.get(0))) {
            settingsSwitch.setChecked(true);
        } else {
            settingsSwitch.setChecked(false);}

        try {
            ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(shownPackages.get(1), 0);
            Drawable drawable = getPackageManager().getApplicationIcon(applicationInformation);
            String name = getPackageManager().getApplicationLabel(applicationInformation).toString();
            textViewName2.setText(name);
            textViewSubText2.setText(getString(R.string.prevent_installin_or_uninstalling));
            imageViewIcon2.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (lockedPackages.contains(shownPackages.get(1))) {
            playStoreSwitch.setChecked(true);
        } else {
            playStoreSwitch.setChecked(false);
        }

        try {
            ApplicationInfo applicationInformation = getPackageManager().getApplicationInfo(shownPackages.get(2), 0);
            Drawable drawable = getPackageManager().getApplicationIcon(applicationInformation);
            String name = getPackageManager().getApplicationLabel(applicationInformation).toString();
            textViewName3.setText(name);
            // The third row reuses the second row's subtitle string.
            textViewSubText3.setText(getString(R.string.prevent_installin_or_uninstalling));
            imageViewIcon3.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (lockedPackages.contains(shownPackages.get(2))) {
            packageInstallerSwitch.setChecked(true);
        } else {
            packageInstallerSwitch.setChecked(false);
        }

        // The same lock toggle the list rows use, bound to header index 0; the two listeners below
        // do the same for indexes 1 and 2.
        settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (lockedPackages.contains(shownPackages.get(0))) {
                    lockedPackages.remove(shownPackages.get(0));
                    String selectedPackage = shownPackages.get(0);
                    String selectedLockId = lockDatabase.getAppLockIdByPackage(selectedPackage);
                    lockDatabase.deleteAppLock(selectedLockId);
                } else {
                    lockedPackages.add(shownPackages.get(0));
                    lockDatabase.addAppLock(shownAppNames.get(0), shownPackages.get(0));
                }
                updateLockedCount();
            }
        });

        playStoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (lockedPackages.contains(shownPackages.get(1))) {
                    lockedPackages.remove(shownPackages.get(1));
                    String selectedPackage = shownPackages.get(1);
                    String selectedLockId = lockDatabase.getAppLockIdByPackage(selectedPackage);
                    lockDatabase.deleteAppLock(selectedLockId);
                } else {
                    lockedPackages.add(shownPackages.get(1));
                    lockDatabase.addAppLock(shownAppNames.get(1), shownPackages.get(1));
                }
                updateLockedCount();
            }
        });

        packageInstallerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (lockedPackages.contains(shownPackages.get(2))) {
                    lockedPackages.remove(shownPackages.get(2));
                    String selectedPackage = shownPackages.get(2);
                    String selectedLockId = lockDatabase.getAppLockIdByPackage(selectedPackage);
                    lockDatabase.deleteAppLock(selectedLockId);
                } else {
                    lockedPackages.add(shownPackages.get(2));
                    lockDatabase.addAppLock(shownAppNames.get(2), shownPackages.get(2));
                }
                updateLockedCount();
            }
        });

        // The header is shown again in case a search or the search field had hidden it.
        securityAppsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Counts the lock rows against every listed app. Example: 5 lock rows and 43 listed packages
     * give "Locked apps: 5/43". A null cursor leaves the label and the switch unchanged.
     */
    private void updateLockedCount() {
        Cursor cursor = lockDatabase.getAppLockEntries();
        if (cursor != null) {
            totalAppsView.setText("Locked apps: " + cursor.getCount() + "/" + allPackages.size());
            // The listener is removed while the switch is set from code, so this update does not
            // open the lock-all or unlock-all dialog, and it is restored afterwards.
            allAppsSwitch.setOnCheckedChangeListener(null);
            // The switch shows on when at least one app is locked, not only when all are.
            if (cursor.getCount() > 0) {
                allAppsSwitch.setChecked(true);
            } else {
                allAppsSwitch.setChecked(false);
            }
            allAppsSwitch.setOnCheckedChangeListener(this);
            cursor.close();
        }
    }

    /**
     * Entry 0 of getExternalFilesDirs is the primary storage, and a second entry, when present, is
     * removable storage; that entry is null while the card is not mounted. The root is saved by cutting the app-specific suffix. For example,
     * "/storage/emulated/0/Android/data/com.evroria.applicationlockes/files" becomes
     * "/storage/emulated/0".
     */
    private void createAppFolders(){
        // Called only when the write permission is held, either already granted or granted in
        // onRequestPermissionsResult.
        File[] dirs = ContextCompat.getExternalFilesDirs(this, null);
        SharedPreferences.Editor editor = preferences.edit();

        // The primary entry is used without a null check.
        String path = dirs[0].getAbsolutePath();
        String removableAppPart = "/Android/data/" + getPackageName() + "/files";
        // replace removes the suffix wherever it matches; if the path does not contain it, the
        // full path is stored unchanged.
        path = path.replace(removableAppPart, "");
        editor.putString(AppConstants.INT_STORAGE_NAME, path);
        editor.apply();

        if (dirs.length > 1 && dirs[1] != null) {
            String folderPath = dirs[1].getAbsolutePath() + "/" + AppConstants.NO_DELETE_FOLDER;
            File file = new File(folderPath);
            if (!file.exists()) {
                // mkdir creates a single level, so the outer folder must exist before the inner
                // one is made.
                file.mkdir();
            }
            folderPath = dirs[1].getAbsolutePath() + "/" + AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER;
            file = new File(folderPath);
            if (!file.exists()) {
                // The removable storage preferences are written only when the inner folder is
                // created on this call. If it already exists, the values stored on an earlier run
                // stay as they were.
                if (file.mkdir()) {
                    editor = preferences.edit();
                    path = folderPath;
                    // The literal suffix is removed only where it matches the created path
                    // exactly; otherwise EXT_STORAGE_NAME receives the full folder path.
                    removableAppPart = "/Android/data/" + getPackageName() + "/files/.applock_DoNotDelete/.file";
                    path = path.replace(removableAppPart, "");
                    editor.putString(AppConstants.EXT_STORAGE_NAME, path);
                    editor.putString(AppConstants.EXT_STORAGE_PATH, folderPath);
                    editor.apply();
                }
            }
        }
    }

    //taking read/write external storage permission for android marshmallow
    private void requestStoragePermission(){
        // Runtime permission requests exist only from M onward; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //checking for WRITE_EXTERNAL_STORAGE permission
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //system dialog to give this permission
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                //permission is already given, creating required folders
                createAppFolders();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the request code passed by requestStoragePermission; other codes are ignored.
        switch (requestCode) {
            case 101:
                // An empty result array, which is what an interrupted request returns, counts as a
                // refusal.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Vault",
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                //permission is newly given, creating required folders
                createAppFolders();
                break;
            default:
                break;
        }
    }

    /**
     * The title is tinted with themeColor. Tapping the body opens the system accessibility
     * settings and closes the dialog; nothing on this screen handles request code 0.
     */
    private void showAccessibilityDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accessibility);

        TextView textView = (TextView) dialog.findViewById(R.id.textView5);
        textView.setBackgroundColor(themeColor);
        LinearLayout linearLayoutAccessibility = (LinearLayout) dialog.findViewById(R.id.layAccessibility);
        linearLayoutAccessibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent,0);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //setting onClick function for all menu items/drawable items
    private void setupDrawerItems(){
        // Wires each drawer row. Every handler first closes the drawer, then opens a screen, a
        // dialog, a link or the share chooser.
        LinearLayout layoutHome = (LinearLayout) findViewById(R.id.layHome);
        LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.laySettings);
        LinearLayout layoutVault = (LinearLayout) findViewById(R.id.layVault);
        LinearLayout layoutAlerts = (LinearLayout) findViewById(R.id.layAlerts);
        LinearLayout layoutAbout = (LinearLayout) findViewById(R.id.layAbout);
        LinearLayout layoutShare = (LinearLayout) findViewById(R.id.layShare);
        LinearLayout layoutRate = (LinearLayout) findViewById(R.id.layRate);
        LinearLayout layoutMore = (LinearLayout) findViewById(R.id.layMore);
        LinearLayout layoutLocked = (LinearLayout) findViewById(R.id.layLocked);
        LinearLayout layoutUnLocked = (LinearLayout) findViewById(R.id.layUnlocked);
        LinearLayout layoutAppColor = (LinearLayout) findViewById(R.id.layAppColor);
        LinearLayout layoutHideIcon = (LinearLayout) findViewById(R.id.layHideIcon);
        LinearLayout layoutFakeIcon = (LinearLayout) findViewById(R.id.layFakeIcon);

        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home only closes the drawer, since this screen is the home screen.
                drawerLayout.closeDrawer(navigationView);
            }
        });

        layoutSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentSettings = new Intent(MainActivity.this, Activity_Settings.class);
                startActivity(intentSettings);
            }
        });

        layoutVault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentVault = new Intent(MainActivity.this, Activity_Vault.class);
                startActivity(intentVault);
            }
        });

        layoutAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentAlerts = new Intent(MainActivity.this, Activity_Alerts.class);
                startActivity(intentAlerts);
            }
        });

        layoutAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);

                // A new about dialog is built on every tap; its title takes the current
                // themeColor, and tapping the ripple layout closes it.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_about);

                LinearLayout materialRippleLayout = (LinearLayout) dialog.findViewById(R.id.materialRippleLayout1);
                TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
                textView2.setTextColor(themeColor);

                materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                shareApp();
            }
        });

        layoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().
                        getString(R.string.app_store_link)));
                startActivity(intent);
            }
        });

        layoutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/developer?id=Sample%20Studio&hl=en"));
                startActivity(intent);
            }
        });

        layoutLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentLocked = new Intent(MainActivity.this, Activity_Locked.class);
                startActivity(intentLocked);
            }
        });

        layoutUnLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentUnlocked = new Intent(MainActivity.this, Activity_UnLocked.class);
                startActivity(intentUnlocked);
            }
        });

        // The color picker's choice relaunches the app through another activity, see colorAdapter.
        layoutAppColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                showColorPicker();
            }
        });

        layoutHideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentHide = new Intent(MainActivity.this, Activity_Hide_App_Icon.class);
                startActivity(intentHide);
            }
        });

        layoutFakeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(navigationView);
                Intent intentFakeIcon = new Intent(MainActivity.this, Activity_Fake_Icon.class);
                startActivity(intentFakeIcon);
            }
        });
    }

    /**
     * "Yes" removes every lock row and then rebuilds through onResume, which reloads
     * lockedPackages empty. "No" turns the switch back on with the listener removed, so no dialog
     * reopens.
     */
    private void confirmUnlockAll(){
        new AlertDialog.Builder(this)
                .setTitle("Unlock All Apps")
                .setMessage("Are you sure you want to unlock all apps?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        lockDatabase.deleteAllAppLocks();
                        updateLockedCount();
                        onResume();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        allAppsSwitch.setOnCheckedChangeListener(null);
                        allAppsSwitch.setChecked(true);
                        allAppsSwitch.setOnCheckedChangeListener(MainActivity.this);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * "Yes" starts LockAllAppsTask, which rewrites the table from the shown lists. "No" turns the
     * switch back off with the listener removed.
     */
    private void confirmLockAll(){
        new AlertDialog.Builder(this)
                .setTitle("Lock All Apps")
                .setMessage("Are you sure you want to lock all apps?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        new LockAllAppsTask().execute();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        allAppsSwitch.setOnCheckedChangeListener(null);
                        allAppsSwitch.setChecked(false);
                        allAppsSwitch.setOnCheckedChangeListener(MainActivity.this);
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * A new dialog replaces colorDialog on every call. The palette is built before the adapter is
     * attached, because getCount reads the palette's size.
     */
    private void showColorPicker(){
        colorDialog = new Dialog(this);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setContentView(R.layout.dialog_theme_color);

        TextView textView = (TextView) colorDialog.findViewById(R.id.textViewTitle);
        textView.setBackgroundColor(themeColor);

        GridView gridView = (GridView) colorDialog.findViewById(R.id.gridViewAppColor);
        loadColorPalette();
        gridView.setAdapter(colorAdapter);

        colorDialog.show();
    }

    /**
     * Parallel lists: colorValues.get(n) and darkColorValues.get(n) belong to theme index n,
     * matching AppTheme n in applyThemeStyle.
     */
    ArrayList<Integer> colorValues = new ArrayList<>();
    ArrayList<Integer> darkColorValues = new ArrayList<>();

    /**
     * Rebuilds 24 color pairs, index 0 to 23, in style-number order. Reordering the pairs would
     * store colors that do not match the theme chosen by index.
     */
    private void loadColorPalette(){
        colorValues = new ArrayList<>();
        darkColorValues = new ArrayList<>();

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary1));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark1));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary2));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark2));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary3));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark3));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary4));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark4));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary5));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark5));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary6));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark6));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary7));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark7));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary8));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark8));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary9));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark9));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary10));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark10));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary11));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark11));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary12));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark12));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary13));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark13));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary14));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark14));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary15));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark15));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary16));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark16));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary17));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark17));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary18));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark18));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary19));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark19));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary20));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark20));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary21));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark21));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary22));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark22));

        colorValues.add(ContextCompat.getColor(this, R.color.colorPrimary23));
        darkColorValues.add(ContextCompat.getColor(this, R.color.colorPrimaryDark23));

    }

    /**
     * Shows one circle per palette color, with a check mark on the current color. A tap saves the
     * choice and relaunches.
     */
    private BaseAdapter colorAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return colorValues.size();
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

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View listItemView = inflater.inflate(R.layout.dialog_theme_color_list_items, null);
            CircularImageView circularImageView = (CircularImageView) listItemView.findViewById(R.id.viewColor1);
            ImageView imageView = (ImageView) listItemView.findViewById(R.id.ImageViewColor1);

            // The tag holds the palette index, and the click handler uses it for both colors and
            // the theme number.
            listItemView.setTag(position);

            circularImageView.setImageDrawable(new ColorDrawable(colorValues.get(position)));

            // The check mark appears on the entry whose value equals the saved themeColor.
            if (colorValues.get(position) == themeColor) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }

            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The index is stored along with both colors, so the next onCreate applies the
                    // matching style through applyThemeStyle.
                    editor.putInt(AppConstants.SELECTED_APP_COLOR, colorValues.get((int) v.getTag()));
                    editor.putInt(AppConstants.SELECTED_APP_COLOR_DARK, darkColorValues.get((int) v.getTag()));
                    editor.putInt(AppConstants.SELECTED_APP_NUMBER, (int) v.getTag());
                    editor.apply();
                    if (colorDialog.isShowing()) {
                        colorDialog.dismiss();
                    }
                    // The relaunch target depends on two preferences. When HIDE_APP is "false" and
                    // FAKE_ICON still equals the app name (the defaults when the keys are
                    // missing), Activity_Navigation opens; otherwise Activity_Navigation_Hidden
                    // opens.
                    if(preferences.getString(AppConstants.HIDE_APP, "false").equals("false")
                            && preferences.getString(AppConstants.FAKE_ICON, getString(R.string.app_name)).
                            equals(getString(R.string.app_name))) {
                        Intent intent = new Intent(MainActivity.this, Activity_Navigation.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, Activity_Navigation_Hidden.class);
                        startActivity(intent);
                    }
                    // This activity finishes so the launched one replaces it; the new theme
                    // applies when MainActivity is next created.
                    finish();
                }
            });

            return listItemView;
        }
    };

    /**
     * Paints the drawer header and the main header with themeColor. onCreate calls it after
     * reading the saved color.
     */
    private void applyHeaderColor(){
        RelativeLayout viewDrawer = (RelativeLayout) findViewById(R.id.layDrawerHeader);
        RelativeLayout viewHeader = (RelativeLayout) findViewById(R.id.layMainHeader);

        viewDrawer.setBackgroundColor(themeColor);
        viewHeader.setBackgroundColor(themeColor);
    }

}
