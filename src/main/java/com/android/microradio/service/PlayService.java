/*
 * Plays audio from a playlist as a foreground service and mirrors its state in static fields that
 * screens and the mini player read. Commands arrive as start intents whose action extra selects
 * play by index, pause, resume, toggle, stop, previous, next or seek, and the notification buttons
 * send those same intents. play picks the item, refreshes the static info and the notification,
 * then loads the url on a background thread. Player calls back with duration, progress ticks and
 * completion, and completion moves on to the next item. A call-state listener pauses playback
 * during calls, and exit tears everything down.
 */
package com.android.microradio.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RemoteViews;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;
import com.android.microradio.view.Player;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 服务负责音频播放控制
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PlayService extends Service implements Player.OnPlayerListener 
{
	/**播放进度总时长*/
	public static int totalDuration;
	/**当前播放总时长*/
	public static String totalTime;
	/**当前播放时间*/
	public static String nowTime;
	/**回看时当前播放的时间戳*/
	public static long currenttimestamp;
	
	/**播放音频的地址*/
	public static String playUrl;
	/**音频的名称*/
	public static String playname;
	/**音频的频道id*/
	public static String id;
	/**音频的频道*/
	public static String channelname;
	/**音频的图标*/
	public static String imageUrl;
	/**播放列表*/
	public static ArrayList<BaseBean> playList;
	/**当前播放的音频在播放列表的位置*/
	public static int playIndex;
	
	/**缓冲百分比*/
	public static int percent;
	/**当前进度（如果是直播流，设置的是直播节目号）*/
	public static int currentProgress;
	
	/**音频播放的状态*/
	public static int playStatus = PlayService.PLAYSTATUS_STOP;
	
	/**频道类型，直播点播（如果tag为null，表示用户点击播放列表按钮）*/
	public static String tag;
	/**当前播放的bean*/
	public static BaseBean bean;
	/**播放uimain*/
	public static Handler playMainUIHandler;
	/**服务消息处理*/
	public static Handler handler;

	/**
	 * Extra keys read from start intents: action selects the command, playindex the item for
	 * START_PLAY, playlist an optional replacement list, and seekProgress the target for
	 * SEEKBAR_CHANGED.
	 */
	public static final String FLAG_URL = "url";
	public static final String FLAG_TAG = "tag";
	public static final String FLAG_PLAYLIST = "playlist";
	public static final String FLAG_PLAYINDEX = "playindex";
	public static final String FLAG_ACTION = "action";
	public static final String FLAG_SEEKPROGRESS = "seekProgress";
	
	/**
	 * Values kept in playStatus; onStartCommand also stores an action number there for the
	 * duration of playByAction.
	 */
	public static final int PLAYSTATUS_PLAY = 101;
	public static final int PLAYSTATUS_STOP = 102;
	public static final int PLAYSTATUS_PAUSE = 103;
	
	/**
	 * Action codes for the action extra; a missing extra reads as -1, which matches no case in
	 * playByAction.
	 */
	public static final int START_PLAY = 1;
	public static final int PAUSE_PLAY = 2;
	public static final int REPLAY = 3;
	public static final int STOP_PLAY = 4;
	public static final int PRE_PLAY = 5;
	public static final int NEXT_PLAY = 6;
	public static final int START_OR_PAUSE_PLAY = 7;
	public static final int SEEKBAR_CHANGED = 8;
	
	/**
	 * Set by a user seek so that the next progress tick does not post a position to
	 * playMainUIHandler; that tick clears it again.
	 */
	boolean isFromUser;
    
    private Player player;
    private NotificationManager updateNotificationMgr;
    private Notification updateNotification;
    private PendingIntent updatePendingIntent;
    private int notificationId = 1;
    
    
	@Override
	public void onCreate() 
	{
		super.onCreate();
		if(player == null)
		{
			player = new Player(this);
		}
		// The notification has to exist before startForeground, and it also carries the buttons
		// that send actions back to this service.
		if(updateNotificationMgr == null)
		{
			initNotification();
			//设置服务为前台服务，可以避免系统回收
			startForeground(notificationId, updateNotification);
		}
		
		// handler is static and created only once; message -1 exits, and message 1 swaps in a new
		// url for the current bean with its timestamp and replays the same index.
		if(handler == null)
		{
    		handler = new Handler()
        	{
        	    @Override
        	    public void handleMessage(Message msg) 
        	    {
        	    	switch(msg.what) 
        			{
        				case -1:
        					exit();
        					break;
        				case 1:
        					Bundle bundle = msg.getData();
        					String epgValue = bundle.getString("newUrl");
        					currenttimestamp = bundle.getLong("currenttimestamp");
        					// A url different from playUrl keeps play from returning early, so the
        					// same index loads again.
        					bean.url = epgValue;
        					play(playIndex);
        				break;
        			}
            	    super.handleMessage(msg);
        	    }
        	};
		}
		
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Any non-idle call state pauses what is playing, and a return to idle resumes only what
		// the call paused.
		mPhoneStateListener = new PhoneStateListener() 
		{  
			public void onCallStateChanged(int state, String incomingNumber) 
			{  
				if(state == TelephonyManager.CALL_STATE_IDLE)
				{  
					if (isPausedByCall) 
					{
						isPausedByCall = false;
						startPlay();
					}
				} 
				else 
				{  
					if (playStatus == PLAYSTATUS_PLAY) 
					{
						isPausedByCall = true;
						pausePlay();
					}
				}  
			}
		};
		// Undone in exit by listening with LISTEN_NONE.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);   
	}
	
	private TelephonyManager mTelephonyManager;    
	private PhoneStateListener mPhoneStateListener;
	/**来电暂停了播放，挂断后恢复*/
	private boolean isPausedByCall;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onDestroy() 
	{
		System.out.println("*********PlaySerivice onDestroy*****");
		super.onDestroy();
		exit();
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) 
	{
		System.out.println("*********PlaySerivice onTaskRemoved*****");
		super.onTaskRemoved(rootIntent);
		exit();
	}
	
	private void exit()
	{
		// The player is released first, then the notification is removed, the call listener
		// unregistered and foreground dropped, before the application-wide shutdown. onDestroy
		// calls exit as well, so every step must tolerate a second run.
		stopPlay();
		cancelNotification();
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		
		stopForeground(true);
		stopSelf();
		MyApplication.exitAndStopPlay(getApplicationContext());
	}
	
	//每次代码startService(intent)都会调用
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// A null intent, as when the system restarts the service, carries no command, so nothing
		// runs.
		if(intent == null)
		{
			return super.onStartCommand(intent, flags, startId);
		}
		
		int action = intent.getIntExtra(FLAG_ACTION, -1);
		// Pause, resume and toggle act on the current item, so tag, playlist and playStatus are
		// left as they are.
		if(PAUSE_PLAY == action || REPLAY == action || START_OR_PAUSE_PLAY == action)
		{
			playByAction(intent, action);
		}
		else
		{
			String tempTag = intent.getStringExtra(FLAG_TAG);
			// The playlist is replaced whenever the intent carries a list. The tag is stored in
			// every case.
			Object object = intent.getSerializableExtra(FLAG_PLAYLIST);
			if(object != null)
			{
				playList = (ArrayList<BaseBean>) object;
			}
			tag = tempTag;
			
			// Example: START_PLAY (1) on a new url stores 1, then play sets PLAYSTATUS_PLAY (101),
			// so 101 stays; on the url already playing, play returns early, 1 is still stored and
			// lastStatus comes back.
			int lastStatus = playStatus;
			if(SEEKBAR_CHANGED != action)
			{
				playStatus = action;
			}
			playByAction(intent, action);
			// An action that changed nothing, such as choosing the item already playing, leaves
			// the status as it was.
			if(playStatus == action)
			{
				playStatus = lastStatus;
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void playByAction(Intent intent, int action)
	{
		switch (action) 
		{
			case START_PLAY://开始播放
				if(intent != null)
				{
					// A missing index falls back to 0, the first item.
					playIndex = intent.getIntExtra(FLAG_PLAYINDEX, 0);
				}
				play(playIndex);
				break;
			case PAUSE_PLAY://暂停播放
				pausePlay();
				break;
			case REPLAY://暂停后的重新开始播放
				startPlay();
				break;
			case STOP_PLAY://停止服务
				exit();
				break;
			case PRE_PLAY://上一首
				// play wraps the index, so previous from item 0 goes to the last item, and next
				// from the last goes to 0.
				playIndex--;
				play(playIndex);
				break;
			case NEXT_PLAY://下一首
				playIndex++;
				play(playIndex);
				break;
			case START_OR_PAUSE_PLAY://播放或暂停
				if(playStatus == PLAYSTATUS_PLAY)
				{
					// null is passed because neither the pause nor the resume branch reads the
					// intent.
					playByAction(null, PAUSE_PLAY);
				}
				else
				{
					playByAction(null, REPLAY);
				}
				break;
			case SEEKBAR_CHANGED:
				// Seeking is skipped for .m3u8 urls; the first argument to seekTo is true when the
				// item has no channel id.
				if(player != null && !playUrl.endsWith(".m3u8"))
				{
					isFromUser = true;
					int progress = intent.getIntExtra(FLAG_SEEKPROGRESS, 0);
					player.seekTo(id == null, progress);
				}
				break;
			default:
				break;
		}
	}
	
	private void play(int index)
	{
		if(playList != null)
		{
			int size = playList.size();
			// Out-of-range indexes wrap: with 5 items, -1 becomes 4 and 5 becomes 0.
			if(index < 0)
			{
				index = size-1;
			}
			else if(index > size-1)
			{
				index = 0;
			}
			playIndex = index;
			bean = playList.get(index);
			final String tempUrl = bean.url;
			
			// id comes from channelid, or else from a ChannelBean's smalltitle. Other beans, such
			// as a local file, have no id.
			if(JsonUtils.checkStringIsNull(bean.channelid))
			{
				id = bean.channelid;
			}
			else if(bean instanceof ChannelBean)
			{
				id = ((ChannelBean)bean).smalltitle;
			}
			else
			{
				id = null;
			}
			playname = bean.name;
			channelname = bean.channelName;
			imageUrl = bean.photo;
			
			// A url that fails the same check that admits channelid above, or that equals playUrl,
			// returns here with name, channel and image already updated but no reload.
			if(!JsonUtils.checkStringIsNull(tempUrl) || tempUrl.equals(playUrl))
			{
				return;
			}
			playStatus = PLAYSTATUS_PLAY;
			
			playUrl = tempUrl;
			nowTime = "加载中...";
			onInitMusicInfo(0, false);//这步在onInited之前是为了使点击item后ui最快响应。onInited是使点击暂停再重新播放ui响应
			
			// player.playUrl runs on a separate thread, so the calling thread is not held while it
			// loads. Loads run one at a time, and a load whose url is no longer playUrl is skipped,
			// so quick presses of next leave the last item loaded.
			final Player tempPlayer = player;
			new Thread()
			{
				@Override
				public void run() 
				{
					synchronized(tempPlayer)
					{
						if(tempUrl.equals(playUrl))
						{
							tempPlayer.playUrl(tempUrl);
						}
					}
				};
			}.start();
		}
	}
	
	@Override
	public void onInitMusicInfo(int totalDuration) 
	{
		// Called by Player once the duration is known; the parameter shadows the static field, so
		// this.totalDuration is the static one.
		this.totalDuration = totalDuration;
		onInitMusicInfo(totalDuration, true);
	}
	
	public void onInitMusicInfo(int totalDuration, boolean isStartPlay)
	{
		// For .m3u8 urls the total is the fixed text 23:59:00; otherwise milliseconds become
		// seconds for Utils.getTime, e.g. 245000 ms gives getTime(245).
		if(playUrl.endsWith(".m3u8"))
		{
			totalTime = "23:59:00";
		}
		else
		{
			totalTime = Utils.getTime(totalDuration/1000);
		}
		
		if(MyApplication.playview != null)
		{
			MyApplication.playview.setVisibility(View.VISIBLE);
			// Before Player reports, isStartPlay is false and the mini player shows the loading
			// text; after, it shows 00:00.
			MyApplication.playview.initPlayInfo(playname, totalTime, isStartPlay ? "00:00" : "加载中...", imageUrl);
		}
		// The channel name is written only to the expanded layout; the collapsed one gets just the
		// play name.
		if(updateNotification.bigContentView != null && updateNotification.contentView != null)
		{
			updateNotification.bigContentView.setTextViewText(R.id.notification_playname_textview, playname);
			updateNotification.bigContentView.setTextViewText(R.id.notification_channelname_textview, channelname);
			updateNotification.contentView.setTextViewText(R.id.notification_playname_textview, playname);
			resetPlayImage();
			notificationMgr();
		}
		if(playMainUIHandler != null)
		{
			playMainUIHandler.sendEmptyMessage(0);
		}
	}
	
	private void resetPlayImage()
	{
		if(imageUrl != null)
		{
			// The image loads asynchronously, so each callback that changes a view reposts the
			// notification to show the new picture.
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() 
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
					updateNotification.bigContentView.setImageViewResource(R.id.playimageview, R.drawable.wb_app_logo);
					updateNotification.contentView.setImageViewResource(R.id.playimageview, R.drawable.wb_app_logo);
					notificationMgr();
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) 
				{
					updateNotification.bigContentView.setImageViewBitmap(R.id.playimageview, bitmap);
					updateNotification.contentView.setImageViewBitmap(R.id.playimageview, bitmap);
					notificationMgr();
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) 
				{
				}
			});
		}
		else
		{
			// No repost here; onInitMusicInfo calls notificationMgr right after resetPlayImage.
			updateNotification.bigContentView.setImageViewResource(R.id.playimageview, R.drawable.wb_app_logo);
			updateNotification.contentView.setImageViewResource(R.id.playimageview, R.drawable.wb_app_logo);
		}
	}
	
	@Override
	public void onRefreshCurrentDuration(int currentDuration) 
	{
		if(player != null)
		{
			percent = player.percent;
			currentProgress = player.currentProgress;
		}
		
		// For .m3u8 urls, one containing a comma advances currenttimestamp by 1000 ms per tick and
		// shows the text after the first space of its date string; any other shows the wall-clock
		// hour, minute and second.
		if(playUrl.endsWith(".m3u8"))
		{
			if(playUrl.contains(","))
			{
				currenttimestamp += 1000;
				String tempTime = Utils.changeTimestamp2Date(new StringBuilder().append(currenttimestamp).toString());
				nowTime = tempTime.substring(tempTime.indexOf(" "));
			}
			else
			{
				Calendar c = Calendar.getInstance();
				nowTime = new StringBuilder().append(Utils.changeTime(c.get(Calendar.HOUR_OF_DAY))).append(":").
						append(Utils.changeTime(c.get(Calendar.MINUTE))).append(":").append(Utils.changeTime(c.get(Calendar.SECOND))).toString();
			}
		}
		else
		{
			nowTime = Utils.getTime(currentDuration/1000);
		}
		
		if(playMainUIHandler != null && !isFromUser)
		{
			// With a channel id arg1 is currentProgress, otherwise the elapsed milliseconds; arg2
			// is the buffer percent.
			playMainUIHandler.obtainMessage(1, id != null ? currentProgress : currentDuration, percent).sendToTarget();
		}
		isFromUser = false;
		
		if(MyApplication.playview != null)
		{
			// A hidden mini player is made visible and refilled; the time text itself goes through
			// the mini player's own handler.
			if(!MyApplication.playview.isShown())
			{
				MyApplication.playview.setVisibility(View.VISIBLE);
				MyApplication.playview.refreshPlayInfo(playname, totalTime, nowTime, null);
			}
			if(MyApplication.playview.handler != null)
			{
				MyApplication.playview.handler.obtainMessage(0, nowTime).sendToTarget();
			}
		}
	}
	
	private void startPlay()
	{
		// startPlay and pausePlay swap the play button image between two drawables and repost, so
		// the notification's toggle follows playStatus.
		if(player != null)
		{
			playStatus = PLAYSTATUS_PLAY;
			resetNotificationImageView(R.drawable.n_play_stop_btn);
			player.play();
		}
	}
	
	private void stopPlay()
	{
		if(player != null)
		{
        	// Ends the Umeng analytics page named by playname; the player is then released and
        	// nulled, so later commands that check player do nothing.
        	MobclickAgent.onPageEnd(playname);
        	playStatus = PLAYSTATUS_STOP;
        	player.stop();
        	if(player.mediaPlayer != null)
        	{
        		player.mediaPlayer.release();
        	}
        	player = null;
		}
	}
	
	private void pausePlay()
	{
		if(player != null)
		{
			playStatus = PLAYSTATUS_PAUSE;
			resetNotificationImageView(R.drawable.n_play_btn);
			player.pause();
		}
	}
	
	@Override
	public void onCompletion() 
	{
		// Completion always advances, and play wraps past the last item to the first, so the list
		// repeats.
		playByAction(null, NEXT_PLAY);
	}
	
	private void initNotification()
	{
		updateNotificationMgr = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification.Builder(this)
		.setSmallIcon(R.drawable.wb_app_logo)
		.setPriority(Notification.PRIORITY_MAX)
		.build();
		// FLAG_NO_CLEAR keeps clear-all from removing the notification.
		updateNotification.flags |= Notification.FLAG_NO_CLEAR;
		
		//点击通知栏，打开播放界面
		Intent updateIntent = new Intent(getApplicationContext(), PlayActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.contentIntent = updatePendingIntent;
		
		updateNotification.bigContentView = new RemoteViews(getPackageName(), R.layout.notification_playview);
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_normal_playview);
		
		// Request codes 1, 2 and 3 keep the three PendingIntents apart, because their intents
		// differ only in extras, which PendingIntent matching ignores.
		PendingIntent startOrPauseIntent = PendingIntent.getService(getApplicationContext(), 1, 
				new Intent(getApplicationContext(), PlayService.class).putExtra(FLAG_ACTION, START_OR_PAUSE_PLAY), PendingIntent.FLAG_UPDATE_CURRENT);
		updateNotification.bigContentView.setOnClickPendingIntent(R.id.play_button, startOrPauseIntent);
		updateNotification.contentView.setOnClickPendingIntent(R.id.play_button, startOrPauseIntent);
		
		PendingIntent nextIntent = PendingIntent.getService(getApplicationContext(), 2, 
				new Intent(getApplicationContext(), PlayService.class).putExtra(FLAG_ACTION, NEXT_PLAY), PendingIntent.FLAG_UPDATE_CURRENT);
		updateNotification.bigContentView.setOnClickPendingIntent(R.id.next_button, nextIntent);
		updateNotification.contentView.setOnClickPendingIntent(R.id.next_button, nextIntent);
		
		PendingIntent closeIntent = PendingIntent.getService(getApplicationContext(), 3, 
				new Intent(getApplicationContext(), PlayService.class).putExtra(FLAG_ACTION, STOP_PLAY), PendingIntent.FLAG_UPDATE_CURRENT);
		updateNotification.bigContentView.setOnClickPendingIntent(R.id.close_button, closeIntent);
		updateNotification.contentView.setOnClickPendingIntent(R.id.close_button, closeIntent);
		
		resetNotificationImageView(R.drawable.n_play_stop_btn);
	}
	
	private void resetNotificationImageView(int resId)
	{
		updateNotification.bigContentView.setImageViewResource(R.id.play_button, resId);
		updateNotification.contentView.setImageViewResource(R.id.play_button, resId);
		notificationMgr();
	}
	
	private void notificationMgr()
	{
		// Posting under the same id replaces the notification already shown.
		updateNotificationMgr.notify(notificationId, updateNotification);
	}
	
	private void cancelNotification()
	{
		if(updateNotificationMgr != null)
		{
			updateNotificationMgr.cancel(notificationId);
			// Nulling the manager makes any later cancel call do nothing.
			updateNotificationMgr = null;
		}
	}
}
