/*
 * Shows a paged list of users in a pull-to-refresh list and loads each page through
 * IndexBiz.obtainAllUser. initViews finds the list view, initListener sends both pull directions
 * to refreshData, and initData shows the header and starts the first load. Page numbering starts
 * at 1 here. A reset goes back to page 1 and replaces the list, and a pull-up requests the next
 * page and appends it.
 */
package com.android.microradio.activity.bestselect;

import android.os.Bundle;
import android.widget.ListView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.adapter.AllUserAdapter;
import com.android.microradio.activity.bestselect.model.IndexBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AllUserActivity extends BaseActivity {
	private ArrayList<BaseBean> list;
	/**
	 * Last requested page; 1 is this list's first page.
	 */
	private int pageNo=1;
	private PullToRefreshListView listview;
	private AllUserAdapter adapter;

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
		adapter = new AllUserAdapter(this);
		listview.setAdapter(adapter);
		refreshData(null);
	}

	private void refreshData(final String refreshMode) {
		if (PULL_TO_MORE.equals(refreshMode)) {
			pageNo++;
		} else {
			pageNo = 1;
		}
		// The callback stops the header and the refresh animation before it looks at the result,
		// so both end even when the page is empty.
		IndexBiz.getInstance().obtainAllUser(this, pageNo, new OnRequestListListener() {

					@Override
					public void onRequest(int requestType, String result,
							ArrayList<BaseBean> mlist) {
						listview.showHeader(false);
						listview.onRefreshComplete();
						if (mlist == null || mlist.isEmpty()) {//没加载到
							// A pull-to-more asks for the same page again next time.
							if (PULL_TO_MORE.equals(refreshMode)) {
								pageNo--;
							}
							return;
						}
						if (PULL_TO_MORE.equals(refreshMode)) {//底部加载需要合并list
							// list is still null here only when no load has succeeded yet, for
							// example when the first page came back empty and the user then pulled
							// up for page 2.
							if (list == null) {
								list = new ArrayList<BaseBean>();
							}
							list.addAll(mlist);
						} else {//下拉刷新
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
