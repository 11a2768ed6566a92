/*
 * Queues file downloads in the application-wide downloadUrls and downloadNames lists and runs them
 * one after another. onStartCommand appends a new url and starts a download only when it is the
 * sole entry. Each finish or failure removes the entry, records the status in the database and
 * posts message 0 to the handler, which either starts the head of the queue or stops the service
 * once the queue is empty. Progress goes to the play screen's handler and, while the download list
 * screen is active, to that url's row view.
 */
package com.android.microradio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.android.microradio.activity.PlayActivity;
import com.android.microradio.activity.usercenter.DownloadListActivity;
import com.android.microradio.activity.usercenter.adapter.DownloadListAdapter;
import com.android.microradio.application.MyApplication;
import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.DownloadUtils;

//下载服务
public class DownloadService extends Service 
{
	/**
	 * Built on the thread that creates the service, so the next download is chosen there rather
	 * than inside the download callback that posts message 0.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				// Both lists are checked because they are added to together, and index 0 of each
				// gives the next url and its file name.
				if(MyApplication.downloadUrls == null || MyApplication.downloadUrls.isEmpty() || 
				   MyApplication.downloadNames == null || MyApplication.downloadNames.isEmpty())
				{
					stopSelf();
				}
				else
				{
					download(MyApplication.downloadUrls.get(0), MyApplication.downloadNames.get(0));
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public static final String DOWNLOAD_URL = "url";
	public static final String DOWNLOAD_NAME = "name";
	public static final int    DOWNLOAD_PROGRESS = 50;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		downloadUtils = new DownloadUtils();
		adapter = new DownloadListAdapter(getApplicationContext());
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		if(intent != null)
		{
			BaseBean bean = (BaseBean) intent.getSerializableExtra("bean");
			String url = bean.url;
			String name = bean.name;
			
			// A url already queued is ignored, so starting the service twice for one item neither
			// duplicates the entry nor restarts its download; a null list means nothing is added.
			if(MyApplication.downloadUrls != null && !MyApplication.downloadUrls.contains(url))
			{
				MyApplication.downloadUrls.add(url);
				MyApplication.downloadNames.add(name);
				MyApplication.dbHelper.insertDownloadList(bean, DownloadBean.DOWNLOAD_STATUS_ONREADY);
				// A size of 1 means the queue was empty before this add, so nothing is
				// downloading; otherwise the running download's completion or failure reaches this
				// url through the handler.
				if(1 == MyApplication.downloadUrls.size())
				{
					download(url, name);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	DownloadUtils downloadUtils;
	private void download(final String url, final String name)
	{
		downloadUtils.downLoadFile(url, Const.DEFAULT_DOWNLOADLIST_FOLDER, name, new DownloadUtils.OnDownListener() 
		{
			public void onDownProgress(String u, int downLoadProgress, String n) 
			{
				refreshDownloadStatus(u, n, downLoadProgress, DownloadBean.DOWNLOAD_STATUS_DOWNLOADING);
			}
			public void onDownFaild(final String u, final String n) 
			{
				// Entries are removed by value, and the status row is rewritten as failed with
				// progress 0 before message 0 moves the queue on.
				MyApplication.downloadUrls.remove(u);
				MyApplication.downloadNames.remove(n);
				MyApplication.dbHelper.insertDownloadList(u, n, DownloadBean.DOWNLOAD_STATUS_FAILD);
				
				refreshDownloadStatus(u, n, 0, DownloadBean.DOWNLOAD_STATUS_FAILD);
				handler.sendEmptyMessage(0);
			}
			public void onDownComplate(final String u, final String n) 
			{
				MyApplication.downloadUrls.remove(u);
				MyApplication.downloadNames.remove(n);
				MyApplication.dbHelper.insertDownloadList(u, n, DownloadBean.DOWNLOAD_STATUS_COMPLATE);
				
				refreshDownloadStatus(u, n, 100, DownloadBean.DOWNLOAD_STATUS_COMPLATE);
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	DownloadListAdapter adapter;
	public void refreshDownloadStatus(String url, String name, int downLoadProgress, int downLoadStatus)
	{
		if(PlayActivity.handler != null)
		{
			PlayActivity.handler.obtainMessage(DOWNLOAD_PROGRESS, downLoadProgress, downLoadStatus, url).sendToTarget();
		}
		// Rows are found by url; a url with no registered view, or a list screen that is not
		// active, gets no row update.
		View view = MyApplication.downloadViewMap.get(url);
		if(view != null && DownloadListActivity.isActive)
		{
			adapter.refreshDownloadStatus(view, name, downLoadProgress, downLoadStatus);
		}
	}
}
