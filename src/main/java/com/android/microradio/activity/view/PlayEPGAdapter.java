/*
 * Lists one day's programmes for catch-up playback, showing each entry's name and its start time,
 * and enabling only entries whose start timestamp is not later than nowDateStamp. The owning
 * dialog fills list, nowDateStamp, playUrl and epgListener. A tap rewrites playUrl into a
 * time-ranged stream address, posts it to PlayService.handler, and then tells epgListener.
 */
package com.android.microradio.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.JsonUtils;

import java.util.ArrayList;

/**回看播放列表的适配器
 */
public class PlayEPGAdapter extends MyBaseAdapter{
	/**
	 * May be null, and may be replaced by the dialog at any time; getCount then reports 0 rows.
	 */
	public ArrayList<ChannelBean> list;
	public long nowDateStamp;	//当前时间的时间戳
	public String playUrl;
	public PlayEPGListDialog.OnPlayEpgListener epgListener;
	
	public PlayEPGAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list == null? 0 : list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = inflater.inflate(R.layout.playepg_item, null);
		}
		TextView epgname_tv = (TextView) get(view, R.id.epgname_tv);
		TextView epgtime_tv = (TextView) get(view, R.id.epgtime_tv);
		final ChannelBean bean = list.get(position);
		epgname_tv.setText(bean.name);
		String date = bean.start_time;
		// For a start_time of the form "yyyy-MM-dd HH:mm:ss", this keeps the text between the
		// first space and the last colon, i.e. "HH:mm". A string with no colon makes substring
		// throw.
		String time = date.substring(date.indexOf(" ")+1,date.lastIndexOf(":"));
		epgtime_tv.setText(time);
		
		boolean isCanPlay = false;
		//判断当前节目的起始时间戳是否小于等于当前时间,如果是,就可以播放回看,否则不可以
		if(VideoUtil.timeTostamp(date) <= nowDateStamp){
			isCanPlay = true;
		}
		// Rows that start after the cutoff are disabled and drawn in grey below.
		view.setEnabled(isCanPlay);
		
		epgname_tv.setTextColor(isCanPlay? Color.WHITE : Color.rgb(140, 140, 140));
		epgtime_tv.setTextColor(isCanPlay? Color.WHITE : Color.rgb(140, 140, 140));
		// A new listener is set on every bind so that it captures this row's bean, even when the
		// view is recycled.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				long starttime = VideoUtil.timeTostamp(bean.start_time);
				long endtime = VideoUtil.timeTostamp(bean.end_time);
				//把直播地址中的live.m3u8替换为"起始时间,结束时间.m3u8"得到回看地址
				if(JsonUtils.checkStringIsNull(playUrl) 
						&& -1 != playUrl.indexOf("live.m3u8")){
					// String.replace swaps every occurrence; with start 1000 and end 2000,
					// ".../live.m3u8" becomes ".../1000,2000.m3u8".
					String newUrl = playUrl.replace("live.m3u8", starttime + "," + endtime+".m3u8");
					
					// Message code 1 carries the new address and the start timestamp in its data
					// bundle; PlayService.handler must already exist here.
					Message message = PlayService.handler.obtainMessage(1);
					message.getData().putString("newUrl", newUrl);
					message.getData().putLong("currenttimestamp", starttime);
					message.sendToTarget();
				}
				
				// The listener is called even when no address was posted, for example when playUrl
				// holds no "live.m3u8".
				if(epgListener != null){
					epgListener.onPlayEpg(bean.start_time);
				}
			}
		});
		
		return view;
	}

}
