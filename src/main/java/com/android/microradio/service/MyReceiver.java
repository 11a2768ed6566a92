/*
 * Handles JPush broadcasts: a received notification is ignored, while an opened one is reported to
 * JPush and, unless MainActivity has already launched, opens MainActivity in a new task carrying
 * the push extras.
 */
package com.android.microradio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.android.microradio.activity.MainActivity;

/**
 * 定义极光的接收消息自定义广播接收器
 *
 */
public class MyReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Bundle bundle = intent.getExtras();
		if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) 
		{
			
		} 
		else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) 
		{
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
			//如果已经有MainActivity实例了，就不重复开启MainActivity
			if(bundle == null || MainActivity.isLauncher)
			{
				return;
			}
			Intent i = new Intent(context, MainActivity.class);
			// The context here belongs to a receiver, not an activity, so the new-task flag is
			// needed to start an activity from it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtras(bundle);
			context.startActivity(i);
		}
	}
}
