package com.welnetix.weiyi.logic.i;

import com.welnetix.weiyi.base.IBaseLogic;

/**
 * 关于人与人直接交流的 的 逻辑通信
 */
public interface IInteractLogic extends IBaseLogic {

	/**
	 * 查询评论列表，第N页
	 * @param aid
	 * @param pid
	 */
	public void getMoreComments(String aid, String pid);
	
	/**
	 * 删除评论
	 * @param mid
	 */
	public void deleteComments(String mid);
	
	/**
	 * 发表评论
	 * @param aid
	 * @param sessid
	 * @param content
	 */
	public void postComments(String aid, String sessid, String content);
	
	/**
	 * 获取站内信
	 * @param uid
	 * @param pid
	 */
	public void getMessageBoard(String uid, String pid,String sessid);
	
	/**
	 * 获取更多站内信
	 * @param uid
	 * @param pid
	 * @param sessid
	 */
	public void getMoreMessageBoard(String uid, String pid,String sessid);
	
	/**
	 * 发表站内信/回复
	 * @param sourceID
	 * @param content
	 * @param targetid
	 * @param targetName
	 */
	public void addBoard(String sourceID, String content, String targetid,
			String targetName);
	
	/**
	 * 删除站内信
	 * @param mid
	 * @param cid
	 */
	public void deleteBoard(String mid, String cid);
	/**
	 * 检查站内信
	 */
	public void checkNews(String stamp);
	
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
	 * @param uid
	 * @param time
	 */
	public void getDynamic(String uid, String time);
	
	/**
	 * 获取更老的新鲜事
	 * @param time
	 */
	public void getDynamicOld(String time);
	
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
	 * @param time
	 */
	public void requestReceivedGift(int time);
	
	/**
	 * 获取送出的礼物
	 * @param time
	 */
	public void requestSendGift(int time);
	
	/**
	 * 礼物商店
	 * @param type
	 */
	public void requestGiftShop(String type);
	
	/**
	 * 表白
	 * @param tid
	 */
	public void showLove(String tid, String comment);
	/**
	 * 接受表白
	 * @param tid
	 */
	public void acceptShowLove(String tid);
	/**
	 * 拒绝
	 * @param tid
	 */
	public void rejectShowLove(String tid);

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
	public void applyRecommend(String reason);
	/**
	 * 缘分圈看了又看
	 * @param rid
	 */
	public void getDetailRecommend(String rid);
	/**
	 * 获取细心
	 */
	public void getRecommend(String time, String pageSize);
	/**
	 * 获取细心
	 */
	public void getOldRecommend(String time, String pageSize);
	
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
	 * @param love
	 */
	public void addSecretLove(String love);
	/**
	 * 删除秘密恋人
	 * @param love
	 */
	public void delSecretLove(String love);
	/**
	 * 检疫是否表白か
	 * @param love
	 */
	public void queryShowLoveInfo(String love);

	

}
