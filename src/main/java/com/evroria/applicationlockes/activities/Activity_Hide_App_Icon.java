/*
 * Lets the user hide the app's entry points by switching off several of its own activity
 * components, and switch the main navigation activity back on. onCreate applies the stored theme
 * before inflating the layout and restores the switch from the HIDE_APP string preference. It then
 * wires the switch so each change updates both the component states and the HIDE_APP and FAKE_ICON
 * preferences. Two text links offer other ways back in: one opens the dialer, the other the system
 * details screen for this package, and each closes this screen. On creation it also asks for the
 * outgoing-call permission and loads an interstitial ad that shows itself once loaded.
 */
package com.evroria.applicationlockes.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Activity_Hide_App_Icon extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Created in loadInterstitialAd and null until then, which showInterstitialAd checks for.
     */
    InterstitialAd interstitialAd;
    /**
     * Both are read from preferences in onCreate: themeIndex picks the style in applyTheme, and
     * accentColor tints the hide label.
     */
    int themeIndex, accentColor;
    /**
     * Shared by onCreate and the switch listener, which writes HIDE_APP and FAKE_ICON through it.
     */
    SharedPreferences prefs;

    /**
     * Takes a class name suffix and prefixes the package name, so
     * ".activities.Activity_Navigation" becomes the package name followed by that suffix.
     * DONT_KILL_APP keeps the app's process running while the setting changes, so this screen
     * stays open.
     */
    private void disableComponent( String className )
    {
        getPackageManager().setComponentEnabledSetting(
                new ComponentName( getPackageName(), getPackageName() + className ),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP );
    }

    /**
     * Unlike disableComponent, this expects the full class name, so the switch listener prepends
     * getPackageName() itself.
     */
    private void enableComponent( String className )
    {
        ComponentName componentName = new ComponentName( this, className );
        getPackageManager().setComponentEnabledSetting( componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Builds a fresh ad on each call and shows it from onAdLoaded, so the ad appears as soon as
     * loading completes.
     */
    private void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd( this );
        interstitialAd.setAdUnitId( this.getResources().getString( R.string.adsInterstitialID ) );
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd( adRequest );
        interstitialAd.setAdListener( new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                showInterstitialAd();
            }
        });
    }


    private void showInterstitialAd()
    {
        // Guarded so that a call before the ad exists or before loading finishes does nothing.
        if ( interstitialAd != null && interstitialAd.isLoaded() )
        {
            interstitialAd.show();
        }
    }


    @Override
    public void onClick( View view )
    {
        // Both links call finish() after starting the other activity, so Back does not return
        // here.
        switch ( view.getId() )
        {
            case R.id.textViewTryDialer:
                // ACTION_CALL_BUTTON opens the dialer UI without placing a call.
                Intent i = new Intent(Intent.ACTION_CALL_BUTTON);
                startActivity(i);
                finish();
                break;
            case R.id.textViewTryManageSpace:
                Intent intent = new Intent();
                intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package" scheme with this app's package name points the details screen at
                // this app.
                Uri uri = Uri.fromParts( "package", getPackageName(), null );
                intent.setData(uri);
                startActivity(intent);
                finish();
                break;
        }
    }


    /**
     * Maps themeIndex 0 to 23 onto the matching style, so 5 selects AppThemeForAll5. Any other
     * value calls no setTheme, and the activity keeps its declared theme. This has to run before
     * setContentView, because a theme set later does not restyle views that are already inflated.
     */
    private void applyTheme()
    {
        if ( themeIndex == 0 )
        {
            setTheme( R.style.AppThemeForAll );
        }
        if ( themeIndex == 1 )
        {
            setTheme( R.style.AppThemeForAll1 );
        }
        if ( themeIndex == 2 )
        {
            setTheme( R.style.AppThemeForAll2 );
        }
        if ( themeIndex == 3 )
        {
            setTheme( R.style.AppThemeForAll3 );
        }
        if ( themeIndex == 4 )
        {
            setTheme( R.style.AppThemeForAll4 );
        }
        if ( themeIndex == 5 )
        {
            setTheme( R.style.AppThemeForAll5 );
        }
        if ( themeIndex == 6 )
        {
            setTheme( R.style.AppThemeForAll6 );
        }
        if ( themeIndex == 7 )
        {
            setTheme( R.style.AppThemeForAll7 );
        }
        if ( themeIndex == 8 )
        {
            setTheme( R.style.AppThemeForAll8 );
        }
        if ( themeIndex == 9 )
        {
            setTheme( R.style.AppThemeForAll9 );
        }
        if ( themeIndex == 10 )
        {
            setTheme( R.style.AppThemeForAll10 );
        }
        if ( themeIndex == 11 )
        {
            setTheme( R.style.AppThemeForAll11 );
        }
        if ( themeIndex == 12 )
        {
            setTheme( R.style.AppThemeForAll12 );
        }
        if ( themeIndex == 13 )
        {
            setTheme( R.style.AppThemeForAll13 );
        }
        if ( themeIndex == 14 )
        {
            setTheme( R.style.AppThemeForAll14 );
        }
        if ( themeIndex == 15 )
        {
            setTheme( R.style.AppThemeForAll15 );
        }
        if ( themeIndex == 16 )
        {
            setTheme( R.style.AppThemeForAll16 );
        }
        if ( themeIndex == 17 )
        {
            setTheme( R.style.AppThemeForAll17 );
        }
        if ( themeIndex == 18 )
        {
            setTheme( R.style.AppThemeForAll18 );
        }
        if ( themeIndex == 19 )
        {
            setTheme( R.style.AppThemeForAll19 );
        }
        if ( themeIndex == 20 )
        {
            setTheme( R.style.AppThemeForAll20 );
        }
        if ( themeIndex == 21 )
        {
            setTheme( R.style.AppThemeForAll21 );
        }
        if ( themeIndex == 22 )
        {
            setTheme( R.style.AppThemeForAll22 );
        }
        if ( themeIndex == 23 )
        {
            setTheme( R.style.AppThemeForAll23 );
        }
    }

    /**
     * Runtime permission requests exist only from Android 6.0 (API 23) on, so older versions are
     * not asked. The request code 100 is the one matched in onRequestPermissionsResult.
     */
    private void requestCallPermission()
    {
        // MarshMallow permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission( this, Manifest.permission.PROCESS_OUTGOING_CALLS ) != PackageManager.PERMISSION_GRANTED )
            {
                requestPermissions(new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, 100 );
            }
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences( AppConstants.PREFS_NAME, MODE_PRIVATE );
        // A default of 0 selects the first theme when none was chosen, and the accent falls back
        // to colorPrimary.
        themeIndex = prefs.getInt( AppConstants.SELECTED_APP_NUMBER, 0 );
        accentColor = prefs.getInt( AppConstants.SELECTED_APP_COLOR, ContextCompat.getColor(this, R.color.colorPrimary  ) );
        applyTheme();
        setContentView(R.layout.activity_hide_app_icon);
        setTitle( "Hide App Icon" );
        // The null check covers themes without an action bar. The Up arrow enabled here is handled
        // in onOptionsItemSelected.
        if ( getSupportActionBar() != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView textViewTryDialer = (TextView) findViewById( R.id.textViewTryDialer );
        TextView textViewTryManageSpace = (TextView) findViewById( R.id.textViewTryManageSpace );
        textViewTryDialer.setOnClickListener(this);
        textViewTryManageSpace.setOnClickListener(this);

        TextView textViewHideApp = (TextView) findViewById( R.id.textViewHideApp );
        textViewHideApp.setTextColor( accentColor );
        SwitchCompat SwitchHideApp = (SwitchCompat) findViewById( R.id.SwitchHideApp );
        // HIDE_APP is stored as the string "true" or "false" and defaults to "false". Any other
        // stored value leaves the switch at its layout default.
        String value = prefs.getString( AppConstants.HIDE_APP, "false" );
        if (value.equals( "false" ))
        {
            SwitchHideApp.setChecked( false );
        }
        else if (value.equals( "true"))
        {
            SwitchHideApp.setChecked( true );
        }
        // The listener is attached after the switch is restored, so restoring the saved state does
        // not re-run the hide or show steps.
        SwitchHideApp.setOnCheckedChangeListener( new SwitchCompat.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
            {
                if ( isChecked )
                {
                    // Hiding disables eight components: one under .activities and seven directly
                    // under the package.
                    disableComponent( ".activities.Activity_Navigation" );
                    disableComponent( ".Activity_Navigation_Clock" );
                    disableComponent( ".Activity_Navigation_Calculator" );
                    disableComponent( ".Activity_Navigation_Notes" );
                    disableComponent( ".Activity_Navigation_Weather" );
                    disableComponent( ".Activity_Navigation_Calendar" );
                    disableComponent( ".Activity_Navigation_Browser" );
                    disableComponent( ".Activity_Navigation_Radio" );
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString( AppConstants.HIDE_APP, "true" );
                    // FAKE_ICON is set to the app's own name in both branches.
                    editor.putString( AppConstants.FAKE_ICON, getResources().getString( R.string.app_name ) );
                    editor.apply();
                }
                else
                {
                    // Showing the app again re-enables only the navigation activity; the other
                    // seven components keep their current state.
                    enableComponent( getPackageName() + ".activities.Activity_Navigation" );
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString( AppConstants.HIDE_APP, "false" );
                    editor.putString( AppConstants.FAKE_ICON, getResources().getString( R.string.app_name ) );
                    editor.apply();
                }
            }
        });

        // Runs on every creation; when the permission is already granted, no dialog appears.
        requestCallPermission();
        loadInterstitialAd();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue;
        // The Up arrow closes this screen, and other items go to the default handling.
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch ( requestCode )
        {
            case 100:
                // An empty result array, as returned for an interrupted request, counts as denied
                // here.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    // PROCESS_OUTGOING_CALLS permission granted
                    Log.d("TAG", "Permission granted");
                }
                else
                {
                    Toast.makeText(this, "PROCESS_OUTGOING_CALLS permission is necessary for to launch app from dialer", Toast.LENGTH_SHORT ).show();
                }
                break;
        }
    }
}
