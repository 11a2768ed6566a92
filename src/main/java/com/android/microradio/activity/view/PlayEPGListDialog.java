/*
 * Shows a two-pane catch-up dialog: a date list driven by PlayTimeAdapter and a programme list
 * driven by PlayEPGAdapter. The constructor looks up the schedule address for the channel name and
 * captures the current date and date-time as strings. onCreate builds both adapters and then
 * fetches the schedule with ContentBiz.obtainEPG. When the response arrives, the per-date map is
 * kept, the date list is filled and scrolled to today, and today's programmes are shown. Tapping a
 * date swaps the programme list from that map, and tapping a programme dismisses the dialog.
 */
package com.android.microradio.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.microradio.R;
import com.android.microradio.activity.content.ContentBiz;
import com.android.microradio.activity.video.model.VideoUtil;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.model.OnRequestListener;
import com.android.microradio.utils.JsonUtils;
import com.android.microradio.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**回看的dialog页面
 *
 */
public class PlayEPGListDialog extends Dialog {
	private PlayTimeAdapter timeAdapter;
	private PlayEPGAdapter epgAdapter;
	private ListView playtime_listview,playepg_listview;
	
	private Context context;
	private String epgUrl;	//节目表网址
	private String nowDate;//当前日期,精确到天
	private String nowDateTime;//当前日期,精确到秒
	/**
	 * Stays null until the schedule response arrives; its keys are the date strings that nowDate
	 * and the date taps are looked up by.
	 */
	private Map<String ,ArrayList<ChannelBean>> epgMap;
	private View close_btn;

	public PlayEPGListDialog(Context context,String epgName) {
		super(context,R.style.dialog);
		this.context = context;
		// Yields null when the name has no entry; the fetch in onCreate then runs only if
		// JsonUtils.checkStringIsNull accepts the value, and otherwise both lists stay empty.
		epgUrl = MyApplication.epgMap.get(epgName);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. nowDate is used as a key into the schedule
		// map and is matched against the date list, so its format must match those keys.
		nowDate = Utils.changeTime(c.get(Calendar.YEAR))+"-"+Utils.changeTime(c.get(Calendar.MONTH)+1)+"-"+Utils.changeTime(c.get(Calendar.DAY_OF_MONTH));
		// Captured once at construction, so the playable cutoff derived from it does not advance
		// while the dialog stays open.
		nowDateTime = nowDate+" "+Utils.changeTime(c.get(Calendar.HOUR_OF_DAY))+":"+Utils.changeTime(c.get(Calendar.MINUTE))+":"+Utils.changeTime(c.get(Calendar.SECOND));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playepglist_dialog_layout);
		RelativeLayout item = (RelativeLayout) findViewById(R.id.item);
		// 204 of 255 leaves the panel background about 80% opaque.
		item.getBackground().setAlpha(204);
		
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.width = MyApplication.phonewidth;
		item.setLayoutParams(lp);
		
		playtime_listview = (ListView) findViewById(R.id.playtime_listview);
		timeAdapter = new PlayTimeAdapter(context);
		timeAdapter.nowDate = nowDate;
		timeAdapter.timeListener = timeListener;
		playtime_listview.setAdapter(timeAdapter);
		
		playepg_listview = (ListView) findViewById(R.id.playepg_listview);
		epgAdapter = new PlayEPGAdapter(context);
		// Programmes starting after this moment are shown disabled by the adapter.
		epgAdapter.nowDateStamp = VideoUtil.timeTostamp(nowDateTime);
		epgAdapter.epgListener = epgListener;
		playepg_listview.setAdapter(epgAdapter);
		
		close_btn = findViewById(R.id.close_btn);
		close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		if(JsonUtils.checkStringIsNull(epgUrl)){
			ContentBiz biz = new ContentBiz();
			biz.obtainEPG(context, epgUrl, new OnRequestListener() {
				
				@Override
				public void onRequest(int status, String text, BaseBean baseBean) {
					// A null result leaves both lists as they were.
					if(baseBean != null){
						final ChannelBean bean = (ChannelBean) baseBean;
						epgMap = bean.epgListMap;
						timeAdapter.epgTimeList = bean.epgTimeList;
						timeAdapter.notifyDataSetChanged();
						//滚动到当前日期的地方开始显示
						playtime_listview.post(new Runnable(){
							public void run() {
								playtime_listview.setSelectionFromTop(
										bean.epgTimeList.indexOf(nowDate), 
										MyApplication.phoneheight / 2);
							}
						});
						
						// Null when the schedule has no entry for today, and the programme list
						// then shows no rows.
						ArrayList<ChannelBean> list = bean.epgListMap.get(nowDate);
						epgAdapter.list = list;
						epgAdapter.playUrl = bean.url;
						epgAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	public interface onPlayTimeListener{
		public void onPlayTime(String time);
	}
	
	/**
	 * Before the schedule has loaded, epgMap is null and date taps change nothing here.
	 */
	private onPlayTimeListener timeListener = new onPlayTimeListener() {
		
		@Override
		public void onPlayTime(String time) {
			if(epgMap != null){	//加载指定日期的节目单
				ArrayList<ChannelBean> list = epgMap.get(time);
				epgAdapter.list = list;
				epgAdapter.notifyDataSetChanged();
			}
		}
	};
	
	public interface OnPlayEpgListener{
		public void onPlayEpg(String starttime);
	}
	
	/**
	 * Dismisses the dialog after a programme tap; the playback switch itself has already been
	 * posted by the adapter.
	 */
	OnPlayEpgListener epgListener = new OnPlayEpgListener() {
		
		@Override
		public void onPlayEpg(String starttime) {
			dismiss();
		}
	};
	
}
