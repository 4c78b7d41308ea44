package com.evroria.applicationlockes.activities;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evroria.applicationlockes.model.AlertItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * One page per break-in alert, showing its photo. alertItems is the activity's own list, so a
 * removal there shows up once the pager refreshes.
 */
public class AlertPagerAdapter extends PagerAdapter {

	Context context;
	ArrayList<AlertItem> alertItems;

	public AlertPagerAdapter(Context context, ArrayList<AlertItem> alertItems) {
		this.context = context;
		this.alertItems = alertItems;
	}

	@Override
	public int getCount() {
		return alertItems.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Picasso.with(context).load(new File(alertItems.get(position).getImagePath())).into(imageView);
		((ViewPager) container).addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	// Pages are always treated as changed, so a deleted alert's page is dropped on refresh
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
