/*
 * Extends BaseBean with start and end time strings and two titles; epgTimeList and epgListMap
 * start as empty collections, so callers can add entries directly.
 */
package com.android.microradio.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	public String start_time;
	public String end_time;
	public String smalltitle;
	public String subtitle;
	public List<String> epgTimeList = new ArrayList<String>();
	public Map<String, ArrayList<ChannelBean>> epgListMap = new HashMap<String, ArrayList<ChannelBean>>();
}
