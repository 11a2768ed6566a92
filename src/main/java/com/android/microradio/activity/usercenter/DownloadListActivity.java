/*
 * Lists downloads read from the local database, running the query off the main thread behind a
 * loading dialog. isActive is public and static, so any class can read whether this screen is
 * open. It is set true in onCreate and cleared on back press or destroy.
 */
package com.android.microradio.activity.usercenter;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.microradio.R;
import com.android.microradio.activity.usercenter.adapter.DownloadListAdapter;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;

import java.util.ArrayList;

public class DownloadListActivity extends BaseActivity {

	private ListView download_listview;
	private DownloadListAdapter adapter;
	public static boolean isActive;
	private ImageView empty_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isActive = true;
		setContentView(R.layout.downloadlist_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		download_listview = (ListView) getView(R.id.download_listview);
		empty_imageview = (ImageView) getView(R.id.empty_imageview);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		adapter = new DownloadListAdapter(this);
		download_listview.setAdapter(adapter);
		queryDownloadList();
	}

	private void queryDownloadList() {
		final Dialog dialog = initDialog(getString(R.string.loading));
		// The database query runs in doInBackground and stores its result in the task's own list
		// field. onPostExecute then reads that field on the main thread to close the dialog and
		// update the views. The string parameter and the return value carry nothing.
		new AsyncTask<String, Integer, String>() {
			ArrayList<BaseBean> list;
			@Override
			protected String doInBackground(String... params) {
				list = MyApplication.dbHelper.queryDownList();
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				closeDialog(dialog);
				// A null result and an empty result both show the empty image; no toast is shown
				// here.
				if (list != null && !list.isEmpty()) {
					empty_imageview.setVisibility(View.GONE);
					adapter.list = list;
					adapter.notifyDataSetChanged();
				} else {
					empty_imageview.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}
		}.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		isActive = false;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Cleared here as well as in onDestroy, so the flag is already false while the activity is
		// finishing.
		isActive = false;
		super.onBackPressed();
	}

}
