/*
 * Callback receiving a result code, reason text and BaseBean list.
 */
package com.android.microradio.model;

import java.util.ArrayList;

public interface OnRequestListListener {
	public void onRequest(int resultCode, String reason, ArrayList<BaseBean> list);
}
