/*
 * Drives the app from its launcher entry in Robolectric, through a first run and through unlocking
 * on the PIN keypad. The first-run test sets a PIN, a security question and an e-mail address. The
 * unlock tests start from a finished first run written by setUp: one starts at the launcher, one
 * with a null memory-card folder, and one as the lock screen the window-watching service opens for
 * a locked app. Input goes through type, click and enter, which act on views by id much as a
 * finger would. Screens.launch, next and settle then start whatever activity the previous screen
 * asked for.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evroria.applicationlockes.activities.Activity_Login;
import com.evroria.applicationlockes.activities.Activity_Navigation;
import com.evroria.applicationlockes.activities.Activity_PIN_Setup;
import com.evroria.applicationlockes.activities.Activity_Security_Question_Setup;
import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.activities.Settings_Email_Address_Setup_Activity;
import com.evroria.applicationlockes.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Jobs 1 and 2: the first run from the launcher, and unlocking with the PIN. */
@RunWith(RobolectricTestRunner.class)
public class SetupAndUnlockTest {

    /** The keypad's digit labels; each sits in its key (layOne ... layZero). */
    static final int[] KEY_LABELS = {R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05,
            R.id.Button06, R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10};

    /**
     * Opens the preferences file the app itself reads (AppConstants.PREFS_NAME), so the tests can
     * seed it and check what the screens stored.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unwritten key reads as the empty string, so asserting "" also means "nothing saved yet".
     */
    static String pref(String key) {
        return prefs().getString(key, "");
    }

    /** A finished first run (PIN 1234, question, answer, e-mail address); storage and camera granted. */
    static void setUp() {
        // Both permissions are granted before any screen starts, so the screens find them already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // commit writes at once, so the values are in place before the next launch reads them.
        // This is the state the first-run test ends in, where the router sends a launch to the
        // login screen.
        prefs().edit().putString(AppConstants.PASSWORD, "1234").putString(AppConstants.QUESTION, "Pet?")
                .putString(AppConstants.ANSWER, "Rex").putString(AppConstants.EMAIL_ADDRESS, "me@example.com").commit();
    }

    /**
     * setText goes straight into the field with no keyboard, though text watchers on the field
     * still run.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick runs the view's click listener at once on the test thread.
        a.findViewById(id).performClick();
    }

    /** Presses the keys whose labels show the digits. */
    static void enter(Activity login, String digits) {
        // For each digit, every one of the ten labels is checked, and the key that holds the
        // matching label is clicked. Looking keys up by shown label rather than by id keeps this
        // correct however the keypad orders its digits. For "1234" that is four clicks; a digit
        // that no label shows presses nothing.
        for (char c : digits.toCharArray()) {
            for (int id : KEY_LABELS) {
                TextView label = login.findViewById(id);
                if (label.getText().toString().equals(String.valueOf(c))) {
                    ((View) label.getParent()).performClick();
                }
            }
        }
    }

    /**
     * One pass through PIN, question and e-mail setup, including the rejections at each step.
     */
    @Test
    public void firstRunGoesFromPinToQuestionToEmailToMain() {
        // settle passes over the router, which finishes itself, and reaches the PIN setup screen
        // of a fresh install.
        Activity pin = Screens.settle(Screens.launch());
        assertEquals(Activity_PIN_Setup.class, pin.getClass());
        // Two three-digit entries are refused for length with a toast, before the two are
        // compared.
        type(pin, R.id.editText1, "123");
        type(pin, R.id.EditText01, "123");
        click(pin, R.id.TextView02);
        assertEquals("Password must be at least 4 characters long", ShadowToast.getTextOfLatestToast());
        // Long enough but not equal: the confirm field gets an animation, and no screen starts.
        type(pin, R.id.editText1, "1234");
        type(pin, R.id.EditText01, "1235");
        click(pin, R.id.TextView02);
        assertNotNull(pin.findViewById(R.id.EditText01).getAnimation());
        assertNull(shadowOf(pin).getNextStartedActivity());
        // Nothing is stored after a refused entry, so the password key is still empty.
        assertEquals("", pref(AppConstants.PASSWORD));

        // With both fields equal, the screen starts the question setup, which Screens.next
        // creates.
        type(pin, R.id.EditText01, "1234");
        click(pin, R.id.TextView02);
        Activity question = Screens.next(pin);
        assertEquals(Activity_Security_Question_Setup.class, question.getClass());
        type(question, R.id.editText1, "Pet?");
        type(question, R.id.editText2, "Rex");
        click(question, R.id.TextView02);

        Activity email = Screens.next(question);
        assertEquals(Settings_Email_Address_Setup_Activity.class, email.getClass());
        // An empty address is refused with a toast, and the screen stays open.
        click(email, R.id.buttonSave);
        assertEquals("E-mail address must not be blank", ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        // The spaces around the address are there so the pref check below shows they were trimmed
        // off.
        type(email, R.id.editTextEmail, " me@example.com ");
        click(email, R.id.buttonSave);
        assertEquals(MainActivity.class, Screens.next(email).getClass());
        // Checked after the whole run: the PIN is stored, and the address is stored without its
        // spaces.
        assertEquals("1234", pref(AppConstants.PASSWORD));
        assertEquals("me@example.com", pref(AppConstants.EMAIL_ADDRESS));

        // The next launch asks for the PIN
        assertEquals(Activity_Login.class, Screens.settle(Screens.launch()).getClass());
    }

    /**
     * A fixed 360x640 dp screen at xhdpi gives the layout real sizes to measure.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rightPinOpensMainAndWrongPinShakesAndClears() {
        setUp();
        Activity login = Screens.settle(Screens.launch());
        assertEquals(Activity_Login.class, login.getClass());
        // The keypad and its prompt lie inside the window, above the banner that shows no ad
        shadowOf(Looper.getMainLooper()).idle();
        // Each view needs a positive height, with its top at or below 0 and its bottom at or above
        // the decor view's height. At xhdpi's scale of 2, 640 dp is 1280 px. In a 1280 px window,
        // a keypad at y=700 and 600 px tall would fail, since 1300 > 1280.
        int windowHeight = login.getWindow().getDecorView().getHeight();
        for (int id : new int[]{R.id.textView2, R.id.linearLayout1}) {
            View view = login.findViewById(id);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(at[1] >= 0 && view.getHeight() > 0 && at[1] + view.getHeight() <= windowHeight);
        }
        // textView1 shows the digits typed so far; it is held so the test can read it after the
        // wrong PIN.
        TextView shown = login.findViewById(R.id.textView1);
        // A wrong PIN keeps the screen open and starts an animation on the shown digits.
        enter(login, "1235");
        assertFalse(login.isFinishing());
        assertNotNull(shown.getAnimation());
        // 600 ms of main-looper time lets the delayed clearing run, after which the shown digits
        // are empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("", shown.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.textView1WrongPIN).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        // The same screen then takes the right PIN, finishes itself and starts MainActivity.
        enter(login, "1234");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class, Screens.next(login).getClass());
    }

    /** A phone with a memory card slot and no card mounted in it: the slot's files folder is null. */
    @Implements(className = "android.app.ContextImpl")
    public static class ShadowUnmountedCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The first entry comes from getExternalFilesDir, so it is a real folder and only the
            // second is null.
            return new File[]{getExternalFilesDir(type), null};
        }
    }

    @Test
    @Config(shadows = ShadowUnmountedCard.class)
    public void rightPinOpensMainWithAnUnmountedMemoryCard() {
        setUp();
        Activity login = Screens.settle(Screens.launch());
        enter(login, "1234");
        Activity main = Screens.next(login);
        // Not finishing shows MainActivity got through its start despite the null folder entry.
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing());
    }

    @Test
    public void fromTheServiceTheLockShowsTheLockedAppAndLetsItThrough() {
        setUp();
        // A fake installed package with a known icon drawable, so the lock screen's icon can be
        // checked by identity with assertSame.
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(mail);
        ColorDrawable icon = new ColorDrawable();
        shadowOf(pm).setApplicationIcon(mail.packageName, icon);
        // appUnlocked is static, so it is cleared here before the test checks that the unlock sets
        // it.
        ServiceWindowChangeDetecting.appUnlocked = false;

        // As the service starts the lock screen for a locked app coming to the front
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Navigation.class)
                .putExtra("DATA", "from_service").putExtra("APP_NAME", "Mail").putExtra("APP_PACKAGE_NAME", mail.packageName);
        // The extras tell the router the start came from the service, and name the locked app and
        // its package.
        Activity login = Screens.settle(Screens.start(intent));
        assertSame(icon, ((ImageView) login.findViewById(R.id.imageView1)).getDrawable());
        enter(login, "1234");
        // The right PIN finishes the lock and sets appUnlocked. It starts nothing, leaving the
        // locked app in front.
        assertTrue(login.isFinishing());
        assertTrue(ServiceWindowChangeDetecting.appUnlocked);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
