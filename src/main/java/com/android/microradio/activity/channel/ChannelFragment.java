/*
 * Hosts the channel grid. onCreateView inflates the layout, attaches a ChannelAdapter and wires
 * pull-to-refresh to loadData. onActivityCreated shows the progress bar and starts the first load.
 * Each load asks ChannelBiz for the list, and the callback ends the refresh, hides the progress
 * bar, then shows a failure toast or replaces the adapter's list.
 */
package com.android.microradio.activity.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.channel.ChannelBiz.OnGetChannelListener;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.model.BaseBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public class ChannelFragment extends BaseFragment {

	private PullToRefreshGridView channelgridview;
	private ProgressBar progressbar;
	private ChannelAdapter adapter;
	private ChannelBiz channelBiz;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.channel_main_layout, container,
				false);
		channelgridview = (PullToRefreshGridView) getView(root,
				R.id.channelgridview);
		progressbar = (ProgressBar) getView(root, R.id.progressbar);
		adapter = new ChannelAdapter(getActivity());
		channelgridview.setAdapter(adapter);
		channelgridview
				.setOnRefreshListener(new OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						loadData();
					}
				});
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The fragment lifecycle runs onCreateView before this method, so progressbar is already
		// set here.
		progressbar.setVisibility(View.VISIBLE);
		loadData();
		super.onActivityCreated(savedInstanceState);
	}

	private void loadData() {
		// One ChannelBiz is created lazily and reused by every later refresh.
		if (channelBiz == null) {
			channelBiz = new ChannelBiz();
		}
		channelBiz.obtainChannel(getActivity(),
				new OnGetChannelListener() {

					@Override
					public void onGetChannel(ArrayList<BaseBean> list) {
						// Runs on success and failure alike, so the pull indicator and progress
						// bar never stay visible.
						channelgridview.onRefreshComplete();
						progressbar.setVisibility(View.GONE);
						// A null list (any failure) and an empty one are treated alike. The
						// adapter keeps its previous list, so earlier cells stay visible.
						if (list == null || list.isEmpty()) {
							Toast.makeText(getActivity(), R.string.load_faild,
									Toast.LENGTH_SHORT).show();
						} else {
							adapter.list = list;
							adapter.notifyDataSetChanged();
						}
					}
				});
	}
}
