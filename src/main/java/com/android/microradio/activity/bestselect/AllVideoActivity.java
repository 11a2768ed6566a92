/*
 * Shows a paged list of videos in a pull-to-refresh list and loads each page through
 * IndexBiz.obtainAllVideo. initViews finds the list view, initListener sends both pull directions
 * to refreshData, and initData shows the header and starts the first load. A reset requests page 0
 * and replaces the shown list, and a pull-up requests pageNo + 1 and appends it.
 */
package com.android.microradio.activity.bestselect;

import android.os.Bundle;
import android.widget.ListView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.adapter.AllVideoAdapter;
import com.android.microradio.activity.bestselect.model.IndexBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 
 *视频
 */
public class AllVideoActivity extends BaseActivity {
	private PullToRefreshListView listview;
	private AllVideoAdapter adapter;
	private ArrayList<BaseBean> list;
	/**
	 * Index of the last requested page; 0 is the first page for this list, and a pull-up that
	 * returns an empty page rolls it back by one.
	 */
	private int pageNo=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.allvideo_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		listview=(PullToRefreshListView) getView(R.id.listview);
	}

	@Override
	protected void initListener() {
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(refreshView.getCurrentMode().toString());
			}
		});
	}

	@Override
	protected void initData() {
		listview.showHeader(true);
		adapter = new AllVideoAdapter(this);
		listview.setAdapter(adapter);
		refreshData(null);
	}

	private void refreshData(final String refreshMode) {
		if (PULL_TO_MORE.equals(refreshMode)) {
			pageNo++;
		} else {
			pageNo = 0;
		}
		// The callback stops the header and the refresh animation before it looks at the result,
		// so both end even when the page is empty.
		IndexBiz.getInstance().obtainAllVideo(this, pageNo, new OnRequestListListener() {

					@Override
					public void onRequest(int requestType, String result,
							ArrayList<BaseBean> mlist) {
						listview.showHeader(false);
						listview.onRefreshComplete();
						if (mlist == null || mlist.isEmpty()) {
							// A pull-to-more asks for the same page again next time.
							if (PULL_TO_MORE.equals(refreshMode)) {
								pageNo--;
							}
							return;
						}
						if (PULL_TO_MORE.equals(refreshMode)) {
							// list is still null here only when no load has succeeded yet, for
							// example when the first page came back empty and the user then pulled
							// up.
							if (list == null) {
								list = new ArrayList<BaseBean>();
							}
							list.addAll(mlist);
						} else {
							list = mlist;
						}
						// The adapter holds this same list object, so later appends show up once
						// notifyDataSetChanged runs.
						adapter.list = list;
						adapter.notifyDataSetChanged();
					}
				});
	}
}
