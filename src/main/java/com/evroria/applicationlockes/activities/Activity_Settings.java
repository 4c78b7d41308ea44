/*
 * Edits the app's settings, stored as strings in the shared preferences file. prefs is assigned
 * first in onCreate, because every helper and listener reads it. The unlock-type switch and the
 * change-pattern link both go through Set_Pattern_Activity with the same request code. The type
 * becomes "pattern" only once a pattern exists, either already stored or confirmed by RESULT_OK in
 * onActivityResult. showUnlockType then makes the switch show the stored type, whatever the user
 * tapped. The other switches write straight through when toggled, and the fingerprint switch
 * exists only when FINGERPRINT_SUPPORTED is "true".
 */
package com.evroria.applicationlockes.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.patternlockactivities.Set_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;

/**
 * Settings: PIN, security question and e-mail changes, unlock type (PIN or pattern), random
 * keyboard, break-in alerts and fingerprint unlock. Switch values are stored as the strings
 * "true" / "false", as the lock screen reads them.
 */
public class Activity_Settings extends AppCompatActivity {

    /**
     * This is the one request code for both ways of reaching Set_Pattern_Activity, so
     * onActivityResult treats a new pattern from either path the same way.
     */
    static final int REQUEST_SET_PATTERN = 1;

    SharedPreferences prefs;
    int themeIndex;
    SwitchCompat switchPattern;
    TextView changePattern;

    // Theme number n picks AppThemeForAll n, as on the other screens
    private void applyTheme() {
        int theme = getResources().getIdentifier("AppThemeForAll" + (themeIndex == 0 ? "" : themeIndex), "style", getPackageName());
        if (theme != 0) {
            setTheme(theme);
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * showUnlockType call right after it already reads the new value.
     */
    private void putSetting(String key, String value) {
        SharedPreferences.Editor e = prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    // Shows the stored unlock type; the pattern can only be changed while it is the unlock type
    private void showUnlockType() {
        // A missing UNLOCK_TYPE counts as "pin".
        boolean pattern = prefs.getString(AppConstants.UNLOCK_TYPE, "pin").equals("pattern");
        // The listener is removed while the switch is set from code; otherwise a change made here
        // would fire unlockTypeListener, which calls back into this method.
        switchPattern.setOnCheckedChangeListener(null);
        switchPattern.setChecked(pattern);
        switchPattern.setOnCheckedChangeListener(unlockTypeListener);
        changePattern.setVisibility(pattern ? View.VISIBLE : View.GONE);
    }

    private CompoundButton.OnCheckedChangeListener unlockTypeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning the switch off always returns to PIN; a stored pattern is kept, so turning
            // it back on later needs no redraw.
            if (!isChecked) {
                putSetting(AppConstants.UNLOCK_TYPE, "pin");
            } else if (prefs.getString(AppConstants.PATTERN, "").equals("")) {
                // The type changes only once a pattern is stored (see onActivityResult)
                startActivityForResult(new Intent(Activity_Settings.this, Set_Pattern_Activity.class), REQUEST_SET_PATTERN);
            } else {
                putSetting(AppConstants.UNLOCK_TYPE, "pattern");
            }
            // The switch is re-synced to the stored type; for example, switching on with no stored
            // pattern leaves the type "pin", so the switch drops back off until the pattern screen
            // reports success.
            showUnlockType();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be loaded before the theme lookup, showUnlockType and the switch
        // listeners, all of which read prefs.
        prefs = getSharedPreferences(AppConstants.PREFS_NAME, Activity.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.activity_settings);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Settings");

        findViewById(R.id.textViewChangePin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, Activity_PIN_Change.class));
            }
        });

        findViewById(R.id.textViewChangeQuestion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, Activity_Security_Question_Change.class));
            }
        });

        findViewById(R.id.textViewChangeEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Settings.this, Settings_Email_Address_Change_Activity.class));
            }
        });

        switchPattern = (SwitchCompat) findViewById(R.id.switchPattern);
        changePattern = (TextView) findViewById(R.id.textViewChangePattern);
        changePattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Activity_Settings.this, Set_Pattern_Activity.class), REQUEST_SET_PATTERN);
            }
        });
        // The first sync also attaches unlockTypeListener, which is set nowhere else.
        showUnlockType();

        SwitchCompat switchRandomKeyboard = (SwitchCompat) findViewById(R.id.switchRandomKeyboard);
        // Random keyboard defaults to off when no value is stored.
        switchRandomKeyboard.setChecked(prefs.getString(AppConstants.RANDOM_KEYBOARD, "false").equals("true"));
        switchRandomKeyboard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putSetting(AppConstants.RANDOM_KEYBOARD, isChecked ? "true" : "false");
            }
        });

        SwitchCompat switchAlerts = (SwitchCompat) findViewById(R.id.switchAlerts);
        // Break-in alerts default to on when no value is stored.
        switchAlerts.setChecked(prefs.getString(AppConstants.ALERT_ON_OFF, "true").equals("true"));
        switchAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                putSetting(AppConstants.ALERT_ON_OFF, isChecked ? "true" : "false");
            }
        });

        // Offered only on a device with a fingerprint reader and an enrolled finger
        SwitchCompat switchFingerprint = (SwitchCompat) findViewById(R.id.switchFingerprint);
        // Only an exact "true" shows the switch; otherwise it is hidden and gets no listener, so
        // the stored FINGERPRINT_UNLOCK value is left as it is.
        if (prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false").equals("true")) {
            // Fingerprint unlock defaults to on once the device supports it.
            switchFingerprint.setChecked(prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true").equals("true"));
            switchFingerprint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    putSetting(AppConstants.FINGERPRINT_UNLOCK, isChecked ? "true" : "false");
                }
            });
        } else {
            switchFingerprint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pattern screen leaves the unlock type unchanged.
        if (requestCode == REQUEST_SET_PATTERN && resultCode == RESULT_OK) {
            putSetting(AppConstants.UNLOCK_TYPE, "pattern");
        }
        // Re-syncing after every result undoes a switch the user turned on when no pattern was
        // saved; after the change-pattern link the type is already "pattern" and stays.
        showUnlockType();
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
