// Stand-in for the owngallery library's page image view (outside code, not served here), under the
// name its caller writes: a(path) shows that image file through universal-image-loader.
package org.ece.owngallery.ui.helpercomponent;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class k extends ImageView {
    public k(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void a(String path) {
        ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), this);
    }
}
