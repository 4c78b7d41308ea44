package com.evroria.applicationlockes;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.view.accessibility.AccessibilityEvent;

import com.evroria.applicationlockes.activities.Activity_Navigation;
import com.evroria.applicationlockes.activities.Activity_Navigation_Hidden;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;

/**
 * Watches which package comes to the front and puts the lock screen over a locked one.
 */
public class ServiceWindowChangeDetecting extends AccessibilityService {

    /**
     * Set by the lock screen after a right PIN or pattern. It lets lockedPackage through until
     * another package (not this app) comes to the front.
     */
    public static boolean appUnlocked = false;

    // The package the lock screen was last started for, and the package of the last event
    String lockedPackage = "";
    String previousPackage = "";
    DatabaseHelper lockDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        lockDatabase = new DatabaseHelper(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();

        // This app's own screens, the lock screen among them, change nothing
        if (packageName.equals(getPackageName())) {
            previousPackage = packageName;
            return;
        }

        // The app just unlocked is back in front
        if (appUnlocked && packageName.equals(lockedPackage)) {
            previousPackage = packageName;
            return;
        }
        appUnlocked = false;

        // A window change inside the package already in front does not start a second lock screen
        if (!packageName.equals(previousPackage) && !lockDatabase.getAppLockIdByPackage(packageName).equals("")) {
            lockedPackage = packageName;
            showLockScreen(packageName);
        }
        previousPackage = packageName;
    }

    private void showLockScreen(String packageName) {
        String appName = packageName;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
            appName = getPackageManager().getApplicationLabel(ai).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Activity_Navigation is disabled while the icon is hidden or a fake icon is chosen
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        Intent intent;
        if (prefs.getString(AppConstants.HIDE_APP, "false").equals("false")
                && prefs.getString(AppConstants.FAKE_ICON, getString(R.string.app_name)).equals(getString(R.string.app_name))) {
            intent = new Intent(this, Activity_Navigation.class);
        } else {
            intent = new Intent(this, Activity_Navigation_Hidden.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DATA", "from_service");
        intent.putExtra("APP_NAME", appName);
        intent.putExtra("APP_PACKAGE_NAME", packageName);
        startActivity(intent);
    }

    @Override
    public void onInterrupt() {
    }
}
