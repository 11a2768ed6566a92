/*
 * Shows a paged, pull-to-refresh list of videos: a pull from the start or the first load fetches
 * page 0 and replaces the list, and a pull from the end fetches the next page and appends it.
 * isComplate stops a new request from starting while one is pending, and each non-empty result is
 * handed to the adapter, which is then notified.
 */
package com.android.microradio.activity.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.microradio.R;
import com.android.microradio.activity.video.model.VideoAdapter;
import com.android.microradio.activity.video.model.VideoBiz;
import com.android.microradio.base.BaseFragment;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.OnRequestListListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class VideoFragment extends BaseFragment {
    private ArrayList<BaseBean> mLst;
    private VideoAdapter adapter;
    private PullToRefreshListView video_listview;
    /**
     * False while a request is pending; a pull during that time only hides the header.
     */
    private boolean isComplate=true;
    /**
     * Zero-based index of the last requested page.
     */
    private int pageNo = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_main_layout, container, false);
        video_listview = (PullToRefreshListView) getView(view, R.id.video_listview);
        video_listview.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new VideoAdapter(getActivity());
        video_listview.setAdapter(adapter);
        video_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isComplate){
                    // The pull direction is passed as the mode's string, so refreshData can tell a
                    // pull from the end from any other pull.
                    refreshData(refreshView.getCurrentMode().toString());
                }else{
                    video_listview.showHeader(false);
                }

            }
        });

        video_listview.showHeader(true);
        // The first load passes a null mode, which counts as a refresh from page 0.
        refreshData(null);
        return view;
    }

    private void refreshData(final String refreshMode) {
        if (PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode)) {
            // After pages 0 and 1 have loaded, a pull from the end asks for page 2; any other mode
            // starts again at page 0.
            pageNo++;
        } else {
            pageNo = 0;
        }
        isComplate=false;

        VideoBiz.getInstance().obtainVideoList(getActivity(), pageNo, new OnRequestListListener() {
            @Override
            public void onRequest(int status, String text, ArrayList<BaseBean> list) {
                video_listview.showHeader(false);
                video_listview.onRefreshComplete();
                // A null or empty result keeps the current list as it is, and a pull from the end
                // asks for the same page again next time.
                if ((list == null || list.isEmpty()) && PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode)) {
                    pageNo--;
                } else if (list != null && !list.isEmpty()) {
                    if (PullToRefreshBase.Mode.PULL_FROM_END.toString().equals(refreshMode)) {
                        if (mLst == null) {
                            mLst = new ArrayList<BaseBean>();
                        }
                        mLst.addAll(list);
                    } else {
                        // A refresh from the start replaces the whole list with the returned one.
                        mLst = list;
                    }
                    adapter.list = mLst;
                    adapter.notifyDataSetChanged();
                }
                isComplate=true;
            }
        });
    }
}
