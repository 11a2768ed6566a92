/*
 * Bottom-sheet dialog listing PlayService.playList and highlighting the entry whose name equals
 * PlayService.playname. showDialog sets a slide-from-bottom animation before showing. onCreate
 * stretches the panel to the screen width, binds the inner adapter and styles the close button.
 * Tapping a row starts playback of that index through MyApplication.redirectPlayer and moves the
 * highlight.
 */
package com.android.microradio.activity.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.shape.StatelistTextview;

import java.util.ArrayList;

/**播放列表的对话框
 * 
 */
public class PlayListDialog extends Dialog {
	Context context;

	public PlayListDialog(Context context) {
		super(context,R.style.dialog);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_dialog_layout);
		RelativeLayout item = (RelativeLayout) findViewById(R.id.item);
		// 204 of 255 leaves the panel background about 80% opaque.
		item.getBackground().setAlpha(204);
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		lp.width = MyApplication.phonewidth;
		item.setLayoutParams(lp);
		
		StatelistTextview close_textview = (StatelistTextview) findViewById(R.id.close_textview);
		ListView play_listview = (ListView) findViewById(R.id.play_listview);
		PlayListAdapter adapter = new PlayListAdapter(context);
		// The adapter holds the same list object as PlayService.playList, not a copy.
		adapter.playList = PlayService.playList;
		play_listview.setAdapter(adapter);
		
		// The default and pressed styles are set first, and setStateDrawable is called last, after
		// both exist.
		close_textview.setDefaultBgStype(Color.TRANSPARENT, 8, 2, Color.WHITE)
		.setPressedBgStype(context.getResources().getColor(R.color.select_color), 8, 2, Color.WHITE)
		.setStateDrawable();
		close_textview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**底部显示dialog
	 */
	public void showDialog(){
		// The animation must be set before show() for it to apply to the dialog appearing.
		getWindow().setWindowAnimations(R.style.AnimBottom);
		show();
	}
	
	/**
	 * The class is inner, not static, so it can use the dialog's context for resources and the
	 * player redirect.
	 */
	class PlayListAdapter extends MyBaseAdapter{
		public ArrayList<BaseBean> playList;
		/**
		 * Read once from PlayService at construction; after that it tracks only taps made in this
		 * dialog.
		 */
		private String currentName;	//当前的频道名称
		
		public PlayListAdapter(Context context) {
			super(context);
			currentName = PlayService.playname;
		}

		@Override
		public int getCount() {
			return playList == null? 0 : playList.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if(view == null){
				view = inflater.inflate(R.layout.playlist_item, null);
			}
			TextView playname_textview = (TextView) get(view, R.id.playname_textview);
			final BaseBean bean = playList.get(position);
			playname_textview.setText(bean.name);
			// Matching is by name, so several entries with the same name are all highlighted.
			if(currentName != null && currentName.equals(bean.name)){
				playname_textview.setTextColor(context.getResources().getColor(R.color.select_color));
			}else{
				playname_textview.setTextColor(Color.WHITE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes the whole list and the tapped index, with START_PLAY and the
					// service's current tag.
					MyApplication.redirectPlayer(context, playList, 
							PlayService.START_PLAY, position , PlayService.tag);
					currentName = bean.name;
					// Rebinds every row so that the highlight moves to the tapped entry.
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

}
