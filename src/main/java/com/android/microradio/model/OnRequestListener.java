/*
 * Callback receiving a result code, reason text and one BaseBean.
 */
package com.android.microradio.model;

public interface OnRequestListener {
	public void onRequest(int resultCode, String reason, BaseBean baseBean);
}
