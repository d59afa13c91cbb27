/*
 * Turns each pairing, follow, gift, feed, recommendation, comment and message-board action into
 * one asynchronous POST through HttpFactory. Each call names a server method such as "pair/freed"
 * and fills RequestParams with the call's arguments. Each request gets an anonymous
 * BaseJsonHttpHandler whose onSuccess lets the base class run first, then branches on success().
 * On success it parses the reply's "data" into model objects and posts an OK message; otherwise it
 * posts the matching ERROR code, usually with baseResult. Transport failures reach onFailure,
 * which posts the ERROR code with no payload. A few pairing replies also change ClientConfig flags
 * and the user info from Util before their messages go out.
 */
package com.welnetix.weiyi.logic;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.BaseLogic;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.BoardModel;
import com.welnetix.weiyi.model.CommentsModel;
import com.welnetix.weiyi.model.GiftModel;
import com.welnetix.weiyi.model.GiftResult;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.OrderResult;
import com.welnetix.weiyi.model.Pairinfo;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.RecommendModel;
import com.welnetix.weiyi.model.SpaceResult;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method returns at once, and results arrive later as LogicMessage codes from the
 * handler callbacks. Callers must listen for each request's OK and ERROR codes instead of
 * expecting a return value. Inside the anonymous handlers, the qualified InteractLogic.this makes
 * the send calls target this logic object rather than the handler.
 */
public class InteractLogic extends BaseLogic implements IInteractLogic {

	/**
	 * The context goes to BaseLogic and no other state is kept in this class.
	 */
	public InteractLogic(Context context) {
		super(context);
	}

	@Override
	public void cutlove() {
		// Ending the pairing takes no arguments, so the params object is posted empty.
		String method = "pair/freed";
		RequestParams params = new RequestParams();
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// super.onSuccess runs before success() and baseResult are read below, and every
				// handler in this class keeps that order.
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// The chat-mode flag is cleared before either message is sent, so a receiver
					// that reads mode_chat on CUT_LOVE_OK or SWITCH_CHEAT_MODE already sees false.
					ClientConfig.setValue("mode_chat", false);
					// The result code goes out before SWITCH_CHEAT_MODE, and both are empty
					// messages.
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.CUT_LOVE_OK);
					InteractLogic.this.sendEmptyMessage(LogicMessage.LocalMsg.SWITCH_CHEAT_MODE);
				} else {
					// A reply that arrives but fails success() reports the error with baseResult
					// as payload, while onFailure below sends the same code empty. Receivers of
					// CUT_LOVE_ERROR must therefore handle both shapes, and the same holds for the
					// ERROR codes of most methods here.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.CUT_LOVE_ERROR, baseResult);
				}
				
			};
			
			// This runs when the request itself fails rather than the server refusing it. Neither
			// throwable nor errorResponse is forwarded; only the bare error code reaches
			// receivers.
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.CUT_LOVE_ERROR);
			};
		});
	}

	@Override
	public void invite(String targetid) {
		String method = "pair/invete";
		RequestParams params = new RequestParams();
		// The target id is posted under the key "phone", not under an id key, and the OK message
		// carries no payload.
		params.add("phone", targetid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.INVITE_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.INVITE_ERROR, baseResult);
				}

			};

			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.INVITE_ERROR);
			};
		});
	}
	
	@Override
	public void addWatch(String targetid) {
		String method = "relation/createfriend";
		RequestParams params = new RequestParams();
		// The followed user's id goes under f_uid, and delWatch posts the same key to the reverse
		// method.
		params.add("f_uid", targetid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_WATCH_OK);
				} else {
					// Follow and unfollow have separate OK and ERROR codes, so receivers tell the
					// two requests apart only by code.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_WATCH_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_WATCH_ERROR);
			};
		});
	}
	
	@Override
	public void delWatch(String targetid) {
		// This mirrors addWatch with relation/destroyfriend, and no local state changes on either
		// outcome.
		String method = "relation/destroyfriend";
		RequestParams params = new RequestParams();
		params.add("f_uid", targetid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_WATCH_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_WATCH_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_WATCH_ERROR);
			};
		});
	}

	@Override
	public void addSecretLove(String targetid) {
		String method = "article/unrequitedlove";
		RequestParams params = new RequestParams();
		// targetId names the person, and delSecretLove posts the same key to undo the request.
		params.add("targetId", targetid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// The reply fields are written straight into the object returned by
					// getUserInfo() instead of into a new model, and no payload is attached to the
					// messages below.
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						// data must be an object; if the key is missing, this throws before any
						// field is written, and person keeps its earlier values.
						JSONObject jb = response.getJSONObject("data");
						// single is read first because it picks the branch below. The reply's date
						// key is stored in person.time.
						person.single = getJsonInt(jb, "single");
						person.loverId = getJsonString(jb, "loverId");
						person.loverName = getJsonString(jb, "loverName");
						person.loverImg = getJsonString(jb, "loverImg");
						person.time = getJsonLong(jb, "date");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the exact value 2 takes this branch. Example: data {"single":2} sets
					// mode_chat and send_robot_msg to true, then sends ADD_ANLOVE_PAIRED and
					// SWITCH_CHEAT_MODE. Data with single 1 or 0 sends only ADD_ANLOVE_OK and
					// leaves both flags as they were.
					if (person.single == 2) {
						ClientConfig.setValue("mode_chat", true);
						ClientConfig.setValue("send_robot_msg", true);
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_ANLOVE_PAIRED);
						InteractLogic.this.sendEmptyMessage(LogicMessage.LocalMsg.SWITCH_CHEAT_MODE);
					} else {
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_ANLOVE_OK);
					}
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_ANLOVE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_ANLOVE_ERROR);
			};
		});
	}
	
	@Override
	public void delSecretLove(String targetid) {
		// Only the target id is sent and nothing is read from the reply. The success message is
		// empty, and the refusal message carries baseResult.
		String method = "article/freeunrequitedlove";
		RequestParams params = new RequestParams();
		params.add("targetId", targetid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_ANLOVE_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_ANLOVE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_ANLOVE_ERROR);
			};
		});
	}

	@Override
	public void showLove(String targetid, String msg) {
		String method = "pair/confess";
		RequestParams params = new RequestParams();
		params.add("targetId", targetid);
		// The message text is posted as "comment" next to the target id.
		params.add("comment", msg);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					PersonInfo person = new PersonInfo();
					try {
						JSONObject jb = response.getJSONObject("data");
						person.uid = getJsonString(jb, "pid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// SHOW_LOVE_OK is sent empty, so receivers learn only that the request
					// succeeded.
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.SHOW_LOVE_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.SHOW_LOVE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.SHOW_LOVE_ERROR);
			};
		});
	}

	@Override
	public void queryShowLoveInfo(String pairid) {
		String method = "pair/getconfess";
		RequestParams params = new RequestParams();
		// The pairing id is posted as pid. acceptShowLove and rejectShowLove post their ids under
		// the same key.
		params.add("pid", pairid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// info is built before parsing and sent even when parsing stops part way, so
					// receivers can get a Pairinfo with only some fields filled.
					Pairinfo info = new Pairinfo();
					try {
						JSONObject jb = response.getJSONObject("data");
						info.status = getJsonInt(jb, "status");
						info.comment = getJsonString(jb, "comment");
						JSONObject js = jb.getJSONObject("source"); // 发送者
						// The source and target blocks use the same keys and mappings: img goes to
						// headUrl, edu to xueli and annu to salary. height is read as a string,
						// while sex and age are read as ints.
						info.srource.uid = getJsonString(js, "uid");
						info.srource.name = getJsonString(js, "name");
						info.srource.sex = getJsonInt(js, "sex");
						info.srource.headUrl = getJsonString(js, "img");
						info.srource.height = getJsonString(js, "height");
						info.srource.age = getJsonInt(js, "age");
						info.srource.city = getJsonString(js, "city");
						info.srource.xueli = getJsonString(js, "edu");
						info.srource.salary = getJsonString(js, "annu");
						// js is reused for the target block. A missing target object throws here
						// after the source fields are already filled.
						js = jb.getJSONObject("target"); // 接收者
						info.target.uid = getJsonString(js, "uid");
						info.target.name = getJsonString(js, "name");
						info.target.sex = getJsonInt(js, "sex");
						info.target.headUrl = getJsonString(js, "img");
						info.target.height = getJsonString(js, "height");
						info.target.age = getJsonInt(js, "age");
						info.target.city = getJsonString(js, "city");
						info.target.xueli = getJsonString(js, "edu");
						info.target.salary = getJsonString(js, "annu");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// On this branch the OK code always carries a Pairinfo, never baseResult.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.QUERY_SHOW_LOVEINFO_OK, info);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.QUERY_SHOW_LOVEINFO_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.QUERY_SHOW_LOVEINFO_ERROR);
			};
		});
	}

	@Override
	public void acceptShowLove(String loveid) {
		String method = "pair/acceptconfess";
		RequestParams params = new RequestParams();
		params.add("pid", loveid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// As in addSecretLove, the lover fields go into the object from getUserInfo().
					// Here the reply's uid, name and img keys fill loverId, loverName and
					// loverImg, and loveDate is read as a long.
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject jb = response.getJSONObject("data");
						person.loverId = getJsonString(jb, "uid");
						person.loverName = getJsonString(jb, "name");
						person.loverImg = getJsonString(jb, "img");
						person.loveDate = getJsonLong(jb, "loveDate");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both flags are set outside the try, so they change on every successful reply
					// even when the data block could not be parsed.
					ClientConfig.setValue("mode_chat", true);
					ClientConfig.setValue("send_robot_msg", true);
					// ACCEPT_SHOW_LOVE_OK is sent before SWITCH_CHEAT_MODE, the same order cutlove
					// and the paired branch of addSecretLove use.
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_OK);
					InteractLogic.this.sendEmptyMessage(LogicMessage.LocalMsg.SWITCH_CHEAT_MODE);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ACCEPT_SHOW_LOVE_ERROR);
			};
		});
	}

	@Override
	public void rejectShowLove(String loveid) {
		// Declining posts only pid and, unlike acceptShowLove, changes no flags or user info.
		String method = "pair/declineconfess";
		RequestParams params = new RequestParams();
		params.add("pid", loveid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REJECT_SHOW_LOVE_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REJECT_SHOW_LOVE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REJECT_SHOW_LOVE_ERROR);
			};
		});
	}

	@Override
	public void requestGiftShop(String ver) {
		String method = "gift/giftdefinelist";
		RequestParams params = new RequestParams();
		// ver is passed through as given. The reply's maxVer and freeCount come back in GiftResult
		// next to the gift list.
		params.add("ver", ver);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// maxVer and freeCount are kept as strings exactly as read.
					GiftResult gift = new GiftResult();
					try {
						JSONObject data = response.getJSONObject("data");
						gift.maxVer = getJsonString(data, "maxVer");
						gift.freeCount = getJsonString(data, "freeCount");
						// Each entry of gifts becomes one GiftModel in reply order. The name key
						// fills gname, and isFree and intimacyLevel are read as ints.
						JSONArray ja = data.getJSONArray("gifts");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							GiftModel giftModel = new GiftModel();
							giftModel.gid = getJsonString(jb, "gid");
							giftModel.gname = getJsonString(jb, "name");
							giftModel.img = getJsonString(jb, "img");
							giftModel.gif = getJsonString(jb, "gif");
							giftModel.price = getJsonString(jb, "price");
							giftModel.isfree = getJsonInt(jb, "isFree");
							giftModel.intimacyLevel = getJsonInt(jb, "intimacyLevel");
							gift.gifts.add(giftModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_GIFTSHOP_OK, gift);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_GIFTSHOP_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_GIFTSHOP_ERROR);
			};
		});
	}

	@Override
	public void requestReceivedGift(int page) {
		String method = "gift/giftreceivelist";
		RequestParams params = new RequestParams();
		// Page size is fixed at 30. For page 2 the body holds page=2 and size=30; whether
		// numbering starts at 0 or 1 is up to the caller and server.
		params.add("page", String.valueOf(page));
		params.add("size", String.valueOf(30));
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					GiftResult gift = new GiftResult();
					try {
						// Here data is an array rather than an object. Each entry records the
						// other user (uid, uname, uimg), the gift (name into gname, img, gif), the
						// comment and a long time.
						JSONArray ja = response.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							GiftModel giftModel = new GiftModel();
							giftModel.uid = getJsonString(jb, "uid");
							giftModel.gname = getJsonString(jb, "name");
							giftModel.img = getJsonString(jb, "img");
							giftModel.gif = getJsonString(jb, "gif");
							giftModel.uimg = getJsonString(jb, "uimg");
							giftModel.uname = getJsonString(jb, "uname");
							giftModel.comment = getJsonString(jb, "comment");
							giftModel.time = getJsonLong(jb, "time");
							gift.gifts.add(giftModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECEIVEDGIFT_OK, gift);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECEIVEDGIFT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_RECEIVEDGIFT_ERROR);
			};
		});
	}

	@Override
	public void requestSendGift(int page) {
		// Body and parsing match requestReceivedGift; only the server method and the OK and ERROR
		// codes differ. Receivers tell the two lists apart by code.
		String method = "gift/giftsendlist";
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("size", String.valueOf(30));
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					GiftResult gift = new GiftResult();
					try {
						JSONArray ja = response.getJSONArray("data");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jb = ja.getJSONObject(i);
							GiftModel giftModel = new GiftModel();
							giftModel.uid = getJsonString(jb, "uid");
							giftModel.gname = getJsonString(jb, "name");
							giftModel.img = getJsonString(jb, "img");
							giftModel.gif = getJsonString(jb, "gif");
							giftModel.uimg = getJsonString(jb, "uimg");
							giftModel.uname = getJsonString(jb, "uname");
							giftModel.comment = getJsonString(jb, "comment");
							giftModel.time = getJsonLong(jb, "time");
							gift.gifts.add(giftModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_SENDGIFT_OK, gift);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_SENDGIFT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_SENDGIFT_ERROR);
			};
		});
	}

	@Override
	public void sendGift(String giftid, String targetid, String msg) {
		String method = "gift/sendgift";
		RequestParams params = new RequestParams();
		// gid, toUid and comment are the same three keys that buyGift posts, but this call reads
		// nothing from the reply.
		params.add("gid", giftid);
		params.add("toUid", targetid);
		params.add("comment", msg);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.SEND_GIFT_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.SEND_GIFT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.SEND_GIFT_ERROR);
			};
		});
	}

	@Override
	public void addLike(final String aid) {
		String method = "article/like";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// The OK message carries the liked article's aid, captured from the final
					// parameter. A receiver can then tell which item to update without any parsed
					// reply.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_LIKE_OK, aid);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_LIKE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_LIKE_ERROR);
			};
		});
	}

	@Override
	public void buyGift(String giftid, String targetid, String msg) {
		String method = "gift/buygift";
		RequestParams params = new RequestParams();
		params.add("gid", giftid);
		params.add("toUid", targetid);
		params.add("comment", msg);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// result is created before parsing, so a reply without data still produces
					// BUY_GIFT_OK, with orderid and payinfo left unset.
					OrderResult result = new OrderResult();
					try {
						JSONObject data = response.getJSONObject("data");
						// notifyGift posts its orderid argument under this same oid key.
						result.orderid = getJsonString(data, "oid");
						result.payinfo = getJsonString(data, "payInfo");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.BUY_GIFT_OK, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.BUY_GIFT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.BUY_GIFT_ERROR);
			};
		});
	}

	@Override
	public void notifyGift(String orderid) {
		String method = "gift/notifygift";
		RequestParams params = new RequestParams();
		params.add("oid", orderid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.NOTIFY_GIFT_OK);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.NOTIFY_GIFT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.NOTIFY_GIFT_ERROR);
			};
		});
	}

	@Override
	public void checkDynamic() {
		String method = "dynamic/havenew";
		RequestParams params = new RequestParams();
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// hasNew starts at 0, so a reply whose data cannot be read counts as having
					// nothing new.
					int hasNew = 0;
					try {
						JSONObject jb = response.getJSONObject("data");
						hasNew = getJsonInt(jb, "have_new");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only exactly 1 means new. have_new 1 sends DYNAMIC_HAS_NEW, while 0, 2 or a
					// failed read sends DYNAMIC_HAS_NONEW.
					if (hasNew == 1) {
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DYNAMIC_HAS_NEW);
					} else {
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DYNAMIC_HAS_NONEW);
					}
				} else {
					// Unlike most methods here, a refused reply sends an empty error code without
					// baseResult, so this branch and onFailure look the same to receivers.
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DYNAMIC_HAS_NEWERROR);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DYNAMIC_HAS_NEWERROR);
			};
		});
	}

	@Override
	public void checkNews(String lastId) {
		String method = "push/havenew";
		RequestParams params = new RequestParams();
		// lastId is the only parameter. The reply is handled as in checkDynamic, with the same
		// have_new rule, but with the PUSH_ codes.
		params.add("lastId", lastId);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					int hasNew = 0;
					try {
						JSONObject jb = response.getJSONObject("data");
						hasNew = getJsonInt(jb, "have_new");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (hasNew == 1) {
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.PUSH_HAS_NEW);
					} else {
						InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.PUSH_HAS_NONEW);
					}
				} else {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.PUSH_HAS_NEWERROR);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.PUSH_HAS_NEWERROR);
			};
		});

	}

	@Override
	public void getDynamic(String maxId, String minId) {
		String method = "dynamic/new";
		RequestParams params = new RequestParams();
		// Both bounds are posted as given, with no check that maxId and minId are in order or
		// non-null.
		params.add("maxId", maxId);
		params.add("minId", minId);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
                    // Gson is used only for the three relation maps below; articles are read field
                    // by field.
                    Gson gson = new Gson();
					try {
						JSONObject jb = response.getJSONObject("data");
						// isNull is true both for a missing key and for an explicit JSON null.
						// Either case leaves articleList empty, while the relation maps below are
						// still read.
						if (jb.isNull("arts")) {
						} else {
							JSONArray dataList = jb.getJSONArray("arts");
							for (int i = 0; i < dataList.length(); i++) {
								ArticleModel model = new ArticleModel();
								JSONObject data = dataList.getJSONObject(i);
								model.uid = getJsonString(data, "uid");
								model.uname = getJsonString(data, "uname");
								model.uimg = getJsonString(data, "uimg");
								model.aid = getJsonString(data, "aid");
								model.time = getJsonLong(data, "time");
								model.extend = getJsonString(data, "extend");
								model.content = getJsonString(data, "content");
								model.likeCount = getJsonInt(data, "like_count");
								model.comment_count = getJsonInt(data, "comment_count");
								model.isLike = getJsonInt(data, "is_like");
								// images must be present on each article. A missing array throws
								// and ends the whole loop, keeping earlier articles and skipping
								// the relation maps.
								JSONArray images = data.getJSONArray("images");
								for (int j = 0; j < images.length(); j++) {
									ImageModel imageModel = new ImageModel();
									JSONObject imageData = images.getJSONObject(j);
									imageModel.bigUrl = getJsonString(imageData, "path");
									imageModel.thumb = getJsonString(imageData, "thumb_path");
									model.images.add(imageModel);
								}
                                // Only this method keeps the raw article JSON on the model;
                                // getDynamicOld and getArtDetail leave articlejson unset.
                                model.articlejson = data;
								result.articleList.add(model);
							}
						}
						
						// 他人关系
						JSONObject arts_ohter_like = jb.getJSONObject("other_like");
						// All three relation objects must exist. getJSONObject throws on any
						// missing one, which leaves otherLike, otherComment and otherImg all unset
						// while the parsed articles are kept.
						JSONObject arts_ohter_comment = jb.getJSONObject("other_comment");
						JSONObject arts_ohter_img = jb.getJSONObject("other_img");
						
						// The anonymous TypeToken subclass keeps the generic Map type that erasure
						// would drop, so Gson builds a Map<String, Integer>. For example, {"12":3}
						// becomes a map from "12" to 3; otherImg uses String values instead.
						result.otherLike = gson.fromJson(arts_ohter_like.toString(), new TypeToken<Map<String, Integer>>() {}.getType());
						result.otherComment = gson.fromJson(arts_ohter_comment.toString(), new TypeToken<Map<String, Integer>>() {}.getType());
						result.otherImg = gson.fromJson(arts_ohter_img.toString(), new TypeToken<Map<String, String>>() {}.getType());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// The success message is sent even after a caught parse error, carrying
					// whatever part of the result was built.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_NEW_ERROR);
			};
		});

	}

	@Override
	public void getDynamicOld(String lastId) {
		String method = "dynamic/old";
		RequestParams params = new RequestParams();
		// Older items are requested by a single lastId, unlike the maxId and minId pair getDynamic
		// posts.
		params.add("lastId", lastId);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONObject jb = response.getJSONObject("data");
						// Unlike getDynamic, arts is required here. A missing or null arts throws,
						// and REQUEST_DYNAMIC_OLD_SUCCESS goes out with an empty list and no
						// relation maps.
						JSONArray dataList = jb.getJSONArray("arts");
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject data = dataList.getJSONObject(i);
							ArticleModel model = new ArticleModel();
							model.uid = getJsonString(data, "uid");
							model.uname = getJsonString(data, "uname");
							model.uimg = getJsonString(data, "uimg");
							model.aid = getJsonString(data, "aid");
							model.time = getJsonLong(data, "time");
							model.content = getJsonString(data, "content");
							model.extend = getJsonString(data,"extend");
							model.likeCount = getJsonInt(data, "like_count");
							model.comment_count = getJsonInt(data, "comment_count");
							model.isLike = getJsonInt(data, "is_like");
							// Each article's images become ImageModels in reply order, with path
							// going to bigUrl and thumb_path to thumb.
							JSONArray images = data.getJSONArray("images");
							for (int j = 0; j < images.length(); j++) {
								ImageModel imageModel = new ImageModel();
								JSONObject imageData = images.getJSONObject(j);
								imageModel.bigUrl = getJsonString(imageData, "path");
								imageModel.thumb = getJsonString(imageData, "thumb_path");
								model.images.add(imageModel);
							}
							result.articleList.add(model);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_OLD_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_OLD_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_DYNAMIC_OLD_ERROR);
			};
		});

	}

	@Override
	public void getRecommend(String page, String size) {
		String method = "recommend/list";
		RequestParams params = new RequestParams();
		params.add("page", page);
		// page and size are taken as strings and passed through unchanged.
		params.add("size", size);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						// data is a flat array, and each entry becomes a RecommendModel in reply
						// order with time read as a long.
						JSONArray dataList = response.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject data = dataList.getJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.rid = getJsonString(data, "rid");
							model.uid = getJsonString(data, "uid");
							model.uname = getJsonString(data, "uname");
							model.time = getJsonLong(data, "time");
							model.title = getJsonString(data, "title");
							model.desc = getJsonString(data, "desc");
							model.desc_pic = getJsonString(data, "desc_pic");
							result.recommendList.add(model);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_ERROR);
			};
		});

	}
	
	@Override
	public void getOldRecommend(String page, String size) {
		// This posts to the same recommend/list method with the same body and parsing as
		// getRecommend. Only the OLD message codes differ, which is how receivers tell the two
		// calls apart.
		String method = "recommend/list";
		RequestParams params = new RequestParams();
		params.add("page", page);
		params.add("size", size);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONArray dataList = response.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject data = dataList.getJSONObject(i);
							RecommendModel model = new RecommendModel();
							model.rid = getJsonString(data, "rid");
							model.uid = getJsonString(data, "uid");
							model.uname = getJsonString(data, "uname");
							model.time = getJsonLong(data, "time");
							model.title = getJsonString(data, "title");
							model.desc = getJsonString(data, "desc");
							model.desc_pic = getJsonString(data, "desc_pic");
							result.recommendList.add(model);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_OLD_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_OLD_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_RECOMMEND_OLD_ERROR);
			};
		});

	}

	@Override
	public void getDetailRecommend(String rid) {
		String method = "recommend/detail";
		RequestParams params = new RequestParams();
		params.add("rid", rid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// model is assigned before any read, so the success message carries a
					// RecommendModel even when data is missing, just with its fields unset.
					RecommendModel model = null;
					try {
						model = new RecommendModel();
						JSONObject data = response.getJSONObject("data");
						model.rid = getJsonString(data, "rid");
						model.uid = getJsonString(data, "uid");
						model.uname = getJsonString(data, "uname");
						model.time = getJsonLong(data, "time");
						model.title = getJsonString(data, "title");
						model.desc = getJsonString(data, "desc");
						model.desc_pic = getJsonString(data, "desc_pic");
						// Beyond the fields the list calls read, the detail reply adds content and
						// status, both read as strings.
						model.content = getJsonString(data, "content");
						model.status = getJsonString(data, "status");

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DETAILRECOMMEND_SUCCESS, model);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_DETAILRECOMMEND_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_DETAILRECOMMEND_ERROR);
			};
		});

	}

	@Override
	public void applyRecommend(String webchat) {

		String method = "recommend/apply";
		RequestParams params = new RequestParams();
		// The single argument is posted under the key "webchat" as given, and nothing is read from
		// the reply.
		params.add("webchat", webchat);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.APPLY_RECOMMEND_SUCCESS);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.APPLY_RECOMMEND_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.APPLY_RECOMMEND_ERROR);
			};
		});
	}

	@Override
	public void getArtDetail(String aid) {
		String method = "dynamic/artdetail";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					// model is added to result only at the end of the try, so any parse error
					// leaves articleList empty rather than holding a half-filled article.
					ArticleModel model = new ArticleModel();
					try {
						JSONObject data = response.getJSONObject("data");
						model.uid = getJsonString(data, "uid");
						model.uname = getJsonString(data, "uname");
						model.uimg = getJsonString(data, "uimg");
						model.aid = getJsonString(data, "aid");
						model.time = getJsonLong(data, "time");
						model.extend = getJsonString(data,"extend");
						model.content = getJsonString(data, "content");
						model.likeCount = getJsonInt(data, "like_count");
						model.comment_count = getJsonInt(data, "comment_count");
						model.isLike = getJsonInt(data, "is_like");
						// images is required here, while comments below are optional.
						JSONArray images = data.getJSONArray("images");
						for (int j = 0; j < images.length(); j++) {
							ImageModel imageModel = new ImageModel();
							JSONObject imageData = images.getJSONObject(j);
							imageModel.bigUrl = getJsonString(imageData, "path");
							imageModel.thumb = getJsonString(imageData, "thumb_path");
							model.images.add(imageModel);
						}
						// A missing or null comments key skips this block and leaves
						// model.comments empty. A present array is read in order into
						// CommentsModel entries.
						if(!data.isNull("comments")){
							JSONArray comments = data.getJSONArray("comments");
							for (int j = 0; j < comments.length(); j++) {
								JSONObject commentobj = comments.getJSONObject(j);
								CommentsModel commentModel = new CommentsModel();
								commentModel.cid = getJsonString(commentobj, "cid");
								commentModel.source_name = getJsonString(commentobj, "source_name");
								commentModel.source_uid = getJsonString(commentobj, "source_uid");
								commentModel.source_img = getJsonString(commentobj, "source_img");
								commentModel.content = getJsonString(commentobj, "content");
								commentModel.time = getJsonLong(commentobj, "time");
								commentModel.target_name = getJsonString(commentobj, "target_name");
								commentModel.target_uid = getJsonString(commentobj, "target_uid");
								model.comments.add(commentModel);
							}
						}
						result.articleList.add(model);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_GETARTDETAIL_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.REQUEST_GETARTDETAIL_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.REQUEST_GETARTDETAIL_ERROR);
			};
		});
	}
	
	@Override
	public void postComments(String aid, String targetId, String content) {
		String method = "dynamic/comment";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		params.add("targetId", targetId);
		params.add("content", content);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// The new comment is parsed twice: into ArticleModel's comment fields
					// (com_content, com_time) and into a CommentsModel. Receivers can read either
					// articleList or commentList.
					ArticleModel articleModel = new ArticleModel();
					CommentsModel commentsModel = new CommentsModel();
					SpaceResult result = new SpaceResult();
					try {
						JSONObject data = response.getJSONObject("data");
						articleModel.cid = getJsonString(data, "cid");
						articleModel.source_name = getJsonString(data, "source_name");
						articleModel.source_uid = getJsonString(data, "source_uid");
						articleModel.source_img = getJsonString(data, "source_img");
						articleModel.com_content = getJsonString(data, "content");
						articleModel.com_time = getJsonLong(data, "time");
						articleModel.target_name = getJsonString(data, "target_name");
						articleModel.target_uid = getJsonString(data, "target_uid");
						
						commentsModel.cid = getJsonString(data, "cid");
						commentsModel.source_name = getJsonString(data, "source_name");
						commentsModel.source_uid = getJsonString(data, "source_uid");
						commentsModel.source_img = getJsonString(data, "source_img");
						commentsModel.content = getJsonString(data, "content");
						commentsModel.time = getJsonLong(data, "time");
						commentsModel.target_name = getJsonString(data, "target_name");
						commentsModel.target_uid = getJsonString(data, "target_uid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both lists get their entry after the try, so each holds exactly one item
					// even when parsing failed part way.
					result.articleList.add(articleModel);
					result.commentList.add(commentsModel);
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.POST_COMMENT_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.POST_COMMENT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.POST_COMMENT_ERROR);
			};
		});
	}
	
	@Override
	public void deleteComments(String cid) {
		String method = "dynamic/delcomment";
		RequestParams params = new RequestParams();
		params.add("cid", cid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					CommentsModel commentsModel = new CommentsModel();
					SpaceResult result = new SpaceResult();
					try {
						JSONObject data = response.getJSONObject("data");
						// The reply's cid comes back in a one-entry commentList, so receivers
						// learn the removed comment from the reply rather than from the argument.
						commentsModel.cid = getJsonString(data, "cid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					result.commentList.add(commentsModel);
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_COMMENT_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_COMMENT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_COMMENT_ERROR);
			};
		});
	}
	
	@Override
	public void getMoreComments(String aid, String lastId) {
		String method = "dynamic/morecomment";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		params.add("lastId", lastId);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						// data is an array of comments. Each is stored in an ArticleModel's
						// comment fields rather than in a CommentsModel, in reply order.
						JSONArray dataList = response.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							JSONObject data = dataList.getJSONObject(i);
							ArticleModel articleModel = new ArticleModel();
							articleModel.cid = getJsonString(data, "cid");
							articleModel.source_img = getJsonString(data, "source_img");
							articleModel.source_name = getJsonString(data, "source_name");
							articleModel.source_uid = getJsonString(data, "source_uid");
							articleModel.com_content = getJsonString(data, "content");
							articleModel.com_time = getJsonLong(data, "time");
							articleModel.target_name = getJsonString(data, "target_name");
							articleModel.target_uid = getJsonString(data, "target_uid");
							result.articleList.add(articleModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETMORE_COMMENT_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETMORE_COMMENT_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.GETMORE_COMMENT_ERROR);
			};
		});
	}
	
	@Override
	public void getMessageBoard(String userId, String lastId, String type) {
		String method = "message/view";
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("lastId", lastId);
		// userId, lastId and type are posted unchanged, and getMoreMessageBoard posts the same
		// three keys.
		params.add("type", type);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONArray dataList = response.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							// Each top-level entry and each reply under it is a BoardModel.
							// Top-level entries use content, time, the author fields and cid,
							// while replies use subcontent, sub_id and the source and target
							// fields.
							BoardModel boardModel = new BoardModel();
							JSONObject data = dataList.getJSONObject(i);
							boardModel.content = getJsonString(data, "content");
							boardModel.time = getJsonLong(data, "time");
							
							// subs is read before the author fields. A missing subs array throws,
							// drops this entry with its author fields unset, and ends the loop
							// with earlier entries kept.
							JSONArray subList = data.getJSONArray("subs");
							for (int j = 0; j < subList.length(); j++) {
								BoardModel subModel = new BoardModel();
								JSONObject sub = subList.getJSONObject(j);
								subModel.subcontent = getJsonString(sub, "content");
								subModel.sub_id = getJsonString(sub, "sub_id");
								subModel.target_name = getJsonString(sub, "target_name");
								subModel.source_id = getJsonString(sub, "source_id");
								subModel.source_name = getJsonString(sub, "source_name");
								subModel.target_id = getJsonString(sub, "target_id");
								boardModel.subs.add(subModel);
							}
							
							boardModel.author_img = getJsonString(data, "author_img");
							boardModel.author_name = getJsonString(data, "author_name");
							boardModel.author_id = getJsonString(data, "author_id");
							boardModel.cid = getJsonString(data, "cid");
							result.boardList.add(boardModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETBOARD_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETBOARD_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.GETBOARD_ERROR);
			};
		});
	}
	
	@Override
	public void deleteBoard(String subId, String cid) {
		String method = "message/del";
		RequestParams params = new RequestParams();
		params.add("subId", subId);
		params.add("cid", cid);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// The success message has a null payload, so receivers must not expect a
					// result object.
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_BOARD_SUCCESS, null);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.DEL_BOARD_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.DEL_BOARD_ERROR);
			};
		});
	}
	
	@Override
	public void addBoard(String targetId, String type, String cid, String content) {
		String method = "message/add";
		RequestParams params = new RequestParams();
		params.add("targetId", targetId);
		params.add("type", type);
		params.add("cid", cid);
		// All four values are posted as given, and the reply gives back cid and subid.
		params.add("content", content);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					BoardModel boardModel = new BoardModel();
					SpaceResult result = new SpaceResult();
					try {
						JSONObject data = response.getJSONObject("data");
						boardModel.cid = getJsonString(data, "cid");
						// The reply key here is subid with no underscore, while getMessageBoard
						// reads sub_id for the same model field.
						boardModel.sub_id = getJsonString(data, "subid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The single BoardModel is added after the try, so boardList holds exactly one
					// entry on success even if parsing failed.
					result.boardList.add(boardModel);
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_BOARD_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.ADD_BOARD__ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.ADD_BOARD__ERROR);
			};
		});
	}

	@Override
	public void getMoreMessageBoard(String userId, String lastId, String type) {
		// Method, body and parsing match getMessageBoard; only the GETBOARD_MORE_ codes differ.
		String method = "message/view";
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		params.add("lastId", lastId);
		params.add("type", type);
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONArray dataList = response.getJSONArray("data");
						for (int i = 0; i < dataList.length(); i++) {
							BoardModel boardModel = new BoardModel();
							JSONObject data = dataList.getJSONObject(i);
							boardModel.content = getJsonString(data, "content");
							boardModel.time = getJsonLong(data, "time");
							
							JSONArray subList = data.getJSONArray("subs");
							for (int j = 0; j < subList.length(); j++) {
								BoardModel subModel = new BoardModel();
								JSONObject sub = subList.getJSONObject(j);
								subModel.subcontent = getJsonString(sub, "content");
								subModel.sub_id = getJsonString(sub, "sub_id");
								subModel.target_name = getJsonString(sub, "target_name");
								subModel.source_id = getJsonString(sub, "source_id");
								subModel.source_name = getJsonString(sub, "source_name");
								subModel.target_id = getJsonString(sub, "target_id");
								boardModel.subs.add(subModel);
							}
							
							boardModel.author_img = getJsonString(data, "author_img");
							boardModel.author_name = getJsonString(data, "author_name");
							boardModel.author_id = getJsonString(data, "author_id");
							boardModel.cid = getJsonString(data, "cid");
							result.boardList.add(boardModel);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETBOARD_MORE_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GETBOARD_MORE_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.GETBOARD_MORE_ERROR);
			};
		});
	}
	
	@Override
	public void getUnreadReview() {
		// No parameters are sent, so the server decides which entries count as unread.
		String method = "dynamic/pushlist";
		RequestParams params = new RequestParams();
		HttpFactory.post(method, params, new BaseJsonHttpHandler(method) {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						// Each entry becomes an ArticleModel carrying aid, the source user's name,
						// uid and image, the content and a long time, in reply order.
						JSONArray datalist = response.getJSONArray("data");
						for (int i = 0; i < datalist.length(); i++) {
							ArticleModel model = new ArticleModel();
							JSONObject data = datalist.getJSONObject(i);
							model.aid = getJsonString(data, "aid");
							model.source_name = getJsonString(data, "source_name");
							model.source_uid = getJsonString(data, "source_uid");
							model.source_img = getJsonString(data, "source_img");
							model.content = getJsonString(data, "content");
							model.time = getJsonLong(data, "time");
							result.articleList.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GET_UNREADREVIEW_SUCCESS, result);
				} else {
					InteractLogic.this.sendMessage(LogicMessage.InteractMsg.GET_UNREADREVIEW_ERROR, baseResult);
				}
				
			};
			
			public void onFailure(int statusCode, Header[] headers, java.lang.Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				InteractLogic.this.sendEmptyMessage(LogicMessage.InteractMsg.GET_UNREADREVIEW_ERROR);
			};
		});
	}

}
