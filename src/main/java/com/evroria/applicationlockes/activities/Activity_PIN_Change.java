/*
 * Lets the user replace the stored PIN. It reuses the PIN setup layout and applies the colour
 * theme chosen by a stored index. onCreate reads SELECTED_APP_NUMBER and applies the matching
 * style before inflating the layout, then wires the button to validate the two fields. A match
 * overwrites PASSWORD and closes the screen, while a blank field or a mismatch only shakes the
 * input at fault. Unlike first-time setup, no minimum length is enforced, and the action bar's up
 * arrow closes the screen without saving.
 */
package com.evroria.applicationlockes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;

public class Activity_PIN_Change extends AppCompatActivity {

    TextView pinHint;
    EditText newPinInput, confirmPinInput;
    /**
     * Read once in onCreate from SELECTED_APP_NUMBER, defaulting to 0, and consumed only by
     * applyTheme.
     */
    int themeIndex;

    /**
     * The shake animation is the only feedback for a rejected entry; no message is shown.
     */
    private void shakeView (EditText v) {
        final Animation shake = AnimationUtils.loadAnimation(Activity_PIN_Change.this, R.anim.shake);
        v.startAnimation(shake);
    }

    /**
     * Maps index 0 to AppThemeForAll and indexes 1 to 23 to AppThemeForAll1 through
     * AppThemeForAll23. For example, 5 selects AppThemeForAll5. The checks are separate ifs, but
     * at most one can match. Any value outside 0 to 23 matches none, leaving the theme the
     * activity already had.
     */
    private void applyTheme()
    {
        if (themeIndex == 0)
        {
            setTheme(R.style.AppThemeForAll);
        }
        if (themeIndex == 1)
        {
            setTheme(R.style.AppThemeForAll1);
        }
        if (themeIndex == 2)
        {
            setTheme(R.style.AppThemeForAll2);
        }
        if (themeIndex == 3)
        {
            setTheme(R.style.AppThemeForAll3);
        }
        if (themeIndex == 4)
        {
            setTheme(R.style.AppThemeForAll4);
        }
        if (themeIndex == 5)
        {
            setTheme(R.style.AppThemeForAll5);
        }
        if (themeIndex == 6)
        {
            setTheme(R.style.AppThemeForAll6);
        }
        if (themeIndex == 7)
        {
            setTheme(R.style.AppThemeForAll7);
        }
        if (themeIndex == 8)
        {
            setTheme(R.style.AppThemeForAll8);
        }
        if (themeIndex == 9)
        {
            setTheme(R.style.AppThemeForAll9);
        }
        if (themeIndex == 10)
        {
            setTheme(R.style.AppThemeForAll10);
        }
        if (themeIndex == 11)
        {
            setTheme(R.style.AppThemeForAll11);
        }
        if (themeIndex == 12)
        {
            setTheme(R.style.AppThemeForAll12);
        }
        if (themeIndex == 13)
        {
            setTheme(R.style.AppThemeForAll13);
        }
        if (themeIndex == 14)
        {
            setTheme(R.style.AppThemeForAll14);
        }
        if (themeIndex == 15)
        {
            setTheme(R.style.AppThemeForAll15);
        }
        if (themeIndex == 16)
        {
            setTheme(R.style.AppThemeForAll16);
        }
        if (themeIndex == 17)
        {
            setTheme(R.style.AppThemeForAll17);
        }
        if (themeIndex == 18)
        {
            setTheme(R.style.AppThemeForAll18);
        }
        if (themeIndex == 19)
        {
            setTheme(R.style.AppThemeForAll19);
        }
        if (themeIndex == 20)
        {
            setTheme(R.style.AppThemeForAll20);
        }
        if (themeIndex == 21)
        {
            setTheme(R.style.AppThemeForAll21);
        }
        if (themeIndex == 22)
        {
            setTheme(R.style.AppThemeForAll22);
        }
        if (themeIndex == 23)
        {
            setTheme(R.style.AppThemeForAll23);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Activity.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        // The theme must be set before setContentView. Views inflated before setTheme would keep
        // the previous theme.
        applyTheme();
        // Shares the activity_pin_setup layout with Activity_PIN_Setup, so the view ids looked up
        // below must stay the same in both.
        setContentView(R.layout.activity_pin_setup);

        // getSupportActionBar is dereferenced without a check, so the applied theme must provide
        // an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change PIN");

        pinHint = (TextView) findViewById(R.id.TextView03);
        pinHint.setText("This PIN is required to launch " + getResources().getString(R.string.app_name));

        newPinInput = (EditText) findViewById(R.id.editText1);
        confirmPinInput = (EditText) findViewById(R.id.EditText01);

        Button btnNext = (Button) findViewById(R.id.TextView02);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pinInput = newPinInput.getText().toString();
                String confirmInput = confirmPinInput.getText().toString();

                // Checks run in this order: empty new PIN, empty confirmation, then mismatch. For
                // example, "1234" against "1243" shakes only the confirmation field.
                if (pinInput.equals(""))
                {
                    shakeView(newPinInput);
                }
                else if (confirmInput.equals(""))
                {
                    shakeView(confirmPinInput);
                }
                else if (!pinInput.equals(confirmInput))
                {
                    shakeView(confirmPinInput);
                }
                else if (pinInput.equals(confirmInput))
                {
                    // Any non-empty matching value is saved, even a single character, and it
                    // replaces PASSWORD directly. The current PIN is not asked for first.
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString(AppConstants.PASSWORD, pinInput);
                    e.apply();

                    // Finishing returns to whichever screen opened this one.
                    finish();
                }
            }
        });
    }

    /**
     * The up arrow closes the screen without saving, and any other item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                finish();
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
