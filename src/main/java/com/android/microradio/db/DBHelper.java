/*
 * Keeps a SQLite table of download entries, keyed by each URL's hashCode(), and reads rows back as
 * DownloadBean objects. onCreate stores the handle in the public db field and creates the table.
 * Every query and write method goes through that field, so they need db to be set first, which in
 * this class only onCreate does. Read methods rebuild a bean from the row, then correct its status
 * against the file in the download folder. Writes either insert a whole row or change only STATUS.
 */
package com.android.microradio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.microradio.model.BaseBean;
import com.android.microradio.model.DownloadBean;
import com.android.microradio.utils.Const;
import com.android.microradio.utils.DownloadUtils;

import java.io.File;
import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper{
	public static final String DBNAME = "microradio.db";
	
	private static final String TABLE_DOWNLOAD = "T_DOWNLOAD";
	private static final String T_DOWNLOAD_F_ID = "ID";
	private static final String T_DOWNLOAD_F_URL = "URL";
	private static final String T_DOWNLOAD_F_NAME = "NAME";
	private static final String T_DOWNLOAD_F_CHANNELID = "CHANNELID";
	private static final String T_DOWNLOAD_F_IMAGEURL = "IMAGEURL";
	private static final String T_DOWNLOAD_F_FULLHREF = "FULLHREF";
	private static final String T_DOWNLOAD_F_STATUS = "STATUS";
	/**
	 * Column order must match the seven placeholders of the insert in insertDownloadList(BaseBean,
	 * int); ID holds url.hashCode() and STATUS holds a DOWNLOAD_STATUS value.
	 */
	private static final String SQL_CREATE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS T_DOWNLOAD(ID INTEGER,URL TEXT,NAME TEXT,CHANNELID TEXT,IMAGEURL TEXT,FULLHREF TEXT,STATUS TEXT)";
	
	public SQLiteDatabase db;
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which empties the download table.
	 */
	public static final int version = 2;
	public DBHelper(Context context) {
		super(context, DBNAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(SQL_CREATE_DOWNLOAD);
	}
	
	/**
	 * Returns null only if rawQuery gives a null cursor; a table with no rows gives an empty list.
	 */
	public ArrayList<BaseBean> queryDownList(){
		ArrayList<BaseBean> list = null;
		String sql = "select * from "+TABLE_DOWNLOAD;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor !=null){
			list = new ArrayList<BaseBean>();
			while(cursor.moveToNext()){
				DownloadBean bean = new DownloadBean();
				// The bean is added before its fields are set; it is the same object, so the later
				// assignments still show in the list.
				list.add(bean);
				bean.urlHashCode = getIntValue(cursor, T_DOWNLOAD_F_ID);
				bean.url = getValue(cursor, T_DOWNLOAD_F_URL);
				bean.name = getValue(cursor, T_DOWNLOAD_F_NAME);
				bean.channelid = getValue(cursor, T_DOWNLOAD_F_CHANNELID);
				bean.photo = getValue(cursor, T_DOWNLOAD_F_IMAGEURL);
				bean.fullhref = getValue(cursor, T_DOWNLOAD_F_FULLHREF);
				// The local file is the download folder plus name plus the URL's extension. For
				// example, name "Track" with URL ".../song.mp3?t=1" gives "<folder>/Track.mp3".
				File localFile = new File(Const.DEFAULT_DOWNLOADLIST_FOLDER + "/" + bean.name + DownloadUtils.extension(bean.url));
				// The stored status is corrected from the disk. A missing file always gives
				// UNDOWNLOAD. A file that exists keeps only COMPLATE, and any other stored value
				// becomes UNDOWNLOAD. For example, stored 1 (downloading) with the file present
				// gives 3.
				bean.downLoadStatus = getIntValue(cursor, T_DOWNLOAD_F_STATUS);
				if(!localFile.exists()){
					bean.downLoadStatus = DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD;//下载被用户删除掉 了
				}else{
					if(bean.downLoadStatus != DownloadBean.DOWNLOAD_STATUS_COMPLATE){//下载条目不能未完成 状态
						bean.downLoadStatus = DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD;
					}
				}
			}
			cursor.close();
		}
		return list;
	}
	
	public int queryDownloadComplateCount(){
		int count = 0;
		// Counts rows by stored STATUS only, without the file check the read methods do, so it can
		// differ from queryDownList. The value is read through the alias "count".
		String sql = "select count(*) as count from " +TABLE_DOWNLOAD + " where STATUS=" + DownloadBean.DOWNLOAD_STATUS_COMPLATE;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor !=null && cursor.moveToNext()){
			count = getIntValue(cursor, "count");
		}
		if(cursor !=null){
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Only updates a row that already exists; an unknown URL leaves the table unchanged.
	 */
	public void insertDownloadList(String url, String name, int downloadStatus){
		DownloadBean bean = queryDownloadByUrl(url);
		if(bean !=null){
			String sql = "update " +TABLE_DOWNLOAD + " set STATUS=" + downloadStatus + " where ID=" + url.hashCode();
			db.execSQL(sql);
		}
	}
	
	/**
	 * Inserts a full row on the first call for a URL; later calls change only STATUS and keep the
	 * other columns.
	 */
	public void insertDownloadList(BaseBean baseBean,  int downloadStatus){
		DownloadBean bean = queryDownloadByUrl(baseBean.url);
		if(bean == null){
			String sql = "insert into " +TABLE_DOWNLOAD + " values(?,?,?,?,?,?,?)";
			db.execSQL(sql, new Object[]{baseBean.url.hashCode(), baseBean.url, baseBean.name, baseBean.channelid,
					baseBean.photo, baseBean.fullhref, downloadStatus});
		}else{
			String sql = "update " +TABLE_DOWNLOAD + " set STATUS=" + downloadStatus + " where ID=" + baseBean.url.hashCode();
			db.execSQL(sql);
		}
		
	}
	
	/**
	 * A null url returns null without querying.
	 */
	public DownloadBean queryDownloadByUrl(String url){
		DownloadBean bean = null;
		if(url!=null){
			bean = queryDownloadById(url.hashCode());
		}
		return bean;
	}
	
	/**
	 * Reads only the first matching row and applies the same file-based status correction as
	 * queryDownList.
	 */
	public DownloadBean queryDownloadById(int id){
		DownloadBean bean = null;
		String sql = "select * from " +TABLE_DOWNLOAD + " where ID=" + id;
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor !=null && cursor.moveToNext()){
			bean = new DownloadBean();
			bean.urlHashCode = getIntValue(cursor, T_DOWNLOAD_F_ID);
			bean.url = getValue(cursor, T_DOWNLOAD_F_URL);
			bean.name = getValue(cursor, T_DOWNLOAD_F_NAME);
			bean.channelid = getValue(cursor, T_DOWNLOAD_F_CHANNELID);
			bean.photo = getValue(cursor, T_DOWNLOAD_F_IMAGEURL);
			bean.fullhref = getValue(cursor, T_DOWNLOAD_F_FULLHREF);
			File localFile = new File(Const.DEFAULT_DOWNLOADLIST_FOLDER + "/" + bean.name + DownloadUtils.extension(bean.url));
			
			bean.downLoadStatus = getIntValue(cursor, T_DOWNLOAD_F_STATUS);
			if(!localFile.exists()){
				bean.downLoadStatus = DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD;//下载被用户删除掉 了
			}else{
				if(bean.downLoadStatus != DownloadBean.DOWNLOAD_STATUS_COMPLATE){//下载条目不能未完成 状态
					bean.downLoadStatus = DownloadBean.DOWNLOAD_STATUS_UNDOWNLOAD;
				}
			}
		}
		if(cursor !=null){
			cursor.close();
		}
		return bean;
	}
	
	/**
	 * Uses the same hashCode() key as the insert methods; a null url throws NullPointerException.
	 */
	public void deleteDownload(String url){
		deleteDownload(url.hashCode());
	}
	
	public void deleteDownload(int id){
		String sql = "delete from " +TABLE_DOWNLOAD + " where ID=" + id;
		db.execSQL(sql);
	}
	
	/**
	 * Drops T_DOWNLOAD, discarding every saved download entry, and creates it again empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS T_DOWNLOAD");
		onCreate(db);
	}
	
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the cursor.
	 */
	public String getValue(Cursor cursor,String column){
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}
	
	public int getIntValue(Cursor cursor,String column){
		return cursor.getInt(cursor.getColumnIndexOrThrow(column));
	}

}
