package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evroria.applicationlockes.activities.Activity_PIN_Setup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: launches the app as a tap on its icon does and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void freshInstallOpensPinSetup() {
        Activity screen = Screens.settle(Screens.launch());
        System.out.println(Screens.describe(screen));
        assertEquals(Activity_PIN_Setup.class, screen.getClass());
    }
}
