/*
 * Shows radio channels as grid cells. The constructor sets up the inherited image loader with a
 * memory cache size based on screen width. getView fills each recycled cell with the channel's
 * title, subtitle, photo and an animated online icon. A tap hands the whole list and the tapped
 * position to MyApplication.redirectPlayer, then opens PlayActivity. The list field is assigned
 * from outside; until then getCount reports zero and no cell is built.
 */
package com.android.microradio.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.gif.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ChannelAdapter extends MyBaseAdapter {
	/**
	 * Assigned directly by the owning fragment and read by getView and the click handler. Every
	 * element must be a ChannelBean, because getView casts it.
	 */
	public ArrayList<BaseBean> list;
	private DisplayImageOptions options;

	public ChannelAdapter(Context context) {
		super(context);
		// One third of the screen width less 20 pixels: a 1080-pixel-wide screen gives 340.
		// memoryCacheExtraOptions uses this as the maximum width and height of bitmaps kept in
		// memory.
		int size = MyApplication.phonewidth / 3 - 20;
		ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(size, size).build();
		imageLoader.init(imageLoaderConfiguration);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 缓存到内存
				.cacheOnDisc(true)// 缓存到SD卡
				.resetViewBeforeLoading(false).build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_item, null);
		}
		ImageView channel_imageview = (ImageView) get(convertView,
				R.id.channel_imageview);
		TextView channel_name_textview = (TextView) get(convertView,
				R.id.channel_name_textview);
		TextView channel_fmname_textview = (TextView) get(convertView,
				R.id.channel_fmname_textview);
		LinearLayout gif_layout = (LinearLayout) get(convertView,
				R.id.gif_layout);
		// A recycled cell still holds the GifView added on its previous use, so clearing first
		// keeps one icon per cell.
		gif_layout.removeAllViews();
		GifView gifview = new GifView(context);
		gifview.setEnabled(false);
		gifview.setGifImage(R.drawable.online_icon);
		gif_layout.addView(gifview);

		final BaseBean bean = list.get(position);
		// Throws ClassCastException if the list holds any other BaseBean subtype.
		ChannelBean channelBean=(ChannelBean)bean;
		channel_name_textview.setText(channelBean.smalltitle);
		imageLoader.displayImage(channelBean.photo, channel_imageview, options);
		channel_fmname_textview.setText(channelBean.subtitle);

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs before startActivity and passes the full list, the position and
				// PlayService.START_PLAY. PlayActivity itself receives only the "channel" tag and
				// the bean's channelid.
				MyApplication.redirectPlayer(context, list, PlayService.START_PLAY, position,
						"channel");
				context.startActivity(new Intent(context, PlayActivity.class)
						.putExtra("tag", "channel").putExtra("id",
								bean.channelid));
			}
		});
		return convertView;
	}
}
