/*
 * Routes each launch to the next setup or unlock screen according to what is stored in the app's
 * shared preferences, and always finishes itself afterwards. onCreate first reads the DATA,
 * APP_NAME and APP_PACKAGE_NAME extras and turns missing values into empty strings. It then
 * records fingerprint support before choosing a destination. Setup steps are checked in a fixed
 * order: PIN, then security question, then email. Only when all three exist does the stored unlock
 * type choose between the pattern screen and the PIN login, and both of those receive the three
 * extras unchanged.
 */
package com.evroria.applicationlockes.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.patternlockactivities.Confirm_Pattern_Activity;
import com.evroria.applicationlockes.patternlockactivities.Set_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;
import com.pro100svitlo.fingerprintAuthHelper.c;

public class Activity_Navigation_Hidden extends AppCompatActivity implements c {

    /**
     * These fields start as empty strings, so the values forwarded below are never null, even when
     * the launching intent carries no extras bundle.
     */
    String appName = "";
    String appPackageName = "";
    /**
     * Assigned by storeFingerprintStatus during onCreate. onStop and onDestroy dereference it, so
     * it must be built before either of them runs.
     */
    com.pro100svitlo.fingerprintAuthHelper.e fingerprintHelper;
    String data = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_hidden);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            data = extras.getString("DATA");
            appName = extras.getString("APP_NAME");
            appPackageName = extras.getString("APP_PACKAGE_NAME");

            // getString returns null for an absent key. Replacing null with "" keeps the putExtra
            // calls below from forwarding null.
            if (data == null) {
                data = "";
            }

            if (appName == null) {
                appName = "";
            }

            if (appPackageName == null) {
                appPackageName = "";
            }
        }

        // Runs before any routing, so the fingerprint flag is rewritten on every launch, whichever
        // screen follows.
        storeFingerprintStatus();

        // An unset unlock type defaults to "pin", so an install that never chose one goes to the
        // PIN login. Every other key defaults to "", which the checks below treat as not yet set
        // up.
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        String pin = prefs.getString(AppConstants.PASSWORD, "");
        String question = prefs.getString(AppConstants.QUESTION, "");
        String unlockType = prefs.getString(AppConstants.UNLOCK_TYPE, "pin");
        String pattern = prefs.getString(AppConstants.PATTERN, "");
        String email = prefs.getString(AppConstants.EMAIL_ADDRESS, "");

        // The first missing item wins. For example, with a PIN saved but no question and no email,
        // the question setup opens and the email check is never reached on this launch.
        if (pin.equals("")) { //No password is saved
            startActivity(new Intent(Activity_Navigation_Hidden.this, Activity_PIN_Setup.class));
        }
        else if (question.equals("")) { //No security question is saved
            startActivity(new Intent(Activity_Navigation_Hidden.this, Activity_Security_Question_Setup.class));
        }
        else if (email.equals(""))
        {
            startActivity(new Intent(Activity_Navigation_Hidden.this, Settings_Email_Address_Setup_Activity.class));
            finish();
        }
        else if (unlockType.equals("pattern")) {
            //Go to pattern
            if (pattern.equals("")) {
                startActivity(new Intent(Activity_Navigation_Hidden.this, Set_Pattern_Activity.class));
            } else {
                Intent i = new Intent(Activity_Navigation_Hidden.this, Confirm_Pattern_Activity.class);
                i.putExtra("DATA", data);
                i.putExtra("APP_NAME", appName);
                i.putExtra("APP_PACKAGE_NAME", appPackageName);
                startActivity(i);
            }
        }
        else if (unlockType.equals("pin"))
        {
            Intent i = new Intent (Activity_Navigation_Hidden.this, Activity_Login.class);
            i.putExtra("DATA", data);
            i.putExtra("APP_NAME", appName);
            i.putExtra("APP_PACKAGE_NAME", appPackageName);
            startActivity(i);
        }

        // This is reached on every path, so the activity never stays on the back stack behind the
        // screen it opened.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fingerprintHelper.h();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fingerprintHelper.g();
    }

    /**
     * Both callbacks required by c are left empty, so nothing in this activity reacts to them.
     */
    @Override
    public void a(boolean moreAttempts, int errorCode, CharSequence message) {

    }

    @Override
    public void a(boolean moreAttempts, long millisUntilUnlock) {

    }

    /**
     * Builds the helper with this activity as both builder arguments, then stores the result as
     * the string "true" or "false" rather than a boolean. Any reader must therefore compare
     * strings.
     */
    private void storeFingerprintStatus() {
        fingerprintHelper = new com.pro100svitlo.fingerprintAuthHelper.e.a_2(this, this)
                .a(90000L)
                .a(MainActivity.class.getSimpleName())
                .a(true).e();

        // Fingerprint is reported as supported only when both helper checks pass
        boolean fingerprintExists = fingerprintHelper.d();
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (fingerprintExists == true && fingerprintHelper.c()) {
            editor.putString(AppConstants.FINGERPRINT_SUPPORTED, "true");
        }
        else {
            editor.putString(AppConstants.FINGERPRINT_SUPPORTED, "false");
        }
        // apply updates the in-memory preferences at once and writes to disk later, so screens
        // started right after this call already see the new value.
        editor.apply();
    }

}
