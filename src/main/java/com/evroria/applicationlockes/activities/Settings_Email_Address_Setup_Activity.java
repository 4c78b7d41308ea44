/*
 * Stores the address for forgotten-PIN mail during first-run setup, then moves on to MainActivity.
 * The field starts empty, and no theme or Up button is set up. Save trims the input and rejects a
 * blank value in the same way as the change screen.
 */
package com.evroria.applicationlockes.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;

/**
 * Last first-run step: the address a forgotten PIN is mailed to. Then the main screen opens.
 */
public class Settings_Email_Address_Setup_Activity extends AppCompatActivity {

    EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_address);

        setTitle("Setup e-mail address");

        email = (EditText) findViewById(R.id.editTextEmail);

        Button btnNext = (Button) findViewById(R.id.buttonSave);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes an input of only spaces count as blank.
                String emailInput = email.getText().toString().trim();

                if (emailInput.equals("")) {
                    Toast.makeText(Settings_Email_Address_Setup_Activity.this, "E-mail address must not be blank", Toast.LENGTH_SHORT).show();
                }
                else {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString(AppConstants.EMAIL_ADDRESS, emailInput);
                    e.apply();

                    Intent intent = new Intent(Settings_Email_Address_Setup_Activity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after starting MainActivity removes this step from the back stack,
                    // so Back from the main screen does not return to setup.
                    finish();
                }
            }
        });
    }
}
