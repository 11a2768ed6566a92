/*
 * Drives the comment list for one video. It connects a PullToRefreshListView to a
 * VideoReplyAdapter and loads the first page on construction. A pull from the top reloads page 1,
 * while a pull from the end fetches the next page and appends it. The isComplate flag blocks a
 * second request while one is running, and pageNo keeps the last page asked for. addNewReply
 * appends a locally built comment to the shown list without calling the server.
 */
package com.android.microradio.activity.video.model;

import android.content.Context;
import android.widget.ListView;

import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
import com.android.microradio.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

/**
 * @功能描述 : 获取评论的工具类
 */
public class VideoViewUtil {

	private VideoReplyAdapter adapter;
	/**
	 * True when no comment request is running; refReshreply clears it at the start and its
	 * callback sets it again.
	 */
	private boolean isComplate = true;
	/**
	 * One-based number of the page last requested.
	 */
	private int pageNo = 1;
	private ArrayList<BaseBean> mList;
	private PullToRefreshListView replaylistview;
	private VideoBean bean;
	private Context context;

	public VideoViewUtil(Context context, PullToRefreshListView replaylistview,
			VideoBean bean) {
		this.context = context;
		this.bean = bean;
		this.replaylistview = replaylistview;
		adapter = new VideoReplyAdapter(context);
		replaylistview.setAdapter(adapter);
		initListener();
		// Passing null counts as a refresh from the top, so construction loads page 1.
		refReshreply(null);
	}

	private void initListener() {
		replaylistview.setMode(PullToRefreshBase.Mode.BOTH);
		replaylistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// While a request is running, a new pull only hides the header and starts
						// no second request.
						if (isComplate)
							refReshreply(refreshView.getCurrentMode()
									.toString());
						else
							replaylistview.showHeader(false);
					}
				});
	}

	public void refReshreply(final String refreshMode) {
		// Modes are compared by name because the listener passes getCurrentMode().toString(). Any
		// other mode, including null, resets pageNo to 1.
		if (PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode))
			pageNo++;
		else
			pageNo = 1;
		isComplate = false;
		VideoBiz.getInstance().obtainVideoReply(context, pageNo, bean.videoid,
				new OnRequestListListener() {

					@Override
					public void onRequest(int code, String desc,
							ArrayList<BaseBean> list) {
						replaylistview.showHeader(false);
						replaylistview.onRefreshComplete();
						// An empty or failed response leaves the shown list unchanged and clears the
						// busy flag; a pull from the end asks for the same page again next time.
						if (list == null || list.isEmpty()) {
							if (PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode))
								pageNo--;
							isComplate = true;
							return;
						}
						// A pull from the end appends to the current list. Any other mode replaces
						// it, which drops earlier pages and locally added comments.
						if (PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode)) {
							if (mList == null)
								mList = new ArrayList<BaseBean>();
							mList.addAll(list);
						} else {
							mList = list;
						}
						adapter.mList = mList;
						adapter.notifyDataSetChanged();
						isComplate = true;
					}
				});
	}

	public void addNewReply(String content) {
		VideoReplyBean bean = new VideoReplyBean();
		// A logged-in user is required, and the bean carries only the fields a row displays.
		bean.portrait = MyApplication.userBean.portraiturl;
		bean.nickname = MyApplication.userBean.nickname;
		bean.content = content;
		bean.createtime = Utils.getCurrentTime();
		if (mList == null)
			mList = new ArrayList<BaseBean>();
		mList.add(bean);
		adapter.mList = mList;
		adapter.notifyDataSetChanged();
		// The scroll is posted so it runs after the list has handled the data change, then it
		// selects the new last row.
		replaylistview.post(new Runnable() {
			@Override
			public void run() {
				replaylistview.getRefreshableView()
						.setSelection(mList.size() - 1);
			}
		});
	}
}
