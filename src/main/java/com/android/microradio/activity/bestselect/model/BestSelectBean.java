/*
 * Holds either one parsed item or a whole page result, whose lists are filled by the parsers in
 * BestSelectBiz and IndexBiz; the constructor creates all six lists empty, so parsers can add to
 * them without null checks.
 */
package com.android.microradio.activity.bestselect.model;

import com.android.microradio.model.BaseBean;
import com.android.microradio.model.ChannelBean;

import java.util.ArrayList;

public class BestSelectBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	public ArrayList<BaseBean> topList;
	public String type;
	/**
	 * IndexBiz fills this list with VideoBean items.
	 */
	public ArrayList<BaseBean> videoList;
	public String isphotonews;
	public ArrayList<BaseBean> bestSelectList;
	public ArrayList<BaseBean> channelList;
	public ArrayList<BaseBean> hotUserList;
	public ArrayList<ChannelBean> hotChannelList;
	public String isaudio;
	public String cover;

	public BestSelectBean() {
		this.topList = new ArrayList<BaseBean>();
		this.videoList = new ArrayList<BaseBean>();
		this.bestSelectList = new ArrayList<BaseBean>();
		this.channelList = new ArrayList<BaseBean>();
		this.hotUserList = new ArrayList<BaseBean>();
		this.hotChannelList = new ArrayList<ChannelBean>();
	}
}
