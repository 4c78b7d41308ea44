/*
 * Robolectric tests of the pattern lock and of the settings screen with the screens it opens.
 * SetupAndUnlockTest's helpers seed the preferences and drive taps and typing. draw() feeds a
 * pattern straight to the screen's listener, and setPattern() does the two rounds the set screen
 * asks for. openSettings() walks from launch through the PIN login and main screen to
 * Activity_Settings. Each test then checks the stored keys and which lock screen a fresh launch
 * settles on.
 */
package com.evroria.applicationlockes;

import static com.evroria.applicationlockes.SetupAndUnlockTest.click;
import static com.evroria.applicationlockes.SetupAndUnlockTest.enter;
import static com.evroria.applicationlockes.SetupAndUnlockTest.pref;
import static com.evroria.applicationlockes.SetupAndUnlockTest.prefs;
import static com.evroria.applicationlockes.SetupAndUnlockTest.setUp;
import static com.evroria.applicationlockes.SetupAndUnlockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evroria.applicationlockes.activities.Activity_Login;
import com.evroria.applicationlockes.activities.Activity_PIN_Change;
import com.evroria.applicationlockes.activities.Activity_Security_Question_Change;
import com.evroria.applicationlockes.activities.Activity_Security_Question_Forget;
import com.evroria.applicationlockes.activities.Activity_Settings;
import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.activities.Settings_Email_Address_Change_Activity;
import com.evroria.applicationlockes.patternlockactivities.Confirm_Pattern_Activity;
import com.evroria.applicationlockes.patternlockactivities.Set_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;
import me.zhanghai.android.patternlock.PatternView.Cell;

/** Jobs 4 and 7: the pattern lock, and the settings screen with its change screens. */
@RunWith(RobolectricTestRunner.class)
public class PatternAndSettingsTest {

    /**
     * Cells are (row, column): this runs down the left column, then one step right along the
     * bottom row.
     */
    static final List<Cell> L_SHAPE = Arrays.asList(Cell.of(0, 0), Cell.of(1, 0), Cell.of(2, 0), Cell.of(2, 1));
    /**
     * Runs along the top row, then one step down the right column; sharing only the first cell
     * with L_SHAPE, each serves as the wrong pattern for the other.
     */
    static final List<Cell> LINE = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));

    /**
     * The library's right-hand button: on the set screen it continues and confirms, and on the
     * confirm screen it leads to the forgotten-pattern flow.
     */
    static final int PL_RIGHT = me.zhanghai.android.patternlock.R.id.pl_right_button;

    /** Draws a pattern on the screen's pattern view, as its listener hears it. */
    static void draw(Activity screen, List<Cell> pattern) {
        ((PatternView.OnPatternListener) screen).onPatternDetected(pattern);
    }

    /** Draws the pattern, continues, draws it again and confirms. */
    static void setPattern(Activity set, List<Cell> pattern) {
        draw(set, pattern);
        click(set, PL_RIGHT);
        draw(set, pattern);
        // The second round must match the first; the right button then saves the pattern and
        // finishes the set screen.
        click(set, PL_RIGHT);
    }

    /**
     * setChecked fires the change listener only when the state actually changes, so switching to
     * the current state does nothing.
     */
    static void switchTo(Activity settings, int id, boolean on) {
        ((CompoundButton) settings.findViewById(id)).setChecked(on);
    }

    static Activity openSettings() {
        // With no pattern chosen, launch settles on the PIN login, where 1234 opens the main
        // screen.
        Activity login = Screens.settle(Screens.launch());
        enter(login, "1234");
        Activity main = Screens.next(login);
        click(main, R.id.laySettings);
        Activity settings = Screens.next(main);
        assertEquals(Activity_Settings.class, settings.getClass());
        return settings;
    }

    @Test
    public void patternChosenInSettingsUnlocksAndAWrongOneDoesNot() {
        setUp();
        Activity settings = openSettings();
        switchTo(settings, R.id.switchPattern, true);
        // No pattern yet: the type changes only once one is set
        assertEquals("", pref(AppConstants.UNLOCK_TYPE));
        // Turning the switch on starts the set screen; Robolectric only records that intent, so
        // the test starts it itself.
        Intent setIntent = shadowOf(settings).getNextStartedActivity();
        Activity set = Screens.start(setIntent);
        setPattern(set, L_SHAPE);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        // Robolectric does not route the result back on its own; delivering RESULT_OK here is what
        // makes settings store pattern as the unlock type and show the change row.
        shadowOf(settings).receiveResult(setIntent, Activity.RESULT_OK, null);
        assertEquals("pattern", pref(AppConstants.UNLOCK_TYPE));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.textViewChangePattern).getVisibility());

        Activity confirm = Screens.settle(Screens.launch());
        assertEquals(Confirm_Pattern_Activity.class, confirm.getClass());
        draw(confirm, LINE);
        assertFalse(confirm.isFinishing());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        draw(confirm, L_SHAPE);
        assertTrue(confirm.isFinishing());
        assertEquals(MainActivity.class, Screens.next(confirm).getClass());

        // Switching the pattern off makes the next launch settle on the PIN login again.
        switchTo(settings, R.id.switchPattern, false);
        assertEquals(Activity_Login.class, Screens.settle(Screens.launch()).getClass());
    }

    @Test
    public void forgottenPatternIsResetThroughTheSecurityQuestion() {
        setUp();
        // Unlock type pattern with no pattern saved: launch opens the set screen first, and the
        // pattern drawn there becomes the one to confirm.
        prefs().edit().putString(AppConstants.UNLOCK_TYPE, "pattern").commit();
        Activity firstSet = Screens.settle(Screens.launch());
        assertEquals(Set_Pattern_Activity.class, firstSet.getClass());
        setPattern(firstSet, L_SHAPE);

        Activity confirm = Screens.settle(Screens.launch());
        // The right button on the confirm screen goes to the security question instead of checking
        // a pattern.
        click(confirm, PL_RIGHT);
        Activity forget = Screens.next(confirm);
        assertEquals(Activity_Security_Question_Forget.class, forget.getClass());
        // Rex is the answer these tests expect setUp to have stored.
        type(forget, R.id.editText2, "Rex");
        click(forget, R.id.TextView02);
        Activity set = Screens.next(forget);
        assertEquals(Set_Pattern_Activity.class, set.getClass());
        // The set screen gets FROM_FORGET as the string true, and then saving leads to the main
        // screen, as checked below.
        assertEquals("true", set.getIntent().getStringExtra("FROM_FORGET"));

        setPattern(set, LINE);
        assertEquals(MainActivity.class, Screens.next(set).getClass());
        // The new pattern has replaced the old one, so LINE now unlocks.
        draw(confirm = Screens.settle(Screens.launch()), LINE);
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void settingsSwitchesWriteTheirKeysAndTheLockScreenFollows() {
        setUp();
        Activity settings = openSettings();
        // The fingerprint switch is offered only with a fingerprint reader
        assertEquals(View.GONE, settings.findViewById(R.id.switchFingerprint).getVisibility());
        // The flag is stored and settings started again with its own intent, so the new screen
        // sees fingerprint support and shows the switch.
        prefs().edit().putString(AppConstants.FINGERPRINT_SUPPORTED, "true").commit();
        settings = Screens.start(settings.getIntent());
        switchTo(settings, R.id.switchRandomKeyboard, true);
        switchTo(settings, R.id.switchAlerts, false);
        switchTo(settings, R.id.switchFingerprint, false);
        // Each switch is stored as the string true or false.
        assertEquals("true", pref(AppConstants.RANDOM_KEYBOARD));
        assertEquals("false", pref(AppConstants.ALERT_ON_OFF));
        assertEquals("false", pref(AppConstants.FINGERPRINT_UNLOCK));

        // The random keypad shows the ten digits shuffled, and a key types the digit it shows
        Activity login = Screens.settle(Screens.launch());
        List<String> keys = new ArrayList<>();
        for (int id : SetupAndUnlockTest.KEY_LABELS) {
            keys.add(((TextView) login.findViewById(id)).getText().toString());
        }
        List<String> digits = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0");
        // As sets the labels equal the ten digits, and as a list they must differ from the plain
        // keypad order, which shows they were shuffled.
        assertEquals(new HashSet<>(digits), new HashSet<>(keys));
        assertNotEquals(digits, keys);
        // The PIN still unlocks with the keys in their shuffled places.
        enter(login, "1234");
        assertTrue(login.isFinishing());
    }

    @Test
    public void settingsRowsOpenTheChangeScreensWhichChangeTheirValues() {
        setUp();
        Activity settings = openSettings();

        click(settings, R.id.textViewChangePin);
        Activity pin = Screens.next(settings);
        assertEquals(Activity_PIN_Change.class, pin.getClass());
        // editText1 takes the new PIN and EditText01 its confirmation; 4321 against 4322 differ,
        // so the stored PIN stays 1234.
        type(pin, R.id.editText1, "4321");
        type(pin, R.id.EditText01, "4322");
        click(pin, R.id.TextView02);
        assertEquals("1234", pref(AppConstants.PASSWORD));
        type(pin, R.id.EditText01, "4321");
        click(pin, R.id.TextView02);
        // Once both fields match, the new PIN is saved and the change screen finishes.
        assertTrue(pin.isFinishing());
        assertEquals("4321", pref(AppConstants.PASSWORD));

        click(settings, R.id.textViewChangeQuestion);
        Activity question = Screens.next(settings);
        assertEquals(Activity_Security_Question_Change.class, question.getClass());
        type(question, R.id.editText1, "Town?");
        type(question, R.id.editText2, "Oslo");
        click(question, R.id.TextView02);
        assertEquals("Town?", pref(AppConstants.QUESTION));
        assertEquals("Oslo", pref(AppConstants.ANSWER));

        click(settings, R.id.textViewChangeEmail);
        Activity email = Screens.next(settings);
        assertEquals(Settings_Email_Address_Change_Activity.class, email.getClass());
        // The e-mail screen opens filled with the stored address.
        assertEquals("me@example.com", ((EditText) email.findViewById(R.id.editTextEmail)).getText().toString());
        type(email, R.id.editTextEmail, "");
        click(email, R.id.buttonSave);
        // An empty address is refused and the screen stays open.
        assertFalse(email.isFinishing());
        type(email, R.id.editTextEmail, "new@example.com");
        click(email, R.id.buttonSave);
        assertTrue(email.isFinishing());
        assertEquals("new@example.com", pref(AppConstants.EMAIL_ADDRESS));
    }
}
