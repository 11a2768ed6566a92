/*
 * Started service that sends the package file named by the "filePath" extra to the system
 * installer and stops itself at once; binding returns null.
 */
package com.android.microradio.utils.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;

/**
 * 把下载好的安装包交给系统安装,然后结束自己
 */
public class MyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String filePath = intent.getStringExtra("filePath");
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service, which has no task of its own.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(installIntent);
		stopSelf();
		// NOT_STICKY: if the process dies, the service is not restarted with a null intent.
		return START_NOT_STICKY;
	}
}
