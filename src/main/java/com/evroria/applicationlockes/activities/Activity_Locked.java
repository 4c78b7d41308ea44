/*
 * Lists the apps whose package names are stored as locks in the database and lets the user remove
 * a lock by turning off the row's switch. onCreate applies the theme, binds the views and starts
 * LoadAppsTask, which reads the lock rows off the main thread through loadApps. The task attaches
 * the adapter only when loading is done, and shows an empty-state layout if nothing was found. Two
 * pairs of parallel lists hold the data: packageNames/appNames for all entries and
 * filteredPackageNames/filteredAppNames for those matching the search text, and the adapter shows
 * only the filtered pair. A switch change fades its row, then deletes the lock and removes the
 * entry from both pairs.
 */
package com.evroria.applicationlockes.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evroria.applicationlockes.R;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Activity_Locked extends AppCompatActivity
{
    ListView listView;
    ProgressBar progressBar;
    RelativeLayout noPhotoLayout;
    DatabaseHelper dbHelper;
    /**
     * Read from preferences in onCreate and mapped to a style by applyTheme.
     */
    int themeIndex;
    /**
     * Each pair is parallel: index i of a package list matches index i of the name list in the
     * same pair. Every add or remove has to touch both lists of a pair together.
     */
    ArrayList<String> packageNames = new ArrayList<>();
    ArrayList<String> filteredPackageNames = new ArrayList<>();
    ArrayList<String> appNames = new ArrayList<>();
    ArrayList<String> filteredAppNames = new ArrayList<>();
    /**
     * Position in the filtered lists of the last switched row. It is set from the switch tag just
     * before unlockAppWithAnimation reads it.
     */
    int selectedIndex = 0;
    /**
     * Whether the listed apps are locked; Activity_UnLocked lists the unlocked ones.
     */
    boolean listsLockedApps = true;


    /**
     * Runs when a row's switch is turned: removes the app's lock.
     */
    void switchLock( String packageName, String appName )
    {
        // The lock is found by package name alone; the appName argument plays no part in the
        // deletion.
        String id = dbHelper.getAppLockIdByPackage( packageName );
        dbHelper.deleteAppLock( id );
    }


    /**
     * Fades the row out over 500 ms, then deletes the lock and drops the entry from both list
     * pairs. The list is only refreshed after the fade, so the row stays in place while it fades.
     * The row's package is taken now, as another row may be switched before the fade ends.
     */
    private void unlockAppWithAnimation( View view )
    {
        final String packageName = filteredPackageNames.get( selectedIndex );
        // Animates the view's alpha property from fully opaque to fully transparent.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat( view, "alpha", 1f, 0f );
        fadeOut.setDuration( 500 );
        AnimatorSet animationSet = new AnimatorSet();
        animationSet.play(fadeOut);
        animationSet.addListener( new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd( Animator animation )
            {
                super.onAnimationEnd( animation );
                int filteredIndex = filteredPackageNames.indexOf( packageName );
                if ( filteredIndex < 0 )
                {
                    // The row was switched twice, and the first fade already dropped it
                    return;
                }
                switchLock( packageName, filteredAppNames.get( filteredIndex ) );
                // Filtered and full indexes differ while a search is active, so the full index is
                // looked up by package name. Example: full [a, b, c] filtered to [c], so
                // filteredIndex 0 gives removeIndex 2.
                int removeIndex = packageNames.indexOf( packageName );
                packageNames.remove( removeIndex );
                appNames.remove( removeIndex );
                filteredPackageNames.remove( filteredIndex );
                filteredAppNames.remove( filteredIndex );
                adapter.notifyDataSetChanged();
            }
        });
        animationSet.start();
    }


    /**
     * Sized by the filtered package list, so the search results decide which rows are shown.
     * getItem and getItemId return fixed placeholders; rows are built from the index alone.
     */
    private BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public int getCount()
        {
            return filteredPackageNames.size();
        }

        @Override
        public Object getItem( int i )
        {
            return null;
        }

        @Override
        public long getItemId( int i )
        {
            return 0;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView( final int index, View view, ViewGroup viewGroup )
        {
            // A new row is inflated on every call and the passed-in view is ignored, so each row
            // is built from scratch.
            LayoutInflater inflater = LayoutInflater.from( viewGroup.getContext() );
            view = inflater.inflate(R.layout.activity_main_list_items, null);
            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            TextView textViewSubText = (TextView) view.findViewById(R.id.textViewSubText);
            ImageView listImage = (ImageView) view.findViewById(R.id.imageView2);
            SwitchCompat checkBox = (SwitchCompat) view.findViewById(R.id.checkBox);
            // The checked state is set before the listener is attached, so building the row does
            // not fire it. In this list every row starts checked.
            checkBox.setChecked( listsLockedApps );
            // The tag carries the row's position in the filtered lists, which the listener below
            // reads back.
            checkBox.setTag( index );
            checkBox.setFocusable( true );
            checkBox.setClickable( true );
            checkBox.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged( CompoundButton checkBox, boolean isChecked )
                {
                    // Any change, on or off, starts the removal. The switch's parent is the view
                    // that fades.
                    selectedIndex = Integer.parseInt( checkBox.getTag().toString() );
                    View rowView = (View) checkBox.getParent();
                    unlockAppWithAnimation( rowView );
                }
            });

            try
            {
                // Label and icon are looked up live from the package manager, not taken from
                // appNames. For a package missing from the device, the catch runs and the row
                // keeps the layout's default text and image.
                ApplicationInfo ai = getPackageManager().getApplicationInfo(filteredPackageNames.get( index ), 0);
                Drawable myIcon = getPackageManager().getApplicationIcon(ai);
                String name = getPackageManager().getApplicationLabel( ai ).toString();
                // Only the displayed label changes; appNames, which search uses, keeps the
                // original label.
                if ( name.equals( "Contacts" ) )
                {
                    name = "Contacts/Outgoing Calls";
                }
                textViewName.setText( name );
                listImage.setImageDrawable( myIcon );
                // FLAG_SYSTEM is the bit with value 1, so the masked result equals 1 exactly for
                // system apps.
                if( (ai.flags & ApplicationInfo.FLAG_SYSTEM ) == 1 ) // system app
                {
                    textViewSubText.setText("System application");
                }
                else
                {
                    textViewSubText.setText("Third-party application");
                }
            }
            catch ( PackageManager.NameNotFoundException e)
            {
                Toast.makeText(Activity_Locked.this, "error in getting icon", Toast.LENGTH_SHORT ).show();
                e.printStackTrace();
            }
            return view;
        }
    };


    /**
     * The listener only calls the default behaviour, so nothing here depends on the ad loading.
     */
    private void loadBannerAd()
    {
        AdView adView = (AdView) findViewById( R.id.adView );
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd( adRequest );
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
        });
    }


    /**
     * Maps themeIndex 0 to 23 onto AppThemeForAll, AppThemeForAll1 and so on; any other value
     * leaves the declared theme. It is called before setContentView so the style applies to the
     * inflated views.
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
     * onPreExecute and onPostExecute run on the main thread around doInBackground, which runs on a
     * worker thread. The returned string carries no data, because loadApps fills the activity's
     * fields directly.
     */
    private class LoadAppsTask extends AsyncTask<String, Float, String>
    {
        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility( View.VISIBLE );
        }

        @Override
        protected void onPostExecute( String result )
        {
            showResults( result );
        }

        @Override
        protected String doInBackground( String... strings )
        {
            return loadInBackground( strings );
        }

        protected String loadInBackground( String... params )
        {
            loadApps();
            return "";
        }

        protected void showResults( String result )
        {
            progressBar.setVisibility( View.GONE );
            // The adapter is attached only after loading, so the list stays empty while the
            // progress bar shows.
            listView.setAdapter( adapter );
            // Shows the empty-state layout when no installed locked app was found.
            if ( packageNames.size() == 0 )
            {
                noPhotoLayout.setVisibility( View.VISIBLE );
            }
            else
            {
                noPhotoLayout.setVisibility( View.GONE );
            }
        }
    }


    /**
     * Walks every lock row and keeps only packages that are still installed. A package the package
     * manager cannot resolve throws NameNotFoundException and is skipped, so its lock stays in the
     * database but is not listed. Each kept package is appended to both pairs, so before any
     * search the filtered lists equal the full ones.
     */
    void loadApps()
    {
        packageNames = new ArrayList<>();
        filteredPackageNames = new ArrayList<>();
        Cursor cur = dbHelper.getAppLockEntries();
        String packageName;
        // A null cursor or one with no rows skips the loop. A non-null cursor is closed afterwards
        // in either case.
        if ((cur != null) && cur.moveToFirst())
        {
            do
            {
                cur.getString( cur.getColumnIndex( "AppLockColumnID" ) );
                cur.getString( cur.getColumnIndex( "AppLockColumnName" ) );
                packageName = cur.getString( cur.getColumnIndex( "AppLockColumnPackageName" ) );
                try
                {
                    ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
                    String appName = getPackageManager().getApplicationLabel( ai ).toString();
                    packageNames.add( packageName );
                    filteredPackageNames.add( packageName );
                    appNames.add( appName );
                    filteredAppNames.add( appName );
                }
                catch ( PackageManager.NameNotFoundException e )
                {
                    e.printStackTrace();
                }
            }
            while (cur.moveToNext());
        }
        if (cur != null)
        {
            cur.close();
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences( AppConstants.PREFS_NAME, MODE_PRIVATE );
        themeIndex = prefs.getInt( AppConstants.SELECTED_APP_NUMBER, 0 );
        applyTheme();
        setContentView(R.layout.activity_locked);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle( "Locked Applications" );
        dbHelper = new DatabaseHelper( this );
        listView = (ListView) findViewById( R.id.ListView1 );
        progressBar = (ProgressBar) findViewById( R.id.progressBar2 );
        noPhotoLayout = (RelativeLayout) findViewById( R.id.layNoPhoto );
        // Stays hidden until showResults decides whether the list is empty.
        noPhotoLayout.setVisibility( View.GONE );
        TextView textView = (TextView) findViewById( R.id.textViewNoPhoto );
        ImageView noPhotoImage = (ImageView) findViewById(R.id.imageViewNoPhoto);
        textView.setText( getResources().getString( R.string.msgNoLockedApps ) );
        noPhotoImage.setBackgroundResource( R.drawable.ic_lock );

        // dbHelper and the views must be set before this line, since the task reads them.
        new LoadAppsTask().execute();
        loadBannerAd();
    }


    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.menu_search, menu );
        // The searchable configuration for this activity comes from the system search service and
        // is attached to the SearchView.
        SearchManager searchManager = (SearchManager) getSystemService( Context.SEARCH_SERVICE );
        SearchView searchView;
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setSearchableInfo( searchManager.getSearchableInfo( getComponentName() ) );

        searchView.setOnQueryTextListener(  new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( String s )
            {
                // Returning false leaves submit handling to the SearchView.
                return false;
            }

            @Override
            public boolean onQueryTextChange( String s )
            {
                // Rebuilds the filtered pair from the full pair on every text change with a
                // case-insensitive substring match. For example, "cam" keeps "Camera", and an
                // empty query keeps every app, since every string contains the empty string.
                filteredPackageNames = new ArrayList<>();
                filteredAppNames = new ArrayList<>();
                for ( int i = 0; i < appNames.size(); i++ )
                {
                    if ( appNames.get( i ).toLowerCase().contains( s.toLowerCase() ) )
                    {
                        filteredPackageNames.add( packageNames.get( i ) );
                        filteredAppNames.add( appNames.get( i ) );
                    }
                }
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        return true;
    }


    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean returnValue;
        // The Up arrow closes the screen, and other items use the default handling.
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
}
