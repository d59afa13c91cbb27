/*
 * Defines the integer message codes the app passes between its layers, split into four nested
 * constant interfaces that each reserve their own high-order range. UserMsg starts at 0x10000000,
 * InteractMsg at 0x20000000, XGMsg at 0x30000000 and LocalMsg at 0x40000000, and every code is its
 * group's BASE plus a small offset. A receiver can therefore tell the group of a code from its top
 * hexadecimal digit, and codes from different groups cannot collide while offsets stay below
 * 0x10000000. Request results come mostly as OK/ERROR or SUCCESS/ERROR pairs. The XGMsg codes are
 * produced from raw push types by Util.getXGMsgType.
 */
package com.welnetix.weiyi.common;

/**
 * Holds no state or methods, only the four constant groups, so every value is a compile-time
 * constant that switch statements can use as case labels.
 */
public class LogicMessage {
	/**
	 * Offsets here run from 1 to 21 with each used once, so the next new code should take BASE +
	 * 22.
	 */
	public static interface LocalMsg {// 1073741824
		/**
		 * Every LocalMsg code lies between 0x40000001 and 0x40000015 and stays inside 0x40000000
		 * to 0x4FFFFFFF, the range that separates it from the other groups.
		 */
		public static final int BASE = 0x40000000;
		public static final int SWITCH_CHEAT_MODE = BASE + 1;
		public static final int READ_PUSH_INFO = BASE + 2;
		public static final int CHECK_UPDATE_ERROR = BASE + 4;
		/**
		 * The value comes only from BASE + 3, so declaring it below CHECK_UPDATE_ERROR (BASE + 4)
		 * does not change any number; declaration order and numeric order differ here.
		 */
		public static final int CHECK_UPDATE_OK = BASE + 3;
		public static final int SETTING_EXIT = BASE + 5;
		public static final int NEW_PUSH_REDPOINT = BASE + 6;//有新的推送消息

		public static final int TIME_CHECK_DYNAMIC = BASE + 7;
		public static final int NET_AUTH_EXCEPTION = BASE + 8;// 网络验证异常

		public static final int REFREASH = BASE + 9;
		public static final int RESET_COMMENTCOUNT = BASE + 10;// 评论数目清零
		public static final int REFREASH_MYSPACE = BASE + 11;// 刷新动态个人主页

		public static final int REFREASH_LUCK = BASE + 12;// 刷新动态我关注的人
		public static final int POST_FAILE = BASE + 13;// 发表文章失败
		public static final int REFREASH_DBARRAY = BASE + 14;// 刷新数据库文章
		public static final int DELETE_NET_ARTICLE = BASE + 15;// 删除网络文章
		public static final int HIDE_MY_TAB = BASE + 16;//关闭横向列表
		public static final int GOTO_OTHERTAB = BASE + 17;//去到其他栏目
		public static final int CANCEL_REQUEST = BASE + 18;//停止Android请求
		public static final int REFREASH_MYDYNAMIC = BASE + 19;//刷新动态页
		
		/**
		 * ADD_ALBUM (+20) and REFREASH_RECOMMENT (+21) are the highest LocalMsg offsets.
		 */
		public static final int ADD_ALBUM = BASE + 20;//刷新相册
		public static final int REFREASH_RECOMMENT = BASE + 21;//刷新推荐
	}

	/**
	 * These values come out of Util.getXGMsgType, which maps the raw type of a push message to one
	 * of them; offsets 1 to 23 are each used once.
	 */
	public static interface XGMsg {// 805306368
		public static final int BASE = 0x30000000;
		/**
		 * Raw push type -1 maps to this code, so LOGOUT = 0x30000001 = 805306369, while raw types
		 * 1 to 13 land on offset raw + 1, e.g. raw 9 gives WATCH = BASE + 10.
		 */
		public static final int LOGOUT = BASE + 1;// 强制退出登录
		public static final int LOVE = BASE + 2;// 收到爱情邀请
		public static final int LOVE_ACCEPT = BASE + 3;// 接受爱情邀请
		public static final int LOVE_REJECT = BASE + 4;// 拒绝爱情邀请
		public static final int LOVE_TIMEOUT = BASE + 5;// 时间到没答复，拒绝爱情邀请
		public static final int PAIR_INVITE = BASE + 6;//有人向我发出相恋请求

		public static final int PAIR_ACCEPT = BASE + 7;// 有人相恋请求被接受
		public static final int PAIR_REJECT = BASE + 8;// 相恋请求被拒绝
		public static final int PAIR_TIMEOUT = BASE + 9;// 相恋请求超时
		public static final int WATCH = BASE + 10;// 有人关注

		public static final int WATCH_BACK = BASE + 11;// 有人回关注
		public static final int WATCH_GONE = BASE + 12;// 有人取消关注
		public static final int LUCK_BACK = BASE + 13;
		public static final int LUCK_GONE = BASE + 14;
		/**
		 * Two raw push types, 14 and 19, both end up as this single code, so a receiver cannot
		 * tell them apart after the mapping.
		 */
		public static final int GIFT_RECEIVE = BASE + 15;
		public static final int ANLIAN = BASE + 16;// 威逼
		public static final int ANLIAN_PAIR = BASE + 17;// 威逼成功，发出告示
		public static final int CUTLOVE = BASE + 18;// 分手
		/**
		 * LUCK_NEW (offset 19) comes from raw type 18, still following the raw + 1 pattern; from
		 * REVIEW_NEW on, the offset equals the raw type (raw 20 gives BASE + 20).
		 */
		public static final int LUCK_NEW = BASE + 19;// 新朋友提示
		public static final int REVIEW_NEW = BASE + 20;// 新留言提示
		public static final int BOARD_NEW = BASE + 21;// 留言板新留言
		public static final int BOARD_REPLAY = BASE + 22;// 留言回复
		
		/**
		 * Offset 23, produced from raw type 23, is the highest XGMsg code; a new push type needs a
		 * new constant here and a new case in Util.getXGMsgType.
		 */
		public static final int HEADCHECK_FAILE = BASE + 23;// 头像审核失败

	}

	/********
	 * 网络层的消息传递接口
	 */
	public static interface UserMsg {
		/**
		 * UserMsg offsets run from 1 to 78 with each used exactly once, and every OK or SUCCESS
		 * constant sits on an odd offset with its ERROR partner on the next even one, e.g.
		 * LOGIN_OK = 0x10000001 and LOGIN_ERROR = 0x10000002.
		 */
		public static final int BASE = 0x10000000;
		public static final int LOGIN_OK = UserMsg.BASE + 1;
		public static final int LOGIN_ERROR = UserMsg.BASE + 2;
		public static final int GET_SMSCODE_OK = UserMsg.BASE + 3;
		public static final int GET_SMSCODE_ERROR = UserMsg.BASE + 4;
		public static final int REGISTER_OK = UserMsg.BASE + 5;
		public static final int REGISTER_ERROR = UserMsg.BASE + 6;
		/**
		 * Offsets are not declared in numeric order: SEARCH_USER starts at 15, and 7 to 14 appear
		 * near the end of the interface, so check the whole interface before picking a new offset.
		 */
		public static final int SEARCH_USER_OK = UserMsg.BASE + 15;
		public static final int SEARCH_USER_ERROR = UserMsg.BASE + 16;
		public static final int REQUEST_WATCHLIST_OK = UserMsg.BASE + 17;
		public static final int REQUEST_WATCHLIST_ERROR = UserMsg.BASE + 18;
		public static final int REQUEST_FANSLIST_OK = UserMsg.BASE + 19;
		public static final int REQUEST_FANSLIST_ERROR = UserMsg.BASE + 20;
		public static final int REQUEST_LUCKLIST_OK = UserMsg.BASE + 21;
		public static final int REQUEST_LUCKLIST_ERROR = UserMsg.BASE + 22;
		public static final int REQUEST_MYSPACE_OK = UserMsg.BASE + 23;
		public static final int REQUEST_MYSPACE_ERROR = UserMsg.BASE + 24;
		public static final int REQUEST_MYSPACE_OLD_OK = UserMsg.BASE + 25;
		public static final int REQUEST_MYSPACE_OLD_ERROR = UserMsg.BASE + 26;
		public static final int REQUEST_TASPACE_OK = UserMsg.BASE + 27;
		public static final int REQUEST_TASPACE_ERROR = UserMsg.BASE + 28;
		public static final int REQUEST_TASPACE_OLD_OK = UserMsg.BASE + 29;
		public static final int REQUEST_TASPACE_OLD_ERROR = UserMsg.BASE + 30;
		public static final int REQUEST_VIEWLIST_OK = UserMsg.BASE + 31;
		public static final int REQUEST_VIEWLIST_ERROR = UserMsg.BASE + 32;
		public static final int SEARCH_RELATION_OK = UserMsg.BASE + 33;
		public static final int SEARCH_RELATION_ERROR = UserMsg.BASE + 34;
		/**
		 * VERIFY_CODE (43/44), GET_SHAREINFO (45/46) and DEL_ARTICLE (47/48) are declared ahead of
		 * UPLOAD_IMG (35/36) through RESET_PWD (41/42), which fill the gap between 34 and 43.
		 */
		public static final int VERIFY_CODE_OK = UserMsg.BASE + 43;
		public static final int VERIFY_CODE_ERROR = UserMsg.BASE + 44;
		public static final int GET_SHAREINFO_OK = UserMsg.BASE + 45;
		public static final int GET_SHAREINFO_ERROR = UserMsg.BASE + 46;
		public static final int DEL_ARTICLE_OK = UserMsg.BASE + 47;
		public static final int DEL_ARTICLE_ERROR = UserMsg.BASE + 48;
		public static final int UPLOAD_IMG_OK = UserMsg.BASE + 35;
		public static final int UPLOAD_IMG_ERROR = UserMsg.BASE + 36;
		public static final int POST_ARTICLE_OK = UserMsg.BASE + 37;
		public static final int POST_ARTICLE_ERROR = UserMsg.BASE + 38;
		public static final int RESET_PWD_OK = UserMsg.BASE + 41;
		public static final int RESET_PWD_ERROR = UserMsg.BASE + 42;
		public static final int CHANGE_PWD_OK = UserMsg.BASE + 39;
		public static final int CHANGE_PWD_ERROR = UserMsg.BASE + 40;
		/**
		 * The info update and request pairs take offsets 7 to 14, closing the gap between
		 * REGISTER_ERROR (6) and SEARCH_USER_OK (15).
		 */
		public static final int BASEINFO_UPDATE_OK = UserMsg.BASE + 7;
		public static final int BASEINFO_UPDATE_ERROR = UserMsg.BASE + 8;
		public static final int DETAILINFO_UPDATE_OK = UserMsg.BASE + 9;
		public static final int DETAILINFO_UPDATE_ERROR = UserMsg.BASE + 10;
		public static final int REQUEST_BASEINFO_OK = UserMsg.BASE + 11;
		public static final int REQUEST_BASEINFO_ERROR = UserMsg.BASE + 12;
		public static final int REQUEST_DETAILINFO_OK = UserMsg.BASE + 13;
		public static final int REQUEST_DETAILINFO_ERROR = UserMsg.BASE + 14;
		/**
		 * Offsets 49 to 60 are shared by REQUEST_MORELUCK (49/50), REQUEST_VIEWLIKE (51/52), the
		 * three push pairs (53 to 58) and BUY_MORELUCK (59/60).
		 */
		public static final int REQUEST_MORELUCK_OK = UserMsg.BASE + 49;
		public static final int REQUEST_MORELUCK_ERROR = UserMsg.BASE + 50;
		public static final int BUY_MORELUCK_OK = UserMsg.BASE + 59;
		public static final int BUY_MORELUCK_ERROR = UserMsg.BASE + 60;
		public static final int RECEIVE_PUSH_OK = UserMsg.BASE + 53;
		public static final int RECEIVE_PUSH_ERROR = UserMsg.BASE + 54;
		public static final int GET_PUSH_OK = UserMsg.BASE + 55;
		public static final int GET_PUSH_ERROR = UserMsg.BASE + 56;
		public static final int GET_PUSH_OLD_OK = UserMsg.BASE + 57;
		public static final int GET_PUSH_OLD_ERROR = UserMsg.BASE + 58;
		public static final int REQUEST_VIEWLIKE_OK = UserMsg.BASE + 51;
		public static final int REQUEST_VIEWLIKE_ERROR = UserMsg.BASE + 52;
		public static final int GET_LOVER_INFO_SUCCESS = UserMsg.BASE + 61;
		public static final int GET_LOVER_INFO_ERROR = UserMsg.BASE + 62;
		public static final int ADD_SIGN_OK = UserMsg.BASE + 73;
		public static final int ADD_SIGN_ERROR = UserMsg.BASE + 74;
		public static final int UPLOAD_ALBUM_OK = UserMsg.BASE + 63;
		public static final int UPLOAD_ALBUM_ERROR = UserMsg.BASE + 64;
		public static final int REPOST_ARTICLE_OK = UserMsg.BASE + 65;
		public static final int REPOST_ARTICLE_ERROR = UserMsg.BASE + 66;
		public static final int REDELETED_ARTICLE_SUCCESS = UserMsg.BASE + 67;
		public static final int REDELETED_ARTICLE_ERROR = UserMsg.BASE + 68;
		public static final int REQUEST_TASDYNAMIC_OK = UserMsg.BASE + 69;
		public static final int REQUEST_TASDYNAMIC_ERROR = UserMsg.BASE + 70;
		public static final int REQUEST_TASDYNAMIC_OLD_OK = UserMsg.BASE + 71;
		public static final int REQUEST_TASDYNAMIC_OLD_ERROR = UserMsg.BASE + 72;
		public static final int GET_ALBUM_OK = UserMsg.BASE + 75;
		public static final int GET_ALBUM_ERROR = UserMsg.BASE + 76;
		public static final int DEL_ALBUM_OK = UserMsg.BASE + 77;
		/**
		 * DEL_ALBUM_ERROR holds the highest UserMsg offset, 78, so the next pair would be BASE +
		 * 79 and BASE + 80.
		 */
		public static final int DEL_ALBUM_ERROR = UserMsg.BASE + 78;
	}

	/******************* 文章 点赞相关的 *********************/
	public static interface InteractMsg {
		/**
		 * InteractMsg uses offsets 1 to 8 and 47 to 123 only, each once; offsets 9 to 46 are not
		 * used by any constant in this group.
		 */
		public static final int BASE = 0x20000000;
		/**
		 * Offsets 1 to 8 are declared out of order: PAIR at 1/2, CUT_LOVE at 3/4, ADD_LIKE at 5/6
		 * and PAIR_SEARCH at 7/8.
		 */
		public static final int ADD_LIKE_OK = InteractMsg.BASE + 5;
		public static final int ADD_LIKE_ERROR = InteractMsg.BASE + 6;
		public static final int CUT_LOVE_OK = InteractMsg.BASE + 3;
		public static final int CUT_LOVE_ERROR = InteractMsg.BASE + 4;

		public static final int PAIR_OK = InteractMsg.BASE + 1;
		public static final int PAIR_ERROR = InteractMsg.BASE + 2;
		/**
		 * After PAIR_SEARCH_ERROR (8), the next pair resumes at 47, e.g. REQUEST_PAIR_OK =
		 * 0x2000002F.
		 */
		public static final int REQUEST_PAIR_OK = InteractMsg.BASE + 47;
		public static final int REQUEST_PAIR_ERROR = InteractMsg.BASE + 48;

		public static final int CANCEL_PAIR_OK = InteractMsg.BASE + 49;
		public static final int CANCEL_PAIR_ERROR = InteractMsg.BASE + 50;
		public static final int REQUEST_PAIRINFO_OK = InteractMsg.BASE + 51;
		public static final int REQUEST_PAIRINFO_ERROR = InteractMsg.BASE + 52;

		public static final int PAIR_SEARCH_OK = InteractMsg.BASE + 7;
		public static final int PAIR_SEARCH_ERROR = InteractMsg.BASE + 8;
		public static final int ADD_WATCH_OK = InteractMsg.BASE + 59;
		public static final int ADD_WATCH_ERROR = InteractMsg.BASE + 60;

		public static final int DEL_WATCH_OK = InteractMsg.BASE + 61;
		public static final int DEL_WATCH_ERROR = InteractMsg.BASE + 62;
		public static final int INVITE_OK = InteractMsg.BASE + 57;
		public static final int INVITE_ERROR = InteractMsg.BASE + 58;

		public static final int REJECT_PAIR_OK = InteractMsg.BASE + 55;
		public static final int REJECT_PAIR_ERROR = InteractMsg.BASE + 56;
		public static final int ACCEPT_PAIR_OK = InteractMsg.BASE + 53;
		public static final int ACCEPT_PAIR_ERROR = InteractMsg.BASE + 54;

		/**
		 * The gift group takes offsets 75 to 86, declared from the highest pair (NOTIFY_GIFT,
		 * 85/86) down to the lowest (REQUEST_GIFTSHOP, 75/76).
		 */
		public static final int NOTIFY_GIFT_OK = InteractMsg.BASE + 85;
		public static final int NOTIFY_GIFT_ERROR = InteractMsg.BASE + 86;
		public static final int BUY_GIFT_OK = InteractMsg.BASE + 83;
		public static final int BUY_GIFT_ERROR = InteractMsg.BASE + 84;

		public static final int SEND_GIFT_OK = InteractMsg.BASE + 81;
		public static final int SEND_GIFT_ERROR = InteractMsg.BASE + 82;
		public static final int REQUEST_SENDGIFT_OK = InteractMsg.BASE + 79;
		public static final int REQUEST_SENDGIFT_ERROR = InteractMsg.BASE + 80;

		public static final int REQUEST_RECEIVEDGIFT_OK = InteractMsg.BASE + 77;
		public static final int REQUEST_RECEIVEDGIFT_ERROR = InteractMsg.BASE + 78;
		public static final int REQUEST_GIFTSHOP_OK = InteractMsg.BASE + 75;
		public static final int REQUEST_GIFTSHOP_ERROR = InteractMsg.BASE + 76;

		public static final int ADD_ANLOVE_OK = InteractMsg.BASE + 63;
		public static final int ADD_ANLOVE_ERROR = InteractMsg.BASE + 64;
		public static final int DEL_ANLOVE_OK = InteractMsg.BASE + 65;
		public static final int DEL_ANLOVE_ERROR = InteractMsg.BASE + 66;

		public static final int SHOW_LOVE_OK = InteractMsg.BASE + 67;
		public static final int SHOW_LOVE_ERROR = InteractMsg.BASE + 68;
		public static final int QUERY_SHOW_LOVEINFO_OK = InteractMsg.BASE + 69;
		public static final int QUERY_SHOW_LOVEINFO_ERROR = InteractMsg.BASE + 70;

		public static final int ACCEPT_SHOW_LOVE_OK = InteractMsg.BASE + 71;
		public static final int ACCEPT_SHOW_LOVE_ERROR = InteractMsg.BASE + 72;
		public static final int REJECT_SHOW_LOVE_OK = InteractMsg.BASE + 73;
		public static final int REJECT_SHOW_LOVE_ERROR = InteractMsg.BASE + 74;
		/**
		 * A single code with no ERROR partner at 87; it shifts the odd/even pattern for the codes
		 * that follow.
		 */
		public static final int ADD_ANLOVE_PAIRED = InteractMsg.BASE + 87;

		/**
		 * Offsets 88, 89 and 90 form a triple, the three outcomes of one new-dynamics check: new
		 * items, no new items, and failure.
		 */
		public static final int DYNAMIC_HAS_NEW = InteractMsg.BASE + 88;// 朋友圈新动态
		public static final int DYNAMIC_HAS_NONEW = InteractMsg.BASE + 89;// 朋友圈没新动态
		public static final int DYNAMIC_HAS_NEWERROR = InteractMsg.BASE + 90;// NEWERROR

		/**
		 * From offset 91 up to 118, SUCCESS constants are again odd and their ERROR partners are
		 * the next even offset, e.g. POST_COMMENT_SUCCESS = BASE + 103 and POST_COMMENT_ERROR =
		 * BASE + 104.
		 */
		public static final int REQUEST_DYNAMIC_NEW_SUCCESS = InteractMsg.BASE + 91;
		public static final int REQUEST_DYNAMIC_NEW_ERROR = InteractMsg.BASE + 92;
		public static final int REQUEST_DYNAMIC_OLD_SUCCESS = InteractMsg.BASE + 93;
		public static final int REQUEST_DYNAMIC_OLD_ERROR = InteractMsg.BASE + 94;
		public static final int REQUEST_RECOMMEND_SUCCESS = InteractMsg.BASE + 95;
		public static final int REQUEST_RECOMMEND_ERROR = InteractMsg.BASE + 96;
		public static final int REQUEST_DETAILRECOMMEND_SUCCESS = InteractMsg.BASE + 97;
		public static final int REQUEST_DETAILRECOMMEND_ERROR = InteractMsg.BASE + 98;
		public static final int APPLY_RECOMMEND_SUCCESS = InteractMsg.BASE + 99;
		public static final int APPLY_RECOMMEND_ERROR = InteractMsg.BASE + 100;
		public static final int REQUEST_GETARTDETAIL_SUCCESS = InteractMsg.BASE + 101;
		public static final int REQUEST_GETARTDETAIL_ERROR = InteractMsg.BASE + 102;
		public static final int POST_COMMENT_SUCCESS = InteractMsg.BASE + 103;
		public static final int POST_COMMENT_ERROR = InteractMsg.BASE + 104;

		public static final int GETMORE_COMMENT_SUCCESS = InteractMsg.BASE + 107;
		public static final int GETMORE_COMMENT_ERROR = InteractMsg.BASE + 108;
		public static final int DEL_COMMENT_SUCCESS = InteractMsg.BASE + 105;
		public static final int DEL_COMMENT_ERROR = InteractMsg.BASE + 106;
		public static final int GETBOARD_SUCCESS = InteractMsg.BASE + 109;
		public static final int GETBOARD_ERROR = InteractMsg.BASE + 110;
		public static final int ADD_BOARD_SUCCESS = InteractMsg.BASE + 115;
		/**
		 * The name has a double underscore, so code that refers to this error must spell it
		 * ADD_BOARD__ERROR.
		 */
		public static final int ADD_BOARD__ERROR = InteractMsg.BASE + 116;
		public static final int DEL_BOARD_SUCCESS = InteractMsg.BASE + 113;
		public static final int DEL_BOARD_ERROR = InteractMsg.BASE + 114;
		public static final int REQUEST_RECOMMEND_OLD_SUCCESS = InteractMsg.BASE + 111;
		public static final int REQUEST_RECOMMEND_OLD_ERROR = InteractMsg.BASE + 112;
		public static final int GETBOARD_MORE_SUCCESS = InteractMsg.BASE + 117;
		public static final int GETBOARD_MORE_ERROR = InteractMsg.BASE + 118;

		/**
		 * Offsets 119, 120 and 121 form a second triple with the same three outcomes as the
		 * DYNAMIC_HAS group, applied to push messages.
		 */
		public static final int PUSH_HAS_NEW = InteractMsg.BASE + 119;// 有消息新动态
		public static final int PUSH_HAS_NONEW = InteractMsg.BASE + 120;// 没新消息
		public static final int PUSH_HAS_NEWERROR = InteractMsg.BASE + 121;
		/**
		 * Here SUCCESS has the even offset 122 and ERROR the odd 123, the highest InteractMsg
		 * offset, so the partner code cannot be derived from parity alone.
		 */
		public static final int GET_UNREADREVIEW_SUCCESS = InteractMsg.BASE + 122;
		public static final int GET_UNREADREVIEW_ERROR = InteractMsg.BASE + 123;
	}
}
