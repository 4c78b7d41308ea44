package com.evroria.applicationlockes.model;

/**
 * One hidden file (image or video) of a vault folder: its row id, file name, the hidden file's path,
 * the folder's file count and the path it came from.
 */
public class VideoItem {
    private String id;
    private String name;
    private String hiddenPath;
    private String count;
    private String originalPath;

    public VideoItem(String id, String name, String hiddenPath, String count, String originalPath) {
        this.id = id;
        this.name = name;
        this.hiddenPath = hiddenPath;
        this.count = count;
        this.originalPath = originalPath;
    }

    public String getHiddenPath() {
        return hiddenPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
