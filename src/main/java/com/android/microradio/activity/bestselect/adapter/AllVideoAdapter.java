/*
 * Adapter for allvideo_item rows that shows each video's image and name and its duration as
 * formatted by VideoUtil.getTime. A tap opens VideoDetailActivity with the VideoBean in the data
 * extra. The owner fills the public list, which is treated as empty while null.
 */
package com.android.microradio.activity.bestselect.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.video.VideoDetailActivity;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;

import java.util.ArrayList;

public class AllVideoAdapter extends MyBaseAdapter{
	/**
	 * Each element is cast to VideoBean in getView, so a wrong type fails only when that row is
	 * drawn.
	 */
	public ArrayList<BaseBean> list;
	public AllVideoAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused; all three fields and the listener are set again below, so it
		// shows the current position.
		if(view==null){
			view = inflater.inflate(R.layout.allvideo_item, null);
		}

		ImageView videoimage = (ImageView)get(view, R.id.videoimage);
		TextView videotitle_tv = (TextView)get(view, R.id.videotitle_tv);
		TextView videotime_tv = (TextView)get(view, R.id.videotime_tv);

		final VideoBean bean = (VideoBean)list.get(position);

		imageLoader.displayImage(bean.photo, videoimage, options);
		videotitle_tv.setText(bean.name);
		videotime_tv.setText(VideoUtil.getTime(bean.duration));
		// The listener is replaced on each bind so a recycled row opens the video it now shows.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, VideoDetailActivity.class).putExtra("data", bean));
			}

		});

		return view;
	}

}
