/*
 * Holds the app's shared constants: storage folders under one root, the play tags that mark where
 * playback started, a return code to compare against, and the length of a day.
 */
package com.android.microradio.utils;

import android.os.Environment;

public class Const {
	
	/**
	 * Evaluated once when the class loads, so every folder below hangs off the external storage
	 * path as it was at that moment.
	 */
	public final static String ROOT = Environment.getExternalStorageDirectory()+"/microradio";

	public final static String DEFAULT_IMAGECACHE_FOLDER = ROOT+"/cache";
	
	public final static String DEFAULT_TEMP_FOLDER = ROOT + "/temp";

	public final static String DEFAULT_DOWNLOADLIST_FOLDER = ROOT + "/downloadlist";

	public final static String M3U8_FLAG = ".m3u8";
	
	public final static String PLAY_TAG_BESTSELECT = "bestselect";
	
	public final static String PLAY_TAG_MOREBESTSELECT = "morebestselect";
	
	public final static String PLAY_TAG_CHANNEL = "channel";

	public final static String PLAY_TAG_INDEXCHANNEL = "indexchannel";
	
	public final static String PLAY_TAG_INDEX_CHANNEL = "index_channel";
	
	public final static String PLAY_TAG_COLLECT = "collect";
	
	public final static String PLAY_TAG_LOCALFILE = "localfile";
	
	public final static String PLAY_TAG_DOWNLOAD = "download";
	
	public final static String PLAY_TAG_SUBJECT = "subject";
	
	public final static String RETURNCODE = "0000";
	
	/**
	 * Seconds in a day: 24*60*60 = 86400.
	 */
	public final static int DAY_TIME = 24*60*60;
}
