/*
 * Shows the user's collected items in a list and loads them from CollectBiz once, when the screen
 * starts. initData builds the adapter, shows the progress bar and calls refreshData. Its callback
 * hides the progress bar and then either fills the adapter or shows the empty image with a toast.
 */
package com.android.microradio.activity.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.content.CollectBiz;
import com.android.microradio.activity.usercenter.adapter.CollectListAdapter;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;

import java.util.ArrayList;

public class CollectListActivity extends BaseActivity {

	private ListView collect_listview;
	private CollectListAdapter adapter;
	private ProgressBar progressbar;
	private ImageView empty_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.collectlist_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		collect_listview = (ListView) getView(R.id.collect_listview);
		progressbar = (ProgressBar) getView(R.id.progressbar);
		empty_imageview = (ImageView) getView(R.id.empty_imageview);
	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {
		adapter = new CollectListAdapter(this);
		collect_listview.setAdapter(adapter);
		progressbar.setVisibility(View.VISIBLE);
		refreshData(null);
	}
	private void refreshData(String refreshMode) {
		// Requests through the CollectBiz singleton with the fixed arguments 0 and 10.
		CollectBiz.getInstance().obtainCollect(this, 0, 10, new CollectBiz.OnGetCollectListener() {

			@Override
			public void obGetCollect(String prompt, ArrayList<BaseBean> list) {
				progressbar.setVisibility(View.GONE);
				// A null list and an empty list are handled alike: the empty image appears, and
				// the toast shows prompt, or the load_faild string when prompt is null.
				if (list != null && !list.isEmpty()) {
					empty_imageview.setVisibility(View.GONE);
					// The adapter's list is replaced wholesale, not appended to, before the
					// adapter is told to redraw.
					adapter.list = list;
					adapter.notifyDataSetChanged();
				} else {
					empty_imageview.setVisibility(View.VISIBLE);
					Toast.makeText(CollectListActivity.this, prompt == null ? getString(R.string.load_faild) : prompt, Toast.LENGTH_SHORT).show();
				}
			}
		});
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

}
