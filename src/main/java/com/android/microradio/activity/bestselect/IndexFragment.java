/*
 * Builds the home screen as a pull-to-refresh scroll view holding five sections: two image
 * carousels, a media list, up to three video rows and a ranked channel list. onCreateView binds
 * the views, sizes both carousels from the screen width and starts the first load, and each
 * pull-down calls refresh again. refresh asks IndexBiz for the index data and, when a bean
 * arrives, hands each of its lists to one init method that rebuilds that section. Each row's click
 * listener opens a web page, video details, or the player after redirectPlayer has been given the
 * whole list and the row's index.
 */
package com.android.microradio.activity.bestselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.HomeFragment;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.activity.bestselect.model.IndexBiz;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.video.VideoDetailActivity;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.model.OnRequestListener;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.MyLayout;
import com.android.microradio.view.ViewPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class IndexFragment extends BaseFragment{
	private PullToRefreshScrollView indexscrollview;
	private MyLayout my_layout;
	private MyLayout morehotuser_layout;
	private TextView moremedia_tv;
	private LinearLayout beastmedia_content;
	private LinearLayout videocontent;
	private View morevideo_tv;
	private ViewPager imageivew_viewpager;
	private ViewPager morehotuser_viewpager;
	private View morehotuser_tv;
	private LinearLayout hotchannel_content;
	private ProgressBar progressbar;

	/**
	 * Kept from onCreateView because the init methods inflate rows later, when the load callback
	 * fires, long after onCreateView has returned.
	 */
	private LayoutInflater inflater;
	/**
	 * Rank badges for the first five hot channels, in order; initHotLive gives rows past the fifth
	 * no badge.
	 */
	private static final int[] RANK = {R.drawable.index_rm_1,R.drawable.index_rm_2,R.drawable.index_rm_3,R.drawable.index_rm_4,R.drawable.index_rm_5};
	/**
	 * Carousel height in pixels, worked out once in onCreateView and applied to both carousel
	 * containers.
	 */
	private int height;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.index, container, false);
		indexscrollview = (PullToRefreshScrollView)getView(view, R.id.indexscrollview);

		my_layout = (MyLayout)getView(view, R.id.my_layout);
		imageivew_viewpager = (ViewPager)getView(view, R.id.imageivew_viewpager);
		my_layout.viewPager = imageivew_viewpager;
		// Multiplies before dividing so integer division loses less: a width of 720 gives
		// 720*200/320 = 450, minus 50 = 400.
		height = MyApplication.phonewidth*200/320 - 50;
		ViewGroup.LayoutParams lp = my_layout.getLayoutParams();
		lp.height = height;
		my_layout.setLayoutParams(lp);

		moremedia_tv = (TextView)getView(view, R.id.moremedia_tv);
		moremedia_tv.setOnClickListener(this);
		beastmedia_content = (LinearLayout)getView(view, R.id.beastmedia_content);

		videocontent = (LinearLayout)getView(view, R.id.videocontent);
		morevideo_tv = getView(view, R.id.morevideo_tv);
		morevideo_tv.setOnClickListener(this);

		morehotuser_layout = (MyLayout)getView(view, R.id.morehotuser_layout);
		morehotuser_viewpager = (ViewPager)getView(view, R.id.morehotuser_viewpager);
		morehotuser_layout.viewPager = morehotuser_viewpager;
		morehotuser_tv = getView(view, R.id.morehotuser_tv);
		morehotuser_tv.setOnClickListener(this);
		lp = morehotuser_layout.getLayoutParams();
		lp.height = height;
		morehotuser_layout.setLayoutParams(lp);

		hotchannel_content = (LinearLayout)getView(view, R.id.hotchannel_content);


		progressbar = (ProgressBar)getView(view, R.id.progressbar);

		// Each pull-down reloads every section; the request callback in refresh ends the pull
		// animation.
		indexscrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>(){
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refresh();
			}
		});



		// The spinner covers only the first load; the callback hides it whether or not data came
		// back.
		progressbar.setVisibility(View.VISIBLE);
		refresh();

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.moremedia_tv://更多影音精选
				startActivity(new Intent(getActivity(), AllMediaActivity.class));
				break;
			case R.id.morevideo_tv://更多视频
				startActivity(new Intent(getActivity(), AllVideoActivity.class));
				break;
			case R.id.morehotuser_tv://更多达人推荐
				// This entry opens no activity here; it only posts message 0 to HomeFragment's
				// static handler.
				HomeFragment.handler.sendEmptyMessage(0);
				break;
		}
	}

	/**
	 * 加载数据
	 */
	private void refresh(){
		// getActivity() is passed as the context, so the fragment must still be attached when
		// refresh runs.
		IndexBiz.getInstance().obtainIndexData(getActivity(), new OnRequestListener(){
			@Override
			public void onRequest(int ret, String msg, BaseBean bean) {
				// Called before the null check so a failed request still ends the pull-to-refresh
				// state; with a null bean every section keeps what it showed before.
				indexscrollview.onRefreshComplete();
				if(bean!=null){
					// Assumes the bean for this request is a BestSelectBean; any other type throws
					// ClassCastException here.
					BestSelectBean bestSelectBean = (BestSelectBean)bean;

					//当日焦点
					initHeadView(bestSelectBean.topList, imageivew_viewpager);

					//影音精选
					initBeastMeadia(bestSelectBean.bestSelectList);

					//当红视频
					initBeastVideo(bestSelectBean.videoList);

					//达人推荐
					initHeadView(bestSelectBean.hotUserList, morehotuser_viewpager);

					//热门频道
					initHotLive(bestSelectBean.channelList);





				}
				progressbar.setVisibility(View.GONE);

			}
		});
	}

	/**
	 * 轮播页（当日焦点、达人推荐）
	 */
	private void initHeadView(ArrayList<BaseBean> list, ViewPager viewPager){
		// An empty or missing list leaves the carousel's current adapter and pages in place.
		if(list==null||list.isEmpty()){
			return;
		}

		int size = list.size();

		List<View> Views = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.bestselect_head_item, null);
			TextView flag_textview = (TextView)getView(view, R.id.flag_textview);
			// The int addition runs first, left to right, before the string join: for i = 0 and
			// size = 4 the label reads 1/4.
			flag_textview.setText(i+1+"/"+size);
			TextView title_textview = (TextView)getView(view, R.id.title_textview);
			ImageView bestselect_head_imageview = (ImageView)getView(view, R.id.bestselect_head_imageview);

			Views.add(view);

			// Every element must be a BestSelectBean; its url goes into a final local so the
			// anonymous click listener can capture it.
			final BestSelectBean bean = (BestSelectBean)list.get(i);
			final String url = bean.url;
			title_textview.setText(bean.name);
			loader.displayImage(bean.photo, bestselect_head_imageview, options);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), WebviewActivity.class).putExtra("url",url));
				}

			});
		}
		// A new adapter replaces the old one on every refresh, so pages never pile up across
		// reloads.
		viewPager.setAdapter(new ViewPagerAdapter(Views));
	}

	/**
	 * 影音精选
	 */
	private void initBeastMeadia(final ArrayList<BaseBean> list){
		if(list==null||list.isEmpty()){
			return;
		}
		final int size = list.size();
		// Clears the rows from the previous load so a refresh doesn't append duplicates.
		beastmedia_content.removeAllViews();
		for (int i = 0; i < size; i++) {
			// Final copy of the loop index for the click listener, which needs this row's place in
			// the list.
			final int position = i;
			final BestSelectBean bean = (BestSelectBean)list.get(i);
			View view = inflater.inflate(R.layout.beastmedia_child, null);
			beastmedia_content.addView(view);
			ImageView imageview = (ImageView)getView(view, R.id.imageview);
			TextView title_tv = (TextView)getView(view, R.id.title_tv);
			TextView time_tv = (TextView)getView(view, R.id.time_tv);
			loader.displayImage(bean.photo, imageview, options);
			title_tv.setText(bean.name);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The whole list and this index go to redirectPlayer tagged bestselect, and
					// then PlayActivity opens with the same tag and the item's channel id.
					MyApplication.redirectPlayer(getActivity(), list, PlayService.START_PLAY,position, "bestselect");
					startActivity(new Intent(getActivity(), PlayActivity.class).putExtra("tag", "bestselect").putExtra("id", bean.channelid));
				}

			});
		}
	}

	/**
	 * 精选视频
	 */
	private void initBeastVideo(ArrayList<BaseBean> list){
		if(list==null||list.isEmpty()){
			return;
		}
		int size = list.size();
		// Only the first three videos are shown, however many arrive.
		if(size>3){
			size = 3;
		}
		for (int i = 0; i < size; i++) {
			final VideoBean videoBean = (VideoBean)list.get(i);
			// Rows are not inflated here: videocontent must already hold at least size
			// LinearLayout children, each with the image at index 0, the title at 1 and the
			// duration at 2.
			LinearLayout child = (LinearLayout)videocontent.getChildAt(i);
			child.setVisibility(View.VISIBLE);
			loader.displayImage(videoBean.photo, (ImageView)child.getChildAt(0), options);
			((TextView)child.getChildAt(1)).setText(videoBean.name);
			((TextView)child.getChildAt(2)).setText(VideoUtil.getTime(videoBean.duration));
			// The listener is set again on each load so a reused row opens the video it now shows;
			// the VideoBean travels in the data extra.
			child.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), VideoDetailActivity.class).putExtra("data", videoBean));
				}

			});

		}
		// Rows beyond a shorter list are hidden again.
		for (int i = size; i < videocontent.getChildCount(); i++) {
			videocontent.getChildAt(i).setVisibility(View.GONE);
		}
	}

	/**
	 * 热门频道
	 */
	private void initHotLive(final ArrayList<BaseBean> list){
		if(list==null||list.isEmpty()){
			return;
		}

		final int size = list.size();
		// Cleared first for the same reason as the media list: a refresh rebuilds the rows rather
		// than appending to them.
		hotchannel_content.removeAllViews();
		for (int i = 0; i < size; i++) {
			final int position = i;
			final ChannelBean bean = (ChannelBean)list.get(i);
			View view = inflater.inflate(R.layout.hotchannel_child, null);
			hotchannel_content.addView(view);

			ImageView rank_imageview = (ImageView)getView(view, R.id.rank_imageview);
			TextView channelname_tv = (TextView)getView(view, R.id.channelname_tv);

			// Guards the five-entry RANK array: with eight channels, rows 0 to 4 get badges and
			// rows 5 to 7 get none.
			if(i<RANK.length){
				rank_imageview.setBackgroundResource(RANK[i]);
			}
			channelname_tv.setText(bean.subtitle+" "+bean.smalltitle);
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Same play path as the media list, but tagged indexchannel instead of
					// bestselect.
					MyApplication.redirectPlayer(getActivity(), list, PlayService.START_PLAY,position,"indexchannel");
					startActivity(new Intent(getActivity(), PlayActivity.class).putExtra("tag", "indexchannel").putExtra("id", bean.channelid));
				}

			});
		}
	}

}
