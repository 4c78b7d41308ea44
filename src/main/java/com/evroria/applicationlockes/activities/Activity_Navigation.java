/*
 * Routes a launch to the right setup or unlock screen based on stored preferences, then closes
 * itself. The checks run in order: no PIN, no security question, no email address, then the unlock
 * type, so each missing setup step comes before any unlock screen. For the pattern and PIN unlock
 * screens it forwards the DATA, APP_NAME and APP_PACKAGE_NAME extras it received. Before routing
 * it stores FINGERPRINT_SUPPORTED as "true" or "false" from two checks on the fingerprint helper.
 */
package com.evroria.applicationlockes.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.patternlockactivities.Confirm_Pattern_Activity;
import com.evroria.applicationlockes.patternlockactivities.Set_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;
import com.pro100svitlo.fingerprintAuthHelper.c;
import com.pro100svitlo.fingerprintAuthHelper.e;

public class Activity_Navigation extends AppCompatActivity implements c
{
    e fingerprintHelper;
    /**
     * These default to empty strings when no extras arrive. If extras exist but lack a key,
     * getString returns null and that null is forwarded.
     */
    String data = "";
    String appName = "";
    String appPackageName = "";

    /**
     * FINGERPRINT_SUPPORTED becomes "true" only when both d() and c() return true, and "false"
     * otherwise. It is rewritten on every launch.
     */
    private void setupFingerprintAuth()
    {
        fingerprintHelper = new e.a_2( this, this)
                .a(90000L)
                .a( MainActivity.class.getSimpleName() )
                .a(true)
                .e();
        boolean deviceHasFingerprintReader = fingerprintHelper.d();
        SharedPreferences prefs = this.getSharedPreferences( AppConstants.PREFS_NAME, MODE_PRIVATE );
        SharedPreferences.Editor editor = prefs.edit();
        if ( deviceHasFingerprintReader && fingerprintHelper.c() )
        {
            editor.putString( AppConstants.FINGERPRINT_SUPPORTED, "true");
        }
        else
        {
            editor.putString( AppConstants.FINGERPRINT_SUPPORTED, "false");
        }
        editor.apply();
    }


    /**
     * Both callbacks are left empty, so no result from the helper is acted on here.
     */
    @Override
    public void a( boolean withFingerprint, long cryptoObjectId )
    {
    }


    @Override
    public void a( boolean authSuccessful, int errorCode, CharSequence errorMessage )
    {
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_navigation );
        Bundle extras = getIntent().getExtras();
        if ( extras != null )
        {
            data = extras.getString( "DATA" );
            appName = extras.getString( "APP_NAME" );
            appPackageName = extras.getString( "APP_PACKAGE_NAME" );
        }

        setupFingerprintAuth();

        SharedPreferences prefs = getSharedPreferences( AppConstants.PREFS_NAME, MODE_PRIVATE );
        String pass = prefs.getString( AppConstants.PASSWORD, "" );
        String question = prefs.getString( AppConstants.QUESTION, "" );
        // Defaults to "pin" when no type was stored. A value other than "pin" or "pattern" starts
        // no screen, and the activity just finishes.
        String unlockType = prefs.getString( AppConstants.UNLOCK_TYPE, "pin" );
        String patternPass = prefs.getString( AppConstants.PATTERN, "" );

        if ( pass.equals( "" ))
        {
            Intent intent = new Intent( this, Activity_PIN_Setup.class );
            startActivity( intent );
        }
        else if ( question.equals( "") )
        {
            Intent intent = new Intent( this, Activity_Security_Question_Setup.class );
            startActivity( intent );
        }
        else if ( prefs.getString( AppConstants.EMAIL_ADDRESS, "" ).equals( "" ) )
        {
            Intent intent = new Intent( this, Settings_Email_Address_Setup_Activity.class );
            startActivity( intent );
            finish();
        }
        else if ( unlockType.equals( "pattern" ) )
        {
            // With the pattern type chosen but no pattern stored, the user is sent to set one
            // first.
            if ( patternPass.equals( "" ) )
            {
                Intent intent = new Intent( this, Set_Pattern_Activity.class );
                startActivity( intent );
            }
            else // show login
            {
                Intent intent = new Intent( this, Confirm_Pattern_Activity.class );
                intent.putExtra( "DATA", data );
                intent.putExtra( "APP_NAME", appName );
                intent.putExtra( "APP_PACKAGE_NAME", appPackageName );
                startActivity( intent );
            }
        }
        else if ( unlockType.equals( "pin" ) )
        {
            Intent intent = new Intent( this, Activity_Login.class );
            intent.putExtra( "DATA", data );
            intent.putExtra( "APP_NAME", appName );
            intent.putExtra( "APP_PACKAGE_NAME", appPackageName );
            startActivity( intent );
        }
        // Runs on every branch, so this activity never stays on screen.
        finish();
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // fingerprintHelper is always created in onCreate, so it is set by the time onStop or
        // onDestroy runs.
        fingerprintHelper.h();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
        fingerprintHelper.g();
    }
}
