package android.app.wallpaper;

import android.util.SparseArray;

/**
 * Robolectric 4.18.1's wallpaper shadow names this class of a later Android than the SDK 35 that
 * the tests run on, so WallpaperManager (the lock screen's background) cannot load without it.
 * Test class path only.
 */
public final class WallpaperDescription {
    public SparseArray<?> getCropHints() {
        return null;
    }
}
