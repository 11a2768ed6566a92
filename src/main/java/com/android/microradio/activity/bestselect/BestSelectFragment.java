/*
 * Shows the best-select home page: a banner pager at the top of a pull-to-refresh list, with the
 * rows drawn by BestSelectAdapter below it. onCreateView builds the views and sizes the banner
 * from the screen width. onActivityCreated and each pull call refresh, which asks BestSelectBiz
 * for one BestSelectBean. The callback fills the banner from the bean's topList and hands the
 * whole bean to the adapter. Tapping a banner page opens either a web page or a content list.
 */
package com.android.microradio.activity.bestselect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.activity.bestselect.model.BestSelectBiz;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.model.BaseBean;
import com.android.microradio.utils.imageload.ImageLoader;
import com.android.microradio.view.MyLayout;
import com.android.microradio.view.ViewPagerAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BestSelectFragment extends BaseFragment {
	private int maxSize;
	private LayoutInflater inflater;
	private PullToRefreshListView best_listview;
	private BestSelectAdapter adapter;
	private BestSelectBiz selectBiz;
	private ProgressBar progressbar;
	private ViewPager imageivew_viewpager;
	private int height;
	private MyLayout my_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for initHeadView, which inflates banner pages later from inside the request
		// callback.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.bestselect_layout, container,false);
		best_listview = (PullToRefreshListView) getView(view,R.id.best_listview);
		best_listview.getRefreshableView().setDividerHeight(0);
		progressbar = (ProgressBar) getView(view,R.id.progressbar);

		// headView
		View headview = inflater.inflate(R.layout.imageviewpager_layout, null);
		my_layout = (MyLayout) getView(headview, R.id.my_layout);
		// The math is integer. On a 480px-wide screen, height is 480*200/320 - 50 = 250, and
		// maxSize is 480*250 = 120000 pixels, which is the cap passed to ImageLoader for each
		// banner image.
		height=(MyApplication.phonewidth*200/320)-50;//广告容器的高度
		maxSize = MyApplication.phonewidth * height;//广告图片设置的大小
	
		ViewGroup.LayoutParams lp = my_layout.getLayoutParams();
		lp.height=height;
		my_layout.setLayoutParams(lp);
		//自己添加viewpager
		imageivew_viewpager = (ViewPager) getView(headview,R.id.imageivew_viewpager);
		my_layout.viewPager=imageivew_viewpager;
		// The header is added before setAdapter, because on older Android versions ListView
		// rejects addHeaderView once an adapter is set.
		best_listview.getRefreshableView().addHeaderView(headview);// 添加头部

		adapter = new BestSelectAdapter(getActivity());
		best_listview.setAdapter(adapter);

		// Each pull reloads the whole page; this list has no paging.
		best_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refresh();
					}
				});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// refresh runs once the activity exists, because it passes getActivity() to the request.
		refresh();
		super.onActivityCreated(savedInstanceState);
	}

	// 访问接口，刷新数据
	private void refresh() {

		// Created on the first refresh and reused by every later one.
		if (selectBiz == null) {
			selectBiz = new BestSelectBiz();
		}

		selectBiz.obtainBestSelect(getActivity(),new BestSelectBiz.ObGetBestSelectListener() {

					@Override
					public void onGetBestSelect(BestSelectBean bean) {
						// The progress bar and the refresh animation end first, so a null bean
						// still stops them and the previous content stays shown.
						progressbar.setVisibility(View.GONE);
						best_listview.onRefreshComplete();
						if (bean == null) {
							return;
						}
						// A null or empty topList leaves the current banner pages in place.
						initHeadView(bean.topList);
						adapter.bean = bean;
						adapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * Builds one page per entry, labelled with its position out of the total (for example 2/5 for
	 * the second of five), then sets a new ViewPagerAdapter over the pages. Entries are cast to
	 * BestSelectBean, so any other BaseBean subtype in topList throws ClassCastException.
	 */
	private void initHeadView(final ArrayList<BaseBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		int size = list.size();
		List<View> Views = new ArrayList<View>();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.bestselect_head_item, null);
			TextView flag_textview = (TextView) getView(view,R.id.flag_textview);
			flag_textview.setText((i + 1) + "/" + size);
			TextView title_textview = (TextView) getView(view,R.id.title_textview);
			ImageView bestselect_head_imageview = (ImageView) getView(view,R.id.bestselect_head_imageview);

			Views.add(view);// viewPager适配器需要对应的view

			BestSelectBean bean = (BestSelectBean) list.get(i);
			final String url = bean.url;// 跳转连接
			title_textview.setText(bean.name);
			// 加载图片
			new ImageLoader(getActivity(),true).setMaxNumOfPixels(maxSize).DisplayImage(bean.photo,getActivity(),bestselect_head_imageview);
			
			// Copied into final locals so that each page's click listener keeps its own entry's
			// values.
			final String isPhotoNews = bean.isphotonews;
			final String name = bean.name;
			final String photo = bean.photo;
			final String channelid = bean.channelid;
			view.setOnClickListener(new View.OnClickListener() {//点击viewpager传参数进行跳转

				@Override
				public void onClick(View v) {
					// An isphotonews value of "0" opens the entry's url in WebviewActivity. Any
					// other value, null included, opens ContentListActivity with the entry's
					// channel id, name and photo.
					if ("0".equals(isPhotoNews)) {
						startActivity(new Intent(getActivity(),	WebviewActivity.class).putExtra("url", url));
					} else {
						startActivity(new Intent(getActivity(),	ContentListActivity.class).putExtra("id", channelid).putExtra("name", name).putExtra("imgurl", photo));
					}
				}
			});
		}
		imageivew_viewpager.setAdapter(new ViewPagerAdapter(Views));
	}
}
