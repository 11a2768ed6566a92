/*
 * Feeds twelve identical grid cells, each a background image with a user image over it, both sized
 * as squares from the screen width that MyApplication holds.
 */
package com.android.microradio.activity.daka;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.view.circleimage.CircularImage;

public class DakaAdapter extends MyBaseAdapter{

	public DakaAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// The count is fixed and no data set backs the items, so position never changes what a
		// cell shows.
		return 12;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View cvtView, ViewGroup parent) {
		// A recycled cell is reused as it is, and only a missing one is inflated; the images and
		// sizes are set again either way.
		if(cvtView==null){
			cvtView = inflater.inflate(R.layout.daka_item, null);
		}
		CircularImage bg_imageview = get(cvtView, R.id.bg_imageview);
		CircularImage user_imageview = get(cvtView, R.id.user_imageview);
		bg_imageview.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.bsbj));
		user_imageview.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.wb_app_logo));
		
		// Example: on a screen 1080 pixels wide, (1080 - 200) / 3 gives 293 pixels per side for
		// the background image.
		int width = (MyApplication.phonewidth - 200)/3;
		LayoutParams lp = bg_imageview.getLayoutParams();
		lp.width = width;
		lp.height = width;
		bg_imageview.setLayoutParams(lp);
		
		// The user image takes 50 more pixels off before dividing, so on the same screen it gets
		// (1080 - 250) / 3 = 276 pixels.
		width = (MyApplication.phonewidth - 250)/3;
		lp = user_imageview.getLayoutParams();
		lp.width = width;
		lp.height = width;
		user_imageview.setLayoutParams(lp);
		
		return cvtView;
	}

}
