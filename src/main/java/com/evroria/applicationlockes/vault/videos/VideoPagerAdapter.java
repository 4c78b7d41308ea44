/*
 * Supplies the pages of a swipeable video viewer, one per path, each showing a mini thumbnail and
 * a play button that opens Video_Player_Activity with that path in "VIDEO_LINK". It keeps the list
 * reference it was given, so when a caller removes an entry and calls notifyDataSetChanged that
 * page disappears, and getItemPosition makes every page rebuild on each refresh. A tap on a page
 * toggles the top and bottom menu bars through the static fields of whichever viewer activity
 * currently has them set, sliding them with expandView and collapseView at about one dp per
 * millisecond.
 */
package com.evroria.applicationlockes.vault.videos;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evroria.applicationlockes.R;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<String> paths = new ArrayList<String>();
	LayoutInflater inflater;

	public VideoPagerAdapter(Context context, ArrayList<String> files) {
		this.context = context;
		// Stores the caller's list itself, not a copy.
		this.paths = files;
	}

	// Pages are always treated as changed, so they are recreated on refresh
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	// Creates the page for the given position
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.vault_activity_video_gallery_videos_single_list_item, container, false);
		// The path rides on the views as tags, so the play listener reads it back from the tapped
		// view.
		view.setTag(paths.get(position));

		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		ImageView imageViewPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
		imageViewPlay.setTag(paths.get(position));

		try {
			// A null thumbnail just leaves the image empty; a thrown exception is logged under the
			// page position.
			imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(paths.get(position), MediaStore.Video.Thumbnails.MINI_KIND));

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(position + " ERROR", paths.get(position));
		}

		imageViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(context, Video_Player_Activity.class);
				intent.putExtra("VIDEO_LINK", view.getTag().toString());
				context.startActivity(intent);
			}
		});

		// Toggle the menu bars on tap
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The gallery viewer's bars take priority when that screen has them set; otherwise
				// this hidden viewer's bars are toggled.
				if(Activity_Videos_Gallery_Videos_Single.topMenuLayout == null){
					if (Activity_Videos_Hidden_Single.topMenuLayout.getVisibility() == View.VISIBLE) {
						collapseView(Activity_Videos_Hidden_Single.topMenuLayout);
						collapseView(Activity_Videos_Hidden_Single.menuLayout);
					} else {
						expandView(Activity_Videos_Hidden_Single.topMenuLayout);
						expandView(Activity_Videos_Hidden_Single.menuLayout);
					}
				}else {
					if (Activity_Videos_Gallery_Videos_Single.topMenuLayout.getVisibility() == View.VISIBLE) {
						collapseView(Activity_Videos_Gallery_Videos_Single.topMenuLayout);
						collapseView(Activity_Videos_Gallery_Videos_Single.menuLayout);
					} else {
						expandView(Activity_Videos_Gallery_Videos_Single.topMenuLayout);
						expandView(Activity_Videos_Gallery_Videos_Single.menuLayout);
					}
				}
			}
		});

		((ViewPager) container).addView(view);
		return view;
	}

	// Removes the page for the given position
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity with the view returned from instantiateItem.
		return view == ((RelativeLayout) object);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public float getPageWidth(int position) {
		return(1f);
	}

	/**
	 * Measures the full height at the parent's width, then grows the view from 0 to that height;
	 * the final frame switches to WRAP_CONTENT, so a collapsed bar can be expanded again.
	 */
	public void expandView(final View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();

		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				view.getLayoutParams().height = interpolatedTime == 1
						? ViewGroup.LayoutParams.WRAP_CONTENT
						: (int)(targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Expansion speed of 1dp/ms
		a.setDuration((int)(targetHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

	public void collapseView(final View view) {
		// Shrinks from the current measured height towards 0, then hides the view on the final
		// frame.
		final int initialHeight = view.getMeasuredHeight();

		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				if(interpolatedTime == 1){
					view.setVisibility(View.INVISIBLE);
				}else{
					view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Collapse speed of 1dp/ms
		a.setDuration((int)(initialHeight / view.getContext().getResources().getDisplayMetrics().density));
		view.startAnimation(a);
	}

}
