/*
 * Shows a PIN keypad that unlocks either this app's own screens or an app guarded by a background
 * service, and records a front-camera photo each time a wrong PIN of full length is typed.
 * onCreate loads the stored PIN from shared preferences, wires the views, can shuffle the digit
 * keys, and opens a hidden camera preview through the SurfaceHolder callbacks. Each digit handler
 * appends its key's current label to enteredPin and calls checkPin. A match starts the next
 * activity or sets the service's appUnlocked flag, then finishes; a wrong PIN shakes the display,
 * clears input after 500 ms and, when alerts are on, captures and saves a photo through
 * TakePictureTask, the picture callback and SavePhotoTask. A forgot menu offers recovery by e-mail
 * or security question, and a successful fingerprint callback feeds the stored PIN into checkPin.
 */
package com.evroria.applicationlockes.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.ServiceWindowChangeDetecting;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.utils.MailSender;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements SurfaceHolder.Callback so the camera is opened, configured and released in step with
 * the preview surface; the two a(...) overloads at the end of the class implement the second
 * interface.
 */
public class Activity_Login extends AppCompatActivity implements SurfaceHolder.Callback, com.pro100svitlo.fingerprintAuthHelper.c {

    LinearLayout keypadLayout;
    /**
     * pinDisplay echoes the digits typed so far; wrongPinText is reused for both the wrong-PIN
     * notice and the "Loading.." text shown on success.
     */
    TextView pinDisplay, wrongPinText;

    /**
     * The ten digit keys; their text is read at press time, so after shuffleDigits any key can
     * stand for any digit, and digitButton10 is the key handled by BZERO.
     */
    TextView digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, digitButton10;

    TextView letterHint1, letterHint2, letterHint3, letterHint4, letterHint5, letterHint6, letterHint7, letterHint8, letterHint9, letterHint10;

    /**
     * Containers around the keys, toggled together by setKeypadClickable while a wrong entry is
     * being reset.
     */
    RelativeLayout keyContainer1, keyContainer2, keyContainer3, keyContainer4, keyContainer5, keyContainer6, keyContainer7, keyContainer8, keyContainer9, keyContainer0;

    Typeface robotoLightFont, robotoThinFont, robotoMediumFont;

    SharedPreferences prefs;

    /**
     * storedPin is loaded once in onCreate, and an empty value means no PIN has been set yet;
     * enteredPin grows by one character per key press and is compared with storedPin by checkPin.
     */
    String storedPin = "", enteredPin = "";

    ImageView forgotMenuButton;

    /**
     * Set only when the launching intent carries DATA equal to "from_service"; it decides whether
     * a correct PIN opens this app or flags the service as unlocked.
     */
    boolean launchedFromService = false;

    /**
     * Assigned in surfaceChanged once the preview starts; until then it is null and is passed as
     * such to takePicture.
     */
    Camera.PictureCallback pictureCallback;

    ImageView appIconView;

    /**
     * Filled from the launch extras; appName labels saved alerts and falls back to "Application
     * Lock" in savePhoto, while appPackageName selects the icon shown.
     */
    String appName = "", appPackageName = "";

    DatabaseHelper breakInAlerter;

    // Account used to send the recovery e-mail: a setting, the system properties
    // "mail.smtp.user" and "mail.smtp.password" (README, Settings)
    String senderEmail = System.getProperty("mail.smtp.user", "");
    String senderPassword = System.getProperty("mail.smtp.password", "");

    private SurfaceHolder previewHolder;
    private SurfaceView previewSurface;
    /**
     * Null when the device has no front camera, when opening failed, or after surfaceDestroyed;
     * takePicture and surfaceDestroyed check for that.
     */
    private Camera frontCamera;
    private Camera.Parameters cameraParameters;
    /**
     * Written by the picture callback and read by savePhoto; the hand-over is ordered because
     * SavePhotoTask is started only after the decode has been assigned.
     */
    private Bitmap capturedBitmap;
    private com.pro100svitlo.fingerprintAuthHelper.e fingerprintHelper;
    TextView messageText;
    /**
     * Both are reset when the e-mail dialog opens; recoveryEmail is set on a matching submit and
     * recoveredPin is copied from storedPin in SendPasswordEmailTask.onPreExecute.
     */
    String recoveryEmail;
    String recoveredPin;

    /**
     * Builds the fingerprint helper with this activity as both context and listener, then picks
     * the prompt text; it must run after messageText and prefs are assigned, which is why onCreate
     * calls it near its end.
     */
    private void setupFingerprint() {
        fingerprintHelper = new com.pro100svitlo.fingerprintAuthHelper.e.a_2(this, this)
                .a(90000L)
                .a(MainActivity.class.getSimpleName())
                .a(true)
                .e();

        // Both checks on the helper must return true for the combined fingerprint-or-PIN prompt to
        // show; otherwise only a log line is written and the layout's text stays.
        if (fingerprintHelper.d() && fingerprintHelper.c()) {
            messageText.setText(getString(R.string.use_fingerprint_or_enter_pin));
        } else {
            Log.d("TAG", "Fingerprint not supported");
        }
        // Both settings are stored as the strings "true" or "false"; with nothing saved,
        // FINGERPRINT_SUPPORTED reads "false", so the branch below runs and the prompt becomes the
        // plain PIN message.
        String fingerprintSupported = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
        String fingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
        // If user did not set fingerprint unlock, or, fingerprint is not supported on user's device:
        if (fingerprintSupported.equals("false") || fingerprintUnlock.equals("false")) {
            fingerprintHelper.g();
            messageText.setText(getString(R.string.enter_pin_to_unlock));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_circle);
        getSupportActionBar().hide();
        breakInAlerter = new DatabaseHelper(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars, so the wallpaper
            // background covers the whole screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        robotoLightFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf");
        robotoThinFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_thin.ttf");
        robotoMediumFont = Typeface.createFromAsset(getAssets(), "fonts/roboto_medium.ttf");

        keypadLayout = (LinearLayout) findViewById(R.id.linearLayout1);

        pinDisplay = (TextView) findViewById(R.id.textView1);
        wrongPinText = (TextView) findViewById(R.id.textView1WrongPIN);

        forgotMenuButton = (ImageView) findViewById(R.id.TextView01);

        appIconView = (ImageView) findViewById(R.id.imageView1);

        messageText = (TextView) findViewById(R.id.textView2);

        prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
        // A missing PASSWORD entry reads as the empty string, which is the "no PIN yet" case
        // tested next.
        storedPin = prefs.getString(AppConstants.PASSWORD, "");

        // With no PIN, setup is started instead; finish() does not return early, so the rest of
        // onCreate still runs on this instance before it closes.
        if (storedPin.equals("")) {
            Intent intent = new Intent(Activity_Login.this, Activity_PIN_Setup.class);
            startActivity(intent);
            finish();
        }

        // The menu icon opens a popup whose forgot-password item leads to the recovery choices;
        // returning true marks every item click as handled.
        forgotMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Activity_Login.this, forgotMenuButton, Gravity.RIGHT);
                popup.getMenuInflater().inflate(R.menu.menu_forgot_password, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_forgot_password) {
                            showRecoveryOptions();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // getString returns null for a missing key, so the null check comes before equals.
            if (bundle.getString("DATA") != null) {
                if (bundle.getString("DATA").equals("from_service")) {
                    launchedFromService = true;
                }
            }

            // appName can be null here when the extra is absent; savePhoto replaces null or empty
            // values before storing an alert.
            appName = bundle.getString("APP_NAME");
            appPackageName = bundle.getString("APP_PACKAGE_NAME");

            if (appPackageName != null) {
                if (!appPackageName.equals("")) {
                    // An unknown package makes getApplicationIcon throw; the exception is only
                    // printed and the layout's default image stays.
                    try {
                        Drawable image = getPackageManager().getApplicationIcon(appPackageName);
                        appIconView.setImageDrawable(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Button01 to Button09 hold digits one to nine and Button10 is the zero key, matching BONE
        // through BZERO further down.
        digitButton1 = (TextView) findViewById(R.id.Button01);
        digitButton2 = (TextView) findViewById(R.id.Button02);
        digitButton3 = (TextView) findViewById(R.id.Button03);
        digitButton4 = (TextView) findViewById(R.id.Button04);
        digitButton5 = (TextView) findViewById(R.id.Button05);
        digitButton6 = (TextView) findViewById(R.id.Button06);
        digitButton7 = (TextView) findViewById(R.id.Button07);
        digitButton8 = (TextView) findViewById(R.id.Button08);
        digitButton9 = (TextView) findViewById(R.id.Button09);
        digitButton10 = (TextView) findViewById(R.id.Button10);

        letterHint1 = (TextView) findViewById(R.id.Button01A);
        letterHint2 = (TextView) findViewById(R.id.Button02A);
        letterHint3 = (TextView) findViewById(R.id.Button03A);
        letterHint4 = (TextView) findViewById(R.id.Button04A);
        letterHint5 = (TextView) findViewById(R.id.Button05A);
        letterHint6 = (TextView) findViewById(R.id.Button06A);
        letterHint7 = (TextView) findViewById(R.id.Button07A);
        letterHint8 = (TextView) findViewById(R.id.Button08A);
        letterHint9 = (TextView) findViewById(R.id.Button09A);
        letterHint10 = (TextView) findViewById(R.id.Button10A);

        keyContainer1 = (RelativeLayout) findViewById(R.id.layOne);
        keyContainer2 = (RelativeLayout) findViewById(R.id.layTwo);
        keyContainer3 = (RelativeLayout) findViewById(R.id.layThree);
        keyContainer4 = (RelativeLayout) findViewById(R.id.layFour);
        keyContainer5 = (RelativeLayout) findViewById(R.id.layFive);
        keyContainer6 = (RelativeLayout) findViewById(R.id.laySix);
        keyContainer7 = (RelativeLayout) findViewById(R.id.laySeven);
        keyContainer8 = (RelativeLayout) findViewById(R.id.layEight);
        keyContainer9 = (RelativeLayout) findViewById(R.id.layNine);
        keyContainer0 = (RelativeLayout) findViewById(R.id.layZero);

        digitButton1.setTypeface(robotoLightFont);
        digitButton2.setTypeface(robotoLightFont);
        digitButton3.setTypeface(robotoLightFont);
        digitButton4.setTypeface(robotoLightFont);
        digitButton5.setTypeface(robotoLightFont);
        digitButton6.setTypeface(robotoLightFont);
        digitButton7.setTypeface(robotoLightFont);
        digitButton8.setTypeface(robotoLightFont);
        digitButton9.setTypeface(robotoLightFont);
        digitButton10.setTypeface(robotoLightFont);

        letterHint1.setTypeface(robotoThinFont);
        letterHint2.setTypeface(robotoThinFont);
        letterHint3.setTypeface(robotoThinFont);
        letterHint4.setTypeface(robotoThinFont);
        letterHint5.setTypeface(robotoThinFont);
        letterHint6.setTypeface(robotoThinFont);
        letterHint7.setTypeface(robotoThinFont);
        letterHint8.setTypeface(robotoThinFont);
        letterHint9.setTypeface(robotoThinFont);
        letterHint10.setTypeface(robotoThinFont);

        messageText.setTypeface(robotoMediumFont);
        wrongPinText.setTypeface(robotoMediumFont);

        // The random-keyboard setting is a "true"/"false" string; shuffling has to follow the
        // findViewById calls above because it writes into those views.
        String randomKeyboard = prefs.getString(AppConstants.RANDOM_KEYBOARD, "false");

        if (randomKeyboard.equals("true")) {
            shuffleDigits();
        }

        loadWallpaperBackground();

        // The preview surface exists only to give the camera a display target; its callbacks open
        // and configure the camera, and SURFACE_TYPE_PUSH_BUFFERS is required for camera previews
        // on older platform versions.
        previewSurface = (SurfaceView) findViewById(R.id.surfaceView);
        previewHolder = previewSurface.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Storage permission is requested first and, once held, camera permission and the app
        // folders follow; the same chain continues in onRequestPermissionsResult when storage is
        // granted later.
        requestStoragePermissions();
        adjustKeypadSize();
        setupFingerprint();
        loadAd();
    }


    /**
     * Requests a banner ad for the adView in the layout; the listener only calls the default
     * onAdLoaded.
     */
    private void loadAd() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Keypad sizes are written in dp and converted to pixels by multiplying by density; for
     * example a 1.5 density gives 245 * 1.5 = 367 px wide and 290 * 1.5 = 435 px high. Screens
     * denser than DENSITY_HIGH keep the layout's own size.
     */
    private void adjustKeypadSize() {

        final float density = getResources().getDisplayMetrics().density;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenDensity = displayMetrics.densityDpi;

        if (screenDensity <= DisplayMetrics.DENSITY_HIGH) {
            ViewGroup.LayoutParams layoutParams = keypadLayout.getLayoutParams();
            layoutParams.width = (int) (245 * density);
            layoutParams.height = (int) (290 * density);
            keypadLayout.setLayoutParams(layoutParams);
        } else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
            ViewGroup.LayoutParams layoutParams = keypadLayout.getLayoutParams();
            layoutParams.width = (int) (275 * density);
            layoutParams.height = (int) (330 * density);
            keypadLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Puts the current system wallpaper behind the keypad; any exception is printed and the screen
     * keeps the layout's background.
     */
    private void loadWallpaperBackground() {
        try {
            ImageView backgroundImageView = (ImageView) findViewById(R.id.ImageViewBackground);
            backgroundImageView.setVisibility(View.VISIBLE);
            backgroundImageView.setImageDrawable(WallpaperManager.getInstance(this).getDrawable());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the phone-keypad letters for a digit into its hint view, so shuffled keys keep
     * matching letters; "1" gets four spaces and any other string leaves the text unchanged.
     */
    private void showLettersForDigit(TextView textView, String number) {

        if (number.equals("1")) {
            textView.setText("    ");
        }
        if (number.equals("2")) {
            textView.setText("ABC");
        }
        if (number.equals("3")) {
            textView.setText("DEF");
        }
        if (number.equals("4")) {
            textView.setText("GHI");
        }
        if (number.equals("5")) {
            textView.setText("JKL");
        }
        if (number.equals("6")) {
            textView.setText("MNO");
        }
        if (number.equals("7")) {
            textView.setText("PQRS");
        }
        if (number.equals("8")) {
            textView.setText("TUV");
        }
        if (number.equals("9")) {
            textView.setText("WXYZ");
        }
        if (number.equals("0")) {
            textView.setText("+");
        }
    }

    /**
     * Deals the ten digits to the ten keys without replacement, so each digit appears on exactly
     * one key. Each draw picks an index in [0, size); with ten left the first index is 0 to 9,
     * with one left the last key gets the only remaining digit.
     */
    private void shuffleDigits() {

        List<String> keys = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            keys.add(i + "");
        }
        // Shuffle digit 1
        int index = (int) (Math.random() * keys.size());
        String digit = keys.get(index);
        // remove is passed a String here, so it removes that element by value rather than by
        // index.
        keys.remove(digit);
        digitButton1.setText(digit);
        showLettersForDigit(letterHint1, digit);

        // Shuffle digit 2
        int index2 = (int) (Math.random() * keys.size());
        String digit2 = keys.get(index2);
        keys.remove(digit2);
        digitButton2.setText(digit2);
        showLettersForDigit(letterHint2, digit2);

        // Shuffle digit 3
        int index3 = (int) (Math.random() * keys.size());
        String digit3 = keys.get(index3);
        keys.remove(digit3);
        digitButton3.setText(digit3);
        showLettersForDigit(letterHint3, digit3);

        // Shuffle digit 4
        int index4 = (int) (Math.random() * keys.size());
        String digit4 = keys.get(index4);
        keys.remove(digit4);
        digitButton4.setText(digit4);
        showLettersForDigit(letterHint4, digit4);

        // Shuffle digit 5
        int index5 = (int) (Math.random() * keys.size());
        String digit5 = keys.get(index5);
        keys.remove(digit5);
        digitButton5.setText(digit5);
        showLettersForDigit(letterHint5, digit5);

        // Shuffle digit 6
        int index6 = (int) (Math.random() * keys.size());
        String digit6 = keys.get(index6);
        keys.remove(digit6);
        digitButton6.setText(digit6);
        showLettersForDigit(letterHint6, digit6);

        // Shuffle digit 7
        int index7 = (int) (Math.random() * keys.size());
        String digit7 = keys.get(index7);
        keys.remove(digit7);
        digitButton7.setText(digit7);
        showLettersForDigit(letterHint7, digit7);

        // Shuffle digit 8
        int index8 = (int) (Math.random() * keys.size());
        String digit8 = keys.get(index8);
        keys.remove(digit8);
        digitButton8.setText(digit8);
        showLettersForDigit(letterHint8, digit8);

        // Shuffle digit 9
        int index9 = (int) (Math.random() * keys.size());
        String digit9 = keys.get(index9);
        keys.remove(digit9);
        digitButton9.setText(digit9);
        showLettersForDigit(letterHint9, digit9);

        // Shuffle digit 10
        int index10 = (int) (Math.random() * keys.size());
        String digit10 = keys.get(index10);
        keys.remove(digit10);
        digitButton10.setText(digit10);
        showLettersForDigit(letterHint10, digit10);
    }

    /**
     * Runs after every key press. For a stored "1234", an entry of "12" does nothing, "1234"
     * unlocks, and "1235" has equal length and is handled as a wrong PIN.
     */
    private void checkPin() {
        // The notice is hidden on each press and shown again only by the delayed reset after a
        // wrong entry, or with "Loading.." on success.
        wrongPinText.setVisibility(View.GONE);
        if (enteredPin.equals(storedPin)) {
            setKeypadClickable(true);
            pinDisplay.setVisibility(View.INVISIBLE);

            wrongPinText.setVisibility(View.VISIBLE);
            wrongPinText.setText("Loading..");

            // Opened from this app, a correct PIN leads to security-question setup while no
            // QUESTION is stored, otherwise to MainActivity; from the service, only the static
            // unlock flag is set.
            if (!launchedFromService) {
                String questionSetup = prefs.getString(AppConstants.QUESTION, "");
                if (questionSetup.equals("")) {
                    startActivity(new Intent(Activity_Login.this, Activity_Security_Question_Setup.class));
                } else {
                    Intent intent = new Intent(Activity_Login.this, MainActivity.class);
                    startActivity(intent);
                }
            } else {
                ServiceWindowChangeDetecting.appUnlocked = true;
            }

            // Finishing in both cases removes the lock screen so whatever was behind it shows
            // again.
            finish();
        } else if (enteredPin.length() == storedPin.length()) {
            shakeAnimation();
            // Keys are disabled for the 500 ms shake, and the delayed runnable clears the entry
            // and enables them again.
            setKeypadClickable(false);//Do not press keys while the timer is going
            // The Handler is created on the UI thread, so the reset runs there and may touch the
            // views directly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        enteredPin = "";
                        pinDisplay.setText("");
                        wrongPinText.setVisibility(View.VISIBLE);
                        setKeypadClickable(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 500);

            // Break-in alerts default to on, so a wrong PIN triggers a photo unless ALERT_ON_OFF
            // has been saved as anything but "true".
            String breakInAlertPref = prefs.getString(AppConstants.ALERT_ON_OFF, "true");
            if (breakInAlertPref.equals("true")) {
                new TakePictureTask().execute();
            }
        }
    }

    /**
     * Runs takePicture off the UI thread; the "Done" result reaches onPictureDone, which does
     * nothing with it.
     */
    private class TakePictureTask extends AsyncTask<String, Void, String> {
        protected String takePictureInBackground(String... args) {
            takePicture();
            return "Done";
        }

        protected void onPictureDone(String result) {

        }

        @Override
        protected String doInBackground(String... args) {
            return takePictureInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onPictureDone(result);
        }
    }

    /**
     * Sends the stored PIN to the saved recovery address. onPreExecute runs on the UI thread,
     * shows a non-cancelable progress dialog and copies storedPin into recoveredPin before the
     * background step reads it; onPostExecute dismisses the dialog and reports the outcome.
     */
    private class SendPasswordEmailTask extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;
        /**
         * Written in the background step and read in onPostExecute; AsyncTask makes that write
         * visible to onPostExecute.
         */
        boolean emailSent = false;

        protected String sendEmailInBackground(Void... args) {
            try {
                MailSender sender = new MailSender(senderEmail, senderPassword);
                // Builds a message naming the app and containing recoveredPin, and passes it to
                // MailSender with senderEmail and recoveryEmail.
                sender.sendMail("Password for " + getResources().getString(R.string.app_name), "Thank you for choosing " + getResources().getString(R.string.app_name) + ", your password is " + recoveredPin + ".\n\nUse this password for Login.\n\n\n\nRegards\nTeam " + getResources().getString(R.string.app_name), senderEmail, recoveryEmail);
                emailSent = true;
            } catch (Exception e) {
                emailSent = false;
                Log.e("SendMail", e.getMessage(), e);
            }
            return "";
        }

        protected void onEmailSent(final String result) {
            progressDialog.dismiss();
            Toast.makeText(Activity_Login.this, emailSent ? "Please check email" : "Unable to send email, please try again", Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Void... args) {
            return sendEmailInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onEmailSent(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Activity_Login.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
            recoveredPin = storedPin;
        }
    }

    /**
     * Plays the shake animation on the PIN display as wrong-PIN feedback.
     */
    private void shakeAnimation() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        pinDisplay.startAnimation(shake);
    }

    /**
     * Runtime permissions exist only from API 23 (M); request code 100 is matched in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 100);
            }
        }
    }

    /**
     * Asks for storage first with request code 101; when it is already held, the camera request
     * and folder creation run at once, and below API 23 only the folders are needed.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            } else {
                requestCameraPermission();
                createAppFolders();
            }
        } else {
            createAppFolders();
        }
    }

    /**
     * mkdir creates a single level, so each parent is created before its child: HIDDEN_APP_FOLDER
     * before ALERTS_FOLDER and NO_DELETE_FOLDER, and NO_DELETE_FOLDER before FILES_FOLDER. Already
     * existing folders are left alone.
     */
    private void createAppFolders() {
        if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER).mkdir();
        }
        if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER_NAME).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.APP_FOLDER_NAME).mkdir();
        }
        if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.ALERTS_FOLDER).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.ALERTS_FOLDER).mkdir();
        }
        if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER).mkdir();
        }
        if (!new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.NO_DELETE_FOLDER + "/" + AppConstants.FILES_FOLDER).mkdir();
        }
    }

    /**
     * Opens the front camera as soon as the preview surface exists; with no front camera,
     * frontCamera stays null and later photo requests are skipped.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {
            // Open the front camera, if there is one
            int cameraId = findFrontCameraId();
            if (cameraId != -1) {
                frontCamera = Camera.open(findFrontCameraId());
                frontCamera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            frontCamera.release();
            frontCamera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures and starts the preview, then creates the picture callback. If no camera was
     * opened, the first line throws and the catch below leaves pictureCallback unset.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int surfaceWidth, int surfaceHeight) {
        try {
            cameraParameters = frontCamera.getParameters();

            // 320x240 is used unless a supported size is wider than 1200 and narrower than 1400;
            // the loop keeps the last such size, so a list with 1280x720 and 1600x1200 ends at
            // 1280x720.
            int width = 320;
            int height = 240;
            List<Camera.Size> mSupportedPreviewSizes = frontCamera.getParameters().getSupportedPreviewSizes();
            for (int count = 0; count < mSupportedPreviewSizes.size(); count++) {//Loop through all supported sizes
                if ((mSupportedPreviewSizes.get(count).width > 1200) && (mSupportedPreviewSizes.get(count).width < 1400)) {
                    height = mSupportedPreviewSizes.get(count).height;
                    width = mSupportedPreviewSizes.get(count).width;
                }
            }

            if (width != 0 && height != 0) {
                cameraParameters.setPreviewSize(width, height);
            }
            frontCamera.setParameters(cameraParameters);
            frontCamera.startPreview();

            // The callback decodes the JPEG bytes into capturedBitmap and then starts
            // SavePhotoTask, so rotating, compressing and writing happen off the UI thread.
            pictureCallback = new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    new SavePhotoTask().execute();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the preview and releases the camera when the surface goes away so the camera is free
     * again; the null check covers devices where it was never opened.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (frontCamera != null) {
            frontCamera.stopPreview();
            frontCamera.release();
            frontCamera = null;
        }
    }

    /**
     * Runs savePhoto in the background; its result is ignored by the empty onPhotoSaved.
     */
    private class SavePhotoTask extends AsyncTask<String, Void, String> {
        protected String savePhotoInBackground(String... data) {
            savePhoto();
            return "";
        }

        protected void onPhotoSaved(String result) {

        }

        @Override
        protected String doInBackground(String... args) {
            return savePhotoInBackground(args);
        }

        @Override
        protected void onPostExecute(String result) {
            onPhotoSaved(result);
        }
    }

    /**
     * The preview stops after each capture, so it is restarted before takePicture; this lets a
     * second wrong PIN take another photo. Nothing happens when no camera is open.
     */
    private void takePicture() {
        try {
            if (frontCamera != null) {
                frontCamera.startPreview();
                frontCamera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the last captured photo and records it as a break-in alert. Landscape bitmaps are
     * turned 270 degrees, so a 640x480 capture becomes 480x640 portrait.
     */
    private void savePhoto() {

        if (capturedBitmap.getHeight() < capturedBitmap.getWidth()) {
            capturedBitmap = rotateBitmap(capturedBitmap, 270);
        }

        // The same timestamp, in the pattern dd-MM-yyyy_HHmmss, names the file (with a leading
        // dot, which hides it in most file listings) and is stored as the alert's date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HHmmss", Locale.ENGLISH);
        String formattedDate = sdf.format(new Date());

        String path = saveBitmap(capturedBitmap, "." + formattedDate);

        // The null check must come first, since calling equals on a null appName would throw.
        if (appName == null) {
            appName = "Application Lock";
        }

        if (appName.equals("")) {
            appName = "Application Lock";
        }

        breakInAlerter.addAlert(appName, formattedDate, path);
    }

    /**
     * Rotates about the origin and lets createBitmap size the result to the rotated bounds, with
     * filtering on; source is not changed.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as JPEG at quality 60 into the alerts folder, replacing any file of the
     * same name. The absolute path is returned whether or not the write succeeded.
     */
    private String saveBitmap(Bitmap bitmap, String fileName) {

        File file = new File(new File(Environment.getExternalStorageDirectory() + "/" + AppConstants.HIDDEN_APP_FOLDER + "/" + AppConstants.ALERTS_FOLDER), fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when the device has none.
     */
    private int findFrontCameraId() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each digit handler reads its key's current label, so with a shuffled keypad this key may add
     * any digit; checkPin then decides whether the entry is complete.
     */
    public void BONE(View v) {

        String numberText = digitButton1.getText().toString();

        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BTWO(View v) {
        String numberText = digitButton2.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BTHREE(View v) {
        String numberText = digitButton3.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BFOUR(View v) {
        String numberText = digitButton4.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BFIVE(View v) {
        String numberText = digitButton5.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BSIX(View v) {
        String numberText = digitButton6.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BSEVEN(View v) {
        String numberText = digitButton7.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BEIGHT(View v) {
        String numberText = digitButton8.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BNINE(View v) {
        String numberText = digitButton9.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    public void BZERO(View v) {
        String numberText = digitButton10.getText().toString();
        enteredPin = enteredPin + numberText;
        pinDisplay.setText(enteredPin);

        checkPin();
    }

    /**
     * Removes the last typed digit; an empty entry is left as it is.
     */
    public void BACK(View v) {
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, (enteredPin.length() - 1));
            pinDisplay.setText(enteredPin);
        }
    }

    /**
     * Starts the home screen as a new task and then lets the default handling finish this
     * activity, so Back never returns to the screen behind the lock.
     */
    @Override
    public void onBackPressed() {
        Intent goHome = new Intent(Intent.ACTION_MAIN);
        goHome.addCategory(Intent.CATEGORY_HOME);
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goHome);
        super.onBackPressed();
    }

    /**
     * Switches every key container together; checkPin turns them off during the wrong-PIN reset
     * and on again afterwards.
     */
    private void setKeypadClickable(boolean clickable) {
        keyContainer1.setClickable(clickable);
        keyContainer2.setClickable(clickable);
        keyContainer3.setClickable(clickable);
        keyContainer4.setClickable(clickable);
        keyContainer5.setClickable(clickable);
        keyContainer6.setClickable(clickable);
        keyContainer7.setClickable(clickable);
        keyContainer8.setClickable(clickable);
        keyContainer9.setClickable(clickable);
        keyContainer0.setClickable(clickable);
        keyContainer1.setClickable(clickable);
    }

    /**
     * Item 0 is the e-mail option; any other choice opens the security-question recovery screen.
     */
    private void showRecoveryOptions() {

        final CharSequence[] options = {getResources().getString(R.string.email_address), getResources().getString(R.string.security_question)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.choose_recovery_option));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    showEmailRecoveryDialog();
                } else {
                    Intent intent = new Intent(Activity_Login.this, Activity_Security_Question_Forget.class);
                    startActivity(intent);
                }
            }

        });
        builder.show();
    }

    /**
     * Recovery works only when an address was saved earlier. The typed address must equal it
     * exactly (case-sensitive String.equals) before the mail task starts, and the dialog closes
     * after either outcome.
     */
    private void showEmailRecoveryDialog() {
        final String email = prefs.getString(AppConstants.EMAIL_ADDRESS, "");
        if (email.equals("")) {
            Toast.makeText(Activity_Login.this, getResources().getString(R.string.did_not_set_email_address), Toast.LENGTH_LONG).show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_email_address);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            LinearLayout buttonCancel = (LinearLayout) dialog.findViewById(R.id.layCancel);
            LinearLayout buttonSubmit = (LinearLayout) dialog.findViewById(R.id.laySubmit);
            final EditText editText = (EditText) dialog.findViewById(R.id.editTextFolderName);
            TextView title = (TextView) dialog.findViewById(R.id.textViewTitle);
            // Title and button colors come from SELECTED_APP_COLOR, defaulting to the theme's
            // primary color.
            title.setBackgroundColor(prefs.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary)));

            TextView createButton = (TextView) dialog.findViewById(R.id.textViewCreate);
            TextView cancelButton = (TextView) dialog.findViewById(R.id.textViewCancel);
            createButton.setTextColor(prefs.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary)));
            cancelButton.setTextColor(prefs.getInt(AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary)));
            recoveredPin = "";
            recoveryEmail = "";

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editText.getText().toString().equals(email)) {
                        recoveryEmail = editText.getText().toString();
                        new SendPasswordEmailTask().execute();
                    } else {
                        Toast.makeText(Activity_Login.this, getResources().getString(R.string.email_not_match_try_again), Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 100 answers the camera request and 101 the storage request; an empty grantResults array
     * is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "CAMERA permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                }
                break;
            case 101:
                // Storage granted later continues the same chain as requestStoragePermissions: the
                // camera request, then the folders.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCameraPermission();
                    createAppFolders();
                } else {
                    Toast.makeText(this, "WRITE_EXTERNAL_STORAGE permission is necessary for Break-in Alerts", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * fingerprintHelper is created in setupFingerprint at the end of onCreate, and these lifecycle
     * methods call it without a null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        fingerprintHelper.h();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        fingerprintHelper.b(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        fingerprintHelper.a(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        fingerprintHelper.g();
    }

    /**
     * Calls into the helper only when both settings are the string "true"; by default
     * FINGERPRINT_SUPPORTED reads "false", so nothing is called here until that setting is saved
     * as "true".
     */
    @Override
    public void onResume() {
        super.onResume();
        String deviceSupported = prefs.getString(AppConstants.FINGERPRINT_SUPPORTED, "false");
        String fingerprintUnlock = prefs.getString(AppConstants.FINGERPRINT_UNLOCK, "true");
        if (deviceSupported.equals("true") && fingerprintUnlock.equals("true")) {
            fingerprintHelper.f();
        }
    }

    /**
     * Chooses the prompt by the flag; any positive errMsgId then replaces it with the no-match
     * text.
     */
    @Override
    public void a(boolean withFingerprint, long errMsgId) {
        if (withFingerprint) {
            showFingerprintPrompt();
        } else {
            showNoMatchMessage();
        }
        if (errMsgId > 0) {
            messageText.setText(getString(R.string.no_match));
        }
    }

    private void showNoMatchMessage() {
        messageText.setText(getString(R.string.no_match));
    }

    private void showFingerprintPrompt() {
        messageText.setText(getString(R.string.use_fingerprint_or_enter_pin));
    }

    /**
     * Copies storedPin into enteredPin so checkPin takes its success branch, with the same
     * navigation or service flag as a typed PIN.
     */
    private void submitPin() {
        enteredPin = storedPin;
        checkPin();
    }

    /**
     * A true authenticated goes straight to submitPin. Otherwise codes -104 and -102 switch back
     * to the PIN prompt, 208 shows the supplied errStr, and any other code leaves the message as
     * it is.
     */
    @Override
    public void a(boolean authenticated, int errMsgId, CharSequence errStr) {
        if (authenticated) {
            submitPin();
        } else if (fingerprintHelper != null) {
            switch (errMsgId) {
                case -104:
                case -102:
                    messageText.setText(getString(R.string.enter_pin_to_unlock));
                    break;
                case 208:
                    messageText.setText(errStr);
                    break;
                default:
                    break;
            }
        }
    }

}
