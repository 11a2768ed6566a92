/*
 * Binds each program entry to a row that shows its name, a download control and a downloaded
 * marker, and sends taps on a row either to playback or, for channel lists, to another list
 * screen. ContentListActivity sets list, isChannel and tag. getView reads all three on every call,
 * so they must be set before notifyDataSetChanged.
 */
package com.android.microradio.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.shape.StatelistLinearlayout;

import java.util.ArrayList;

/**
 * 图文播放的Item
 * 
 */
public class ContentAdapter extends MyBaseAdapter {

	/**
	 * Null until data arrives, and getCount then reports 0 rows. Every element must be a
	 * BestSelectBean because getView casts it.
	 */
	public ArrayList<BaseBean> list;  //数据列表
	public boolean isChannel;
	/**
	 * Passed to the player and to PlayActivity as the "tag" extra. ContentListActivity sets it to
	 * its own tag extra or, when that is null, to the channel id.
	 */
	public String tag;
	
	public ContentAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.content_item, null);
		}
		
		StatelistLinearlayout item = get(convertView, R.id.item);  //背景
		TextView contentname_textview = get(convertView, R.id.contentname_textview);
		LinearLayout download_layout = get(convertView, R.id.download_layout);  //下载布局
		
		TextView downresult_textview = (TextView) get(convertView, R.id.downresult_textview);
		
		//设置背景
		item.setDefaultBgStype(0, 0, 0, 0).setPressedBgStype(getColor(R.color.pressed_gray), 0, 0, 0).setStateDrawable();
		
		final BestSelectBean bean = (BestSelectBean)list.get(position);
		contentname_textview.setText(bean.name);
		
		/**
		 * 有链接时:不是m3u8且不是频道则显示下载(已下载完成显示下载结果),否则两个都不显示
		 */
		if(bean.url != null) {
			// Download is offered only for non-channel items whose url does not end in .m3u8. For
			// example "x.mp3" shows the control, while "x.m3u8", or any url on a channel list,
			// hides both views. An item already recorded as complete in the download table shows
			// the result text instead.
			if(!bean.url.endsWith(".m3u8") && !isChannel) {
				download_layout.setVisibility(View.VISIBLE);
				
				DownloadBean downloadBean = MyApplication.dbHelper.queryDownloadByUrl(bean.url);
				if(downloadBean != null && downloadBean.downLoadStatus == DownloadBean.DOWNLOAD_STATUS_COMPLATE) {
					download_layout.setVisibility(View.GONE);
					downresult_textview.setVisibility(View.VISIBLE);
				} else {
					download_layout.setVisibility(View.VISIBLE);
					downresult_textview.setVisibility(View.GONE);
				}
			} else {
				download_layout.setVisibility(View.GONE);
				downresult_textview.setVisibility(View.GONE);
			}
		} else {
			download_layout.setVisibility(View.GONE);
			downresult_textview.setVisibility(View.GONE);
		}
		
		//下载
		download_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isChannel) {
					if(MyApplication.userBean == null) {
						MyApplication.login((Activity)context);
					} else {
						MyApplication.redirectDownload(context, bean);
					}
				}
			}
		});
		
		//播放
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!isChannel) {
					// The whole list and the tapped position go to the player, so playback starts
					// from this item within the list.
					MyApplication.redirectPlayer(context,list,PlayService.START_PLAY, position, tag);
					context.startActivity(new Intent(context,PlayActivity.class).putExtra("tag", tag).putExtra("id", bean.channelid));
				} else {//频道则跳转到点播列表
					// No isChannel extra is sent, so the opened screen reads false and its rows
					// play. For channel id 12 the tag becomes "morebestselect12".
					context.startActivity(new Intent(context, ContentListActivity.class) //频道的tag由id拼成
					.putExtra("tag", "morebestselect" + bean.channelid).putExtra("id", bean.channelid).putExtra("name", bean.name).putExtra("channelname", bean.name)
					.putExtra("imgurl", bean.photo));
				}
			}
		});
		
		return convertView;
	}

}
