/*
 * Keeps the app's lists in one SQLite database at schema version 1: locked apps by display name
 * and package, alert entries, image and video folder names, and hidden files with old name, new
 * name, folder and type. SQLiteOpenHelper creates the five tables on first open. When the version
 * rises it drops and recreates all of them, so stored rows do not survive an upgrade. Each method
 * opens the database itself. The query methods return open Cursors that the caller must close,
 * while the lookup methods close their own.
 */
package com.evroria.applicationlockes.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "appLockDB";

    private static final String APPLOCK_TABLE_NAME = "AppLockTable";
    private static final String APPLOCK_COLUMN_ID = "AppLockColumnID";
    private static final String APPLOCK_COLUMN_NAME = "AppLockColumnName";
    private static final String APPLOCK_COLUMN_PACKAGE_NAME = "AppLockColumnPackageName";
    /**
     * Each table has an AUTOINCREMENT integer id, and its other columns are VARCHAR with no UNIQUE
     * constraint, so the same package or folder name can be inserted twice.
     */
    private static final String APPLOCK_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + APPLOCK_TABLE_NAME +
            "(" + APPLOCK_COLUMN_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " + APPLOCK_COLUMN_NAME + " VARCHAR, "
            + APPLOCK_COLUMN_PACKAGE_NAME + " VARCHAR)";


    private static final String IMAGE_FOLDERS_TABLE_NAME = "FoldersTableImages";
    private static final String IMAGE_FOLDERS_COLUMN_ID = "FoldersTableImagesColumnID";
    private static final String IMAGE_FOLDERS_COLUMN_NAME = "FoldersTableImagesName";
    private static final String IMAGE_FOLDERS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + IMAGE_FOLDERS_TABLE_NAME +
            "(" + IMAGE_FOLDERS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + IMAGE_FOLDERS_COLUMN_NAME + " VARCHAR)";


    private static final String VIDEO_FOLDERS_TABLE_NAME = "FoldersTableVideos";
    private static final String VIDEO_FOLDERS_COLUMN_ID = "FoldersTableVideosColumnID";
    private static final String VIDEO_FOLDERS_COLUMN_NAME = "FoldersTableVideosName";
    private static final String VIDEO_FOLDERS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + VIDEO_FOLDERS_TABLE_NAME +
            "(" + VIDEO_FOLDERS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + VIDEO_FOLDERS_COLUMN_NAME + " VARCHAR)";



    private static final String ALERTS_TABLE_NAME = "AlertTable";
    private static final String ALERTS_COLUMN_ID = "AlertColumnID";
    private static final String ALERTS_COLUMN_APP_NAME = "AlertAppName";
    private static final String ALERTS_COLUMN_DATE_TIME = "AlertDateTime";
    private static final String ALERTS_COLUMN_IMAGE = "AlertImage";
    private static final String ALERTS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + ALERTS_TABLE_NAME +
            "(" + ALERTS_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ALERTS_COLUMN_APP_NAME + " VARCHAR, "
            + ALERTS_COLUMN_DATE_TIME + " VARCHAR, " + ALERTS_COLUMN_IMAGE + " VARCHAR)";


    private static final String HIDDEN_FILES_TABLE_NAME = "HiddenFilesTableName";
    private static final String HIDDEN_FILES_COLUMN_ID = "HiddenFilesColumnID";
    private static final String HIDDEN_FILES_COLUMN_OLD_NAME = "HiddenFilesOldName";
    private static final String HIDDEN_FILES_COLUMN_NEW_NAME = "HiddenFilesNewName";
    private static final String HIDDEN_FILES_COLUMN_FOLDER_NAME = "HiddenFilesFolderName";
    private static final String HIDDEN_FILES_COLUMN_FILE_TYPE = "HiddenFilesType";
    /**
     * Hidden-file rows are looked up by new name (deleteHiddenFile), by folder plus type
     * (getHiddenFiles, updateHiddenFileFolder) or by type alone; the old name is stored but
     * appears in no WHERE clause here.
     */
    private static final String HIDDEN_FILES_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + HIDDEN_FILES_TABLE_NAME +
            "(" + HIDDEN_FILES_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + HIDDEN_FILES_COLUMN_OLD_NAME + " VARCHAR, "
            + HIDDEN_FILES_COLUMN_NEW_NAME + " VARCHAR, "
            + HIDDEN_FILES_COLUMN_FOLDER_NAME + " VARCHAR, "
            + HIDDEN_FILES_COLUMN_FILE_TYPE + " VARCHAR)";



    public DatabaseHelper(Context context) {
        // The version number passed here decides when onUpgrade runs: raising it makes every
        // existing install drop and rebuild all tables.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table references another, so the order of these CREATE statements does not matter.
        db.execSQL(APPLOCK_CREATE_TABLE);
        db.execSQL(ALERTS_CREATE_TABLE);
        db.execSQL(IMAGE_FOLDERS_CREATE_TABLE);
        db.execSQL(VIDEO_FOLDERS_CREATE_TABLE);
        db.execSQL(HIDDEN_FILES_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table, not only the changed ones, then rebuilds the empty schema through
        // onCreate; all locked apps, alerts, folders and hidden-file records are lost.
        db.execSQL("DROP TABLE IF EXISTS " + APPLOCK_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ALERTS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + IMAGE_FOLDERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + VIDEO_FOLDERS_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + HIDDEN_FILES_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns every locked-app row, sorted by display name.
     */
    public Cursor getAppLockEntries()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from " + APPLOCK_TABLE_NAME + " ORDER BY " + APPLOCK_COLUMN_NAME + " ASC", null );
    }

    /**
     * Returns the id, as text, of a row whose package matches. It returns an empty string when no
     * row matches or the query throws. When several rows share the package, only the first row the
     * cursor returns is used.
     */
    public String getAppLockIdByPackage(String packagename)
    {
        String ret = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select " + APPLOCK_COLUMN_ID + " from " + APPLOCK_TABLE_NAME + " where " + APPLOCK_COLUMN_PACKAGE_NAME + "=?", new String[] {String.valueOf(packagename)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ret = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {}
        return ret;
    }

    /**
     * The value insert returns is not read; true comes back in every case that does not throw. The
     * other add and update methods follow the same rule.
     */
    public boolean addAppLock(String AppLockName, String AppLockPackageName){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(APPLOCK_COLUMN_NAME, AppLockName);
        contentValues.put(APPLOCK_COLUMN_PACKAGE_NAME, AppLockPackageName);

        db.insert(APPLOCK_TABLE_NAME, null, contentValues);
        return true;
    }

    public Integer deleteAllAppLocks()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // With a null WHERE clause, delete removes all rows and returns how many it removed.
        return db.delete(APPLOCK_TABLE_NAME,null,null);
    }

    public Integer deleteAppLock(String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns 0 for an unknown id and 1 for a known one, since ids are primary keys.
        return db.delete(APPLOCK_TABLE_NAME, APPLOCK_COLUMN_ID + " = ? ", new String[] {id});
    }

    /**
     * Date and image are stored as given, as text; no format is checked here.
     */
    public boolean addAlert(String appName, String dateTime, String image) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(ALERTS_COLUMN_APP_NAME, appName);
        contentValues.put(ALERTS_COLUMN_DATE_TIME, dateTime);
        contentValues.put(ALERTS_COLUMN_IMAGE, image);

        db.insert(ALERTS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Renames only the folder row. Hidden-file rows refer to folders by name, so they have to be
     * moved separately with updateHiddenFileFolder.
     */
    public boolean updateImageFolderName(String id, String folderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(IMAGE_FOLDERS_COLUMN_NAME, folderName);
        db.update(IMAGE_FOLDERS_TABLE_NAME, contentValues, IMAGE_FOLDERS_COLUMN_ID + " = ? ", new String[] {id});
        return true;
    }

    public boolean addHiddenFile(String oldName, String newName, String folderName, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HIDDEN_FILES_COLUMN_OLD_NAME, oldName);
        contentValues.put(HIDDEN_FILES_COLUMN_NEW_NAME, newName);
        contentValues.put(HIDDEN_FILES_COLUMN_FOLDER_NAME, folderName);
        contentValues.put(HIDDEN_FILES_COLUMN_FILE_TYPE, type);
        db.insert(HIDDEN_FILES_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Moves, in one UPDATE, every hidden file of this type from oldFolderName to folderName.
     * Matching on type as well keeps an image folder and a video folder with the same name apart.
     */
    public boolean updateHiddenFileFolder(String oldFolderName, String folderName, String type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(HIDDEN_FILES_COLUMN_FOLDER_NAME, folderName);
        db.update(HIDDEN_FILES_TABLE_NAME, contentValues, HIDDEN_FILES_COLUMN_FOLDER_NAME + " = ? AND "
                + HIDDEN_FILES_COLUMN_FILE_TYPE + " = ?", new String[] {oldFolderName, type});
        return true;
    }

    public Cursor getAlerts()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The query has no ORDER BY, so rows come back in no set order.
        return db.rawQuery( "select * from " + ALERTS_TABLE_NAME, null );
    }

    public Integer deleteAlert(String _id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(ALERTS_TABLE_NAME, ALERTS_COLUMN_ID + " = ? ", new String[] {_id});
    }


    public boolean addImageFolder(String ImageFolderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(IMAGE_FOLDERS_COLUMN_NAME, ImageFolderName);
        db.insert(IMAGE_FOLDERS_TABLE_NAME, null, contentValues);
        return true;
    }

    public boolean updateVideoFolderName(String id, String folderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIDEO_FOLDERS_COLUMN_NAME, folderName);
        db.update(VIDEO_FOLDERS_TABLE_NAME, contentValues, VIDEO_FOLDERS_COLUMN_ID + " = ? ", new String[] {id});

        return true;

    }

    /**
     * The arguments bind as type, then folder, which is the reverse of the parameter order.
     * String.valueOf turns a null argument into the text "null" instead of SQL NULL.
     */
    public Cursor getHiddenFiles(String folderName, String type)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from " + HIDDEN_FILES_TABLE_NAME + " where " +
                HIDDEN_FILES_COLUMN_FILE_TYPE + " = ? and " + HIDDEN_FILES_COLUMN_FOLDER_NAME + " = ?",
                new String[] {String.valueOf(type), String.valueOf(folderName)} );
    }

    public Integer deleteAllAlerts()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete(ALERTS_TABLE_NAME,null,null);
    }

    public Cursor getImageFolders()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from " + IMAGE_FOLDERS_TABLE_NAME, null );
    }

    /**
     * Returns true only when a non-empty name was read back. No match, a query error or a stored
     * empty name all give false.
     */
    public boolean hasImageFolder(String name) {
        boolean ret = false;
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select " + IMAGE_FOLDERS_COLUMN_NAME + " from " + IMAGE_FOLDERS_TABLE_NAME + " where " + IMAGE_FOLDERS_COLUMN_NAME + "=?", new String[] {String.valueOf(name)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {}

        if (!result.equals(""))
            ret = true;

        return ret;
    }

    public Cursor getVideoFolders()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from " + VIDEO_FOLDERS_TABLE_NAME, null );

    }

    public boolean addVideoFolder(String VideoFolderName) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIDEO_FOLDERS_COLUMN_NAME, VideoFolderName);
        db.insert(VIDEO_FOLDERS_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Removes only the folder row; hidden-file rows naming that folder stay in place.
     */
    public Integer deleteVideoFolder(String _id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(VIDEO_FOLDERS_TABLE_NAME, VIDEO_FOLDERS_COLUMN_ID + " = ? ", new String[] {_id});
    }

    public Integer deleteImageFolder(String _id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(IMAGE_FOLDERS_TABLE_NAME, IMAGE_FOLDERS_COLUMN_ID + " = ? ", new String[] {_id});
    }

    /**
     * Same check as hasImageFolder, run on the video folders table.
     */
    public boolean hasVideoFolder(String name) {
        boolean ret = false;
        String result = "";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select " + VIDEO_FOLDERS_COLUMN_NAME + " from " + VIDEO_FOLDERS_TABLE_NAME + " where " + VIDEO_FOLDERS_COLUMN_NAME + "=?", new String[] {String.valueOf(name)});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getString(0);
            }
            cursor.close();
        }
        catch (Exception e)
        {}

        if (!result.equals(""))
            ret = true;

        return ret;
    }

    /**
     * Deletes by new name rather than by id, so every row with that new name is removed.
     */
    public Integer deleteHiddenFile(String newName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(HIDDEN_FILES_TABLE_NAME, HIDDEN_FILES_COLUMN_NEW_NAME + " = ? ", new String[] {newName});
    }

    /**
     * Returns hidden files of one type across all folders; the caller closes the Cursor.
     */
    public Cursor getHiddenFilesByType(String type)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery( "select * from " + HIDDEN_FILES_TABLE_NAME + " where " +
                HIDDEN_FILES_COLUMN_FILE_TYPE + " = ?", new String[] {String.valueOf(type)} );
    }
}
