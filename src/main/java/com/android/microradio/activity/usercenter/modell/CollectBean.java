/*
 * Holds public paging fields, a program number and a collect id string, plus a flag saying whether
 * the item is collected.
 */
package com.android.microradio.activity.usercenter.modell;

import com.android.microradio.model.BaseBean;

public class CollectBean extends BaseBean {
    private static final long serialVersionUID = 1L;

	/**
	 * 分页
	 */
	public  int pageSize;
	
	/**
	 * 页数
	 */
	public int pageIndex;
	
	/**
	 * 获得节目id
	 */
	public int programnum;	
	/**
	 * 获得专辑id	
	 */
	public String collectId;
	
	/**
	 * 是否收藏	
	 */
	public boolean isCollected;
  }
