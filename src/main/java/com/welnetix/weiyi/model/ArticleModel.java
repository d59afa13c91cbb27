/*
 * Plain data holder whose public fields are read and written directly. The images and comments
 * lists start out empty, not null, so callers can add to them or iterate over them at once.
 */
package com.welnetix.weiyi.model;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 文章: an article of the feed, or, in comment lists, one comment (aid null, com_* fields set).
 * ArticleDao keeps the whole object as Gson JSON.
 */
public class ArticleModel {

	/** 文章id; null until the article is posted. */
	public String aid;
	public String uid;
	public String uname;
	public String uimg;
	public String content;
	/** 本地标识 "time.random" of an article written here. */
	public String extend;
	public long time;
	public int likeCount;
	public int comment_count;
	public int isLike;
	public ArrayList<ImageModel> images = new ArrayList<ImageModel>();
	public ArrayList<CommentsModel> comments = new ArrayList<CommentsModel>();
	/** The server's JSON of the article; not stored. */
	public transient JSONObject articlejson;

	/** 评论字段 */
	public String cid;
	public String source_name;
	public String source_uid;
	public String source_img;
	public String target_name;
	public String target_uid;
	public String com_content;
	public long com_time;

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
}
