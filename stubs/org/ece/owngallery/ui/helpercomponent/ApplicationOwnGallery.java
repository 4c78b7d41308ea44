// Stand-in for the owngallery library's Application (outside code, not served here): it fills the
// display size in pixels when the app starts and converts dp to px.
package org.ece.owngallery.ui.helpercomponent;

import android.app.Application;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ApplicationOwnGallery extends Application {
    public static Point displaySize = new Point();
    public static float density = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dpToPx(float dp) {
        return (int) Math.ceil(density * dp);
    }
}
