/*
 * Adapter that binds media entries to allmedia_item rows, setting each row's image and title. A
 * tap hands the whole list and the tapped position to redirectPlayer, then opens PlayActivity
 * tagged bestselect with the item's channel id. The owner fills the public list field, and
 * getCount treats null as empty.
 */
package com.android.microradio.activity.bestselect.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.bestselect.model.BestSelectBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.service.PlayService;

import java.util.ArrayList;

public class AllMediaAdapter extends MyBaseAdapter{
	/**
	 * Assigned directly by the owner; getView casts each element to BestSelectBean.
	 */
	public ArrayList<BaseBean> list;
	public AllMediaAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; the image, the title and the listener are all bound
		// again below for the current position.
		if(view==null){
			view = inflater.inflate(R.layout.allmedia_item, null);
		}

		ImageView imageview = (ImageView)get(view, R.id.imageview);
		TextView title_tv = (TextView)get(view, R.id.title_tv);
		TextView time_tv = (TextView)get(view, R.id.time_tv);

		final BestSelectBean bean = (BestSelectBean)list.get(position);

		imageLoader.displayImage(bean.photo, imageview, options);
		title_tv.setText(bean.name);
		// The listener is replaced on each bind so a recycled row plays the item at its new
		// position.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MyApplication.redirectPlayer(context, list, PlayService.START_PLAY,position,"bestselect");
				context.startActivity(new Intent(context, PlayActivity.class).putExtra("tag", "bestselect").putExtra("id", bean.channelid));
			}

		});





		return view;
	}


}
