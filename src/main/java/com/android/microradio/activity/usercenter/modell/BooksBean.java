/*
 * Holds public paging fields (page size and index) plus a program number and a book id string.
 */
package com.android.microradio.activity.usercenter.modell;

import com.android.microradio.model.BaseBean;

public class BooksBean extends BaseBean{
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
	public String booksId;
  }
