package com.evroria.applicationlockes.activities;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.evroria.applicationlockes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the launcher apps that are not locked, as Activity_Locked lists the locked ones.
 * Switching a row on locks it. A search box narrows the list by app name.
 */
public class Activity_UnLocked extends Activity_Locked
{
    @Override
    void switchLock( String packageName, String appName )
    {
        dbHelper.addAppLock( appName, packageName );
    }


    /**
     * Runs on the worker thread. Launcher apps come sorted by label ignoring case, as on the main
     * screen; this app, apps already listed and apps with a lock row are left out.
     */
    @Override
    void loadApps()
    {
        packageNames = new ArrayList<>();
        filteredPackageNames = new ArrayList<>();
        Intent mainIntent = new Intent( Intent.ACTION_MAIN, null );
        mainIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        List<ResolveInfo> launcherApps = getPackageManager().queryIntentActivities( mainIntent, 0 );
        Collections.sort( launcherApps, new Comparator<ResolveInfo>()
        {
            @Override
            public int compare( ResolveInfo o1, ResolveInfo o2 )
            {
                return o1.loadLabel( getPackageManager() ).toString().compareToIgnoreCase(
                        o2.loadLabel( getPackageManager() ).toString() );
            }
        });
        String packageName;
        for ( ResolveInfo app : launcherApps )
        {
            packageName = app.activityInfo.applicationInfo.packageName;
            if ( !packageName.equals( getPackageName() ) && !packageNames.contains( packageName )
                    && dbHelper.getAppLockIdByPackage( packageName ).equals( "" ) )
            {
                String appName = app.loadLabel( getPackageManager() ).toString();
                packageNames.add( packageName );
                filteredPackageNames.add( packageName );
                appNames.add( appName );
                filteredAppNames.add( appName );
            }
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        listsLockedApps = false;
        super.onCreate( savedInstanceState );
        setTitle( "Unlocked Applications" );
        ((TextView) findViewById( R.id.textViewNoPhoto )).setText( "No unlocked applications" );
        findViewById( R.id.imageViewNoPhoto ).setBackgroundResource( R.drawable.ic_unlock );
    }
}
