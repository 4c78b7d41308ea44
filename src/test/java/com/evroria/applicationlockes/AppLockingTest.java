/*
 * Robolectric tests of app locking, icon hiding and the fake icon. setUp stores a PIN and recovery
 * details and installs two launcher apps, Mail and News, so every app list has known rows.
 * mainScreen goes from the launcher through the PIN to MainActivity, and open follows drawer
 * entries from there. ServiceWindowChangeDetecting is fed hand-built window events, and its static
 * appUnlocked flag is reset in setUp because it outlives each service instance. Rows are built
 * through the list adapters, so the checks see what the adapter renders rather than what is laid
 * out on screen.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evroria.applicationlockes.activities.Activity_Fake_Icon;
import com.evroria.applicationlockes.activities.Activity_Hide_App_Icon;
import com.evroria.applicationlockes.activities.Activity_Locked;
import com.evroria.applicationlockes.activities.Activity_Login;
import com.evroria.applicationlockes.activities.Activity_Navigation;
import com.evroria.applicationlockes.activities.Activity_Navigation_Hidden;
import com.evroria.applicationlockes.activities.Activity_UnLocked;
import com.evroria.applicationlockes.activities.MainActivity;
import com.evroria.applicationlockes.patternlockactivities.Confirm_Pattern_Activity;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView.Cell;

import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

/** Jobs 5, 6 and 9: locking apps from the lists, the service that locks them, hiding and faking the icon. */
@RunWith(RobolectricTestRunner.class)
public class AppLockingTest {
    static final String PIN = "1234";
    static final String MAIL = "com.example.mail";
    static final String NEWS = "com.example.news";
    /**
     * Class names, relative to the app package, of the launcher entries that enabledSetting reads.
     * The icon tests expect each one to be enabled or disabled.
     */
    static final String[] ALIASES = {".activities.Activity_Navigation", ".Activity_Navigation_Clock",
            ".Activity_Navigation_Calculator", ".Activity_Navigation_Weather", ".Activity_Navigation_Calendar",
            ".Activity_Navigation_Notes", ".Activity_Navigation_Browser", ".Activity_Navigation_Radio"};

    Application app;
    DatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The app's AsyncTasks run in place; their results are posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The flag is static, so it is reset here; otherwise a value left by an earlier test could
        // let a locked app through.
        ServiceWindowChangeDetecting.appUnlocked = false;
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putString(AppConstants.PASSWORD, PIN)
                .putString(AppConstants.QUESTION, "Pet?").putString(AppConstants.EMAIL_ADDRESS, "me@example.com")
                .commit();
        installLauncherApp(MAIL, "Mail");
        installLauncherApp(NEWS, "News");
        db = new DatabaseHelper(app);
    }

    /**
     * Registers both the package and a launcher activity for it. This way package queries and
     * MAIN/LAUNCHER intent resolution both return the app under the given label.
     */
    private void installLauncherApp(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        resolveInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    private static void idle() {
        // Advances the main looper by one second, which runs posted results and any delayed work
        // due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void enterPin(Activity login) {
        // The one, two, three and four keys, pressed in that order, type PIN 1234.
        int[] keys = {R.id.layOne, R.id.layTwo, R.id.layThree, R.id.layFour};
        for (int key : keys) {
            login.findViewById(key).performClick();
        }
    }

    /** The launcher icon, the PIN, then the main screen with its app list loaded. */
    private Activity mainScreen() {
        Activity login = Screens.settle(Screens.launch());
        assertEquals(Activity_Login.class, login.getClass());
        enterPin(login);
        Activity main = Screens.next(login);
        assertEquals(MainActivity.class, main.getClass());
        // The app list loads in an AsyncTask whose result is posted to the main looper; idling
        // lets the result reach the list.
        idle();
        return main;
    }

    /** Opens a drawer entry of the main screen and returns the screen it starts, loaded. */
    private static Activity open(Activity main, int drawerItem) {
        main.findViewById(drawerItem).performClick();
        Activity screen = Screens.next(main);
        idle();
        return screen;
    }

    private static AccessibilityEvent windowOf(String packageName) {
        // A window-state change that carries a package name is how these tests tell the service
        // that an app came to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    /** The rows of a list: the app name shown on each, and its switch. */
    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // Starts after the header views, because the ListView's adapter counts headers in its
        // positions. A null adapter gives an empty list.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view passed in.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.textViewName)).getText().toString());
        }
        return names;
    }

    /**
     * Clicks the switch of the first row whose name matches and then idles. If no row matches, the
     * test fails and the message lists the names that are present.
     */
    private static void clickSwitchOf(ListView list, String name) {
        for (View row : rows(list)) {
            if (((TextView) row.findViewById(R.id.textViewName)).getText().toString().equals(name)) {
                row.findViewById(R.id.checkBox).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not in " + names(list));
    }

    private static String lockedCount(Activity main) {
        return ((TextView) main.findViewById(R.id.textViewTotalApps)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void lockedAppInFrontOpensLockScreenUntilRightPin() {
        // Mail is locked directly in the database before the service is set up.
        db.addAppLock("Mail", MAIL);
        ServiceWindowChangeDetecting service = Robolectric.setupService(ServiceWindowChangeDetecting.class);

        service.onAccessibilityEvent(windowOf(MAIL));
        Intent lock = shadowOf(service).getNextStartedActivity();
        assertEquals(Activity_Navigation.class.getName(), lock.getComponent().getClassName());
        // A service has no activity task of its own, so the lock screen has to be started with
        // NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("from_service", lock.getStringExtra("DATA"));
        assertEquals("Mail", lock.getStringExtra("APP_NAME"));
        assertEquals(MAIL, lock.getStringExtra("APP_PACKAGE_NAME"));

        // The lock screen routes to the PIN screen; the right PIN lets Mail through and returns to it
        Activity login = Screens.settle(Screens.start(lock));
        assertEquals(Activity_Login.class, login.getClass());
        assertEquals(MAIL, login.getIntent().getStringExtra("APP_PACKAGE_NAME"));
        // The app's own window comes to the front while the PIN screen is shown; anything that
        // starts is cleared before the PIN is typed.
        service.onAccessibilityEvent(windowOf(app.getPackageName()));
        shadowOf(app).clearNextStartedActivities();
        enterPin(login);
        // The right PIN sets the shared flag and closes the PIN screen without opening the main
        // screen.
        assertTrue(ServiceWindowChangeDetecting.appUnlocked);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        service.onAccessibilityEvent(windowOf(MAIL));
        // While the flag is set, Mail coming to the front starts no lock screen.
        assertNull(shadowOf(service).getNextStartedActivity());

        // An unlocked app in front starts nothing, and Mail is locked again after it
        service.onAccessibilityEvent(windowOf(NEWS));
        assertNull(shadowOf(service).getNextStartedActivity());
        // Another app coming to the front clears the flag, so the next time Mail comes to the
        // front it is locked again.
        assertFalse(ServiceWindowChangeDetecting.appUnlocked);
        service.onAccessibilityEvent(windowOf(MAIL));
        assertEquals(MAIL, shadowOf(service).getNextStartedActivity().getStringExtra("APP_PACKAGE_NAME"));
    }

    @Test
    public void mainListLocksAppsOneByOneAllAtOnceAndSearches() {
        Activity main = mainScreen();
        ListView list = main.findViewById(R.id.listView1);
        assertEquals("[Mail, News]", names(list).toString());
        // The total is 5: the two apps installed in setUp plus three more that the main screen
        // counts. Once everything is locked below, the count reads 5/5.
        String total = "/" + (3 + 2);
        assertEquals("Locked apps: 0" + total, lockedCount(main));

        clickSwitchOf(list, "News");
        assertNotEquals("", db.getAppLockIdByPackage(NEWS));
        assertEquals("Locked apps: 1" + total, lockedCount(main));
        // A single locked app is enough to turn the all-apps switch on.
        assertTrue(((SwitchCompat) main.findViewById(R.id.checkBoxAllApps)).isChecked());
        clickSwitchOf(list, "News");
        assertEquals("", db.getAppLockIdByPackage(NEWS));
        assertEquals("Locked apps: 0" + total, lockedCount(main));

        // A header switch locks a security app the same way
        main.findViewById(R.id.checkBox1).performClick();
        assertNotEquals("", db.getAppLockIdByPackage("com.android.settings"));

        // With a lock the all-apps switch is on: switching it off unlocks all, on again locks all
        main.findViewById(R.id.checkBoxAllApps).performClick();
        // Both all-apps changes ask for confirmation first; confirm presses the dialog's positive
        // button.
        confirm();
        assertEquals("Locked apps: 0" + total, lockedCount(main));
        assertEquals("", db.getAppLockIdByPackage("com.android.settings"));
        main.findViewById(R.id.checkBoxAllApps).performClick();
        confirm();
        assertEquals("Locked apps: 5" + total, lockedCount(main));
        assertNotEquals("", db.getAppLockIdByPackage(MAIL));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The query matches case-insensitively here: NEW finds News.
        search.setQuery("NEW", false);
        assertEquals("[News]", names(list).toString());
    }

    @Test
    public void aSecurityAppLockedFromSearchResultsStaysLockedWhenTheSearchCloses() {
        // Settings is installed as a package only, without a launcher entry; it still shows up as
        // a searchable row.
        PackageInfo settings = new PackageInfo();
        settings.packageName = "com.android.settings";
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = settings.packageName;
        settings.applicationInfo.nonLocalizedLabel = "Settings";
        shadowOf(app.getPackageManager()).installPackage(settings);
        Activity main = mainScreen();
        ListView list = main.findViewById(R.id.listView1);
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        // The search view is opened before the query is typed, as a user would open it.
        search.setIconified(false);
        search.setQuery("sett", false);
        clickSwitchOf(list, "Settings");
        assertNotEquals("", db.getAppLockIdByPackage(settings.packageName));

        // Clearing and closing the search rebuilds the full list. The security app's header switch
        // must still show it locked, and its database row must remain.
        search.setQuery("", false);
        search.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        idle();
        assertTrue(((SwitchCompat) main.findViewById(R.id.checkBox1)).isChecked());
        assertNotEquals("", db.getAppLockIdByPackage(settings.packageName));
    }

    @Test
    public void cancelOnThePatternScreenOfALockedAppGoesHomeAndKeepsItLocked() {
        // With the pattern unlock type and a one-cell pattern stored through
        // PatternUtils.patternToSha1String, a locked app opens the pattern screen instead of the
        // PIN screen.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putString(AppConstants.UNLOCK_TYPE, "pattern")
                .putString(AppConstants.PATTERN, PatternUtils.patternToSha1String(Arrays.asList(Cell.of(0, 0)))).commit();
        db.addAppLock("Mail", MAIL);
        ServiceWindowChangeDetecting service = Robolectric.setupService(ServiceWindowChangeDetecting.class);
        service.onAccessibilityEvent(windowOf(MAIL));
        Activity confirm = Screens.settle(Screens.start(shadowOf(service).getNextStartedActivity()));
        assertEquals(Confirm_Pattern_Activity.class, confirm.getClass());
        // The pattern library's left button acts as cancel on this screen.
        confirm.findViewById(me.zhanghai.android.patternlock.R.id.pl_left_button).performClick();
        assertTrue(shadowOf(confirm).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(confirm.isFinishing());
        // Cancelling never sets the flag, so Mail stays locked.
        assertFalse(ServiceWindowChangeDetecting.appUnlocked);
    }

    @Test
    public void appLockedOnUnlockedScreenMovesToLockedScreenAndBack() {
        Activity main = mainScreen();
        Activity unlocked = open(main, R.id.layUnlocked);
        assertEquals(Activity_UnLocked.class, unlocked.getClass());
        ListView unlockedList = unlocked.findViewById(R.id.ListView1);
        assertEquals("[Mail, News]", names(unlockedList).toString());
        clickSwitchOf(unlockedList, "Mail");
        // Locking an app takes it out of the unlocked list at once.
        assertEquals("[News]", names(unlockedList).toString());
        assertNotEquals("", db.getAppLockIdByPackage(MAIL));

        Activity locked = open(main, R.id.layLocked);
        assertEquals(Activity_Locked.class, locked.getClass());
        ListView lockedList = locked.findViewById(R.id.ListView1);
        assertEquals("[Mail]", names(lockedList).toString());
        clickSwitchOf(lockedList, "Mail");
        assertEquals("[]", names(lockedList).toString());
        assertEquals("", db.getAppLockIdByPackage(MAIL));
        // Unlocking brings Mail back to the unlocked list, which is reopened fresh from the
        // drawer.
        assertEquals("[Mail, News]", names((ListView) open(main, R.id.layUnlocked).findViewById(R.id.ListView1)).toString());
    }

    @Test
    public void lockedScreenSkipsAnUninstalledAppAndItsSwitchesStillUnlock() {
        // com.example.gone is locked but not installed, so the locked screen leaves it out while
        // its row stays in the database.
        db.addAppLock("Gone", "com.example.gone");
        db.addAppLock("Mail", MAIL);
        db.addAppLock("News", NEWS);
        Activity locked = open(mainScreen(), R.id.layLocked);
        ListView lockedList = locked.findViewById(R.id.ListView1);
        assertEquals("[Mail, News]", names(lockedList).toString());
        clickSwitchOf(lockedList, "News");
        assertEquals("[Mail]", names(lockedList).toString());
        assertEquals("", db.getAppLockIdByPackage(NEWS));
    }

    @Test
    public void rowsSwitchedWithinOneFadeUnlockTheirOwnAppsOnce() {
        db.addAppLock("Mail", MAIL);
        db.addAppLock("News", NEWS);
        ListView lockedList = open(mainScreen(), R.id.layLocked).findViewById(R.id.ListView1);
        // The row views are held across the clicks, and Mail's switch is clicked twice before the
        // looper runs.
        List<View> rows = rows(lockedList);
        rows.get(0).findViewById(R.id.checkBox).performClick();
        rows.get(1).findViewById(R.id.checkBox).performClick();
        rows.get(0).findViewById(R.id.checkBox).performClick();
        // The looper only runs now, so all three clicks land within one pending removal. Each app
        // must still end unlocked, and the list must end empty.
        idle();
        assertEquals("[]", names(lockedList).toString());
        assertEquals("", db.getAppLockIdByPackage(MAIL));
        assertEquals("", db.getAppLockIdByPackage(NEWS));
    }

    /**
     * Reads a launcher entry's state straight from the package manager.
     */
    private int enabledSetting(String alias) {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app.getPackageName(), app.getPackageName() + alias));
    }

    @Test
    public void fakeIconLeavesOnlyItsLauncherEntryAndTheServiceUsesIt() {
        Activity main = mainScreen();
        Activity fake = open(main, R.id.layFakeIcon);
        assertEquals(Activity_Fake_Icon.class, fake.getClass());
        GridView grid = fake.findViewById(R.id.gridView1);
        // Grid item 1 picks the clock icon, and its entry is the only one left enabled.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        for (String alias : ALIASES) {
            assertEquals(alias, alias.equals(".Activity_Navigation_Clock")
                    ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledSetting(alias));
        }

        // The disabled launcher entry cannot start: the service puts up the hidden one
        db.addAppLock("Mail", MAIL);
        ServiceWindowChangeDetecting service = Robolectric.setupService(ServiceWindowChangeDetecting.class);
        service.onAccessibilityEvent(windowOf(MAIL));
        assertEquals(Activity_Navigation_Hidden.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    /** Sends the outgoing call as the phone does and returns the number left to dial. */
    private String dial(String number) {
        // Holds the result data left at the end of the broadcast; "unset" stays only if the final
        // receiver never ran.
        final String[] left = {"unset"};
        // An ordered broadcast that starts with the number as its result data, as the phone sends
        // it. The final receiver reads whatever the app's receiver left behind.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        left[0] = getResultData();
                    }
                }, null, Activity.RESULT_OK, number, null);
        idle();
        return left[0];
    }

    @Test
    public void hiddenIconDisablesEveryEntryAndTheDialerCodeOpensTheApp() {
        Activity main = mainScreen();
        Activity hide = open(main, R.id.layHideIcon);
        assertEquals(Activity_Hide_App_Icon.class, hide.getClass());
        // One switch press disables every launcher entry listed in ALIASES.
        hide.findViewById(R.id.SwitchHideApp).performClick();
        for (String alias : ALIASES) {
            assertEquals(alias, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledSetting(alias));
        }

        shadowOf(app).clearNextStartedActivities();
        // An ordinary number passes through unchanged and opens nothing.
        assertEquals("5551234", dial("5551234"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // #* followed by the PIN is consumed, leaving null result data. It opens the hidden entry,
        // which routes to the PIN screen.
        assertNull(dial("#*" + PIN));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Navigation_Hidden.class.getName(), opened.getComponent().getClassName());
        assertEquals(Activity_Login.class, Screens.settle(Screens.start(opened)).getClass());
    }
}
