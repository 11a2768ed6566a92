/*
 * Binds download records into list rows and keeps MyApplication.downloadViewMap pointing from each
 * unfinished download's url to the row that shows it. refreshDownloadStatus turns a name, a
 * progress value and a status into the row's text, color and progress bar. It is public and takes
 * a bare view, so it can redraw a row taken from the map without a full rebind. A long press on a
 * row that is not downloading asks before deleting the record from the database, the list and the
 * map. Tapping the result text restarts a failed or not-downloaded item.
 */
package com.android.microradio.activity.usercenter.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.microradio.R;
import com.android.microradio.activity.PlayActivity;
import com.android.microradio.application.MyApplication;
import com.android.microradio.base.MyBaseAdapter;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.service.PlayService;
import com.android.microradio.view.shape.StatelistLinearlayout;

import java.util.ArrayList;

/**
 * 下载列表adapter
 */
public class DownloadListAdapter extends MyBaseAdapter {

	public ArrayList<BaseBean> list;

	public DownloadListAdapter(Context context) {
		super(context);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.download_list_item, null);
		}
		final StatelistLinearlayout item = (StatelistLinearlayout) get(convertView, R.id.item);
		final TextView downresult_textview = (TextView) get(convertView,R.id.downresult_textview);
		final DownloadBean bean = (DownloadBean) list.get(position);
		// A recycled row no longer shows the download it was kept for.
		MyApplication.downloadViewMap.values().remove(convertView);
		// status 0: download complete
		if (bean.downLoadStatus != DownloadBean.DOWNLOAD_STATUS_COMPLATE) {
			// Finished downloads are left out of the map, so only rows that can still change are
			// found by url.
			MyApplication.downloadViewMap.put(bean.url, convertView);
		}
		refreshDownloadStatus(convertView, bean);
		item.setDefaultBgStype(Color.TRANSPARENT, 0, 0, 0).setPressedBgStype(getColor(R.color.pressed_gray), 0, 0, 0).setStateDrawable();
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The player gets the full list and this position with the "download" tag, and
				// PlayActivity gets the same tag with the channel id.
				MyApplication.redirectPlayer(context, list, PlayService.START_PLAY, position, "download");
				context.startActivity(new Intent(context, PlayActivity.class).putExtra("tag", "download").putExtra("id", bean.channelid));
			}
		});
		item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// status 1: downloading
				if (DownloadBean.DOWNLOAD_STATUS_DOWNLOADING != bean.downLoadStatus) {
					deleteDownload(bean);
					return true;
				}
				// Returning false during a download leaves the long press unhandled, so no delete
				// dialog appears.
				return false;
			}
		});
		downresult_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = downresult_textview.getText().toString();
				// The action is chosen by the text shown. refreshDownloadStatus writes re_download
				// for failed and not-downloaded items, so only those rows restart. Other text,
				// such as the download percentage, does nothing.
				if (context.getString(R.string.re_download).equals(str) || context.getString(R.string.undownload).equals(str)) {
					MyApplication.redirectDownload(context, bean);
				}
			}
		});
		return convertView;
	}

	private void deleteDownload(final DownloadBean bean) {
		final String url = bean.url;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.prompt).setMessage(R.string.delete_confirm).setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The record is removed from the database, the adapter list and the view map
				// before the redraw, so the row disappears and no later lookup by url finds it.
				MyApplication.dbHelper.deleteDownload(url);
				list.remove(bean);
				MyApplication.downloadViewMap.remove(url);
				notifyDataSetChanged();
			}
		}).setNegativeButton(R.string.cancel, null).show();
	}

	public void refreshDownloadStatus(View convertView, DownloadBean bean) {
		refreshDownloadStatus(convertView, bean.name, bean.downLoadProgress, bean.downLoadStatus);
	}

	public void refreshDownloadStatus(View convertView, String name, int downLoadProgress, int downLoadStatus) {
		TextView faildflag_textview = (TextView) get(convertView, R.id.faildflag_textview);
		TextView contentname_textview = (TextView) get(convertView,R.id.contentname_textview);
		TextView downresult_textview = (TextView) get(convertView, R.id.downresult_textview);
		ProgressBar progress = (ProgressBar) get(convertView, R.id.progress);
		// Progress is set first, and a completed status then forces it to 100 whatever value was
		// passed in.
		progress.setProgress(downLoadProgress);
		contentname_textview.setText(name);
		// With -1 the fail flag shows, and the result text is colored red. With -1 and 3 the
		// result text offers to download again.
		faildflag_textview.setVisibility(DownloadBean.DOWNLOAD_STATUS_FAILD == downLoadStatus ? View.VISIBLE: View.GONE);
		downresult_textview.setVisibility(View.VISIBLE);
		downresult_textview.setTextColor(DownloadBean.DOWNLOAD_STATUS_FAILD == downLoadStatus ? getColor(R.color.red_color_1): getColor(R.color.green_2));
		switch (downLoadStatus) {
		case DownloadBean.DOWNLOAD_STATUS_COMPLATE:
			downresult_textview.setText(R.string.download_complate);
			progress.setProgress(100);
			break;
		case DownloadBean.DOWNLOAD_STATUS_DOWNLOADING:
			// For example, status downloading with progress 42 shows the downloading text followed
			// by " 42%".
			downresult_textview.setText(context.getString(R.string.downloading) + " " + downLoadProgress + "%");
			break;
		case DownloadBean.DOWNLOAD_STATUS_FAILD:
			downresult_textview.setText(R.string.re_download);
			break;
		case DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD:
			downresult_textview.setText(R.string.re_download);
			break;
		case DownloadBean.DOWNLOAD_STATUS_ONREADY:
			downresult_textview.setText(R.string.ready_download);
			break;
		// An unknown status leaves whatever text the row showed before, which on a reused row
		// belongs to another item.
		default:
			break;
		}
	}
}
