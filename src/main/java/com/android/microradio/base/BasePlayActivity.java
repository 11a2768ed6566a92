/*
 * Base for screens that carry a play bar. After BaseActivity's hooks it looks up R.id.playview. On
 * every resume it publishes that view to MyApplication.playview and shows it if PlayService
 * reports it is playing.
 */
package com.android.microradio.base;

import android.os.Bundle;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.PlayView;

public class BasePlayActivity extends BaseActivity {

	PlayView playview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initPlayView();
	}

	protected void initPlayView() {
		// Null when the layout has no view with this id; onResume checks for that.
		playview = (PlayView)findViewById(R.id.playview);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This is assigned even when the view is null, which replaces the one from the previously
		// resumed screen.
		MyApplication.playview = playview;
		// 判断是否正在播放
		if (PlayService.playStatus == PlayService.PLAYSTATUS_PLAY && playview != null) {
			playview.showPlayView();
		}
	}
	
}
