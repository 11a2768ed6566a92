/*
 * Builds a home screen of five pages in a ViewPager, with a row of text tabs above it. Tapping tab
 * i selects page i. Selecting a page, by tab or by swipe, colours the matching tab pink and all
 * other tabs black. A static Handler lets other code jump to page 3 by sending message 0. A state
 * adapter on the child fragment manager creates the pages only when the pager asks for them.
 */
package com.android.microradio.activity;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.IndexFragment;
import com.android.microradio.activity.channel.ChannelFragment;
import com.android.microradio.activity.daka.DakaWebFragment;
import com.android.microradio.activity.subject.SubjectFragment;
import com.android.microradio.activity.video.VideoFragment;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.view.shape.ShapeLinearlayout;

public class HomeFragment extends BaseFragment {
	
	private LinearLayout type_layout;
	private ViewPager mainviewpager;
	public ShapeLinearlayout home_button,nowplay_button,usercenter_button;
	Resources resources;
	public static Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		resources = getResources();
		View view = inflater.inflate(R.layout.fragment_content, null);
		
		mainviewpager = (ViewPager) getView(view, R.id.mainviewpager);
		// Keeps up to five pages on each side alive, so all five pages stay loaded once they have
		// been built, instead of being rebuilt on each swipe.
		mainviewpager.setOffscreenPageLimit(5);
		
		type_layout = (LinearLayout) getView(view, R.id.type_layout);

		initListener();
		initData();
		return view;
	}

	private void initListener() {
		mainviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeBg(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Child i of the tab row is wired to page i, so the tab order must match the adapter's
		// page order.
		final int len = type_layout.getChildCount();
		for (int i = 0; i < len; i++) {
			final int position = i;
			 type_layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mainviewpager.setCurrentItem(position);
				}
			});
		}
		
		// Static so other screens can post to it; each onCreateView replaces it with one bound to
		// the newest fragment, and onDestroyView drops it with the views it touches.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:  //显示打卡
					// Page 3 is the web page that getItem builds in its case 3.
					mainviewpager.setCurrentItem(3);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initData() {
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		mainviewpager.setAdapter(new FrgmentAdapter(getChildFragmentManager()));
	}

	@Override
	public void onDestroyView() {
		handler = null;
		super.onDestroyView();
	}

	/**
	 * 改变背景颜色
	 */
	public void changeBg(int position) {
		// For example, selecting page 2 colours child 2 pink and children 0, 1, 3 and 4 black.
		int len = type_layout.getChildCount();
		for (int i = 0; i < len; i++) {
			// Every child of the tab row is cast to TextView, so any other kind of view there
			// throws ClassCastException.
			TextView tv = (TextView)type_layout.getChildAt(i);
			if (position == i) {
				tv.setTextColor(Color.rgb(246,110,176));
			} else {
				tv.setTextColor(Color.BLACK);
			}
		}
	}
	
	/**
	 * Maps each page index to a new fragment. getCount must equal the number of cases, because any
	 * index without a case makes getItem return null.
	 */
	class FrgmentAdapter extends FragmentStatePagerAdapter {

		public FrgmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			BaseFragment fragment = null;
			switch (index) {
			case 0:
				fragment = new IndexFragment();
				break;
			case 1:
				fragment = new ChannelFragment();
				break;
			case 2:
				fragment = new VideoFragment();
				break;
			case 3:
				fragment = new DakaWebFragment("http://radio.example/m/a/c/daga.shtml", true);
				break;
			case 4:
				fragment = new SubjectFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 5;
		}

	}
}
