/*
 * Lists schedule dates for the catch-up dialog and marks the selected one with a flag and a tinted
 * background. Tapping a date first tells timeListener, so the dialog can load that day's
 * programmes, and then makes it the selected date.
 */
package com.android.microradio.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.utils.Utils;

import java.util.List;

public class PlayTimeAdapter extends MyBaseAdapter{
	public List<String> epgTimeList;
	/**
	 * Set to today by the dialog; after a tap it holds the selected date, not today.
	 */
	public String nowDate;
	public PlayEPGListDialog.onPlayTimeListener timeListener;

	public PlayTimeAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return epgTimeList == null? 0 : epgTimeList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			view = inflater.inflate(R.layout.playtime_item, null);
		}
		View item = get(view, R.id.item);
		View today_flag = get(view, R.id.today_flag);
		TextView time_tv = (TextView) get(view, R.id.time_tv);
		TextView week_tv = (TextView) get(view, R.id.week_tv);
		final String time = epgTimeList.get(position);
		if(nowDate != null && nowDate.equals(time)){
			today_flag.setVisibility(View.VISIBLE);
			item.setBackgroundColor(Color.rgb(72, 72, 106));
		}else{
			today_flag.setVisibility(View.INVISIBLE);
			item.setBackgroundColor(Color.TRANSPARENT);
		}
		// For "yyyy-MM-dd" this drops everything up to the first dash, leaving "MM-dd".
		time_tv.setText(time.substring(time.indexOf("-")+1));
		week_tv.setText(Utils.getWeekOfDate(time));
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(timeListener != null){
					timeListener.onPlayTime(time);
				}
				// Set after the listener call; notifyDataSetChanged then rebinds every row, so the
				// flag moves to the tapped date.
				nowDate = time;
				notifyDataSetChanged();
			}
		});
		return view;
	}

}
