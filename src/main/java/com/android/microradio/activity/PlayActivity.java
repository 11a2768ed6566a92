/*
 * Shows and controls the now-playing screen, reading all playback state from static fields of
 * PlayService rather than keeping its own copy. initData fills the views once from that state. It
 * then installs a Handler and registers it as PlayService.playMainUIHandler, so the service can
 * push track resets, progress ticks and download progress. Taps and seekbar drags go back through
 * MyApplication redirect helpers with PlayService command codes. Collect, download and like states
 * come from CollectBiz, the local download database and ContentBiz callbacks. The isInit flag is
 * set by the first like-status query and gates download updates; onBackPressed clears it and both
 * handler references.
 */
package com.android.microradio.activity;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.content.CollectBiz;
import com.android.microradio.activity.content.ContentBiz;
import com.android.microradio.activity.view.PlayEPGListDialog;
import com.android.microradio.activity.view.PlayListDialog;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.BaseActivity;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.service.DownloadService;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;
import com.android.microradio.utils.imageload.ImageLoader;
import com.android.microradio.view.shape.ShapeLinearlayout;
import com.android.onekeyshare.ShareTools;

public class PlayActivity extends BaseActivity {
	private ImageView channel_imageview;
	private ShapeLinearlayout nowplay_layout;
	private TextView nowplay_name;
	private TextView nowplay_channel;
	private SeekBar seekbar;
	private TextView current_playtime;
	private TextView total_playtime;
	private View collect_layout;
	private View pre_layout;
	private View play_layout;
	private View next_layout;
	private View download_layout;
	private ImageView play_imageview;
	private ImageView collect_imageview;
	private ImageView download_imageview;
	private ImageButton share_button;
	private Animation anim;
	private PlayListDialog listDialog;//播放列表窗口
	private String tag;
	private TextView download_tv;
	private TextView moretext_tv;
	private View bottomprised_layout;//底栏赞
	private TextView prised_tv;
	private ContentBiz contentBiz;
	public static final int RESET_CURRENT_MUSIC=0;//清空当前音乐对象
	public static final int REFHRESH_CURRENT_PROGRESS=1;//刷新当前播放进度
	private PlayEPGListDialog epgListDialog;
	/**
	 * Pixel cap passed to ImageLoader, evaluated left to right in integer math as ((w/3)*w)/3: for
	 * w=1080 that is 360*1080/3 = 129600, exactly 360 squared, while for w=1000 it gives 333000/3
	 * = 111000 rather than 333 squared.
	 */
	private int maxSize=MyApplication.phonewidth/3*MyApplication.phonewidth/3;
	/**
	 * Becomes true at the end of initPrisedStatus, whatever the like query returns; until then
	 * progress messages keep calling it and download messages are dropped.
	 */
	private boolean isInit;//是否已经初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.play_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		bottomprised_layout=getView(R.id.bottomprised_layout);
		prised_tv=(TextView) getView(R.id.prised_tv);
		channel_imageview=(ImageView) getView(R.id.channel_imageview);
		nowplay_layout=(ShapeLinearlayout) getView(R.id.nowplay_layout);
		moretext_tv=(TextView) getView(R.id.moretext_tv);
		nowplay_layout.setBgStyle(0, 0, 1, Color.rgb(117, 111, 149));
		nowplay_name=(TextView) getView(R.id.nowplay_name);
		nowplay_channel=(TextView) getView(R.id.nowplay_channel);
		seekbar=(SeekBar)getView(R.id.seekbar);
		current_playtime=(TextView)getView(R.id.current_playtime);
		total_playtime=(TextView)getView(R.id.total_playtime);
		collect_layout=getView(R.id.collect_layout);
		pre_layout=getView(R.id.pre_layout);
		play_layout=getView(R.id.play_layout);
		next_layout=getView(R.id.next_layout);
		download_layout=getView(R.id.download_layout);
		play_imageview=(ImageView) getView(R.id.play_imageview);
		collect_imageview=(ImageView) getView(R.id.collect_imageview);
		download_imageview=(ImageView) getView(R.id.download_imageview);
		share_button=(ImageButton) getView(R.id.share_button);
		download_tv=(TextView)getView(R.id.download_tv);
	}

	@Override
	protected void initListener() {
		contentBiz=new ContentBiz();
		nowplay_layout.setOnClickListener(this);
		collect_layout.setOnClickListener(this);
		pre_layout.setOnClickListener(this);
		play_layout.setOnClickListener(this);
		next_layout.setOnClickListener(this);
		download_layout.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags are forwarded as seeks. The handler's own setProgress calls also
				// fire this listener, with fromUser false, so without the check every progress
				// tick would go back to the service as a seek.
				if(fromUser){
					MyApplication.redirectBySeekChanged(PlayActivity.this, PlayService.SEEKBAR_CHANGED,progress,PlayService.tag);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	@Override
	protected void initData() {
		// The caller's tag is forwarded with the previous, next, pause and replay commands; seeks
		// use PlayService.tag instead.
		tag=getIntent().getStringExtra("tag");
		String nowTime=PlayService.nowTime;
		int currentProgress=PlayService.currentProgress;
		int percent=PlayService.percent;
		// The current state is drawn straight from the service's static fields, so the screen is
		// filled in before the first progress message arrives.
		inutCurrentMusicInfo(nowTime,currentProgress,percent);
		// The linear interpolator keeps the cover rotation at constant speed. The rotation starts
		// here even if playback is paused, and only the play button stops or restarts it.
		anim = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.circle_anim);
	    LinearInterpolator lin = new LinearInterpolator();
	    anim.setInterpolator(lin);
	    channel_imageview.startAnimation(anim);
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RESET_CURRENT_MUSIC://重置当前音乐对象
					initPrisedStatus();
					// A new track is loading: the like state is queried again, and time, progress
					// and buffer are zeroed, with the placeholder text shown as the time.
					inutCurrentMusicInfo("加载中...", 0, 0);
					break;
				case REFHRESH_CURRENT_PROGRESS:
					// arg1 is the playback position and arg2 the buffered amount shown as
					// secondary progress; the time text is still read from PlayService.nowTime.
					int progress=msg.arg1;
					int percent=msg.arg2;
					initCurrentProgress(PlayService.nowTime,progress,percent);
					// The first tick after the screen opens triggers the like-status query, since
					// initData does not make it.
					if(!isInit){
						initPrisedStatus();
					}
					break;
				case DownloadService.DOWNLOAD_PROGRESS://下载进度更新
					// Updates are ignored until initPrisedStatus has run and while nothing is
					// playing. obj carries the download's URL, and only the one matching the
					// current track changes the view.
					if(!isInit||PlayService.playUrl==null){
						break;
					}
					String url=msg.obj.toString();
					if(PlayService.playUrl.equals(url)){
						int downLoadProgress=msg.arg1;
						int downLoadStatus=msg.arg2;
						// arg1 is the percent and arg2 a DownloadBean status; while downloading,
						// the icon gives way to text such as 42%.
						if(DownloadBean.DOWNLOAD_STATUS_DOWNLOADING==downLoadStatus){//正在下载
							if(!download_tv.isShown()){
								download_tv.setVisibility(View.VISIBLE);
								download_imageview.setVisibility(View.INVISIBLE);
							}
							download_tv.setText(downLoadProgress+"%");
						}else if(downLoadStatus==DownloadBean.DOWNLOAD_STATUS_COMPLATE){//下载完成
								// Completion swaps the views back only when the percent text is
								// showing, so a finish seen before any progress message leaves the
								// icon as checkIsDownload set it.
								if(download_tv.isShown()){
									download_tv.setVisibility(View.GONE);
									download_imageview.setVisibility(View.VISIBLE);
									download_imageview.setBackgroundResource(R.drawable.player_download_ok_btn);
								}
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			
			}
			
		};
		// Register with the service so it can post to this screen. onBackPressed clears
		// PlayActivity.handler and this registration.
		PlayService.playMainUIHandler=handler;
	}
	/**
	 * 初始化界面（依赖播放状态）
	 * @param nowTime
	 * @param currentProgress
	 * @param percent
	 */
	private void inutCurrentMusicInfo(String nowTime, int currentProgress,
			int percent) {
		// With no playUrl nothing is touched, so the layout's defaults stay.
		if(PlayService.playUrl!=null){
			// Sources are told apart by URL and id: a .m3u8 URL is a live stream, a non-.m3u8 URL
			// with an id is an online item, and one without an id is local. Only local items hide
			// sharing, and only online items get download and collect buttons.
			if(!PlayService.playUrl.endsWith(".m3u8")&&PlayService.id==null){//local
				share_button.setVisibility(View.INVISIBLE);
			}else{
				share_button.setVisibility(View.VISIBLE);
			}
			if(!PlayService.playUrl.endsWith(".m3u8")&&PlayService.id!=null){
				moretext_tv.setText(R.string.moreplay_1);
				download_layout.setVisibility(View.VISIBLE);
				collect_layout.setVisibility(View.VISIBLE);
				checkIsDownload();
				checkIsCollect();
			}else{
				moretext_tv.setText(R.string.moreplay_2);
				download_layout.setVisibility(View.INVISIBLE);
				collect_layout.setVisibility(View.INVISIBLE);
			}
			nowplay_name.setText(PlayService.playname);
			total_playtime.setText(PlayService.totalTime);
			nowplay_channel.setText(PlayService.channelname);
			// checkStringIsNull is true when the URL has content; otherwise the bundled default
			// cover is decoded.
			if(JsonUtils.checkStringIsNull(PlayService.imageUrl)){
				new ImageLoader(this,true).setMaxNumOfPixels(maxSize).DisplayImage(PlayService.imageUrl, this, channel_imageview);
			}else{
				channel_imageview.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.jp));
			}
			// Live streams span a whole day, 60*60*24 = 86400 units; local files use the service's
			// total duration, and online items a 0 to 100 scale.
			if(PlayService.playUrl.endsWith(".m3u8")){
				seekbar.setMax(60*60*24);
			}else{
				if(PlayService.id==null){
					seekbar.setMax(PlayService.totalDuration);	
				}else{
					seekbar.setMax(100);	
				}
			}
			initCurrentProgress(nowTime, currentProgress, percent);//初始化时间和进度
			int currentStatus=PlayService.playStatus;
			if(currentStatus==PlayService.PLAYSTATUS_PLAY){//正在播放
				play_imageview.setBackgroundResource(R.drawable.play_stop_btn);
			}else{
				play_imageview.setBackgroundResource(R.drawable.play_btn);
			}
		}
	}
	
	/**
	 * 检测是否已下载功能
	 */
	private boolean checkIsDownload() {
		// Returns true only for a record whose status is complete. A missing record and an
		// unfinished one both leave the plain download icon, so a tap starts or resumes the
		// download.
		boolean isDownload=false;
		DownloadBean bean=MyApplication.dbHelper.queryDownloadByUrl(PlayService.playUrl);
		if(bean!=null){
			if(bean.downLoadStatus==DownloadBean.DOWNLOAD_STATUS_COMPLATE){//已下载
				download_imageview.setBackgroundResource(R.drawable.player_download_ok_btn);
				download_layout.setVisibility(View.VISIBLE);
				isDownload=true;
			}else{//异常状态，继续下载
				download_layout.setVisibility(View.VISIBLE);
				download_imageview.setBackgroundResource(R.drawable.player_download_btn);
			}
		}else{//未下载
			download_layout.setVisibility(View.VISIBLE);
			download_imageview.setBackgroundResource(R.drawable.player_download_btn);
		}
		return isDownload;
	}
	
	/**
	 * 检测是否已收藏
	 */
	private void checkIsCollect() {
		// Skipped when logged out, which leaves the collect icon as the layout defines it. A
		// success reply means the item is already collected, so the layout is disabled to block a
		// second add.
		if(MyApplication.userBean!=null){
			CollectBiz.getInstance().queryIsCollect(this, PlayService.id, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
	        	@Override
	        	public void onSuccess(String message) {
	        		collect_imageview.setBackgroundResource(R.drawable.player_sc_ok_btn);
	        		collect_layout.setEnabled(false);
	        	}
	        	@Override
	        	public void onFailure(Throwable error, String msg) {
	        		collect_layout.setEnabled(true);
	        		collect_imageview.setBackgroundResource(R.drawable.player_sc_btn);
	        	}
	        });
		}
	}
	
	
	private void initCurrentProgress(String nowTime, int currentProgress,
			int percent) {
		// A null time shows the loading text.
		current_playtime.setText(nowTime==null?"加载中...":nowTime);
		// For live streams the position comes from the clock, not from currentProgress. URLs
		// containing a comma use PlayService.currenttimestamp and others the current time, both
		// through Utils.
		if(PlayService.playUrl.endsWith(".m3u8")){//直播源
			if(PlayService.playUrl.contains(",")){
				seekbar.setProgress(Utils.getCurrentTime(PlayService.currenttimestamp+""));
			}else{
				seekbar.setProgress(Utils.getcurrentTimeSecond());
			}
		}else{
			seekbar.setProgress(currentProgress);	
		}
		// The secondary bar always takes percent, even for live streams.
		seekbar.setSecondaryProgress(percent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.download_layout://下载
			// Download, collect and like all require a logged-in user; otherwise the login screen
			// opens and nothing else runs.
			if(MyApplication.userBean==null){
				MyApplication.login(this);
				return;
			}
			// checkIsDownload also refreshes the icon; the download request is sent only when no
			// completed record exists.
			if(!checkIsDownload()){
				MyApplication.redirectDownload(this, PlayService.bean);
			}
			break;
		case R.id.collect_layout://收藏
			if(MyApplication.userBean==null){
				MyApplication.login(this);
				return;
			}
			addCollect();
			break;
		case R.id.pre_layout://上一首
			MyApplication.redirectPlayer(this, null,PlayService.PRE_PLAY,0,tag);
			break;
		case R.id.play_layout://暂停 播放
			// The icon and cover rotation change at once from the current status, before the
			// service acts on the command.
			int currentStatus=PlayService.playStatus;
			if(currentStatus==PlayService.PLAYSTATUS_PLAY){
				play_imageview.setBackgroundResource(R.drawable.play_btn);
				channel_imageview.clearAnimation();
				MyApplication.redirectPlayer(this, null, PlayService.PAUSE_PLAY,0,tag);
			}else{
				play_imageview.setBackgroundResource(R.drawable.play_stop_btn);
				MyApplication.redirectPlayer(this, null, PlayService.REPLAY,0,tag);
				channel_imageview.startAnimation(anim);
			}
			break;
		case R.id.next_layout://下一首
			MyApplication.redirectPlayer(this, null, PlayService.NEXT_PLAY,0,tag);
			break;
		case R.id.bottomprised_layout:
			// Likes apply only to online items; local ones, which have no id, ignore the tap.
			if(PlayService.id!=null){//本地不需要赞
				if(MyApplication.userBean==null){
					MyApplication.login(this);
	                return;
	            }
				contentBiz.mediaAddPrised(this, PlayService.id, new ContentBiz.OnQueryPrisedListenr() {
					@Override
					public void onQueryPrised(int status,String message,int prisedCount,int myPrisedCount) {
						// Status 0 marks success: the count is shown and the button is disabled
						// until initPrisedStatus runs again.
						if(status==0){
							prised_tv.setText(getString(R.string.prised_ok)+"("+myPrisedCount+")");
							bottomprised_layout.setEnabled(false);
						    Toast.makeText(PlayActivity.this, R.string.prised_ok, Toast.LENGTH_SHORT).show();
						}else{
							// An empty server message falls back to the generic failure text.
							Toast.makeText(PlayActivity.this, !JsonUtils.checkStringIsNull(message)?getString(R.string.do_faild):message, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case R.id.nowplay_layout:
			if(PlayService.playUrl!=null){
				// Live streams open the program guide dialog for the current name, and other
				// sources open the play list. An existing dialog is reused only when it is hidden;
				// otherwise a new one is built and shown.
				if(PlayService.playUrl.endsWith(".m3u8")){
					//弹出回看列表
					if(epgListDialog!=null&&!epgListDialog.isShowing()){
						epgListDialog.show();
					}else{
						epgListDialog=new PlayEPGListDialog(this, PlayService.playname);
						epgListDialog.show();
					}
				}else{
					if(listDialog!=null&&!listDialog.isShowing()){
						listDialog.showDialog();
					}else{
						listDialog=new PlayListDialog(this);
						listDialog.showDialog();
					}
				}
			}
			break;
		case R.id.share_button:
			// The link comes from PlayService.bean cast to BaseBean, and the text wraps the track
			// name between two resource strings.
			new ShareTools().readyShare(this,PlayService.imageUrl,getString(R.string.share_prefix)+PlayService.playname+getString(R.string.share_suffix),((BaseBean)PlayService.bean).fullhref);
			break;
		default:
			break;
		}
	}
	/**
	 * 初始化赞状态
	 */
	private void initPrisedStatus(){
		// The button is enabled before the asynchronous query so it works until the answer
		// arrives; status 0 means this user already liked the item, which disables it.
		if(PlayService.id!=null){//本地不需要赞
			bottomprised_layout.setEnabled(true);
			 contentBiz.queryMediaPrised(this, PlayService.id,  new ContentBiz.OnQueryPrisedListenr() {
				@Override
				public void onQueryPrised(int status, String message,
						int prisedCount, int myPrisedCount) {
					if(status==0){
						bottomprised_layout.setEnabled(false);
						prised_tv.setText(getString(R.string.prised_ok)+"("+myPrisedCount+")");
					}else{
						bottomprised_layout.setEnabled(true);
						prised_tv.setText(getString(R.string.media_prised)+"("+myPrisedCount+")");
					}
				}
			});
		}else{//本地没有赞功能
			bottomprised_layout.setEnabled(false);
		}
		// Set after starting the query rather than in its callback, so download messages are
		// accepted from this point even if the answer never comes.
		isInit=true;
	}
	
	/**
	 * 添加收藏
	 */
	private void addCollect() {
		// On success the collect button is disabled, as checkIsCollect does for an item found
		// already collected; on failure it stays enabled for another try.
		CollectBiz.getInstance().addCollect(this, PlayService.id, PlayService.playname, PlayService.playUrl, PlayService.imageUrl,  
			new AsyncHttpClientUtil.OnAsyncHttpResponse() {
	        @Override
	        public void onSuccess(String message) {//添加收藏
                Toast.makeText(PlayActivity.this, R.string.do_success,  Toast.LENGTH_SHORT).show();
                collect_imageview.setBackgroundResource(R.drawable.player_sc_ok_btn);
                collect_layout.setEnabled(false);
	        }
	        @Override
	        public void onFailure(Throwable error, String msg) {
	        	Toast.makeText(PlayActivity.this, msg==null?getString(R.string.do_faild):msg,  Toast.LENGTH_SHORT).show();
	        }
        });
		
	}

	/**
	 * Public and static so other classes can post to the open screen; assigned in initData and
	 * cleared in onBackPressed.
	 */
	public static Handler handler;
	/**
	 * 关闭窗口
	 */
	@Override
	public void onBackPressed() {
		// Clearing isInit makes later download updates be ignored. The static handlers are dropped
		// so they no longer point at this closed screen.
		isInit=false;
		handler=null;
		PlayService.playMainUIHandler=null;
		closeDialog(listDialog);//关闭播放列表窗口
		super.onBackPressed();
	}
}
