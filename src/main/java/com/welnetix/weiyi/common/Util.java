/*
 * Offers app-wide helpers through one lazily created shared instance: it turns numeric profile
 * codes into display labels, maps raw push types to XGMsg codes, tip text and dialog decisions,
 * formats badge counts, and builds image-loader options for avatars. It also keeps two PersonInfo
 * objects that are created on first access and dropped together by clearPersonInfo. The push
 * helpers all take the same raw type numbers.
 */
package com.welnetix.weiyi.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.common.LogicMessage.XGMsg;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.XGMsgModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class Util {
	/**
	 * Created on the first getInstance call and reused after that, so regInfo and userInfo are
	 * shared by every caller.
	 */
	private static Util instance = null;
	/**
	 * Kept separate from userInfo; both stay null until first requested.
	 */
	private PersonInfo regInfo;
	private PersonInfo userInfo;

	private Util() {
	}

	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}

	/**
	 * Education codes 1 to 7 and annual income codes 10000 to 10008 (in units of 万) share this one
	 * switch; any other value, including 0, returns an empty string, never null.
	 */
	public String getInfoStr(Context ctx, int value) {
		String str = "";
		switch (value) {
		case 1:
			str = "初中";
			break;
		case 2:
			str = "中专／职高／技校";
			break;
		case 3:
			str = "高中";
			break;
		case 4:
			str = "大专";
			break;
		case 5:
			str = "本科";
			break;
		case 6:
			str = "硕士";
			break;
		case 7:
			str = "博士";
			break;
		// Income codes start at 10000 so they can never collide with the education codes 1 to 7 in
		// this single switch.
		case 10000:
			str = "3万以下";
			break;
		case 10001:
			str = "3-5万";
			break;
		case 10002:
			str = "5-8万";
			break;
		case 10003:
			str = "8-12万";
			break;
		case 10004:
			str = "12-20万";
			break;
		case 10005:
			str = "20-50万";
			break;
		case 10006:
			str = "50-100万";
			break;
		case 10007:
			str = "100-500万";
			break;
		case 10008:
			str = "500万以上";
			break;
		}
		return str;
	}

	/**
	 * 1 gives the female label and 2 the male label; any other value returns an empty string.
	 */
	public String getSexStr(Context ctx, int value) {
		String str = "";
		switch (value) {
		case 1:
			str = "女";
			break;
		case 2:
			str = "男";
			break;
		}
		return str;
	}

	/**
	 * Creates an empty PersonInfo on first call and returns the same object afterwards, so callers
	 * fill it in place across calls.
	 */
	public PersonInfo getRegInfo() {
		if (regInfo == null) {
			regInfo = new PersonInfo();
		}
		return regInfo;
	}

	public PersonInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new PersonInfo();
		}
		return userInfo;
	}

	/**
	 * After this, the next getRegInfo or getUserInfo call returns a fresh, empty PersonInfo
	 * instead of the old data.
	 */
	public void clearPersonInfo() {
		regInfo = null;
		userInfo = null;
	}

	/**
	 * Unlisted raw types return 0, which matches no XGMsg code because every code includes the
	 * nonzero BASE; e.g. 9 returns XGMsg.WATCH = 0x3000000A.
	 */
	public int getXGMsgType(int xgType) {
		int msgType = 0;
		switch (xgType) {
		case -1:
			msgType = XGMsg.LOGOUT;
			break;
		case 1:
			msgType = XGMsg.LOVE;
			break;
		case 2:
			msgType = XGMsg.LOVE_ACCEPT;
			break;
		case 3:
			msgType = XGMsg.LOVE_REJECT;// 拒绝
			break;
		case 4:
			msgType = XGMsg.LOVE_TIMEOUT;
			break;
		case 5:
			msgType = XGMsg.PAIR_INVITE;
			break;
		case 6:
			msgType = XGMsg.PAIR_ACCEPT;
			break;
		case 7:
			msgType = XGMsg.PAIR_REJECT;
			break;
		case 8:
			msgType = XGMsg.PAIR_TIMEOUT;
			break;
		case 9:
			msgType = XGMsg.WATCH;
			break;
		case 10:
			msgType = XGMsg.WATCH_BACK;
			break;
		case 11:
			msgType = XGMsg.WATCH_GONE;
			break;
		case 12:
			msgType = XGMsg.LUCK_BACK;
			break;
		case 13:
			msgType = XGMsg.LUCK_GONE;
			break;
		case 14: //fall through
		case 19:
			msgType = XGMsg.GIFT_RECEIVE;
			break;
		case 15:
			msgType = XGMsg.ANLIAN;
			break;
		case 16:
			msgType = XGMsg.ANLIAN_PAIR;
			break;
		case 17:
			msgType = XGMsg.CUTLOVE;
			break;
		case 18:
			msgType = XGMsg.LUCK_NEW;
			break;	
		case 20:
			msgType = XGMsg.REVIEW_NEW;
			break;
		case 21:
			msgType = XGMsg.BOARD_NEW;
			break;
		case 22:
			msgType = XGMsg.BOARD_REPLAY;
			break;
		case 23:
			msgType = XGMsg.HEADCHECK_FAILE;
			break;
		}
		return msgType;
	}
	
	/**
	 * Most types insert model.sourceName into a string resource with String.format; types 18 and
	 * 23 use their resource unchanged, and any type not listed (for example 5 to 8) returns null,
	 * so callers must handle null.
	 */
	public String getPushMsgTip(Context ctx,XGMsgModel model){
		String tip = null;
		switch (model.type) {
		case -1:
			tip = ctx.getString(R.string.push_str_logout);
			break;
		case 1:
			tip = String.format(ctx.getString(R.string.push_str_love), model.sourceName);
			break;
		case 2:
			tip = String.format(ctx.getString(R.string.push_str_love_accept), model.sourceName);
			break;
		case 3:
			tip =String.format(ctx.getString(R.string.push_str_love_reject), model.sourceName);
			break;
		case 4:
			tip = String.format(ctx.getString(R.string.push_str_love_timeout), model.sourceName);
			break;	
		case 9:
			tip =String.format(ctx.getString(R.string.push_str_watch), model.sourceName);
			break;
		case 10:
			tip =String.format(ctx.getString(R.string.push_str_watch_back), model.sourceName);
			break;
		case 11:
			tip =String.format(ctx.getString(R.string.push_str_watch_gone), model.sourceName);
			break;
		case 12: 
			tip =String.format(ctx.getString(R.string.push_str_luck_back), model.sourceName);
			break;
		case 13: 
			tip =String.format(ctx.getString(R.string.push_str_luck_gone), model.sourceName);
			break;
		case 14:
		case 19:
			tip =String.format(ctx.getString(R.string.push_str_gift_receive), model.sourceName);
			break;
		case 15:
			tip =String.format(ctx.getString(R.string.push_str_anlian), model.sourceName);
			break;
		case 16:
			tip =String.format(ctx.getString(R.string.push_str_anlian_pair), model.sourceName);
			break;
		case 17:
			tip =String.format(ctx.getString(R.string.push_str_cutlove), model.sourceName);
			break;
		case 18:
			tip =ctx.getString(R.string.push_str_luck_new);
			break;
		case 20:
			tip =String.format(ctx.getString(R.string.push_str_newreview), model.sourceName);
			break;
		case 21:
			tip =String.format(ctx.getString(R.string.push_str_newboard), model.sourceName);
			break;	
		case 22:
			tip =String.format(ctx.getString(R.string.push_str_boardreplay), model.sourceName);
			break;
		case 23:
			tip =ctx.getString(R.string.push_str_headcheck);
			break;
		}
		return tip; 
	}
	
	// msgType is the raw push type, as handled by getPushMsgTip
	public boolean showMsgBox(int msgType){
		// Only raw types -1, 1, 2, 16 and 17 give true; every other value, including unknown ones,
		// gives false.
		boolean show = false;
		switch (msgType) {
		case -1:
			show = true;
			break;
		case 1:
			show = true;
			break;
		case 2:
			show = true;
			break;
		case 16:
			show = true;
			break;
		case 17:
			show = true;
			break;
		}
		return show;
	}
	
	/**
	 * Caps the badge text at two digits: 150 gives "99", while 42 gives "42"; values at or below
	 * 99, including negatives, pass through unchanged.
	 */
	public String getRedNumber(int number){
		if (number > 99) {
			return "99";
		}
		return String.valueOf(number);
	}
	
	/**
	 * Builds a new options object on each call: images are cached in memory and on disk, decoded
	 * as RGB_565 at 2 bytes per pixel, scaled to the exact target size, and loaded after a 50 ms
	 * delay, with head_default shown while loading, for an empty URI and on failure.
	 */
	public DisplayImageOptions getHeadOption() {
		DisplayImageOptions headOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).delayBeforeLoading(50)
				.showImageOnLoading(R.drawable.head_default)
				.showImageForEmptyUri(R.drawable.head_default)
				.showImageOnFail(R.drawable.head_default).build();
		return headOption;
	}
}
