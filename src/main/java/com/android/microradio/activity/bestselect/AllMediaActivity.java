/*
 * Shows a paged list of media items in a pull-to-refresh list and loads each page through
 * IndexBiz.obtainAllMedia. initViews finds the list view, initListener sends both pull directions
 * to refreshData, and initData shows the header and starts the first load. Pulling down reloads
 * page 0 and replaces the shown list, while pulling up requests the next page and appends it.
 * pageNo and list are shared between each request and its callback.
 */
package com.android.microradio.activity.bestselect;

import android.os.Bundle;
import android.widget.ListView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.adapter.AllMediaAdapter;
import com.android.microradio.activity.bestselect.model.IndexBiz;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class AllMediaActivity extends BaseActivity{
	private PullToRefreshListView listview;
	private AllMediaAdapter adapter;
	private ArrayList<BaseBean> list;
	private int pageNo=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.allmedia_layout);
		// The layout is set before super.onCreate, so R.id.listview can already be found by
		// anything the base class does during its onCreate.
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
		adapter=new AllMediaAdapter(this);
		listview.setAdapter(adapter);
		refreshData(null);
	}
	
	
	/**
	 * Example: with pageNo at 2, a pull-up sets it to 3 and requests page 3; if that page comes
	 * back empty, the callback puts it back to 2. A null mode, as passed from initData, counts as
	 * a reset.
	 */
	private void refreshData(final String refreshMode){
		if(PULL_TO_MORE.equals(refreshMode)){
			pageNo++;
		}else{
			pageNo=0;
		}
		IndexBiz.getInstance().obtainAllMedia(this, pageNo, new OnRequestListListener() {
			
			@Override
			public void onRequest(int requestType, String result, ArrayList<BaseBean> mlist) {
				listview.showHeader(false);
				listview.onRefreshComplete();
				// A null or empty page leaves the shown list as it is, and a pull-to-more asks for
				// the same page again next time.
				if(mlist==null||mlist.isEmpty()){
					if(PULL_TO_MORE.equals(refreshMode)){
						pageNo--;
					}
					return;
				}
				if(PULL_TO_MORE.equals(refreshMode)){
					if(list==null){
						list=new ArrayList<BaseBean>();
					}
					list.addAll(mlist);
				}else{
					list=mlist;
				}
				// The adapter holds this same list object, so later appends show up once
				// notifyDataSetChanged runs.
				adapter.list=list;
				adapter.notifyDataSetChanged();
			}
		});
		
	}
}
