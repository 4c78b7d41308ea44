package com.evroria.applicationlockes.vault.videos;

import android.provider.MediaStore;

import com.evroria.applicationlockes.vault.images.Activity_Images_Gallery_Folders;

/**
 * The phone's video folders, one row per folder with its video count. A tap opens the folder's
 * videos, which can be hidden into the vault folder named by FOLDER_NAME.
 */
public class Activity_Videos_Gallery_Folders extends Activity_Images_Gallery_Folders {
    public Activity_Videos_Gallery_Folders() {
        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        galleryActivity = Activity_Videos_Gallery_Videos.class;
        kind = "videos";
    }
}
