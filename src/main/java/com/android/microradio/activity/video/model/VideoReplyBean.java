/*
 * Holds one comment on a video, filled from the comment query response or built locally. Its
 * fields are public and set directly.
 */
package com.android.microradio.activity.video.model;

import com.android.microradio.model.BaseBean;

/**
 * @功能描述 : 视频评论实体类
 */
public class VideoReplyBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String id;
	public String audioid;
	public String userid;
	public String nickname;
	public String portrait;
	public String content;
	public String createtime;
	public int isdeleted;
}
