/*
 * Recovery screen. It shows the stored security question as read-only and compares the typed
 * answer with ANSWER, ignoring letter case. When the FROM_PATTERN extra is "true", a correct
 * answer clears the task and opens pattern setup with FROM_FORGET set. Otherwise a correct answer
 * shows the stored PIN in a dialog that closes the screen on Done. A wrong answer only shows a
 * dialog, so the user can retry without any attempt limit. The theme comes from the same stored
 * index as the other settings screens.
 */
package com.evroria.applicationlockes.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.patternlockactivities.Set_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;

public class Activity_Security_Question_Forget extends AppCompatActivity {

	EditText question, answerInput;
	SharedPreferences prefs;
	int themeIndex;
	/**
	 * Stays false unless the FROM_PATTERN extra equals "true" exactly; it is set near the end of
	 * onCreate.
	 */
	boolean fromPattern = false;

	/**
	 * Both sides are lowercased before comparing, so the input "Paris" matches a stored "paris".
	 * If no answer was ever stored, the default "" matches an empty input.
	 */
	private void checkAnswer (String ansInput) {
		String actualAnswer = prefs.getString(AppConstants.ANSWER, "");
		if (ansInput.toLowerCase().equals(actualAnswer.toLowerCase())) {
			if (fromPattern) {
				Toast.makeText(this, "please setup new pattern", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Activity_Security_Question_Forget.this, Set_Pattern_Activity.class);
				intent.putExtra("FROM_FORGET", "true");
				// CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
				// the back button from pattern setup cannot return to the earlier screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
			else {
				// The message shows PASSWORD as stored, or nothing after the colon if no PIN
				// exists. Pressing Done is what finishes this screen on the PIN path.
				new AlertDialog.Builder(this)
						.setTitle("PIN")
						.setMessage("Your PIN is: " + prefs.getString(AppConstants.PASSWORD, ""))
						.setPositiveButton("Done", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			// The keyboard is hidden on both match paths. startActivity and finish only schedule
			// work, so the window is still present at this point.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
		}
		else {
			// On a mismatch the dialog's OK button only dismisses the dialog, and the typed answer
			// stays in the field.
			new AlertDialog.Builder(this)
					.setTitle("PIN")
					.setMessage("Answer not match, please try again.")
					.setNegativeButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) {
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
		}
	}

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
		prefs = getSharedPreferences(AppConstants.PREFS_NAME, Activity.MODE_PRIVATE);
		themeIndex = prefs.getInt(AppConstants.SELECTED_APP_NUMBER, 0);
		// Maps index 0 to AppThemeForAll and indexes 1 to 23 to AppThemeForAll1 through
		// AppThemeForAll23, applied before the layout is inflated.
		applyTheme();
		// Shares its layout with question setup. The title and subtitle set further down overwrite
		// that layout's texts for recovery.
		setContentView(R.layout.activity_security_question);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Forget password");
		question = (EditText) findViewById(R.id.editText1);
		answerInput = (EditText) findViewById(R.id.editText2);
		// Making the question field non-focusable keeps the user from editing the stored question
		// here.
		question.setFocusable(false);
		
		Button btnNext = (Button) findViewById(R.id.TextView02);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ansInput = answerInput.getText().toString();
				checkAnswer(ansInput);
			}
		});
		
		question.setText(prefs.getString(AppConstants.QUESTION, ""));
		
		TextView title = (TextView) findViewById(R.id.textView1);
		TextView subtitle = (TextView) findViewById(R.id.TextView03);
		
		title.setText("Reset PIN");
		subtitle.setText("Please answer your security question");

		// The extras are read after the button listener is attached. This is harmless, because no
		// click can be delivered before onCreate returns.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String fromPattern = extras.getString("FROM_PATTERN");
			if (fromPattern != null && fromPattern.equals("true")) {
				this.fromPattern = true;
			}
		}

	}

	/**
	 * The up arrow closes recovery without any change, and any other item falls through to the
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
