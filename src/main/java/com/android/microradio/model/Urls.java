/*
 * Holds endpoint URLs as string constants for user accounts, verification codes, subscriptions,
 * collections, avatar upload, version query and likes. All but one are built by appending a
 * service path to SERVER.
 */
package com.android.microradio.model;

public class Urls {
	/**
	 * Base for every endpoint except UPLOAD_PIC, and it includes the JSVO path segment.
	 */
	public static final String SERVER = "http://203.0.113.20:8821/JSVO";
	
	/**
	 * Ends with a slash and has no JSVO segment; only UPLOAD_PIC is built from it.
	 */
	public static final String SERVER_ROOT = "http://203.0.113.20:8821/";
	public static final String REGIST = SERVER+"/services/user/regist";
	public static final String CHECK_CODE = SERVER+"/services/message/checkcode";
	public static final String RESETPASSWORD = SERVER+"/services/user/resetPwd";
	public static final String SEND_CODE = SERVER+"/services/message/sendcode";
	public static final String LOGIN = SERVER+"/services/user/login";
	public static final String BIND_PHONE = SERVER+"/services/user/setPhonenum";
	
	public static final String ADD_BOOKS = SERVER+"/services/subscribe/add";//追更节目
	public static final String DELETE_BOOKS = SERVER+"/services/subscribe/delete";//取消追更
	public static final String QUERY_BOOKS = SERVER+"/services/subscribe/query";//追更列表
	public static final String ADD_COLLECT = SERVER+"/services/collection/add";//收藏节目
	public static final String DELETE_COLLECT = SERVER+"/services/collection/delete";//取消收藏
	public static final String QUERY_COLLECT = SERVER+"/services/collection/query";//收藏列表
	/**
	 * Built from SERVER_ROOT rather than SERVER, so its path does not pass through the JSVO
	 * segment.
	 */
	public static final String UPLOAD_PIC = SERVER_ROOT +"/jsbcsupport/servlet/PhotoUpload";//上传头像
	
	public static final String VERSION = SERVER+"/services/version/query";//版本查询
	
	public static final String MEDIA_PRISED = SERVER+"/services/good/setGood";//设置点赞
	public static final String QUERY_MEDIA_PRISED = SERVER+"/services/good/queryCount";//点赞数量查询
	
}
