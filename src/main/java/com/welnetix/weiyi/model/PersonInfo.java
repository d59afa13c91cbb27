/*
 * Holds a user's profile in one mutable object: basic fields, detail fields, relationship fields
 * and counters, an album list, and a local-only head64 field. clone() yields a shallow copy, so
 * the copy and the original share the same album list and the same ImageModel objects. When the
 * two must differ, assign a new list to the copy instead of editing the shared one.
 */
package com.welnetix.weiyi.model;

import java.util.ArrayList;

/**
 * 我的个人信息
 * */
public class PersonInfo implements Cloneable{

	//==============基础信息==================
	public String loverId;
	public String uid;
	public String name;
	public String phone;
	public int complete;//完整度 0-3
	public int sex;//1男，2女
	public String headUrl;
	public String city;//基础信息中表示居住地
	public String sign;//签名
	public long time;
	
	public String shareSite;//分享网址
	public String shareHtml;//分享html
	
	
	//==============详细信息==================
	public String xueli;//学历
	public long birthday;//出生日
	public String birthStr;
	public String height;//身高
	public String salary;//薪水
	public String job;//工作
	public int age;//年龄
	public String cityCode;
	
	/**个人状态 */
	public int single; //1是单身狗，-1是秀恩爱
	/**家庭详情*/
	public String familydetail;
	/**兴趣爱好*/
	public String hobbydetail;
	/**配偶*/
	public String spousedetail;
	/**职业*/
	public String workdetail;
	/**是否被我关注0-没关注，1-关注*/
	public int watchStatus;
	/**我的相册数目**/
	public int album_count;
	/**对方的相册数目**/
	public int img_status;
	
	/**人人的秘密恋人功能*/
	public int comment_count;
	/**恋情状态,0-没有，1-可以表白，2-发出过表白，3-收到表白，4-表白完毕*/
	public int anLoveStatus;
	/**相思状态,0-我未表白，1-表白过，2-表白成功*/
	public int showLoveStatus;
	public int spaceNew;
	public String chatpwd;
	public int fansCount;
	public String loverName;
	public long loveDate;
	public int watchCount;
	public String loverImg;
	public int intimacyLevel;
	
	/**
	 * Starts empty, so album_count and img_status are separate counters and are not derived from
	 * this list's size.
	 */
	public ArrayList<ImageModel> album = new ArrayList<ImageModel>();
	
	
	/**
	 * 本地专用字段
	 * */
	public String head64;
	
	
	/**
	 * Because the class implements Cloneable, Object.clone does not throw here; the catch would
	 * only print the trace and return null.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
