/*
 * Download entry used by DBHelper: downLoadStatus holds one of the five DOWNLOAD_STATUS constants,
 * and urlHashCode is the row ID, which DBHelper writes as url.hashCode().
 */
package com.android.microradio.model;

public class DownloadBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	public static final int DOWNLOAD_STATUS_FAILD = -1;//下载失败状态
	public static final int DOWNLOAD_STATUS_COMPLATE = 0;//下载完成状态
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;//下载中状态
	public static final int DOWNLOAD_STATUS_ONREADY = 2;//等待下载状态
	public static final int DOWNLOAD_STATUS_UNDOWNLOAD = 3;//未下载状态
	
	public int downLoadProgress;//下载的进度
	public int downLoadStatus;//0，表示下载完成，1 下载中 
	public int urlHashCode;//该url 的hascode 
}
