/*
 * Robolectric tests of break-in alerts. A wrong PIN typed on the lock screen must store a front
 * camera photo only when alerts are switched on. The alert list and the pager must show, open,
 * delete and share rows that were added straight through DatabaseHelper. enterWrongPin sets the
 * preferences, the permissions and two fake cameras before launching, then drives the preview
 * surface callbacks by hand and types the PIN. alertPaths reads the stored rows back for the
 * checks.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroria.applicationlockes.activities.Activity_Alerts;
import com.evroria.applicationlockes.activities.Activity_Alerts_Single;
import com.evroria.applicationlockes.activities.Activity_Login;
import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Job 8: break-in alerts, from the wrong PIN's front-camera photo to the list and the pager. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One helper over the test application, used both to seed alert rows and to read them back.
     */
    private final DatabaseHelper db = new DatabaseHelper(app);

    /** Paths of the stored alert rows, in getAlerts order. */
    private List<String> alertPaths() {
        List<String> out = new ArrayList<>();
        Cursor cur = db.getAlerts();
        // A new cursor sits before its first row, so moveToNext alone walks every row.
        while (cur.moveToNext()) {
            out.add(cur.getString(cur.getColumnIndex("AlertImage")));
        }
        cur.close();
        return out;
    }

    /** Sets up PIN 1234 with the given alert switch, and types 9999 on the lock screen the launcher opens. */
    private void enterWrongPin(String alertOnOff) {
        // commit writes the values synchronously, so they are stored before the launcher screen
        // reads them.
        app.getSharedPreferences(AppConstants.PREFS_NAME, 0).edit().putString(AppConstants.PASSWORD, "1234")
                .putString(AppConstants.QUESTION, "q").putString(AppConstants.EMAIL_ADDRESS, "me@example.com")
                .putString(AppConstants.ALERT_ON_OFF, alertOnOff).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera 0 faces back and camera 1 faces front, so a test can check that id 1 was the one
        // opened.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // The tasks run in line; Robolectric's camera hands the JPEG callback an empty array, which
        // legacy graphics decodes as a 100x100 bitmap
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // The launcher must land on the PIN screen, or the surface and keys used below would not
        // exist.
        Activity login = Screens.settle(Screens.launch());
        assertEquals(Activity_Login.class, login.getClass());
        // The system creates and sizes the lock screen's preview surface
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) login.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // surfaceCreated, and then a 320x240 surfaceChanged, are sent to every callback registered
        // on the fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
        // Four presses of the nine key type 9999, which is not the stored 1234.
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.layNine).performClick();
        }
        // Runs the work posted to the main looper, including the results of the tasks that ran in
        // line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPinWithAlertsOnStoresFrontCameraPhoto() {
        enterWrongPin("true");
        // Id 1 is the front camera registered in enterWrongPin.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        List<String> paths = alertPaths();
        // Exactly one row is stored for the one wrong PIN.
        assertEquals(1, paths.size());
        assertTrue(paths.get(0), new File(paths.get(0)).exists());
        // decodeFile returns null when the file is not an image, so this checks that the stored
        // file decodes as a picture.
        assertNotNull(BitmapFactory.decodeFile(paths.get(0)));
    }

    @Test
    public void wrongPinWithAlertsOffStoresNothing() {
        enterWrongPin("false");
        assertEquals(0, alertPaths().size());
    }

    /** Adds an alert row for the app; its photo file is written only when withFile. */
    private void addAlert(String appName, boolean withFile) throws IOException {
        // Photos go in the cache directory and are named after the app, for example Mail.jpg.
        File file = new File(app.getCacheDir(), appName + ".jpg");
        if (withFile) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
        }
        // The row is added even when no file was written; this is how the missing photo case is
        // set up.
        db.addAlert(appName, "01-02-2024_101010", file.getAbsolutePath());
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsAlertsWithPhotosAndOpensTappedOne() throws IOException {
        addAlert("Mail", true);
        addAlert("Gone", false);
        addAlert("Chat", true);
        Activity alerts = Screens.start(new Intent(app, Activity_Alerts.class));
        ListView list = alerts.findViewById(R.id.listViewAlerts);
        // Three rows were added but only two have photos; the Gone row, whose file is missing, is
        // not listed.
        assertEquals(2, list.getAdapter().getCount());

        // Position 1 of the two listed rows is Chat, because Gone is left out.
        list.performItemClick(null, 1, 1);
        Activity single = Screens.next(alerts);
        assertEquals(Activity_Alerts_Single.class, single.getClass());
        // The pager opens at the position that was tapped in the list.
        assertEquals(1, ((ViewPager) single.findViewById(R.id.viewpager)).getCurrentItem());
        String caption = ((TextView) single.findViewById(R.id.textViewText)).getText().toString();
        assertTrue(caption, caption.contains("Chat"));

        alerts.findViewById(R.id.buttonDeleteAll).performClick();
        confirm();
        assertEquals(0, alertPaths().size());
        // Once every alert is deleted, the empty list text is shown.
        assertEquals(View.VISIBLE, alerts.findViewById(R.id.textViewNoAlerts).getVisibility());
    }

    @Test
    public void pagerDeleteRemovesShownAlertAndLastDeleteCloses() throws IOException {
        addAlert("Mail", true);
        addAlert("Chat", true);
        // POSITION 1 shows Chat, the second row added.
        Activity single = Screens.start(new Intent(app, Activity_Alerts_Single.class).putExtra("POSITION", 1));
        ViewPager pager = single.findViewById(R.id.viewpager);

        single.findViewById(R.id.layDeleteImage).performClick();
        confirm();
        List<String> paths = alertPaths();
        assertEquals(1, paths.size());
        // The row left is Mail, so the alert that was shown, Chat, is the one that was deleted.
        assertTrue(paths.get(0), paths.get(0).endsWith("Mail.jpg"));
        assertEquals(1, pager.getAdapter().getCount());

        single.findViewById(R.id.layDeleteImage).performClick();
        confirm();
        assertEquals(0, alertPaths().size());
        // Deleting the last alert finishes the pager screen.
        assertTrue(single.isFinishing());
    }

    @Test
    public void shareSendsShownPhoto() throws IOException {
        addAlert("Mail", true);
        Activity single = Screens.start(new Intent(app, Activity_Alerts_Single.class).putExtra("POSITION", 0));
        // The device's media store takes the copy that is shared
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(0);
        // The URI of the insert is fixed in advance and bound to an in-memory stream, so the
        // copied bytes can be counted.
        shadowOf(app.getContentResolver()).registerOutputStream(stored, copy);

        single.findViewById(R.id.layShareImage).performClick();
        // Sharing goes through a chooser, and the chooser's EXTRA_INTENT holds the ACTION_SEND.
        Intent chooser = shadowOf(single).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty stream shows that the photo's bytes were copied into the media store entry.
        assertTrue(copy.size() > 0);
    }
}
