/*
 * Pager adapter that builds one k page per path in the caller's list and, on a tap, animates two
 * menu bars of whichever viewer activity is active in or out. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged destroys and rebuilds the pages, so removals from the
 * shared list show at once. expand measures the natural height and grows the view from zero;
 * collapse shrinks it from its measured height and then hides it.
 */
package com.evroria.applicationlockes.vault.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.ece.owngallery.ui.helpercomponent.k;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> paths = new ArrayList<>();

    public ImagePagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // Keeps the caller's list itself, so its removals change getCount.
        this.paths = paths;
    }

    public int getCount() {
        return paths.size();
    }

    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so an identity check is enough.
        return view == ((k) object);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((k) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public float getPageWidth(int position) {
        return 1f;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged, so a removed image never stays
        // on screen.
        return POSITION_NONE;
    }


    public Object instantiateItem(ViewGroup container, int position) {
        k photoView = new k(context);
        ((ViewPager) container).addView(photoView);
        // Hands the path at this index to the new page through a.
        photoView.a(paths.get(position));
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the gallery activity's static bars when they are set, otherwise this
                // viewer's; the top bar's visibility decides the direction for both bars.
                if (Activity_Images_Gallery_Images_Single.menuLayoutTop == null) {
                    if (Activity_Images_Hidden_Single.topMenuLayout.getVisibility() == View.VISIBLE) {
                        collapse(Activity_Images_Hidden_Single.topMenuLayout);
                        collapse(Activity_Images_Hidden_Single.menuLayout);
                    } else {
                        expand(Activity_Images_Hidden_Single.topMenuLayout);
                        expand(Activity_Images_Hidden_Single.menuLayout);
                    }
                } else {
                    if (Activity_Images_Gallery_Images_Single.menuLayoutTop.getVisibility() == View.VISIBLE) {
                        collapse(Activity_Images_Gallery_Images_Single.menuLayoutTop);
                        collapse(Activity_Images_Gallery_Images_Single.menuLayout);
                    } else {
                        expand(Activity_Images_Gallery_Images_Single.menuLayoutTop);
                        expand(Activity_Images_Gallery_Images_Single.menuLayout);
                    }
                }


            }
        });
        return photoView;
    }

    public void expand(final View v) {
        // Measures at the parent's exact width with an unspecified height to get the natural
        // height, before the height is forced to 0.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so later content changes still resize
                // the bar.
                v.getLayoutParams().height = interpolatedTime == 1 ?
                        RelativeLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // About one millisecond per dp, e.g. 96 px at density 2 gives 48 ms.
        animation.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The last frame hides the bar instead of setting its height; expand resets
                    // the height to 0 before showing it again.
                    v.setVisibility(View.INVISIBLE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }


}
