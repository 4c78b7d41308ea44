/*
 * First-run PIN entry. It saves the PIN and moves on to security question setup, and
 * Activity_Navigation_Hidden opens it whenever PASSWORD is empty. The button validates the two
 * fields in turn, shaking the field at fault. A matching PIN of at least four characters is
 * stored, while a shorter match only raises a toast.
 */
package com.evroria.applicationlockes.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;

public class Activity_PIN_Setup extends AppCompatActivity {

    TextView pinHint;
    EditText newPinInput, confirmPinInput;

    /**
     * The shake animation is the only feedback for an empty or mismatched field.
     */
    private void shakeView (EditText v) {
        final Animation shake = AnimationUtils.loadAnimation(Activity_PIN_Setup.this, R.anim.shake);
        v.startAnimation(shake);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No stored theme is applied here, so this screen uses the theme the activity already has.
        setContentView(R.layout.activity_pin_setup);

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

                // Checks run in this order: empty PIN, empty confirmation, then mismatch. Only
                // after both fields agree is the length tested.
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
                else if (pinInput.equals(confirmInput) && pinInput.length() >= 4)
                {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString(AppConstants.PASSWORD, pinInput);
                    e.apply();

                    // Setup continues with the security question. Finishing here keeps the back
                    // button from returning to PIN entry.
                    startActivity(new Intent(Activity_PIN_Setup.this, Activity_Security_Question_Setup.class));
                    finish();
                }
                else
                {
                    Toast.makeText(Activity_PIN_Setup.this, "Password must be at least 4 characters long", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
