package com.evroria.applicationlockes.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtils {

    /**
     * Returns 1 when the path starts with the saved external name but not with the internal one,
     * else 0. The internal-name test keeps a path that matches both names from counting as
     * external.
     */
    public static int isExternalStoragePath(Context context, String path)
    {
        int ret = 0;
        SharedPreferences preferences = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        String intStorageName = preferences.getString(AppConstants.INT_STORAGE_NAME, "");
        String  extStorageName= preferences.getString(AppConstants.EXT_STORAGE_NAME, "");
        if (!path.startsWith(intStorageName) && path.startsWith(extStorageName)){
            ret =1;
        }
        return ret;
    }

    public static Uri getExternalStorageTreeUri(Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return Uri.parse(preferences.getString(AppConstants.EXT_URI_TREE, ""));
    }

    public static DocumentFile findDocumentFileByPath(String path, Context context) {
        DocumentFile df = null;

        try {
            // The slash count is the number of trailing segments split off by the loop below.
            int parentCounts = path.length() - path.replaceAll("/", "").length();
            ArrayList<String> parents = new ArrayList<>();

            // For "/storage/card/Pics/a.jpg" the four passes collect a.jpg, Pics, card and
            // storage. After the reverse, segments 0 and 1 name the volume whose root the tree Uri
            // gives.
            for(int i = 0; i < parentCounts; i++){
                parents.add(path.substring(path.lastIndexOf("/") + 1, path.length()));
                path = path.substring(0, path.lastIndexOf("/"));

                Log.d("PARENT " + i, path);
            }

            Collections.reverse(parents);

            DocumentFile root = DocumentFile.fromTreeUri(context, FileUtils.getExternalStorageTreeUri(context));

            // A path of only the volume, such as "/storage/card", maps to the tree root itself.
            if (parents.size() == 2) return root;

            // Walk down from the tree root, one path segment at a time; a missing segment gives null
            df = root;
            // Segments from index 2 onward are looked up one level at a time, for example Pics and
            // then a.jpg. Each findFile call searches only the children of the current directory.
            for(int i = 2; i < parents.size() && df != null; i++){
                df = df.findFile(parents.get(i));
            }

        } catch (Exception e) {
            // The exception is only logged; the method then returns whatever df held, which is
            // null if the throw came before the walk.
            e.printStackTrace();
        }

        return df;
    }

    public static String formatFileSize(long size) {
        // The unit index is the whole part of log base 1024 of size. For example, 1536 gives 1.06,
        // so index 1 and 1536/1024 = 1.5 KB.
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024,
                digitGroups)) + " " + units[digitGroups];
    }

    public static String getFileNameWithoutExtension(String filename)
    {
        // Takes the text between the last slash and the last dot, so "/a/b/photo.jpg" gives
        // "photo". The name must have a dot after its last slash, otherwise substring throws.
        return filename.substring(filename.lastIndexOf("/") + 1, filename.lastIndexOf("."));
    }


    public static void shareImages(Context context, ArrayList<String> filePaths) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share with");
        intent.setType("image/jpeg");

        ArrayList<Uri> uris = new ArrayList<>();

        for (String filePath : filePaths) {
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);

            uris.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(intent);
    }

    public static String getFileName(String filename)
    {
        // When there is no slash, lastIndexOf gives -1 and the whole string is returned.
        return filename.substring(filename.lastIndexOf("/") + 1, filename.length());
    }


    public static void scanMediaFile(Context context, String filePath) {
        // Below KitKat this broadcasts a media-mounted event for the whole external storage root
        // and ignores filePath; from KitKat on, only the given file is scanned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
        else
        {
            // Tell the media scanner about the new file so that it is immediately available to the user.
            MediaScannerConnection.scanFile(context, new String[] { filePath }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });
        }
    }

    public static void shareVideos(Context context, ArrayList<String> filePaths) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Share with");
        // Same as shareImages, except that every file is sent as video/mp4.
        intent.setType("video/mp4");

        ArrayList<Uri> uris = new ArrayList<>();

        for (String filePath : filePaths) {
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);

            uris.add(uri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        context.startActivity(intent);
    }

}
