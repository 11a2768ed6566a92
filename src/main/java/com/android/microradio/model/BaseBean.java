/*
 * Common serializable fields shared by channel, download and user items, so callbacks can carry
 * any of them as BaseBean.
 */
package com.android.microradio.model;

import java.io.Serializable;

public class BaseBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public boolean isLocalFile;
	public String localPath;
	public String name;
	public String url;
	public String fullhref;
	public String photo;
	public String channelid;
	public String channelName;
}
