/*
 * Grid adapter for SubjectListActivity: each cell shows a subject's photo, name and host, and
 * tapping a cell opens ContentListActivity for that subject's channel. The owning activity sets
 * the public list and then calls notifyDataSetChanged. getCount reports zero while the list is
 * null, so getView is only asked for positions inside a non-null list.
 */
package com.android.microradio.activity.subject;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.content.ContentListActivity;
import com.android.microradio.activity.subject.model.SubjectBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class SubjectListAdapter extends MyBaseAdapter {

	public ArrayList<SubjectBean> list;
	private DisplayImageOptions options;

	public SubjectListAdapter(Context context) {
		super(context);
		// Images kept in memory are capped at half the screen width per side, e.g. 360x360 on a
		// 720-pixel-wide screen, which matches the cell height set in getView.
		int cacheSize = MyApplication.phonewidth / 2;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(cacheSize, cacheSize).build();
		imageLoader.init(config);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)// 设置下载的图片是否缓存在磁盘中
				.resetViewBeforeLoading(false)
		.build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Recycled cells are reused. Every field and the click listener are reset below, so a
			// reused cell never shows or opens the previous subject.
			view = inflater.inflate(R.layout.subject_list_item, null);
		}
		LinearLayout item = (LinearLayout) get(view, R.id.item);
		ViewGroup.LayoutParams lp = item.getLayoutParams();
		// Each cell is half the screen width tall.
		lp.height = MyApplication.phonewidth / 2;
		item.setLayoutParams(lp);
		final SubjectBean bean = list.get(position);
		final String name = bean.name;
		ImageView imageview = (ImageView) get(view, R.id.imageview);
		TextView subjectname_textview = (TextView) get(view, R.id.subjectname_textview);
		TextView subjectauth_textview = (TextView) get(view, R.id.subjectauth_textview);
		imageLoader.displayImage(bean.photo, imageview, options);
		subjectname_textview.setText(bean.name);
		subjectauth_textview.setText(bean.host);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The subject name is sent under both "channelname" and "name", its channelid as
				// "id" and its photo URL as "imgurl".
				context.startActivity(new Intent(context,
						ContentListActivity.class)
						.putExtra("channelname", name)
						.putExtra("id", bean.channelid)
						.putExtra("name", name)
						.putExtra("imgurl", bean.photo));
			}
		});
		return view;
	}
}
