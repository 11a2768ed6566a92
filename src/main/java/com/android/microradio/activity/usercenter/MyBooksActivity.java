/*
 * Shows the user's booked programs in a pull-to-refresh list fed by BooksBiz. initData creates the
 * adapter and the BooksBiz, then loads once; later loads come from pulling the list. Each load
 * shows the progress bar. The callback stops the pull indicator, hides the progress bar, and then
 * either replaces the adapter's list or shows the empty image with a toast.
 */
package com.android.microradio.activity.usercenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.content.BooksBiz;
import com.android.microradio.activity.usercenter.adapter.MyBooksAdapter;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.view.shape.StatelistLinearlayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class MyBooksActivity extends BaseActivity {

	private PullToRefreshListView mybooks_listview;
	private MyBooksAdapter booksAdapter;
	private ProgressBar progressbar;
	private BooksBiz booksBiz;
	private ImageView empty_imageview;
	private StatelistLinearlayout backlayout;
	/**
	 * Created while the activity is being built, so it is bound to the main thread and its
	 * messages run there. Message what 0 shows the empty image and other codes are ignored. It is
	 * assigned to the adapter's handler field in initData.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				empty_imageview.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mybooks_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		backlayout = (StatelistLinearlayout) getView(R.id.backlayout);
		mybooks_listview = (PullToRefreshListView) getView(R.id.mybooks_listview);
		progressbar = (ProgressBar) getView(R.id.progressbar);
		empty_imageview = (ImageView) getView(R.id.empty_imageview);
	}

	@Override
	protected void initListener() {
		backlayout.setOnClickListener(this);
		mybooks_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the current pull mode to refreshData as text.
				refreshData(refreshView.getCurrentMode().toString());
			}
		});
	}

	@Override
	protected void initData() {
		booksAdapter = new MyBooksAdapter(MyBooksActivity.this);
		booksAdapter.handler = handler;
		mybooks_listview.setAdapter(booksAdapter);
		// Created lazily, so a repeated initData reuses the same BooksBiz.
		if (booksBiz == null) {
			booksBiz = new BooksBiz();
		}
		refreshData(null);
	}

	private void refreshData(String refreshMode) {
		progressbar.setVisibility(View.VISIBLE);
		// Each load asks for the fixed arguments 1 and 10, whatever mode is passed in.
		booksBiz.obtainBooks(this, 1, 10, new BooksBiz.OnBooksGetListener() {

			@Override
			public void onBooksGet(String prompt, ArrayList<BaseBean> list) {
				// onRefreshComplete runs first on both paths, so the pull indicator stops even
				// when loading fails.
				mybooks_listview.onRefreshComplete();
				progressbar.setVisibility(View.GONE);
				if (list != null && !list.isEmpty()) {
					empty_imageview.setVisibility(View.GONE);
					booksAdapter.list = list;
					booksAdapter.notifyDataSetChanged();
				} else {
					empty_imageview.setVisibility(View.VISIBLE);
					Toast.makeText(MyBooksActivity.this, prompt == null ? getString(R.string.load_faild) : prompt, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backlayout:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
