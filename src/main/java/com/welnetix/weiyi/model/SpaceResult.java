/*
 * Aggregates what a space response can carry: String-keyed like, comment and image maps, new-item
 * flags and counters, article, recommendation, comment and board lists, nested SpaceResult
 * entries, and a PersonInfo. Every collection and info start non-null, so readers can iterate or
 * read them without null checks, even when the response had no matching data.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpaceResult {

	//============人人动态MAP=========
	public Map<String, Integer> otherLike = new HashMap<String, Integer>();
	public Map<String, Integer> otherComment = new HashMap<String, Integer>();
	/**输入主页的新鲜事圖像*/
	public Map<String, String> otherImg = new HashMap<String, String>();

	public int comment_count;
	public int have_new_dynamic;
	public int have_new_message;
	public int have_new_comment;

	public ArrayList<ArticleModel> articleList = new ArrayList<ArticleModel>();
	
	/**新加缘分对*/
	public ArrayList<RecommendModel> recommendList = new ArrayList<RecommendModel>();
	
	
	//============留言列表=========
	public ArrayList<CommentsModel> commentList = new ArrayList<CommentsModel>();

	
	//============留言板列表========
	public ArrayList<BoardModel> boardList = new ArrayList<BoardModel>();

	/**
	 * Nests results of the same type, so one object can hold several sub-results, each with its
	 * own lists and maps.
	 */
	public ArrayList<SpaceResult> resultList = new ArrayList<SpaceResult>();

	//============个人信息信息========
	public PersonInfo info = new PersonInfo();
	
	public int viewNew;
	public int viewCount;
	public int fansNew;
	public int fansCount;
	public int giftCount;
	public int giftNew;
	public int fr_count;
}
