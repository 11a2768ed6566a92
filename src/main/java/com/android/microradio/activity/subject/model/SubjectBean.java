/*
 * Data holder for one subject entry, adding a link, a photo-news flag, a host and a serial number
 * to BaseBean.
 */
package com.android.microradio.activity.subject.model;

import com.android.microradio.model.BaseBean;

public class SubjectBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	public String globalid;
	public String linkto;
	public String isphotonews;
	public String host;
	public String serialno;
	
}
