/*
 * Checks the drawer's colour picker in MainActivity and the theme the later screens take from it.
 * Picking a swatch stores its number and its two colours in the preferences and finishes main. The
 * app then restarts through a router and the PIN screen into screens themed with that colour.
 * setUp seeds a finished first run with PIN 1111, which is why the test presses layOne four times.
 * openPicker, marked and colorPrimary read the dialog, its check marks and the resolved theme
 * colour. The second test only checks which router the restart intent names when the icon is
 * hidden.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;

import com.evroria.applicationlockes.activities.Activity_Login;
import com.evroria.applicationlockes.activities.Activity_Navigation;
import com.evroria.applicationlockes.activities.Activity_Navigation_Hidden;
import com.evroria.applicationlockes.activities.Activity_Settings;
import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the drawer's app colour picker, and the theme that the next screens take from it. */
@RunWith(RobolectricTestRunner.class)
public class ThemePickerTest {
    /**
     * Shared by setUp, which seeds it, and the tests, which read what the picker stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Mode 0 is Context.MODE_PRIVATE, the same file the app opens.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, 0);
        prefs.edit().putString(AppConstants.PASSWORD, "1111").putString(AppConstants.QUESTION, "q")
                .putString(AppConstants.ANSWER, "a").putString(AppConstants.EMAIL_ADDRESS, "me@example.com").commit();
    }

    /** Opens the picker from the drawer and returns its grid of swatches. */
    private static GridView openPicker(Activity main) {
        // The click opens a dialog. idle runs the posted work so the dialog and its grid are laid
        // out before ShadowDialog hands back the latest one.
        main.findViewById(R.id.layAppColor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridViewAppColor);
    }

    /** The positions whose check mark shows. */
    private static String marked(GridView grid) {
        StringBuilder out = new StringBuilder();
        // Child indexes stand for grid positions here because all 24 swatches are laid out as
        // children, starting at position 0.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.ImageViewColor1).getVisibility() == View.VISIBLE) {
                out.append(i).append(' ');
            }
        }
        // Positions are joined by spaces with the last space trimmed. A check on cell 5 alone
        // gives "5", and no check gives "".
        return out.toString().trim();
    }

    private static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references down to the final colour, so value.data is the ARGB int
        // to compare with the colour resource.
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void choosingAColourSavesItAndTheNextScreensTakeItsTheme() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = openPicker(main);
        // All 24 swatches are present, and only the first is checked before any choice is made.
        assertEquals(24, grid.getChildCount());
        assertEquals("0", marked(grid));

        // Clicking swatch 5 stores its position along with its primary and dark colours, and
        // finishes main.
        grid.getChildAt(5).performClick();
        int color5 = ContextCompat.getColor(main, R.color.colorPrimary5);
        assertEquals(5, prefs.getInt(AppConstants.SELECTED_APP_NUMBER, -1));
        assertEquals(color5, prefs.getInt(AppConstants.SELECTED_APP_COLOR, -1));
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimaryDark5),
                prefs.getInt(AppConstants.SELECTED_APP_COLOR_DARK, -1));
        assertTrue(main.isFinishing());

        // The app restarts through its router and the PIN screen.
        Activity router = Screens.next(main);
        // The restart goes first to the router, which settle follows to the PIN screen.
        assertEquals(Activity_Navigation.class, router.getClass());
        Activity login = Screens.settle(router);
        assertEquals(Activity_Login.class, login.getClass());
        // Four presses on layOne enter the PIN 1111 that setUp stored.
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.layOne).performClick();
        }
        Activity again = Screens.next(login);
        assertEquals(MainActivity.class, again.getClass());
        // The new main resolves colorPrimary to swatch 5's colour, paints its header with it, and
        // checks swatch 5 in the picker.
        assertEquals(color5, colorPrimary(again));
        assertEquals(color5, ((ColorDrawable) again.findViewById(R.id.layMainHeader).getBackground()).getColor());
        assertEquals("5", marked(openPicker(again)));

        // A screen started from the themed main, here Settings, resolves the same colour.
        again.findViewById(R.id.laySettings).performClick();
        Activity settings = Screens.next(again);
        assertEquals(Activity_Settings.class, settings.getClass());
        assertEquals(color5, colorPrimary(settings));
    }

    @Test
    public void withTheIconHiddenTheRestartGoesThroughTheHiddenRouter() {
        // With HIDE_APP set to "true", the restart intent names the hidden router instead. Only
        // its class name is compared, because the intent is read, not started.
        prefs.edit().putString(AppConstants.HIDE_APP, "true").commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPicker(main).getChildAt(2).performClick();
        assertEquals(Activity_Navigation_Hidden.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
