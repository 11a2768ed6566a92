/*
 * Shows a swipeable series of full-screen guide pictures in a ViewPager. Tapping any picture
 * except the last moves the pager to the next page. Tapping the last picture, or pressing back at
 * any point, starts MainActivity and finishes this screen. The "path" extra this screen was
 * started with is passed on unchanged to MainActivity.
 */
package com.android.microradio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.microradio.activity.MainActivity;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private static final int[] PICS = new int[] {R.drawable.g1,R.drawable.g2,R.drawable.g3};
	private ViewPager viewpager;
	/**
	 * Read from the starting intent in initData and forwarded as MainActivity's own "path" extra
	 * by redirect.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it already exists when initViews looks up
		// the pager.
		setContentView(R.layout.guide_layout);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		viewpager = (ViewPager) getView(R.id.viewpager);
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void initData() {
		path = getIntent().getStringExtra("path");
		initImages();
	}
	
	/**
	 * 显示数据
	 */
	private void initImages() {
		List<View> list = new ArrayList<View>();
		final int len = PICS.length;
		for (int i = 0; i < len; i++) {
			ImageView imageView = new ImageView(this);
			list.add(imageView);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(lp);
			imageView.setBackgroundResource(PICS[i]);
			// A final copy lets each anonymous listener keep its own page index rather than the
			// loop variable.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With three pictures, taps on pages 0 and 1 move to pages 1 and 2, and a tap
					// on page 2 leaves the guide.
					if (index == len - 1) {
						redirect();
					} else {
						viewpager.setCurrentItem(index + 1);
					}
				}
			});
		}
		ViewPagerAdapter adapter = new ViewPagerAdapter(list);
		viewpager.setAdapter(adapter);
	}
	
	private void redirect() {
		startActivity(new Intent(this, MainActivity.class).putExtra("path", path));
		finish();
	}
	
	/**
	 * Back skips the rest of the guide and goes to the main screen instead of closing the app.
	 */
	@Override
	public void onBackPressed() {
		redirect();
	}
}
