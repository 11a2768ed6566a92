/*
 * Binds the user's favorites into list rows, one CollectBean per position, from the public list
 * that the caller fills. Each row shows the name and a download control. The control's visibility
 * comes from the shared set of download urls and the download table. Each row also has a favorite
 * icon that toggles through CollectBiz. The bean is changed in place on each server answer, so the
 * next bind of that row shows the new state. Tapping a row hands the whole list and the position
 * to MyApplication.redirectPlayer and opens PlayActivity.
 */
package com.android.microradio.activity.usercenter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.content.CollectBiz;
import com.android.microradio.activity.usercenter.modell.CollectBean;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.utils.AsyncHttpClientUtil;
import com.android.microradio.view.shape.StatelistLinearlayout;

import java.util.ArrayList;

/**
 * 收藏列表adapter
 */
public class CollectListAdapter extends MyBaseAdapter {
	public ArrayList<BaseBean> list;

	public CollectListAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return null == list ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.collect_list_item, null);

		final StatelistLinearlayout item = (StatelistLinearlayout) get(convertView, R.id.item);
		final TextView contentname_textview = (TextView) get(convertView, R.id.contentname_textview);
		final TextView downresult_textview = (TextView) get(convertView, R.id.downresult_textview);
		final LinearLayout download = (LinearLayout) get(convertView, R.id.download);
		final LinearLayout collectlayout = (LinearLayout) get(convertView, R.id.collectlayout);
		final ImageView collect_imageview = (ImageView) get(convertView, R.id.collect_imageview);

		// Styles and listeners are set again on every bind, because a reused row still carries
		// those of the bean it showed before.
		item.setDefaultBgStype(Color.TRANSPARENT, 0, 0, 0).setPressedBgStype(getColor(R.color.pressed_gray), 0, 0, 0).setStateDrawable();
		final CollectBean bean = (CollectBean) list.get(position);

		DownloadBean downloadBean = MyApplication.dbHelper.queryDownloadByUrl(bean.url);
		// Urls already being downloaded and .m3u8 streams get neither the download control nor the
		// result text. For example, a url ending in .m3u8 hides both even when a finished record
		// exists.
		if (MyApplication.downloadUrls.contains(bean.url) || bean.url.endsWith(".m3u8")) {
			download.setVisibility(View.GONE);
			downresult_textview.setVisibility(View.GONE);
		} else {
			// status 0: download complete
			if (downloadBean != null && downloadBean.downLoadStatus == DownloadBean.DOWNLOAD_STATUS_COMPLATE) {
				download.setVisibility(View.GONE);
				downresult_textview.setVisibility(View.VISIBLE);
			} else {
				download.setVisibility(View.VISIBLE);
				downresult_textview.setVisibility(View.GONE);
			}
		}

		contentname_textview.setText(bean.name);
		collect_imageview.setBackgroundResource(bean.isCollected ? R.drawable.sc_red_icon : R.drawable.sc_grey_icon);
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no logged-in user, a tap only opens login. Otherwise the button hides at
				// once, before the download starts, so this row cannot start it again.
				if (MyApplication.userBean == null) {
					MyApplication.login((Activity) context);
				} else {
					download.setVisibility(View.GONE);
					MyApplication.redirectDownload(context, bean);
				}
			}
		});

		collectlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A favorite is removed by its collectId, while adding sends the channel id, name,
				// url and photo. Both change the icon and the flag only after the server succeeds.
				// On failure they show the server's text or a generic message.
				if (bean.isCollected) {
					CollectBiz.getInstance().deleteCollect(context, bean.collectId, new AsyncHttpClientUtil.OnAsyncHttpResponse() {
								public void onSuccess(String value) {
									collect_imageview.setBackgroundResource(R.drawable.sc_grey_icon);
									bean.isCollected = false;
									Toast.makeText(context, R.string.cancelcollect_success, Toast.LENGTH_SHORT).show();
								};

								public void onFailure(Throwable error, String value) {
									Toast.makeText(context, value == null ? context.getString(R.string.do_faild): value, Toast.LENGTH_SHORT).show();
								};
							});
				} else {
					CollectBiz.getInstance().addCollect(context,
							bean.channelid,
							bean.name, 
							bean.url, 
							bean.photo,
							new AsyncHttpClientUtil.OnAsyncHttpResponse() {
								public void onSuccess(String value) {
									bean.isCollected = true;
									Toast.makeText(context,R.string.do_success, Toast.LENGTH_SHORT).show();
									collect_imageview.setBackgroundResource(R.drawable.sc_red_icon);
								};

								public void onFailure(Throwable error, String value) {
									Toast.makeText(context,value == null ? context.getString(R.string.do_faild): value, Toast.LENGTH_SHORT).show();
								};
							});
				}
			}
		});

		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The player gets the full list with this position and the "collect" tag, and
				// PlayActivity gets the same tag with the channel id.
				MyApplication.redirectPlayer(context, list, PlayService.START_PLAY, position, "collect");
				context.startActivity(new Intent(context,PlayActivity.class).putExtra("tag", "collect").putExtra("id", bean.channelid));
			}
		});
		return convertView;
	}
}
