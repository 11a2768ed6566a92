package com.android.microradio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class NetTools {
	/**
	 * These are the return values of getNetworkState.
	 */
	public static final int MOBILE = 2;
	public static final int WIFI = 1;
	public static final int NONE = 0;

	public static NetTools getInstance() {
		return NetToolsInstance.instance;
	}

	private static final class NetToolsInstance {
		private static final NetTools instance = new NetTools();
	}

	/**
	 * Mobile is checked first, so MOBILE wins when both networks are up, and CONNECTING counts as
	 * up. getNetworkInfo gives null for a type the device does not support, which counts as down.
	 */
	public int getNetworkState(Context context) {
		int netWorkState = NONE;
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			netWorkState = MOBILE;
		} else {
			NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				netWorkState = WIFI;
			}
		}
		return netWorkState;
	}

	/**
	 * check the mobile data status
	 * 
	 * @param context
	 * @return true if connected, otherwise, no
	 */
	public boolean isGPRSActive(Context context) {
		// Only CONNECTED counts here, unlike getNetworkState, which also accepts CONNECTING.
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprsNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.DetailedState gprsState = gprsNetworkInfo == null ? null : gprsNetworkInfo.getDetailedState();
		return NetworkInfo.DetailedState.CONNECTED == gprsState;
	}

	/**
	 * check the wifi status
	 * 
	 * @param context
	 * @return true if connected or connecting, otherwise, no
	 */
	public boolean isWifiActive(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Enables or disables mobile data through reflection
	 * 
	 * @param context
	 * @param param
	 * @return 0 on success, -1 on failure
	 */
	public int setGPRSStatus(Context context, boolean param) {
		// getDeclaredMethod looks only on the runtime class itself. Any reflection or invocation
		// failure returns -1.
		int flag = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method method = connectivityManager.getClass()
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.invoke(connectivityManager, param);
		} catch (Exception e) {
			e.printStackTrace();
			flag = -1;
		}
		return flag;
	}

	public void setWifiStatus(Context context, boolean param) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The boolean result of setWifiEnabled is ignored.
		mWifiManager.setWifiEnabled(param);
	}

	/**
	 * This returns a String ("unkonw", "wifi" or "error"), or for mobile the Integer subtype.
	 * Callers must check the type and compare the strings exactly as spelled.
	 */
	public Object getNetType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
		if (activeInfo == null) {
			return "unkonw";
		} else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return activeInfo.getSubtype();
		}
		return "error";
	}
}
