/*
 * Adapter whose row count comes from the public count field rather than from a list. Each row is a
 * searchresult_item with a white background that turns gray while pressed.
 */
package com.android.microradio.activity.search;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.view.shape.StatelistLinearlayout;

public class SearchResultAdapter extends MyBaseAdapter {

	
	public SearchResultAdapter(Context mContext) {
		super(mContext);
	}

	/**
	 * Callers set this and then notify the adapter; it starts at 0, so the list stays empty until
	 * it is set.
	 */
	public int count;
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.searchresult_item, null);
		}
		StatelistLinearlayout item=(StatelistLinearlayout) get(convertView, R.id.item);
		TextView itemnameTextview=(TextView) get(convertView, R.id.itemname_textview);
		// The background styles are rebuilt on every bind, so recycled rows get the same white and
		// pressed-gray look.
		item.setDefaultBgStype(Color.WHITE, 0, 0,0).setPressedBgStype(getColor(R.color.pressed_gray), 0, 0, 0).setStateDrawable();
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}
}
