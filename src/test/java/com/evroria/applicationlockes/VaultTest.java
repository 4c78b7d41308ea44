/*
 * Exercises the vault through its screens. Tests create, rename and delete vault folders, hide
 * device images and videos into a folder, and view, play, unhide and delete them. They also cover
 * what happens when a file cannot be moved or copied. VaultMediaStore answers the screens' media
 * queries from the files under external storage, plus the memory card while card is set.
 * CardDocuments serves the card as a document tree. setUp registers the media provider, makes
 * AsyncTasks run at once, creates the hidden vault folder and writes five small media files. The
 * DatabaseHelper then reads back the hidden-file rows the screens write. Every screen action is
 * followed by idle, and each next screen is created from the intent its predecessor left.
 */
package com.evroria.applicationlockes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.evroria.applicationlockes.utils.AppConstants;
import com.evroria.applicationlockes.utils.DatabaseHelper;
import com.evroria.applicationlockes.utils.FileUtils;
import com.evroria.applicationlockes.vault.Activity_Vault;
import com.evroria.applicationlockes.vault.images.Activity_Images_Gallery_Folders;
import com.evroria.applicationlockes.vault.images.Activity_Images_Gallery_Images;
import com.evroria.applicationlockes.vault.images.Activity_Images_Gallery_Images_Single;
import com.evroria.applicationlockes.vault.images.Activity_Images_Hidden;
import com.evroria.applicationlockes.vault.images.Activity_Images_Hidden_Single;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Gallery_Folders;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Gallery_Videos;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Gallery_Videos_Single;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Hidden;
import com.evroria.applicationlockes.vault.videos.Activity_Videos_Hidden_Single;
import com.evroria.applicationlockes.vault.videos.Video_Player_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 11-13: vault folders, hiding device images and videos into them, unhiding and deleting. */
@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /** The device's media store: the pictures and videos lying in external storage's shown folders. */
    public static class VaultMediaStore extends ContentProvider {
        /**
         * Returning true tells the framework the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The answer is rebuilt from the file system on every query, so a file a screen moved or
         * deleted is gone from the next query. A uri path containing "/video/" selects .mp4 files;
         * any other selects .jpg.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<File> files = new ArrayList<>();
            collect(Environment.getExternalStorageDirectory(), uri.getPath().contains("/video/") ? ".mp4" : ".jpg", files);
            // While a test has set card, the card's files follow those of internal storage.
            if (card != null) collect(card, uri.getPath().contains("/video/") ? ".mp4" : ".jpg", files);
            MatrixCursor cursor = new MatrixCursor(projection);
            // Each row fills only the requested columns: _id is the 1-based row index, _data the
            // path, _size the length and title the name, with null for the rest. With only setUp's
            // files, an image query gives a.jpg, b.jpg, c.jpg and p.jpg with ids 1 to 4.
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                Object[] row = new Object[projection.length];
                for (int c = 0; c < row.length; c++) {
                    String column = projection[c];
                    row[c] = column.equals("_id") ? i + 1 : column.equals("_data") ? f.getPath()
                            : column.equals("_size") ? f.length() : column.equals("title") ? f.getName() : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Recurses in name order so row order is fixed, skipping any name that starts with a dot,
         * so nothing under .APPLock is listed. dir must be an existing folder, since listFiles
         * returns null otherwise.
         */
        private static void collect(File dir, String ext, List<File> out) {
            File[] list = dir.listFiles();
            Arrays.sort(list);
            for (File f : list) {
                if (f.getName().startsWith(".")) continue;
                if (f.isDirectory()) collect(f, ext, out);
                else if (f.getName().endsWith(ext)) out.add(f);
            }
        }

        /**
         * Writes and type lookups are answered with no change and no result.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A memory card's root, a two-segment path as /storage/1234-ABCD is; null when none is in. */
    static File card;

    /** The memory card's document tree, as the system's storage provider serves it: a document's id is its file's path. */
    public static class CardDocuments extends VaultMediaStore {
        /**
         * A document id is a file path, so new File(id) is the document. A uri ending in
         * "/children" lists the folder's entries; otherwise the one document is returned. Only the
         * first requested column is filled: the file name for the display-name column, or the path
         * for any other, such as the document id.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File file = new File(DocumentsContract.getDocumentId(uri));
            File[] files = uri.getPath().endsWith("/children") ? file.listFiles() : new File[]{file};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File f : files) {
                cursor.addRow(new Object[]{projection[0].equals(DocumentsContract.Document.COLUMN_DISPLAY_NAME) ? f.getName() : f.getPath()});
            }
            return cursor;
        }

        /**
         * The only call answered is a delete, carrying the document uri in the "uri" extra. Any
         * other method, or a file that cannot be deleted, throws, so a missing file comes back to
         * the caller as a failure.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            File file = new File(DocumentsContract.getDocumentId((Uri) extras.getParcelable("uri")));
            if (!method.equals("android:deleteDocument") || !file.delete()) throw new IllegalStateException(method + " " + file);
            return new Bundle();
        }
    }

    /**
     * Robolectric's external storage root, under which setUp writes the device files.
     */
    private final File root = Environment.getExternalStorageDirectory();
    /** The hidden folder that Activity_Login.createAppFolders makes at the first unlock. */
    private final File vault = new File(root, ".APPLock/.applock_DoNotDelete/.file");
    private DatabaseHelper db;

    @Before
    public void setUp() throws IOException {
        // Registered under the authority "media", the one MediaStore uris use, so the app's media
        // queries reach VaultMediaStore.
        Robolectric.setupContentProvider(VaultMediaStore.class, "media");
        // AsyncTasks run on the thread that starts them, so their results are in place once a
        // click and its idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // mkdirs returning true also shows the vault did not exist when the test began.
        assertTrue(vault.mkdirs());
        for (String p : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "DCIM/Camera/c.jpg", "Pictures/p.jpg", "Movies/m.mp4"}) {
            File f = new File(root, p);
            f.getParentFile().mkdirs();
            // Each file holds its own relative path, so all are non-empty and differ in content.
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(p.getBytes());
            }
        }
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws IOException {
        // Paths are deleted in reverse order so each folder's entries go before the folder:
        // card/DCIM/s.jpg sorts after card/DCIM, so it comes first. Clearing card stops later
        // tests' media queries from listing the card.
        if (card != null) {
            Files.walk(card.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(f -> f.toFile().delete());
            card = null;
        }
    }

    private static void idle() {
        // Runs everything due on the main looper now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        // idle after the click lets posted work, dialogs and list refreshes finish before the test
        // looks.
        a.findViewById(id).performClick();
        idle();
    }

    private static void tap(AdapterView<?> list, int position) {
        // With a null view, performItemClick still calls the item click listener for that
        // position.
        list.performItemClick(null, position, 0);
        idle();
    }

    private static void longPress(AdapterView<?> list, int position) {
        // Calls the long-click listener directly, skipping touch handling; the list must already
        // have one set.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        idle();
    }

    /** A finger held on a grid's cell until the long press, then lifted. */
    private static void press(AbsListView grid, int position) {
        // The cell is looked up by position minus the first visible position, since children exist
        // only for cells on screen.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moving the main looper clock past the long-press timeout fires the long press while the
        // finger is down. A 500 ms timeout, for example, moves the clock 700 ms before the
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Types a name into the vault's folder dialog and submits it. */
    private static void submitName(String name) {
        // Both the create and the rename dialog of the vault screen use these ids, so one helper
        // submits either.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextFolderName)).setText(name);
        dialog.findViewById(R.id.laySubmit).performClick();
        idle();
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() {
        // The positive button is the one that carries out the delete being confirmed.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> rows(Activity a, int listId) {
        // The visible texts of the list in layout order, such as a folder's name followed by its
        // file count.
        return Screens.texts(a.findViewById(listId));
    }

    private int count(String folder, String type) {
        // Counts the database rows for the folder and type, closing the cursor after.
        Cursor c = db.getHiddenFiles(folder, type);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static Intent nextIntent(Activity from) {
        // Robolectric removes the intent it returns, so each call yields the next activity
        // started.
        return shadowOf(from).getNextStartedActivity();
    }

    /** A vault screen with one new folder, as MainActivity opens it, and that folder's hidden grid. */
    private Activity openNewFolder(boolean video, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_Vault.class);
        // "VALUE" set to "VIDEO" switches the vault screen to video folders; without it the screen
        // shows images.
        if (video) intent.putExtra("VALUE", "VIDEO");
        Activity vaultScreen = Screens.start(intent);
        click(vaultScreen, R.id.fab);
        submitName(name);
        // The new folder is the only row, so position 0 opens it. The intent's folder name must
        // match before its grid is started.
        tap((ListView) vaultScreen.findViewById(R.id.listViewFolders), 0);
        Intent open = nextIntent(vaultScreen);
        assertEquals(name, open.getStringExtra("FOLDER_NAME"));
        return Screens.start(open);
    }

    @Test
    public void vaultFoldersAreCreatedRenamedWithTheirFilesAndDeleted() {
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Vault.class));
        ListView list = screen.findViewById(R.id.listViewFolders);
        click(screen, R.id.fab);
        // A name of only spaces is refused like an empty one.
        submitName("  ");
        assertEquals("Please enter folder name", ShadowToast.getTextOfLatestToast());
        submitName("Trips");
        assertEquals(Arrays.asList("Trips", "0 images"), rows(screen, R.id.listViewFolders));
        click(screen, R.id.fab);
        // A second folder with the same name is refused, and the list keeps its one row.
        submitName("Trips");
        assertEquals("Folder already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());

        File hidden = new File(vault, "x");
        // Rows written straight to the database, one image and one video in Trips, without writing
        // any files.
        db.addHiddenFile(root + "/x.jpg", hidden.getPath(), "Trips", "Images");
        db.addHiddenFile(root + "/y.mp4", vault + "/y", "Trips", "Videos");
        longPress(list, 0);
        // The first option of the long-press menu is rename, which shows the name dialog again.
        latestAlert().getListView().performItemClick(null, 0, 0);
        idle();
        submitName("Holiday");
        // After the rename, the folder counts only its image row: the image row moved to Holiday
        // while the video row stayed in Trips.
        assertEquals(Arrays.asList("Holiday", "1 images"), rows(screen, R.id.listViewFolders));
        assertEquals(1, count("Holiday", "Images"));
        assertEquals("the video rows keep their folder", 1, count("Trips", "Videos"));

        // Tapping the image folder opens its hidden-images screen with the new name.
        tap(list, 0);
        Intent open = nextIntent(screen);
        assertEquals(Activity_Images_Hidden.class.getName(), open.getComponent().getClassName());
        assertEquals("Holiday", open.getStringExtra("FOLDER_NAME"));

        longPress(list, 0);
        // The second option is delete. Once confirmed, the folder and its image rows are gone.
        latestAlert().getListView().performItemClick(null, 1, 0);
        idle();
        confirm();
        assertEquals(0, list.getCount());
        assertEquals(0, count("Holiday", "Images"));
    }

    /** Hides a, b (and c when all) of DCIM/Camera into a new image folder through the + path. */
    private Activity hideCameraImages(boolean all) {
        // Goes through the same path as a user: new folder, its + button, the device folder list,
        // then the Camera folder's grid.
        Activity grid = openNewFolder(false, "Trips");
        File camera = new File(root, "DCIM/Camera");
        click(grid, R.id.fab);
        Intent pick = nextIntent(grid);
        assertEquals(Activity_Images_Gallery_Folders.class.getName(), pick.getComponent().getClassName());
        Activity folders = Screens.start(pick);
        // Folders are listed with their image counts; Movies holds no .jpg, so it is not listed.
        assertEquals(Arrays.asList("Camera", "3 images", "Pictures", "1 images"), rows(folders, R.id.listViewFolders));
        tap((ListView) folders.findViewById(R.id.listViewFolders), 0);
        Intent device = nextIntent(folders);
        assertEquals(Activity_Images_Gallery_Images.class.getName(), device.getComponent().getClassName());
        // The device grid is given the folder's path, the vault folder to hide into, and the paths
        // of the phone's files.
        assertEquals(root + "/DCIM/Camera", device.getStringExtra("FOLDER_PATH"));
        assertEquals("Trips", device.getStringExtra("FOLDER_NAME"));
        assertTrue(device.getStringArrayListExtra("PHONE_PATHS").contains(camera + "/a.jpg"));
        Activity images = Screens.start(device);
        AbsListView cells = images.findViewById(R.id.gridView1);
        assertEquals(3, cells.getCount());
        // The press makes a the first selection, and the taps then add b, plus c when all is true.
        press(cells, 0);
        tap(cells, 1);
        if (all) tap(cells, 2);
        click(images, R.id.layHide);
        // A new copy of the hidden grid from its own intent, so it loads the folder's rows again.
        return Screens.start(grid.getIntent());
    }

    @Test
    public void hidingDeviceImagesMovesThemIntoTheFolderAndUnhidingPutsThemBack() {
        Activity grid = hideCameraImages(false);
        File camera = new File(root, "DCIM/Camera");
        // Hiding moves each file into the vault under its name without extension (a.jpg becomes
        // a), and leaves c where it was.
        assertFalse(new File(camera, "a.jpg").exists());
        assertTrue(new File(vault, "a").exists() && new File(vault, "b").exists());
        assertTrue(new File(camera, "c.jpg").exists());
        assertEquals(2, count("Trips", "Images"));
        AbsListView cells = grid.findViewById(R.id.gridView1);
        assertEquals(2, cells.getCount());
        // A positive height shows the grid was laid out in the space left above the banner.
        assertTrue("the grid is shown above the banner that shows no ad", cells.getHeight() > 0);

        // In the hidden grid, layHide unhides: a goes back to its camera path and its row is
        // removed.
        press(cells, 0);
        click(grid, R.id.layHide);
        assertTrue(new File(camera, "a.jpg").exists());
        assertFalse(new File(vault, "a").exists());
        assertEquals(1, count("Trips", "Images"));

        // Deleting from the hidden grid removes the vault copy of b and its row. b.jpg stays
        // absent from the camera folder, since hiding had moved it.
        longPress(cells, 0);
        click(grid, R.id.layDelete);
        confirm();
        assertFalse(new File(vault, "b").exists());
        assertFalse(new File(camera, "b.jpg").exists());
        assertEquals(0, count("Trips", "Images"));
        assertEquals(0, cells.getCount());
    }

    @Test
    public void singleHiddenViewerDeletesAndUnhidesThePageShown() {
        Activity grid = hideCameraImages(true);
        // Position 1 is b, which the single viewer opens and then deletes with its linearLayout3
        // button after confirmation.
        tap((AdapterView<?>) grid.findViewById(R.id.gridView1), 1);
        Intent one = nextIntent(grid);
        assertEquals(Activity_Images_Hidden_Single.class.getName(), one.getComponent().getClassName());
        Activity single = Screens.start(one);
        click(single, R.id.linearLayout3);
        confirm();
        assertFalse(new File(vault, "b").exists());
        assertEquals(2, count("Trips", "Images"));
        assertTrue(new File(vault, "a").exists() && new File(vault, "c").exists());

        // The page shown after the delete decides which file the unhide acts on: a when it is page
        // 0, c otherwise.
        int shown = ((ViewPager) single.findViewById(R.id.viewpager)).getCurrentItem();
        String left = shown == 0 ? "a" : "c";
        // linearLayout1 unhides the shown page back to its camera path and removes its row.
        click(single, R.id.linearLayout1);
        assertTrue(new File(root, "DCIM/Camera/" + left + ".jpg").exists());
        assertFalse(new File(vault, left).exists());
        assertEquals(1, count("Trips", "Images"));
    }

    @Test
    public void videosAreHiddenPlayedAndUnhidden() {
        Activity grid = openNewFolder(true, "Clips");
        assertEquals(Activity_Videos_Hidden.class, grid.getClass());
        click(grid, R.id.fab);
        Intent pick = nextIntent(grid);
        assertEquals(Activity_Videos_Gallery_Folders.class.getName(), pick.getComponent().getClassName());
        Activity folders = Screens.start(pick);
        assertEquals(Arrays.asList("Movies", "1 videos"), rows(folders, R.id.listViewFolders));
        tap((ListView) folders.findViewById(R.id.listViewFolders), 0);
        Intent device = nextIntent(folders);
        assertEquals(Activity_Videos_Gallery_Videos.class.getName(), device.getComponent().getClassName());
        Activity videos = Screens.start(device);
        // Pressing the one video selects it; hiding moves m.mp4 into the vault as m.
        press((AbsListView) videos.findViewById(R.id.gridView1), 0);
        click(videos, R.id.layHide);
        File movie = new File(root, "Movies/m.mp4");
        assertFalse(movie.exists());
        assertTrue(new File(vault, "m").exists());
        assertEquals(1, count("Clips", "Videos"));

        // A new grid from the same intent shows the hidden video, where the earlier grid was
        // loaded before it existed.
        grid = Screens.start(grid.getIntent());
        AbsListView cells = grid.findViewById(R.id.gridView1);
        assertEquals(1, cells.getCount());
        tap(cells, 0);
        Intent one = nextIntent(grid);
        assertEquals(Activity_Videos_Hidden_Single.class.getName(), one.getComponent().getClassName());
        Activity single = Screens.start(one);
        ViewPager pager = single.findViewById(R.id.viewpager);
        // The pager's first child is the shown page, and its play button starts the player on the
        // vault copy's path.
        pager.getChildAt(0).findViewById(R.id.imageViewPlay).performClick();
        Intent play = nextIntent(single);
        assertEquals(Video_Player_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(vault + "/m", play.getStringExtra("VIDEO_LINK"));
        // Starting the player checks that it opens on that path.
        Screens.start(play);

        // Unhiding from the new grid moves the video back to Movies and removes its row.
        press(cells, 0);
        click(grid, R.id.layHide);
        assertTrue(movie.exists());
        assertEquals(0, count("Clips", "Videos"));
    }

    /** A device folder's grid, as Activity_*_Gallery_Folders opens it for the vault folder Trips. */
    private static Activity deviceGrid(Class<?> screen, File folder) {
        // Builds the extras the folder list sends, with every file in the folder in listFiles
        // order, into the vault folder Trips.
        ArrayList<String> paths = new ArrayList<>();
        for (File f : folder.listFiles()) paths.add(f.getPath());
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen).putStringArrayListExtra("PHONE_PATHS", paths)
                .putExtra("FOLDER_NAME", "Trips").putExtra("FOLDER_PATH", folder.getPath()));
    }

    private static Activity singleViewer(Class<?> screen, File file) {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen)
                .putStringArrayListExtra("LIST", new ArrayList<>(Arrays.asList(file.getPath()))).putExtra("FOLDER_NAME", "Trips"));
    }

    @Test
    public void filesThatCannotMoveIntoTheVaultStayListed() {
        // With the empty vault folder removed, nothing can be moved into it.
        assertTrue(vault.delete());
        File movie = new File(root, "Movies/m.mp4");
        Activity videos = deviceGrid(Activity_Videos_Gallery_Videos.class, movie.getParentFile());
        press((AbsListView) videos.findViewById(R.id.gridView1), 0);
        click(videos, R.id.layHide);
        // The hide fails, so the video stays on the device, the grid stays open and it still lists
        // the file.
        assertTrue(movie.exists());
        assertFalse(videos.isFinishing());
        assertEquals(1, ((AbsListView) videos.findViewById(R.id.gridView1)).getCount());

        Activity single = singleViewer(Activity_Videos_Gallery_Videos_Single.class, movie);
        // The single viewer's hide fails the same way, and it keeps its one page.
        click(single, R.id.linearLayout1);
        assertFalse(single.isFinishing());
        assertEquals(1, ((ViewPager) single.findViewById(R.id.viewpager)).getAdapter().getCount());

        Activity images = deviceGrid(Activity_Images_Gallery_Images.class, new File(root, "DCIM/Camera"));
        press((AbsListView) images.findViewById(R.id.gridView1), 0);
        click(images, R.id.layHide);
        assertEquals(3, ((AbsListView) images.findViewById(R.id.gridView1)).getCount());
        // The image grid keeps all three cells, and no database rows were written for either type.
        assertEquals(0, count("Trips", "Images") + count("Trips", "Videos"));

        // A viewer opened with nothing to show stays open, empty
        Activity empty = Screens.start(new Intent(RuntimeEnvironment.getApplication(), Activity_Images_Gallery_Images_Single.class));
        assertEquals(0, ((ViewPager) empty.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void memoryCardFilesLeaveTheirFolderOnlyOnceCopiedIntoTheVault() throws IOException {
        // A temporary folder under /tmp gives a two-segment root like a card's.
        card = Files.createTempDirectory(Paths.get("/tmp"), "card").toFile();
        for (String p : new String[]{"DCIM/s.jpg", "DCIM/t.jpg", "Movies/v.mp4", "Movies/w.mp4"}) {
            File f = new File(card, p);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), p.getBytes());
        }
        // The document tree's authority matches the one in the tree uri stored below.
        Robolectric.setupContentProvider(CardDocuments.class, "card.documents");
        File cardVault = new File(card, "Vault");
        // The preferences name internal storage and the card, the card's vault folder, and the
        // card's tree uri. That uri's document id is the card's path.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppConstants.PREFS_NAME, 0).edit()
                .putString(AppConstants.INT_STORAGE_NAME, root.getPath()).putString(AppConstants.EXT_STORAGE_NAME, card.getPath())
                .putString(AppConstants.EXT_STORAGE_PATH, cardVault.getPath())
                .putString(AppConstants.EXT_URI_TREE, DocumentsContract.buildTreeDocumentUri("card.documents", card.getPath()).toString())
                .commit();
        File dcim = new File(card, "DCIM"), s = new File(dcim, "s.jpg"), movies = new File(card, "Movies");
        // FileUtils walks the tree by path segments, finding DCIM and returning null when a folder
        // on the way is missing.
        assertEquals("DCIM", FileUtils.findDocumentFileByPath(dcim.getPath(), RuntimeEnvironment.getApplication()).getName());
        assertEquals(null, FileUtils.findDocumentFileByPath(card + "/Missing/DCIM", RuntimeEnvironment.getApplication()));

        // The card's vault folder is not there yet: no copy can be made, so no original is deleted
        click(singleViewer(Activity_Images_Gallery_Images_Single.class, s), R.id.linearLayout1);
        // The single viewer, the image grid and the video grid all try to hide while the card's
        // vault folder is missing. Each leaves its original in place, and no row is written.
        assertTrue(s.exists());
        Activity images = deviceGrid(Activity_Images_Gallery_Images.class, dcim);
        AbsListView cells = images.findViewById(R.id.gridView1);
        press(cells, 0);
        click(images, R.id.layHide);
        assertTrue(s.exists());
        Activity videos = deviceGrid(Activity_Videos_Gallery_Videos.class, movies);
        press((AbsListView) videos.findViewById(R.id.gridView1), 0);
        click(videos, R.id.layHide);
        assertTrue(new File(movies, "v.mp4").exists());
        assertEquals(0, count("Trips", "Images") + count("Trips", "Videos"));

        // Once the card's vault folder exists, hiding moves s into it as s and writes one row.
        assertTrue(cardVault.mkdir());
        press(cells, 0);
        click(images, R.id.layHide);
        assertFalse(s.exists());
        assertTrue(new File(cardVault, "s").exists());
        assertEquals(1, count("Trips", "Images"));

        // A selected file that another app removed meanwhile is not found, and nothing else is deleted
        press(cells, 0);
        assertTrue(new File(dcim, "t.jpg").delete());
        click(images, R.id.layDelete);
        confirm();
        assertEquals("Unable to delete", ShadowToast.getTextOfLatestToast());
        // The same with a selected video: w.mp4 is removed first, and the failed delete leaves
        // v.mp4 untouched.
        press((AbsListView) videos.findViewById(R.id.gridView1), 1);
        assertTrue(new File(movies, "w.mp4").delete());
        click(videos, R.id.layDelete);
        confirm();
        assertTrue(new File(movies, "v.mp4").exists());
    }
}
