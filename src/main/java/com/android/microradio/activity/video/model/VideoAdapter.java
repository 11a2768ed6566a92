/*
 * Binds a list of VideoBean entries, held as BaseBean, to rows of the video_item layout. Each row
 * shows the cover image, the title and a mm:ss duration from VideoUtil. Tapping a row opens
 * VideoDetailActivity with the bean as the "data" extra. Callers assign the list straight to the
 * public field, and getCount treats a null list as empty.
 */
package com.android.microradio.activity.video.model;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.bestselect.model.VideoBean;
import com.android.microradio.activity.video.VideoDetailActivity;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

/**
 * @功能描述 : 微电影列表适配器
 */
public class VideoAdapter extends MyBaseAdapter {
	public ArrayList<BaseBean> list;

	public VideoAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (null == view)
			view = inflater.inflate(R.layout.video_item, null);
		ImageView imageView = (ImageView) get(view, R.id.video_imageview);
		TextView nameTV = (TextView) get(view, R.id.videoname_tv);
		TextView timeTV = (TextView) get(view, R.id.videotime_tv);
		// The cast expects every entry to be a VideoBean, as VideoBiz.obtainVideoList builds them.
		final VideoBean bean = (VideoBean) list.get(position);
		// In VideoBiz a false result from checkStringIsNull counts as an empty body, so true here
		// means a photo URL is present and the image is loaded.
		if (JsonUtils.checkStringIsNull(bean.photo))
			imageLoader.displayImage(bean.photo, imageView, options);
		nameTV.setText(bean.name);
		timeTV.setText(VideoUtil.getTime(bean.duration));
		// A new listener is set on every bind, so a recycled row opens the bean at its current
		// position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context,VideoDetailActivity.class).putExtra("data", bean));
			}
		});
		return view;
	}

}
