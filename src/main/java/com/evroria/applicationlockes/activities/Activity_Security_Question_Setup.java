/*
 * First-run step that stores a security question and answer. Afterwards it continues to email
 * setup if no email address is saved, and otherwise to MainActivity. It is reached from PIN setup,
 * or from Activity_Navigation_Hidden when QUESTION is empty. Both destinations finish this screen,
 * so it is never left on the back stack.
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

public class Activity_Security_Question_Setup extends AppCompatActivity {

    EditText question, answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No stored theme and no up button are set here, so a first-run user can only go forward.
        setContentView(R.layout.activity_security_question);
        
        setTitle("Setup security question");

        question = (EditText) findViewById(R.id.editText1);
        answer = (EditText) findViewById(R.id.editText2);

        Button btnNext = (Button) findViewById(R.id.TextView02);
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String questionInput = question.getText().toString();
                String answerInput = answer.getText().toString();

                // Only the answer must be non-blank. A blank question is stored as "", which sends
                // the next launch back to this screen.
                if (answerInput.equals(""))
                {
                    Toast.makeText(Activity_Security_Question_Setup.this,"Answer must not be blank", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor e = prefs.edit();
                    e.putString(AppConstants.QUESTION, questionInput);
                    e.putString(AppConstants.ANSWER, answerInput);
                    e.apply();

                    // This editor never touches EMAIL_ADDRESS, so the value read back reflects
                    // only earlier setup. An address saved before still skips straight to
                    // MainActivity.
                    if (prefs.getString(AppConstants.EMAIL_ADDRESS, "").equals(""))
                    {
                        Intent intent = new Intent(Activity_Security_Question_Setup.this, Settings_Email_Address_Setup_Activity.class);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(Activity_Security_Question_Setup.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
    }
}
