/*
 * Holds one push message, built either empty or from a JSON string. It is Serializable, so
 * instances can be written to object streams or placed in an Android Bundle.
 */
package com.welnetix.weiyi.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送消息实体类
 * */
public class XGMsgModel implements Serializable {
	
	// type:0,普通通知。1,评论消息。2,匹配成功消息。3,匹配邀请。4.我收到的礼物消息。5.我送出的礼物被接受消息。6.红娘信件消息，即此红娘收到的信件列表。7.表白成功消息。8.收到别人的表白消息。9.被别人关注消息。
	public String sessid,mid,pid,sourceId,sourceName,gid,msg,aid;
	public int type;
	public long date;
	/**默认未读，点击查看后为已读，从右到左滑动后为删除*/
	public int read;

	public XGMsgModel() {
	}

	/**
	 * Reads only the keys that are present, so absent ones leave strings null and type at 0; date
	 * and read are never taken from JSON. For example, {"type":4,"gid":"g1"} sets type to 4 and
	 * gid to "g1", with everything else left at its default.
	 */
	public XGMsgModel(String json) {
		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.has("sessid"))
				this.sessid = jobj.getString("sessid");
			if (jobj.has("mid"))
				this.mid = jobj.getString("mid");
			if (jobj.has("type"))
				this.type = jobj.getInt("type");
			if (jobj.has("pid"))
				this.pid = jobj.getString("pid");
			if (jobj.has("sourceId"))
				this.sourceId = jobj.getString("sourceId");
			if (jobj.has("sourceName"))
				this.sourceName = jobj.getString("sourceName");
			if (jobj.has("gid"))
				this.gid = jobj.getString("gid");
			if (jobj.has("msg"))
				this.msg = jobj.getString("msg");
			if (jobj.has("aid"))
				this.aid = jobj.getString("aid");
		} catch (JSONException e) {

			// Malformed JSON, or a type value that getInt cannot convert, is swallowed after
			// printing, so fields read before that point stay set and the rest keep their
			// defaults.
			e.printStackTrace();
		}
	}

}
