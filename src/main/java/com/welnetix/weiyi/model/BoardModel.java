/*
 * Holds one message-board entry whose subs list holds entries of the same type, so a board item
 * can carry its own child entries as a tree.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;

public class BoardModel {
	public long time;
	public String sub_id;
	public String target_name;
	public String target_id;
	
	public String cid;
	public String subcontent;
	public String content;
	public String source_id;
	public String source_name;
	public String author_id;
	public String author_name;
	public String author_img;

	/**
	 * Starts empty rather than null, so callers can add to it or iterate it without a null check.
	 */
	public ArrayList<BoardModel> subs = new ArrayList<BoardModel>();
}
