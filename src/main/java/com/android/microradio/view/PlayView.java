/*
 * Shows a bottom playback bar filled from PlayService's static fields: the track name, elapsed and
 * total time, cover image and play state. The constructor inflates the layout, wires three click
 * targets and fills the bar once. showPlayView re-reads the same fields later, and other code can
 * push elapsed-time text through the public handler. Clicks never control playback directly: they
 * send PAUSE_PLAY, REPLAY or NEXT_PLAY through MyApplication.redirectPlayer, or open PlayActivity.
 */
package com.android.microradio.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.imageload.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class PlayView extends LinearLayout implements View.OnClickListener {
	Context context;
	
	private View playerlayout;
	private ImageView playimageview;
	private TextView playname_textview,  nowtime_textview, totaltime_textview;
	private ImageButton play_button, next_button;
	
	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		View view =LayoutInflater.from(context).inflate(R.layout.bottom_play_layout, null);
        addView(view);
        
        playerlayout = view.findViewById(R.id.playerlayout);
        playimageview = (ImageView) view.findViewById(R.id.playimageview);
        playname_textview = (TextView) view.findViewById(R.id.playname_textview);
       
        nowtime_textview = (TextView) view.findViewById(R.id.nowtime_textview);
        totaltime_textview = (TextView) view.findViewById(R.id.totaltime_textview);
        play_button = (ImageButton) view.findViewById(R.id.play_button);
        next_button = (ImageButton) view.findViewById(R.id.next_button);
        
        play_button.setOnClickListener(this);
        next_button.setOnClickListener(this);
        playerlayout.setOnClickListener(this);
        
        initHander();
        initPlayInfo(PlayService.playname, PlayService.totalTime, PlayService.nowTime, PlayService.imageUrl);
	}
	
	/**
	 * Public so other code can post time updates to it. initHander creates it on the thread
	 * running the constructor, so its messages are handled on that thread.
	 */
	public Handler handler;
	
	private void initHander() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only what 0 is handled, and its obj is shown as the elapsed time through
				// toString. A null obj or any other code leaves the text unchanged.
				case 0:
					if(msg.obj!=null)
						setNowTime(msg.obj.toString());
					break;
				}
				super.handleMessage(msg);
			};
		};
	}
	
	/**
	 * 显示播放控制器
	 */
	public void showPlayView(){
		if(!isShown())
			setVisibility(VISIBLE);
		
		initPlayInfo(PlayService.playname, PlayService.totalTime, PlayService.nowTime, PlayService.imageUrl);
	}
	
	/**
	 * 初始化播放信息
	 */
	public void initPlayInfo(String playname, String totalTime, String nowTime, String imageUrl){
		// A null name means nothing is loaded yet, so the bar is left as it is and no analytics
		// event is sent.
		if(playname!=null){
			
			String eventid="w001";
			// Streams whose play URL ends in .m3u8 are counted under a separate event id, with the
			// track name passed as the event label.
			if(PlayService.playUrl.endsWith(".m3u8")){
				eventid="w002";
			}
			
			MobclickAgent.onEvent(context, eventid, playname);
			
			playname_textview.setText(playname);
			if(nowTime==null)nowTime="00:00";
			nowtime_textview.setText(nowTime);
			totaltime_textview.setText(totalTime);
			
			if(JsonUtils.checkStringIsNull(imageUrl)){
				// The Activity cast requires this view to be inflated with an Activity context.
				// The loader is given 200*200 = 40000 as its pixel limit.
				new ImageLoader(context, true).setMaxNumOfPixels(200*200).DisplayImage(imageUrl, (Activity)context, playimageview);
			}else{
				playimageview.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.wb_app_logo));
			}

			// 101 表示正在播放
			if (PlayService.playStatus == PlayService.PLAYSTATUS_PLAY) {
				// The button shows the stop icon while playing and the play icon otherwise, so it
				// offers the opposite action.
				play_button.setBackgroundResource(R.drawable.bottom_nav_stop);
			} else {
				play_button.setBackgroundResource(R.drawable.bottom_nav_play);
			}
		}
	}
	
	/**
	 * 刷新播放信息
	 */
	public void refreshPlayInfo(String playname, String totalTime, String nowTime, String imageUrl){
		
		// Unlike initPlayInfo, this updates only the elapsed-time text and falls back to 00:00 for
		// null.
		if(nowTime==null)nowTime="00:00";
		nowtime_textview.setText(nowTime);
	}
 
	/**
	 * 设置当前播放时间
	 * @param str
	 */
	public void setNowTime(String str){
		nowtime_textview.setText(str);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.playerlayout:
			// Tapping the bar body opens the full player and passes PlayService's current tag and
			// id as extras.
			context.startActivity(new Intent(context, PlayActivity.class).putExtra("tag",PlayService.tag).putExtra("id",PlayService.id));
			break;
		case R.id.play_button:
			if (PlayService.playStatus == PlayService.PLAYSTATUS_PLAY) {
				MyApplication.redirectPlayer(context, null, PlayService.PAUSE_PLAY,
						0, "test");
				// The icon is switched at once rather than after the service reacts, so it
				// reflects the request and not a confirmed state.
				play_button.setBackgroundResource(R.drawable.bottom_nav_play);
			} else {
				MyApplication.redirectPlayer(context, null, PlayService.REPLAY, 0,
						"test");
				play_button.setBackgroundResource(R.drawable.bottom_nav_stop);
			}
			break;
		case R.id.next_button:
			MyApplication.redirectPlayer(context, null, PlayService.NEXT_PLAY, 0, "test");
			break;
		}
	}
}
