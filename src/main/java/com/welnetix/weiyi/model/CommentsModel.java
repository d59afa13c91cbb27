/*
 * Plain data holder for one comment: source_* describes its author and target_* the user it
 * answers.
 */
package com.welnetix.weiyi.model;

/**
 * 评论: target_uid and target_name are set when it answers another comment.
 */
public class CommentsModel {
	public String cid;
	public String source_name;
	public String source_uid;
	public String source_img;
	public String content;
	public String target_name;
	public String target_uid;
	public long time;
}
