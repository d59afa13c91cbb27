package com.welnetix.weiyi.logic.i;

import com.welnetix.weiyi.base.IBaseLogic;
import com.welnetix.weiyi.model.PersonInfo;

/**
 * 和用户相关的逻辑模块
 */
public interface IUserLogic extends IBaseLogic {
	/**
	 * 注册
	 * @param phone
	 * @param pwd
	 */
	public void register(String phone, String pwd);
	/**
	 * 登录
	 * @param phone
	 * @param pwd
	 */
	public void login(String phone, String pwd, boolean needHx);
	
	/**
	 * 重置密码
	 * @param phone
	 * @param pwd
	 */
	public void resetPwd(String phone, String pwd);
	/**
	 * 获取验证码
	 * @param phone
	 * @param type
	 */
	public void requestCode(String phone, int type);
	/**
	 * 修改密码
	 * @param pwd
	 * @param freshPwd
	 */
	public void changePwd(String pwd, String freshPwd);
	/**
	 * 查询验证码
	 * @param code
	 */
	public void verifyCode(String phone, String code);
	/**
	 * 绑定祖父母
	 * @param key
	 */
	public void searchRelation(String key);
	/**
	 * 获取个人首页列表
	 */
	public void requestMySpace();
	/**
	 * 获取TA的首页列表
	 */
	public void requestTaSpace(String uid);
	/**
	 * 获取TA的动态新鲜事
	 */
	public void requestTaDynamic(String uid, String lastid);
	/**
	 * 获取TA的更老的动态新鲜事
	 */
	public void requestTaDynamicOld(String uid, String lastid);
	/**
	 * 获取分享信息
	 */
	public void requestShareInfo(String uid);
	/**
	 * 查询基础信息
	 */
	public void queryBaseInfo();
	/**
	 * 查询详细信息
	 */
	public void queryDetailInfo();
	
	/**
	 * 获取关注列表
	 * @param pid
	 */
	public void requestWatchList(int pid);
	/**
	 * 访客列表
	 * @param pid
	 */
	public void requestViewList(int pid);
	/**
	 * 拥有的小心列表
	 */
	public void requestLuckList();
	/**
	 * 拥有的小心列表
	 */
	public void requestMoreLuck();
	/**
	 * 获取细心
	 */
	public void getPush(String msgid);
	/**
	 * 获取细心
	 */
	public void getPushOld(String msgid);
	/**
	 * 接受细心
	 * @param msgid
	 */
	public void receivePush(String msgid);
	/**
	 * 删除细心
	 * @param aid
	 */
	public void delPost(String aid);
	/**
	 * 复原细心
	 * @param aid
	 */
	public void reDelPost(String aid);
	/**
	 * 获取荣华细语
	 */
	public void addSign(String sign);
	/**
	 * 更新基础信息
	 */
	public void updateBaseInfo(PersonInfo pInfo);
	
	/**
	 * 更新详细信息
	 */
	public void updateDetailInfo(PersonInfo pInfo, int id);
	
	
	/**
	 * 请求粉丝列表
	 * @param pid
	 */
	public void requestFansList(int pid);
	/**
	 * 获取对方的刘海和徽章
	 */
	public void getLoverInfo(String uid);
	/**
	 * 获取我的相册
	 */
	public void getMyAlbum();
	
	/**
	 * The type is passed as a String and is forwarded without any typed validation at this
	 * interface.
	 */
	public void notifyBuyLuck(String type);
	
	/**
	 * 购买更多细心推送
	 * @param num
	 * 购买的细心推送数
	 */
	public void buyMoreLuck(int num);
	
	/**
	 * Here pid is a String, while requestWatchList, requestViewList and requestFansList take an
	 * int pid for paging.
	 */
	public void deleteAlbum(String pid);
}
