/*
 * Holds the names the app shares: the preferences file name, the keys of the values stored in it,
 * folder names, a preview size and the copy progress interval. The shown code reads PREFS_NAME,
 * PASSWORD, INT_STORAGE_NAME, EXT_STORAGE_NAME and EXT_URI_TREE in DialReceiver and FileUtils.
 * Changing a key string leaves any value saved under the old key unread.
 */
package com.evroria.applicationlockes.utils;

public class AppConstants {
    /**
     * PREFS_NAME is the file opened with getSharedPreferences; every key below it names an entry
     * inside that one file.
     */
    public static String PREFS_NAME     = "preferences";
    public static String PASSWORD       = "password";
    public static String RANDOM_KEYBOARD= "random_keyboard";
    public static String QUESTION       = "question";
    public static String ANSWER         = "answer";
    public static String PATTERN        = "pattern";
    public static String PATTERN_VISIBILITY = "pattern_visibility";
    public static String UNLOCK_TYPE    = "unlock_type";
    public static String ALERT_ON_OFF   = "pref_alert_on_off";
    public static String DEVICE_ADMIN   = "device_admin";
    public static String HIDE_APP       = "pref_hide_app";
    public static String SELECTED_APP_COLOR = "pref_selected_app_color";
    public static String SELECTED_APP_COLOR_DARK = "pref_selected_app_color_dark";
    public static String SELECTED_APP_NUMBER = "pref_selected_app_number";
    public static String INT_STORAGE_NAME = "pref_int_storage_name";
    public static String EXT_STORAGE_NAME = "pref_ext_storage_name";
    public static String EXT_STORAGE_PATH = "pref_ext_storage_path";
    public static String EXT_URI_TREE = "pref_ext_uri_tree";
    public static String FINGERPRINT_SUPPORTED = "pref_fingerprint_supported";
    public static String FINGERPRINT_UNLOCK = "pref_fingerprint_unlock";
    public static String EMAIL_ADDRESS = "pref_email_address";
    public static String FAKE_ICON = "pref_fake_icon";


    public static String APP_FOLDER_NAME = "APPLock";
    /**
     * On Android, as on other Unix-like systems, a name that starts with a dot is left out of
     * ordinary directory listings, unlike APP_FOLDER_NAME.
     */
    public static String HIDDEN_APP_FOLDER = ".APPLock";
    public static String ALERTS_FOLDER = ".Alerts";
    public static String NO_DELETE_FOLDER = ".applock_DoNotDelete";
    public static String FILES_FOLDER = ".file";

    public static int PREVIEW_SIZE = 256;
    /**
     * Smallest time, in milliseconds, between two progress updates of a copy.
     */
    public static int PROGRESS_UPDATE_INTERVAL = 500;

    public static String VIDEOS_FOLDER= "Videos";
    public static String IMAGES_FOLDER= "Images";
}
