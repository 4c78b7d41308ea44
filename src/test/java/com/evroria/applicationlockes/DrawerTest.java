/*
 * Robolectric tests of MainActivity's drawer rows and its rate prompt. Each test builds
 * MainActivity with main(), taps a row with click() and checks the intent that row started. Rows
 * that open a dialog are read through shown() instead. The rate tests set rate_app_count in the
 * RATE_APP preferences before each build, because each build counts as one load and moves that
 * counter.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 14: the drawer's share, rate, about, more apps and upgrade items, and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The RATE_APP preferences, holding rate_app_count and the rate_app choice, which the tests
     * write and read directly.
     */
    private SharedPreferences rate;
    private String storeLink;

    @Before
    public void setUp() {
        // Stores a PIN, security question, answer and address in the main preferences before any
        // activity is built, so each test starts with a full set of credentials.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, 0).edit()
                .putString(AppConstants.PASSWORD, "1111").putString(AppConstants.QUESTION, "q")
                .putString(AppConstants.ANSWER, "a").putString(AppConstants.EMAIL_ADDRESS, "me@example.com").commit();
        rate = RuntimeEnvironment.getApplication().getSharedPreferences("RATE_APP", 0);
        // The store link from resources; share, rate and the prompt's rate button are all expected
        // to point at it.
        storeLink = RuntimeEnvironment.getApplication().getString(R.string.app_store_link);
    }

    /** MainActivity after setup, with its storage permission request taken off the started list. */
    private static Activity main() {
        // setup() takes the activity through create, start and resume, so its load-time work,
        // including the rate counter, has run when it returns.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Clicks a view of the activity and returns the intent it started. */
    private static Intent click(Activity main, int id) {
        main.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper, so an intent started from posted work
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the tap started nothing, which the about and upgrade checks rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The dialog shown last, or null when it is not showing. */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric keeps the latest dialog after it is dismissed, so the isShowing check is
        // what turns a closed dialog into null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void shareRateAndMoreAppsSendTheirIntents() {
        Activity main = main();
        Intent chooser = click(main, R.id.layShare);
        // Share wraps an ACTION_SEND text in a chooser; the inner intent is its EXTRA_INTENT, and
        // the shared text must end with the store link.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(storeLink));

        Intent store = click(main, R.id.layRate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storeLink, store.getDataString());

        Intent more = click(main, R.id.layMore);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/developer"));
    }

    @Test
    public void aboutAndUpgradeOpenTheirDialogs() {
        Activity main = main();
        // About starts no activity; it shows a dialog naming the app, and its
        // materialRippleLayout1 view closes it.
        assertNull(click(main, R.id.layAbout));
        Dialog about = shown();
        assertTrue(Screens.texts(about.getWindow().getDecorView()).contains(main.getString(R.string.app_name)));
        about.findViewById(R.id.materialRippleLayout1).performClick();
        assertFalse(about.isShowing());

        assertNull(click(main, R.id.textViewPro));
        assertTrue(Screens.texts(shown().getWindow().getDecorView()).contains("Upgrade to Pro"));
    }

    @Test
    public void ratePromptComesOnTheEleventhLoadAndRateOpensTheStore() {
        // Trace: the count starts at 9, the first load raises it to 10 with no prompt, and the
        // second load shows the prompt and resets the count to 0.
        rate.edit().putInt("rate_app_count", 9).commit();
        main();
        assertEquals(10, rate.getInt("rate_app_count", -1));
        // Passes when nothing is showing, or when the showing dialog lacks the rate button
        // TextView02.
        assertTrue(shown() == null || shown().findViewById(R.id.TextView02) == null);

        Activity main = main();
        assertEquals(0, rate.getInt("rate_app_count", -1));
        // TextView02 is the rate button: it closes the prompt, stores RATED and starts the store
        // intent.
        shown().findViewById(R.id.TextView02).performClick();
        assertNull(shown());
        assertEquals("RATED", rate.getString("rate_app", ""));
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storeLink, store.getDataString());
    }

    @Test
    public void laterKeepsThePromptAndNeverEndsIt() {
        rate.edit().putInt("rate_app_count", 10).commit();
        main();
        Dialog prompt = shown();
        // textView2 is the later button: it closes the prompt with the count back at 0, and the
        // next block shows the prompt comes again at 10.
        prompt.findViewById(R.id.textView2).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(0, rate.getInt("rate_app_count", -1));

        rate.edit().putInt("rate_app_count", 10).commit();
        main();
        shown().findViewById(R.id.TextView03).performClick();
        assertEquals("NEVER", rate.getString("rate_app", ""));

        rate.edit().putInt("rate_app_count", 10).commit();
        main();
        // With NEVER stored, a load at count 10 brings no prompt and leaves the count at 10.
        assertTrue(shown() == null || shown().findViewById(R.id.TextView02) == null);
        assertEquals(10, rate.getInt("rate_app_count", -1));
    }
}
