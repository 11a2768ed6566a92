/*
 * Subject home screen: a swipeable banner of featured items on top and a grid of eleven category
 * tiles below, both filled from SubjectBiz. onCreateView wires the views, and onActivityCreated
 * configures the shared ImageLoader and starts the first load. Pull-to-refresh repeats that load
 * through refreshData. Tiles are tied to data by position, so three orders must agree: the order
 * views are added to imageViews, the index each click maps to in onClick, and the index into mList
 * in redirectToList. Reordering any one of them sends a tile to the wrong subject.
 */
package com.android.microradio.activity.subject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.activity.subject.model.SubjectBean;
import com.android.microradio.activity.subject.model.SubjectBiz;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.model.BaseBean;
import com.android.microradio.view.MyLayout;
import com.android.microradio.view.ViewPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseFragment {

	private PullToRefreshScrollView subject_scrollview;
	private LayoutInflater inflater;
	private MyLayout subject_layout;
	private ViewPager subjectimageivew_viewpager;
	private ImageView hot_layout, news_layout, hotline_layout, music_layout,
			cartrip_layout, story_layout, sex_layout, art_layout,
			school_layout, health_layout, wealth_layout;
	/**
	 * Tiles in display order; index i shows the photo of the i-th loaded subject and opens that
	 * subject when tapped.
	 */
	private List<ImageView> imageViews = new ArrayList<>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private SubjectBiz subjectBiz;
	private DisplayImageOptions options;
	/**
	 * Last subject list received; null until the first load returns and replaced, possibly by
	 * null, on every refresh.
	 */
	private ArrayList<SubjectBean> mList;
	private ProgressBar progressbar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.subject_main_layout, container,
				false);
		subject_scrollview = (PullToRefreshScrollView) getView(view,
				R.id.subject_scrollview);
		subject_layout = (MyLayout) getView(view, R.id.subject_layout);
		ViewGroup.LayoutParams lp = subject_layout.getLayoutParams();
		// Keeps the banner at a 120:320 height-to-width ratio of the screen, e.g. a 720-pixel-wide
		// screen gives 720*120/320 = 270 pixels.
		lp.height = MyApplication.phonewidth * 120 / 320;
		subject_layout.setLayoutParams(lp);
		subjectimageivew_viewpager = (ViewPager) getView(view,
				R.id.subjectimageivew_viewpager);
		subject_layout.viewPager = subjectimageivew_viewpager;
		progressbar = (ProgressBar) getView(view, R.id.progressbar);
		imageViews.add(hot_layout = (ImageView) getView(view, R.id.hot_layout));
		imageViews.add(news_layout = (ImageView) getView(view,
				R.id.news_layout));
		imageViews.add(hotline_layout = (ImageView) getView(view,
				R.id.hotline_layout));
		imageViews.add(music_layout = (ImageView) getView(view,
				R.id.music_layout));
		imageViews.add(cartrip_layout = (ImageView) getView(view,
				R.id.cartrip_layout));
		imageViews.add(story_layout = (ImageView) getView(view,
				R.id.story_layout));
		imageViews.add(sex_layout = (ImageView) getView(view, R.id.sex_layout));
		imageViews.add(art_layout = (ImageView) getView(view, R.id.art_layout));
		imageViews.add(school_layout = (ImageView) getView(view,
				R.id.school_layout));
		imageViews.add(health_layout = (ImageView) getView(view,
				R.id.health_layout));
		imageViews.add(wealth_layout = (ImageView) getView(view,
				R.id.wealth_layout));
		hot_layout.setOnClickListener(this);
		news_layout.setOnClickListener(this);
		hotline_layout.setOnClickListener(this);
		music_layout.setOnClickListener(this);
		cartrip_layout.setOnClickListener(this);
		story_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		art_layout.setOnClickListener(this);
		school_layout.setOnClickListener(this);
		health_layout.setOnClickListener(this);
		wealth_layout.setOnClickListener(this);
		subject_scrollview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						refreshData();
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Images kept in memory are capped at a third of the screen width per side, e.g. 240x240
		// on a 720-pixel-wide screen.
		int cacheSize = MyApplication.phonewidth / 3;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity()).memoryCacheExtraOptions(cacheSize, cacheSize)
				.build();
		// ImageLoader is a process-wide singleton, so this configuration applies to every later
		// getInstance() caller, including the banner pages below.
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)// 设置下载的图片是否缓存在磁盘中
				.resetViewBeforeLoading(false).build();
		// The progress bar is shown only for the first load; pull-to-refresh uses the scroll
		// view's own indicator, and the tile callback clears both.
		progressbar.setVisibility(View.VISIBLE);
		refreshData();
		super.onActivityCreated(savedInstanceState);
	}

	private void refreshData() {
		// Created on the first load and reused by every refresh.
		if (subjectBiz == null) {
			subjectBiz = new SubjectBiz();
		}
		// The banner and the tiles come from two separate requests with separate callbacks. Only
		// the tile callback hides the progress bar and ends the pull-to-refresh; the banner
		// callback does not.
		subjectBiz.obtainSubjectTop(getActivity(),
				new SubjectBiz.OnGetSubjectTopListener() {
					@Override
					public void onGetSubjectTop(ArrayList<BaseBean> list) {
						initHeadView(list);
					}
				});
		subjectBiz.obtainSubject(getActivity(), new SubjectBiz.OnGetSubjectListener() {

			@Override
			public void onGetSubject(ArrayList<SubjectBean> list) {
				// mList is overwritten before the empty check. After a refresh that returns null
				// or empty, the tiles keep their old images, but redirectToList finds no data and
				// ignores taps.
				mList = list;
				// Loading UI is cleared before the empty check, so a failed or empty load still
				// stops both indicators.
				progressbar.setVisibility(View.GONE);
				subject_scrollview.onRefreshComplete();
				if (list == null || list.isEmpty()) {
					return;
				}
				int size = list.size();
				int imageViewSize = imageViews.size();
				SubjectBean bean;
				ImageView imageView;
				// Only the first imageViews.size() subjects (eleven) get a tile; extra subjects
				// are skipped. With fewer subjects, the remaining tiles keep whatever image they
				// had.
				for (int i = 0; i < size; i++) {
					bean = list.get(i);
					if (imageViewSize > i) {
						imageView = imageViews.get(i);
						imageLoader.displayImage(bean.photo, imageView,
								options);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the banner pages from scratch on each call: one inflated page per item, each with a
	 * counter such as "2/5" for the second of five. A new ViewPagerAdapter then installs the
	 * pages. A null or empty list leaves the current pages in place, and every item must be a
	 * SubjectBean or the cast throws.
	 */
	private void initHeadView(ArrayList<BaseBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		int size = list.size();
		View view;
		ImageView bestselect_head_imageview;
		TextView flag_textview, title_textview;
		List<View> viewList = new ArrayList<>();
		SubjectBean bean;
		for (int i = 0; i < size; i++) {
			bean = (SubjectBean) list.get(i);
			view = inflater.inflate(R.layout.bestselect_head_item, null);
			bestselect_head_imageview = (ImageView) getView(view,
					R.id.bestselect_head_imageview);
			ImageLoader.getInstance().displayImage(bean.photo,
					bestselect_head_imageview);
			flag_textview = (TextView) getView(view, R.id.flag_textview);
			flag_textview.setBackgroundColor(Color.TRANSPARENT);
			flag_textview.setText((i + 1) + "/" + size);
			flag_textview.setTextColor(Color.WHITE);
			title_textview = (TextView) getView(view, R.id.title_textview);
			title_textview.setText(bean.name);
			viewList.add(view);
			// Fields are copied into final locals so each page's click listener captures its own
			// item's values.
			final String url = bean.linkto;
			final String isPhotoNews = bean.isphotonews;
			final String name = bean.name;
			final String photo = bean.photo;
			final String channelid = bean.channelid;

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only an isphotonews value of exactly "0" opens linkto in a web view. Any
					// other value, including null, opens the content list for the item's channel.
					if ("0".equals(isPhotoNews)) {
						startActivity(new Intent(getActivity(),
								WebviewActivity.class).putExtra("url", url));
					} else {
						startActivity(new Intent(getActivity(),
								ContentListActivity.class)
								.putExtra("id", channelid)
								.putExtra("name", name).putExtra("imgurl",
										photo));
					}
				}
			});
		}
		subjectimageivew_viewpager.setAdapter(new ViewPagerAdapter(viewList));
	}

	@Override
	public void onClick(View v) {
		// Each tile id maps to its position in imageViews, matching the add order in onCreateView.
		switch (v.getId()) {
		case R.id.hot_layout:
			redirectToList(0);
			break;
		case R.id.news_layout:
			redirectToList(1);
			break;
		case R.id.hotline_layout:
			redirectToList(2);
			break;
		case R.id.music_layout:
			redirectToList(3);
			break;
		case R.id.cartrip_layout:
			redirectToList(4);
			break;
		case R.id.story_layout:
			redirectToList(5);
			break;
		case R.id.sex_layout:
			redirectToList(6);
			break;
		case R.id.art_layout:
			redirectToList(7);
			break;
		case R.id.school_layout:
			redirectToList(8);
			break;
		case R.id.health_layout:
			redirectToList(9);
			break;
		case R.id.wealth_layout:
			redirectToList(10);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the subject list for the tile at position, passing the subject's serialno as "id" and
	 * its name as the title. Taps on tiles beyond the loaded data do nothing.
	 */
	private void redirectToList(int position) {
		// the list is still null until the first load has finished
		int count = mList == null ? 0 : mList.size();
		if (count > position) {
			SubjectBean bean = mList.get(position);
			startActivity(new Intent(getActivity(), SubjectListActivity.class)
					.putExtra("id", bean.serialno).putExtra("name", bean.name));
		}
	}

}
