/*
 * Fills comment rows from the videoreply_item layout, each with the commenter's portrait,
 * nickname, creation time and text. Rows come from mList, which VideoViewUtil assigns before
 * calling notifyDataSetChanged. A null list shows no rows.
 */
package com.android.microradio.activity.video.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ImageLoadingListenerAdapter;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

/**
 * @功能描述 : 视频评论列表适配器
 */
public class VideoReplyAdapter extends MyBaseAdapter {
	public ArrayList<BaseBean> mList;

	public VideoReplyAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return null == mList ? 0 : mList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (null == view)
			view = inflater.inflate(R.layout.videoreply_item, null);
		// Every entry must be a VideoReplyBean, as built by VideoBiz.obtainVideoReply and
		// VideoViewUtil.addNewReply.
		final VideoReplyBean bean = (VideoReplyBean) mList.get(position);
		ImageView iconIV = (ImageView) get(view, R.id.replyuser_imageview);
		TextView userNameTV = (TextView) get(view, R.id.replyusername_tv);
		TextView timeTV = (TextView) get(view, R.id.replytime_tv);
		TextView contentTV = (TextView) get(view, R.id.replycontent_tv);
		// The portrait loads only when a URL is present. Once it has loaded, the ImageView's
		// background is cleared so it no longer shows behind the picture.
		if (JsonUtils.checkStringIsNull(bean.portrait)) {
			imageLoader.displayImage(bean.portrait, iconIV, options,
					new ImageLoadingListenerAdapter() {
						@Override
						public void onLoadingComplete(String imageUri, View imageView,
								Bitmap loadedImage) {
							imageView.setBackgroundDrawable(null);
						}
					});
		}
		userNameTV.setText(bean.nickname);
		timeTV.setText(bean.createtime);
		contentTV.setText(bean.content);
		return view;
	}
}
