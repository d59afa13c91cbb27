/*
 * Flat record of one gift, holding gift fields, user fields and free-use counters.
 */
package com.welnetix.weiyi.model;

public class GiftModel {
	public String uid;
	public String uname;
	public String img;
	public String comment;
	/**
	 * Boxed Long, so time can be null when unset, while the int fields default to 0.
	 */
	public Long time;
	public String gid;
	public String gname;
	public String gif;
	public String price;
	//剩余的免费天数
	public int remainTimes;
	//是否可以免费
	public int isfree;
	public int intimacyLevel;
	public String uimg;
}
