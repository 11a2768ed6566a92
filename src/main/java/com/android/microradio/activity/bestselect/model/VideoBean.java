/*
 * Video item that adds duration and videoid; its int type field hides the inherited String type.
 */
package com.android.microradio.activity.bestselect.model;

public class VideoBean extends BestSelectBean {

	private static final long serialVersionUID = 1L;
	
	public String duration;
	public int type;
	public String videoid;

}
