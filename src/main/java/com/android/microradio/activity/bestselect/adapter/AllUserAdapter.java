/*
 * Adapter that shows entries in the same bestselect_head_item layout as the home carousels,
 * setting each title and image. A tap opens WebviewActivity with the entry's url. getCount returns
 * 0 while the public list is still null.
 */
package com.android.microradio.activity.bestselect.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.WebviewActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;

import java.util.ArrayList;

public class AllUserAdapter extends MyBaseAdapter{
	/**
	 * Filled by the owner; each element is cast to BestSelectBean when its row is drawn.
	 */
	public ArrayList<BaseBean> list;
	public AllUserAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused; the title, the image and the listener are set again below for
		// the current position.
		if(view==null){
			view = inflater.inflate(R.layout.bestselect_head_item, null);
		}

		TextView title_textview = (TextView)get(view, R.id.title_textview);
		ImageView bestselect_head_imageview = (ImageView)get(view, R.id.bestselect_head_imageview);

		final BestSelectBean bean = (BestSelectBean)list.get(position);
		// Copied into a final local because the anonymous listener can capture only final or
		// effectively final variables.
		final String url = bean.url;
		title_textview.setText(bean.name);
		imageLoader.displayImage(bean.photo, bestselect_head_imageview, options);
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, WebviewActivity.class).putExtra("url",url));
			}

		});

		return view;
	}

}
