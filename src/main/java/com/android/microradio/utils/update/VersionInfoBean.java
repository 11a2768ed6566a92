/*
 * Serializable holder for a version-check response, read by VersionUtil: androidversion is
 * compared numerically with the installed version name, androidlink is the download URL, and
 * androidupdates is the release notes.
 */
package com.android.microradio.utils.update;

import java.io.Serializable;

public class VersionInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public double androidversion;// 客户端版本
	public String androidupdates;// 更新内容
	public String androidlink;// 安卓客户端更新链接地址
	/**
	 * The value "1" marks a forced update, which makes cancelling quit.
	 */
	public String androidforce;// 是否强制升级
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public double getAndroidversion() {
		return androidversion;
	}
	public void setAndroidversion(double androidversion) {
		this.androidversion = androidversion;
	}
	public String getAndroidupdates() {
		return androidupdates;
	}
	public void setAndroidupdates(String androidupdates) {
		this.androidupdates = androidupdates;
	}
	public String getAndroidlink() {
		return androidlink;
	}
	public void setAndroidlink(String androidlink) {
		this.androidlink = androidlink;
	}
	public String getAndroidforce() {
		return androidforce;
	}
	public void setAndroidforce(String androidforce) {
		this.androidforce = androidforce;
	}
}
