/*
 * Edits the address for forgotten-PIN mail. onCreate applies the saved theme before inflating,
 * then fills the field with the stored address, or leaves it empty if none is stored. Save trims
 * the input and refuses a blank value. Otherwise it stores EMAIL_ADDRESS and closes. Up closes
 * without saving.
 */
package com.evroria.applicationlockes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;

/**
 * Changes the address a forgotten PIN is mailed to, starting from the stored one.
 */
public class Settings_Email_Address_Change_Activity extends AppCompatActivity {

    EditText email;
    int themeIndex;

    // Theme number n picks AppThemeForAll n, as on the other screens
    private void applyTheme() {
        // The theme is looked up by name: index 0 maps to "AppThemeForAll" and index 2 to
        // "AppThemeForAll2". A result of 0 means no such style exists, and the default theme
        // stays.
        int theme = getResources().getIdentifier("AppThemeForAll" + (themeIndex == 0 ? "" : themeIndex), "style", getPackageName());
        if (theme != 0) {
            setTheme(theme);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Activity.MODE_PRIVATE);
        themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
        applyTheme();
        setContentView(R.layout.activity_email_address);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Change e-mail address");

        email = (EditText) findViewById(R.id.editTextEmail);
        // The field is pre-filled, so saving without edits rewrites the same address.
        email.setText(prefs.getString(AppConstants.EMAIL_ADDRESS, ""));

        Button btnNext = (Button) findViewById(R.id.buttonSave);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as blank, and it also strips spaces
                // from the edges of a real address before storing.
                String emailInput = email.getText().toString().trim();

                // A blank input keeps the screen open and stores nothing.
                if (emailInput.equals("")) {
                    Toast.makeText(Settings_Email_Address_Change_Activity.this, "E-mail address must not be blank", Toast.LENGTH_SHORT).show();
                }
                else {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString(AppConstants.EMAIL_ADDRESS, emailInput);
                    // apply returns at once, and finish right after is fine because the new value
                    // is already in memory for the next reader.
                    e.apply();

                    Toast.makeText(Settings_Email_Address_Change_Activity.this, "E-mail address saved", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up leaves without saving any edited text.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
