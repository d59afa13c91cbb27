package com.welnetix.weiyi.logic.i;

import com.welnetix.weiyi.base.IBaseLogic;

/**
 * 关于人与人直接交流的 的 逻辑通信
 */
public interface IInteractLogic extends IBaseLogic {

	/**
	 * 查询评论列表，第N页
	 * @param aid
	 * @param lastId
	 */
	public void getMoreComments(String aid, String lastId);
	
	/**
	 * 删除评论
	 * @param cid
	 */
	public void deleteComments(String cid);
	
	/**
	 * 发表评论
	 * @param aid
	 * @param targetId
	 * @param content
	 */
	public void postComments(String aid, String targetId, String content);
	
	/**
	 * 获取站内信
	 * @param uid
	 * @param lastId
	 */
	public void getMessageBoard(String uid, String lastId,String type);
	
	/**
	 * 获取更多站内信
	 * @param uid
	 * @param lastId
	 * @param type
	 */
	public void getMoreMessageBoard(String uid, String lastId,String type);
	
	/**
	 * 发表站内信/回复
	 * @param targetId
	 * @param type
	 * @param cid
	 * @param content
	 */
	public void addBoard(String targetId, String type, String cid,
			String content);
	
	/**
	 * 删除站内信
	 * @param subId
	 * @param cid
	 */
	public void deleteBoard(String subId, String cid);
	/**
	 * 检查站内信
	 */
	public void checkNews(String lastId);
	
	/**
	 * 申请加关注
	 * @param tid
	 */
	public void addWatch(String tid);
	/**
	 * 删除关注
	 * @param tid
	 */
	public void delWatch(String tid);
	
	/**
	 * 邀请用TA的话交友
	 * @param tid
	 */
	public void invite(String tid);
	
	/**
	 * 获取新鲜事
	 * @param maxId
	 * @param minId
	 */
	public void getDynamic(String maxId, String minId);
	
	/**
	 * 获取更老的新鲜事
	 * @param lastId
	 */
	public void getDynamicOld(String lastId);
	
	/**
	 * 检查新鲜事更新
	 */
	public void checkDynamic();
	

	/**
	 * 发送礼物
	 * @param gid
	 * @param sessid
	 * @param message
	 */
	public void sendGift(String gid, String sessid, String message);
	
	/**
	 * 获取收到的礼物
	 * @param page
	 */
	public void requestReceivedGift(int page);
	
	/**
	 * 获取送出的礼物
	 * @param page
	 */
	public void requestSendGift(int page);
	
	/**
	 * 礼物商店
	 * @param ver
	 */
	public void requestGiftShop(String ver);
	
	/**
	 * 表白
	 * @param tid
	 */
	public void showLove(String tid, String comment);
	/**
	 * 接受表白
	 * @param loveid
	 */
	public void acceptShowLove(String loveid);
	/**
	 * 拒绝
	 * @param loveid
	 */
	public void rejectShowLove(String loveid);

	/**
	 * 评论
	 */
	public void getUnreadReview();
	
	/**
	 * 获取文章详情
	 * @param aid
	 * 文章id
	 */
	public void getArtDetail(String aid);
	
	/**
	 * 申请加入缘分圈
	 */
	public void applyRecommend(String webchat);
	/**
	 * 缘分圈看了又看
	 * @param rid
	 */
	public void getDetailRecommend(String rid);
	/**
	 * 获取细心
	 */
	public void getRecommend(String page, String size);
	/**
	 * 获取细心
	 */
	public void getOldRecommend(String page, String size);
	
	/**
	 * 请求快去看看推送
	 * @param tid
	 */
	public void notifyGift(String tid);
	
	/**
	 * Same parameters as sendGift: a gift id, a session id and a message. Every method here
	 * returns void, so no result comes back through the call itself.
	 */
	public void buyGift(String gid, String sessid, String message);
	
	 /**
	 * 点赞
	 * @param aid
	 */
	public void addLike(String aid);
	/**
	 * 取消恋情
	 */
	public void cutlove();
	/**
	 * 添加秘密恋人
	 * @param targetid
	 */
	public void addSecretLove(String targetid);
	/**
	 * 删除秘密恋人
	 * @param targetid
	 */
	public void delSecretLove(String targetid);
	/**
	 * 检疫是否表白か
	 * @param pairid
	 */
	public void queryShowLoveInfo(String pairid);

	

}
