// Stand-in for the Google Mobile Ads banner view, which is not served here: an empty view group
// that layouts can place; with no ad it takes no room. No ad is ever requested or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
