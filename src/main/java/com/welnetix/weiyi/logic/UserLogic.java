/*
 * Sends the app's account, profile, relation, space, article, album and push requests to the
 * server and turns each JSON reply into model objects. Every public method builds RequestParams,
 * posts them with HttpFactory to a relative path, and passes an anonymous BaseJsonHttpHandler. Its
 * onSuccess checks success() and its onFailure reports the matching error code, so every call
 * except notifyBuyLuck ends in an OK or ERROR message through BaseLogic's sendMessage or
 * sendEmptyMessage. Account calls store the session in ClientConfig under user_id, user_im_pwd,
 * user_phone and user_pwd. loginXgHx then reads those keys back, so they must be written before it
 * runs. Several handlers overwrite fields on the PersonInfo returned by
 * Util.getInstance().getUserInfo() instead of building a new one, so a later reply replaces what
 * an earlier reply set.
 */
package com.welnetix.weiyi.logic;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.BaseLogic;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.chatlib.HXSDKHelper;
import com.welnetix.weiyi.logic.db.PushMsgDao;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.LuckListResult;
import com.welnetix.weiyi.model.OrderResult;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.SpaceResult;
import com.welnetix.weiyi.model.XGMsgModel;
import com.welnetix.weiyi.unity.StringUtil;
import com.welnetix.weiyi.unity.logger.Logger;
import com.loopj.android.http.RequestParams;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own. The context that loginXgHx and the push handlers use is the one
 * held by BaseLogic. Every result leaves this class only as a message code, with an optional
 * payload: a model, a list or baseResult.
 */
public class UserLogic extends BaseLogic implements IUserLogic {

	/**
	 * The context goes straight to BaseLogic. loginXgHx later takes its application context for
	 * push registration, and the push handlers pass it to PushMsgDao.getInstance.
	 */
	public UserLogic(Context context) {
		super(context);
	}

	/**
	 * Asks the server to send an SMS code to phone. type is forwarded as a decimal string and is
	 * not checked here. The token is StringUtil.md5 of phone with a fixed suffix appended after
	 * it. The order matters: suffix-then-phone would give a different hash, and so would a phone
	 * with extra spaces, so pass phone exactly as the server will see it.
	 */
	@Override
	public void requestCode(final String phone, int type) {
		final String url = "user/getcode";
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("type", String.valueOf(type));
		params.add("token", StringUtil.md5(phone + "TOKEN_SALT_PLACEHOLDER"));

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				// super.onSuccess receives the raw reply before success() is consulted. Every
				// handler in this class keeps that order, and it reads baseResult only after this
				// call.
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_SMSCODE_OK);
				} else {
					// A reply the server marks as unsuccessful sends the error code with
					// baseResult as payload. A transport failure in onFailure sends the same code
					// with no payload. Receivers of every ERROR code in this class must accept
					// both forms.
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_SMSCODE_ERROR, baseResult);
				}
			}

			// Runs when the request itself fails rather than when the server refuses it. After the
			// base handler has seen the failure, only the bare error code goes out.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_SMSCODE_ERROR);
			}
		});
	}

	/**
	 * Posts phone and code for the server to check. Nothing is written to ClientConfig or to the
	 * user object on either outcome. The caller learns the result only from VERIFY_CODE_OK or
	 * VERIFY_CODE_ERROR.
	 */
	@Override
	public void verifyCode(final String phone, final String code) {
		final String url = "user/verifycode";
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.VERIFY_CODE_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.VERIFY_CODE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.VERIFY_CODE_ERROR);
			}
		});
	}

	/**
	 * Registers phone with StringUtil.md5 of pwd. The hash, not the plain text, is both what is
	 * posted and what is saved later as user_pwd. For example, pwd "abc" is posted and stored as
	 * its MD5 hex form, so any later comparison with user_pwd must hash first.
	 */
	@Override
	public void register(final String phone, final String pwd) {
		final String password = StringUtil.md5(pwd);
		String url = "secure/register";
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("pwd", password);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				// Cookies from the reply are saved before success() is checked, so they are kept
				// even when the server refuses the registration.
				this.saveCookie(headers);
				if (success()) {
					// uid and easemob_pwd are stored only when non-empty, so an empty value keeps
					// the previous user_id or user_im_pwd. If data is missing, the JSONException
					// skips both writes, but user_phone and user_pwd are still written and
					// REGISTER_OK is still sent.
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						String uid = getJsonString(data, "uid");
						String impwd = getJsonString(data, "easemob_pwd");
						if (!StringUtil.isNullOrEmpty(uid)) {
							ClientConfig.setValue("user_id", uid);
						}
						if (!StringUtil.isNullOrEmpty(impwd)) {
							ClientConfig.setValue("user_im_pwd", impwd);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ClientConfig.setValue("user_phone", phone);
					ClientConfig.setValue("user_pwd", password);
					// Must follow the ClientConfig writes above, because loginXgHx reads user_id
					// and user_im_pwd back from ClientConfig. The argument true makes it log into
					// chat even when HXSDKHelper already reports a login.
					loginXgHx(true);
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REGISTER_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REGISTER_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REGISTER_ERROR);
			}
		});
	}

	/**
	 * Registers the device for push under the stored user_id and, when a chat password is stored,
	 * logs into chat as that uid. Nothing happens at all when user_id is null or empty. needHx
	 * forces the chat login; when it is false, the login runs only if HXSDKHelper reports no
	 * active login. Example: needHx false and already logged in means push registration only.
	 * needHx false, not logged in, password stored means push plus chat login. No stored password
	 * means push only, whatever needHx is.
	 */
	private void loginXgHx(boolean needHx) {
		final String uid = ClientConfig.getString("user_id");
		final String hxpwd = ClientConfig.getString("user_im_pwd");
		if (!StringUtil.isNullOrEmpty(uid)) {
			// 注册信鸽
			XGPushManager.registerPush(context.getApplicationContext(), uid);
			boolean hxLogined = HXSDKHelper.getInstance().isLogined();
			if ((!StringUtil.isNullOrEmpty(hxpwd)) && (needHx || (!hxLogined))) {
				// 登陆环信
				EMChatManager.getInstance().login(uid, hxpwd, new EMCallBack() {
					@Override
					public void onSuccess() {
						Logger.e("onSuccess");
					}

					@Override
					public void onProgress(int progress, String status) {
						Logger.e("onProgress");
					}

					@Override
					public void onError(int code, String message) {
						Logger.e("onError");
					}
				});
			}
		}
	}

	/**
	 * Posts phone and pwd exactly as given, with no hashing in this method, and on success stores
	 * that same pwd as user_pwd. needHx is handed to loginXgHx to decide whether an existing chat
	 * login is redone. On success the filled user object travels with LOGIN_OK.
	 */
	@Override
	public void login(final String phone, final String pwd, final boolean needHx) {
		String url = "secure/login";
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("pwd", pwd);
		// Empties ClientConfig's cookie store before posting. The handler's saveCookie then stores
		// what this login's reply carries.
		ClientConfig.getCookieStore().clear();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				this.saveCookie(headers);
				if (success()) {
					// Fields are overwritten on the object from Util.getInstance().getUserInfo(),
					// and that same object is the LOGIN_OK payload.
					PersonInfo person = Util.getInstance().getUserInfo();
					// The reads run in order. If getJSONObject("data") or any field read throws
					// JSONException, every field after the failing one keeps its earlier value.
					// The ClientConfig writes and LOGIN_OK still follow.
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.uid = getJsonString(data, "uid");
						person.chatpwd = getJsonString(data, "easemob_pwd");
						person.phone = getJsonString(data, "phone");
						person.name = getJsonString(data, "name");
						person.sex = getJsonInt(data, "sex");
						person.headUrl = getJsonString(data, "img");
						person.height = getJsonString(data, "height");
						person.birthday = getJsonLong(data, "birth");
						person.age = getJsonInt(data, "age");
						person.city = getJsonString(data, "city");
						person.cityCode = getJsonString(data, "city_code");
						person.xueli = getJsonString(data, "edu");
						person.salary = getJsonString(data, "annu");
						person.single = getJsonInt(data, "single");
						person.complete = getJsonInt(data, "complete");

						person.loverId = getJsonString(data, "loverId");
						person.loverName = getJsonString(data, "loverName");
						person.loverImg = getJsonString(data, "loverImg");
						person.loveDate = getJsonLong(data, "loveDate");
						person.intimacyLevel = getJsonInt(data, "intimacyLevel");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!StringUtil.isNullOrEmpty(person.uid)) {
						ClientConfig.setValue("user_id", person.uid);
					}
					if (!StringUtil.isNullOrEmpty(person.chatpwd)) {
						ClientConfig.setValue("user_im_pwd", person.chatpwd);
					}
					// mode_chat is true only when both loverId and loverImg are non-empty.
					// Example: loverId "12" with an empty loverImg gives false. Both filled gives
					// true.
					if (!StringUtil.isNullOrEmpty(person.loverId) && !StringUtil.isNullOrEmpty(person.loverImg)) {
						ClientConfig.setValue("mode_chat", true);
					} else {
						ClientConfig.setValue("mode_chat", false);
					}
					
					ClientConfig.setValue("user_phone", phone);
					ClientConfig.setValue("user_pwd", pwd);
					// Called only after user_id, user_im_pwd, user_phone and user_pwd are written,
					// because loginXgHx reads user_id and user_im_pwd from ClientConfig.
					loginXgHx(needHx);
					UserLogic.this.sendMessage(LogicMessage.UserMsg.LOGIN_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.LOGIN_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.LOGIN_ERROR);
			}
		});
	}

	@Override
	public void updateBaseInfo(final PersonInfo person) {
		String url = "user/editbasic";
		RequestParams params = new RequestParams();
		params.add("name", person.name);
		params.add("sex", String.valueOf(person.sex));
		params.add("city", person.city);
		params.add("cityCode", person.cityCode);
		params.add("birth", String.valueOf(person.birthday));
		params.add("height", person.height);
		params.add("img", person.head64);
		params.add("single", String.valueOf(person.single));
		params.add("annu", person.salary);
		params.add("edu", person.xueli);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.BASEINFO_UPDATE_ERROR);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.uid = getJsonString(data, "uid");
						person.phone = getJsonString(data, "phone");
						person.name = getJsonString(data, "name");
						person.sex = getJsonInt(data, "sex");
						person.headUrl = getJsonString(data, "img");
						person.height = getJsonString(data, "height");
						person.birthday = getJsonLong(data, "birth");
						person.age = getJsonInt(data, "age");
						person.city = getJsonString(data, "city");
						person.single = getJsonInt(data, "single");
						person.complete = getJsonInt(data, "complete");
						person.xueli = getJsonString(data, "edu");
						person.salary = getJsonString(data, "annu");
						// Logs the returned completeness value with Logger.e. The value also
						// travels in person.complete with BASEINFO_UPDATE_OK.
						Logger.e("---------------complete:" + person.complete);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.BASEINFO_UPDATE_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.BASEINFO_UPDATE_ERROR, baseResult);
				}
			}
		});
	}

	/**
	 * Posts oldPwd and newPwd unchanged, with no hashing in this method. On success newPwd becomes
	 * user_pwd, and a non-empty easemob_pwd from the reply replaces user_im_pwd. loginXgHx is not
	 * called here, and CHANGE_PWD_OK carries no payload.
	 */
	@Override
	public void changePwd(final String oldPwd, final String newPwd) {
		String url = "secure/editpwd";
		RequestParams params = new RequestParams();

		params.add("oldpwd", oldPwd);
		params.add("newpwd", newPwd);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					try {
						// A JSONException here only skips the user_im_pwd update. user_pwd is
						// still set to newPwd and CHANGE_PWD_OK is still sent.
						JSONObject data = rawJsonResponse.getJSONObject("data");
						String impwd = getJsonString(data, "easemob_pwd");
						if (!StringUtil.isNullOrEmpty(impwd)) {
							ClientConfig.setValue("user_im_pwd", impwd);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ClientConfig.setValue("user_pwd", newPwd);
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.CHANGE_PWD_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.CHANGE_PWD_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.CHANGE_PWD_ERROR);
			}
		});
	}

	/**
	 * Sets a new password for phone. On success it treats the reply like a login: it saves
	 * cookies, fills the Util user object from data, stores the ids, writes user_phone and
	 * user_pwd, and forces a chat login with loginXgHx(true). Unlike login, it leaves mode_chat as
	 * it was and sends RESET_PWD_OK with no person payload.
	 */
	@Override
	public void resetPwd(final String phone, final String pwd) {
		String url = "secure/editpwdlost";
		RequestParams params = new RequestParams();

		params.add("phone", phone);
		params.add("pwd", pwd);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				this.saveCookie(headers);
				if (success()) {
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.uid = getJsonString(data, "uid");
						person.chatpwd = getJsonString(data, "easemob_pwd");
						person.phone = getJsonString(data, "phone");
						person.name = getJsonString(data, "name");
						person.sex = getJsonInt(data, "sex");
						person.headUrl = getJsonString(data, "img");
						person.height = getJsonString(data, "height");
						person.birthday = getJsonLong(data, "birth");
						person.age = getJsonInt(data, "age");
						person.city = getJsonString(data, "city");
						person.single = getJsonInt(data, "single");
						person.xueli = getJsonString(data, "edu");
						person.salary = getJsonString(data, "annu");
						person.complete = getJsonInt(data, "complete");
						person.loverId = getJsonString(data, "loverId");
						person.loverName = getJsonString(data, "loverName");
						person.loverImg = getJsonString(data, "loverImg");
						person.loveDate = getJsonLong(data, "loveDate");
						person.intimacyLevel = getJsonInt(data, "intimacyLevel");
						person.complete = getJsonInt(data, "complete");
						person.chatpwd = getJsonString(data, "easemob_pwd");
						// Here the user_id and user_im_pwd writes sit inside the try. A
						// JSONException in any earlier read skips them, but user_phone and
						// user_pwd below are still written. loginXgHx would then work with the
						// previously stored uid and chat password.
						if (!StringUtil.isNullOrEmpty(person.uid)) {
							ClientConfig.setValue("user_id", person.uid);
						}
						if (!StringUtil.isNullOrEmpty(person.chatpwd)) {
							ClientConfig.setValue("user_im_pwd", person.chatpwd);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					ClientConfig.setValue("user_phone", phone);
					ClientConfig.setValue("user_pwd", pwd);
					loginXgHx(true);
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.RESET_PWD_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.RESET_PWD_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.RESET_PWD_ERROR);
			}
		});

	}

	@Override
	public void updateDetailInfo(final PersonInfo person, int id) {
		RequestParams params = new RequestParams();
		String url = null;

		switch (id) {
		case 1:
			url = "user/editdetail/1";
			params.add("content", person.workdetail);
			break;
		case 2:
			url = "user/editdetail/2";
			params.add("content", person.familydetail);
			break;
		case 3:
			url = "user/editdetail/3";
			params.add("content", person.hobbydetail);
			break;
		case 4:
			url = "user/editdetail/4";
			params.add("content", person.spousedetail);
			break;
		default:
			break;
		}

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.complete = getJsonInt(data, "complete");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.DETAILINFO_UPDATE_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR);
			}

		});
	}

	@Override
	public void queryBaseInfo() {
		String url = "user/basicinfo";
		RequestParams params = new RequestParams();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.uid = getJsonString(data, "uid");
						person.phone = getJsonString(data, "phone");
						person.name = getJsonString(data, "name");
						person.sex = getJsonInt(data, "sex");
						person.headUrl = getJsonString(data, "img");
						person.height = getJsonString(data, "height");
						person.birthday = getJsonLong(data, "birth");
						person.age = getJsonInt(data, "age");
						person.city = getJsonString(data, "city");
						person.single = getJsonInt(data, "single");
						person.xueli = getJsonString(data, "edu");
						person.salary = getJsonString(data, "annu");
						person.complete = getJsonInt(data, "complete");

						person.xueli = getJsonString(data, "edu");
						person.salary = getJsonString(data, "annu");
						person.img_status = getJsonInt(data, "img_status");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_BASEINFO_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_BASEINFO_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_BASEINFO_ERROR);
			}

		});
	}

	@Override
	public void queryDetailInfo() {
		String url = "user/detailinfo";
		RequestParams params = new RequestParams();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo person = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						person.spousedetail = getJsonString(data, "spouseDetail");
						person.workdetail = getJsonString(data, "workDetail");
						person.familydetail = getJsonString(data, "familyDetail");
						person.hobbydetail = getJsonString(data, "hobbyDetail");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_DETAILINFO_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_DETAILINFO_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_DETAILINFO_ERROR);
			}

		});
	}

	@Override
	public void requestShareInfo(String uid) {
		String url = "user/shareinfo";
		RequestParams params = new RequestParams();
		if (!StringUtil.isNullOrEmpty(uid)) {
			params.add("uid", uid);
		}

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo info = new PersonInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						info.uid = getJsonString(data, "uid");
						info.name = getJsonString(data, "name");
						info.sex = getJsonInt(data, "sex");
						info.headUrl = getJsonString(data, "img");
						info.height = getJsonString(data, "height");
						info.age = getJsonInt(data, "age");
						info.city = getJsonString(data, "city");
						info.xueli = getJsonString(data, "edu");
						info.salary = getJsonString(data, "annu");
						info.shareSite = getJsonString(data, "site");
						info.shareHtml = getJsonString(data, "content");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_SHAREINFO_OK, info);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_SHAREINFO_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_SHAREINFO_ERROR);
			}

		});
	}

	@Override
	public void searchRelation(String key) {
		String url = "relation/search";
		RequestParams params = new RequestParams();
		params.add("key", key);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
					try {
						JSONArray users = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < users.length(); i++) {
							PersonInfo model = new PersonInfo();
							JSONObject object = users.getJSONObject(i);
							model.uid = getJsonString(object, "uid");
							model.name = getJsonString(object, "name");
							model.sex = getJsonInt(object, "sex");
							model.headUrl = getJsonString(object, "img");
							model.age = getJsonInt(object, "age");
							model.city = getJsonString(object, "city");
							model.single = getJsonInt(object, "single");
							model.xueli = getJsonString(object, "edu");
							model.salary = getJsonString(object, "annu");
							model.fansCount = getJsonInt(object, "fl_count");
							model.watchCount = getJsonInt(object, "fr_count");
							model.watchStatus = getJsonInt(object, "status");
							model.time = getJsonLong(object, "last_time");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.SEARCH_RELATION_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.SEARCH_RELATION_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.SEARCH_RELATION_ERROR);
			}
		});
	}

	@Override
	public void requestWatchList(int page) {
		String url = "relation/friendlist";
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("size", String.valueOf(30));

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
					try {
						JSONArray array = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							PersonInfo model = new PersonInfo();
							model.uid = getJsonString(json, "uid");
							model.name = getJsonString(json, "name");
							model.sex = getJsonInt(json, "sex");
							model.headUrl = getJsonString(json, "img");
							model.age = getJsonInt(json, "age");
							model.city = getJsonString(json, "city");
							model.single = getJsonInt(json, "single");
							model.xueli = getJsonString(json, "edu");
							model.salary = getJsonString(json, "annu");
							model.fansCount = getJsonInt(json, "fl_count");
							model.watchCount = getJsonInt(json, "fr_count");
							model.watchStatus = getJsonInt(json, "is_mutual");
							model.spaceNew = getJsonInt(json, "has_new");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_WATCHLIST_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_WATCHLIST_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_WATCHLIST_ERROR);
			}
		});
	}

	@Override
	public void requestFansList(int page) {
		String url = "relation/followerlist";
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("size", String.valueOf(30));

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
					try {
						JSONArray array = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							PersonInfo model = new PersonInfo();
							model.uid = getJsonString(json, "uid");
							model.name = getJsonString(json, "name");
							model.sex = getJsonInt(json, "sex");
							model.headUrl = getJsonString(json, "img");
							model.age = getJsonInt(json, "age");
							model.city = getJsonString(json, "city");
							model.single = getJsonInt(json, "single");
							model.xueli = getJsonString(json, "edu");
							model.salary = getJsonString(json, "annu");
							model.fansCount = getJsonInt(json, "fl_count");
							model.watchCount = getJsonInt(json, "fr_count");
							model.watchStatus = getJsonInt(json, "is_mutual");
							model.spaceNew = getJsonInt(json, "has_new");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_FANSLIST_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_FANSLIST_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_FANSLIST_ERROR);
			}
		});
	}

	@Override
	public void requestLuckList() {
		String url = "relation/destinylist";
		RequestParams params = new RequestParams();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					LuckListResult result = new LuckListResult();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						result.count = data.getInt("count");
						result.lost = data.getInt("lost");
						JSONArray users = data.getJSONArray("users");
						for (int i = 0; i < users.length(); i++) {
							PersonInfo model = new PersonInfo();
							JSONObject object = users.getJSONObject(i);
							model.uid = getJsonString(object, "uid");
							model.name = getJsonString(object, "name");
							model.sex = getJsonInt(object, "sex");
							model.headUrl = getJsonString(object, "img");
							model.age = getJsonInt(object, "age");
							model.city = getJsonString(object, "city");
							model.single = getJsonInt(object, "single");
							model.xueli = getJsonString(object, "edu");
							model.salary = getJsonString(object, "annu");
							model.fansCount = getJsonInt(object, "fl_count");
							model.watchCount = getJsonInt(object, "fr_count");
							model.watchStatus = getJsonInt(object, "status");
							model.spaceNew = getJsonInt(object, "has_new");
							// Each user is appended to result.list, which LuckListResult must
							// create itself, since it is never assigned here. A failing element
							// stops the loop but keeps the users added before it.
							result.list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_LUCKLIST_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_LUCKLIST_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_LUCKLIST_ERROR);
			}
		});
	}

	@Override
	public void requestMySpace() {
		String url = "space/home";
		RequestParams params = new RequestParams();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					SpaceResult result = new SpaceResult();
					result.info = new PersonInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");

						result.fansCount = getJsonInt(data, "f_count");
						result.fansNew = getJsonInt(data, "f_count_new");
						result.giftCount = getJsonInt(data, "g_count");
						result.giftNew = getJsonInt(data, "g_count_new");
						result.viewCount = getJsonInt(data, "l_count");
						result.viewNew = getJsonInt(data, "l_count_new");
						result.fr_count = getJsonInt(data, "fr_count");
						result.have_new_comment = getJsonInt(data, "have_new_comment");
						result.have_new_message = getJsonInt(data, "have_new_message");

						result.info.uid = getJsonString(data, "uid");
						result.info.name = getJsonString(data, "name");
						result.info.sex = getJsonInt(data, "sex");
						result.info.headUrl = getJsonString(data, "img");
						result.info.height = getJsonString(data, "height");
						result.info.birthday = getJsonLong(data, "birth");
						result.info.age = getJsonInt(data, "age");
						result.info.city = getJsonString(data, "city");
						result.info.xueli = getJsonString(data, "edu");
						result.info.salary = getJsonString(data, "annu");
						result.info.comment_count = getJsonInt(data, "comment_count");
						result.info.sign = getJsonString(data, "sign");

						result.info.album_count = getJsonInt(data, "album_count");

					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_MYSPACE_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_MYSPACE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_MYSPACE_ERROR);
			}
		});
	}

	@Override
	public void requestTaSpace(String uid) {
		String url = "space/otherhome";
		RequestParams params = new RequestParams();
		params.add("uid", uid);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					SpaceResult result = new SpaceResult();
					result.info = new PersonInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						result.info.uid = getJsonString(data, "uid");
						result.info.name = getJsonString(data, "name");
						result.info.sex = getJsonInt(data, "sex");
						result.info.headUrl = getJsonString(data, "img");
						result.info.height = getJsonString(data, "height");
						result.info.birthday = getJsonLong(data, "birth");
						result.info.age = getJsonInt(data, "age");
						result.info.city = getJsonString(data, "city");
						result.info.xueli = getJsonString(data, "edu");
						result.info.salary = getJsonString(data, "annu");
						result.info.job = getJsonString(data, "pos");
						result.info.watchStatus = getJsonInt(data, "is_friend");
						result.info.anLoveStatus = getJsonInt(data, "is_wooer");
						result.info.showLoveStatus = getJsonInt(data, "confess");
						result.info.comment_count = getJsonInt(data, "comment_count");
						result.info.sign = getJsonString(data, "sign");
						
						// getJSONArray throws when album is absent. The profile fields above are
						// already set by then and are still sent with REQUEST_TASPACE_OK, with
						// album empty or partly filled.
						JSONArray album = data.getJSONArray("album");
						for(int j=0;j<album.length();j++){
							ImageModel im = new ImageModel();
							JSONObject obj = album.getJSONObject(j);
							im.bigUrl = getJsonString(obj, "path");
							im.thumb = getJsonString(obj, "thumb_path");
							result.info.album.add(im);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASPACE_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASPACE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_TASPACE_ERROR);
			}
		});
	}

	@Override
	public void requestTaDynamic(String uid, String lastid) {
		String url = "article/othernew";
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("lastId", lastid);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						JSONArray arts = data.getJSONArray("arts");
						for (int i = 0; i < arts.length(); i++) {
							JSONObject object = arts.getJSONObject(i);
							ArticleModel model = new ArticleModel();
							model.aid = getJsonString(object, "aid");
							model.time = getJsonLong(object, "time");
							model.content = getJsonString(object, "content");
							model.likeCount = getJsonInt(object, "like_count");
							model.comment_count = getJsonInt(object, "comment_count");
							model.isLike = getJsonInt(object, "is_like");
							model.uid = getJsonString(object, "uid");
							model.uname = getJsonString(object, "uname");
							model.uimg = getJsonString(object, "uimg");
							JSONArray imgs = object.getJSONArray("images");
							for (int j = 0; j < imgs.length(); j++) {
								ImageModel im = new ImageModel();
								JSONObject obj = imgs.getJSONObject(j);
								im.bigUrl = getJsonString(obj, "path");
								im.thumb = getJsonString(obj, "thumb_path");
								model.images.add(im);
							}
							result.articleList.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_ERROR);
			}
		});
	}

	@Override
	public void requestTaDynamicOld(String uid, String lastid) {
		String url = "article/otherold";
		RequestParams params = new RequestParams();
		params.add("uid", uid);
		params.add("lastId", lastid);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					SpaceResult result = new SpaceResult();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						JSONArray arts = data.getJSONArray("arts");
						for (int i = 0; i < arts.length(); i++) {
							JSONObject object = arts.getJSONObject(i);
							ArticleModel model = new ArticleModel();
							model.aid = getJsonString(object, "aid");
							model.time = getJsonLong(object, "time");
							model.content = getJsonString(object, "content");
							model.likeCount = getJsonInt(object, "like_count");
							model.comment_count = getJsonInt(object, "comment_count");
							model.isLike = getJsonInt(object, "is_like");
							model.uimg = getJsonString(object, "uimg");
							JSONArray imgs = object.getJSONArray("images");
							for (int j = 0; j < imgs.length(); j++) {
								ImageModel im = new ImageModel();
								JSONObject obj = imgs.getJSONObject(j);
								im.bigUrl = getJsonString(obj, "path");
								im.thumb = getJsonString(obj, "thumb_path");
								model.images.add(im);
							}
							result.articleList.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OLD_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OLD_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_TASDYNAMIC_OLD_ERROR);
			}
		});
	}

	@Override
	public void delPost(String aid) {
		String url = "article/delete";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.DEL_ARTICLE_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.DEL_ARTICLE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.DEL_ARTICLE_ERROR);
			}

		});
	}

	@Override
	public void requestViewList(int page) {
		String url = "article/viewlook";
		RequestParams params = new RequestParams();
		params.add("page", String.valueOf(page));
		params.add("size", "500");

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<PersonInfo> list = new ArrayList<PersonInfo>();
					try {
						JSONArray array = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							PersonInfo model = new PersonInfo();
							model.uid = getJsonString(json, "uid");
							model.name = getJsonString(json, "name");
							model.sex = getJsonInt(json, "sex");
							model.headUrl = getJsonString(json, "img");
							model.time = getJsonLong(json, "date");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_VIEWLIST_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_VIEWLIST_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_VIEWLIST_ERROR);
			}
		});
	}

	@Override
	public void requestMoreLuck() {
		String url = "relation/moredestiny";
		RequestParams params = new RequestParams();

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					LuckListResult result = new LuckListResult();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						result.count = getJsonInt(data, "count");
						result.lost = getJsonInt(data, "lost");
						result.isFree = getJsonInt(data, "is_free");
						result.status = getJsonInt(data, "status");
						result.info = getJsonString(data, "info");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_MORELUCK_OK, result);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REQUEST_MORELUCK_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REQUEST_MORELUCK_ERROR);
			}
		});
	}

	@Override
	public void receivePush(final String msgid) {
		String url = "push/received";
		RequestParams params = new RequestParams();
		params.add("mid", msgid);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.RECEIVE_PUSH_OK);
					Logger.i("--------has received push: " + msgid);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.RECEIVE_PUSH_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.RECEIVE_PUSH_ERROR);
			}
		});
	}

	@Override
	public void getPush(String msgid) {
		String url = "push/getnew";
		RequestParams params = new RequestParams();
		params.add("lastId", msgid);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<XGMsgModel> list = new ArrayList<XGMsgModel>();
					try {
						JSONArray data = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							XGMsgModel model = new XGMsgModel();
							JSONObject object = data.getJSONObject(i);
							model.mid = getJsonString(object, "mid");
							model.aid = getJsonString(object, "aid");
							model.pid = getJsonString(object, "pid");
							model.gid = getJsonString(object, "gid");
							model.sourceId = getJsonString(object, "suid");
							model.sourceName = getJsonString(object, "sname");
							model.type = getJsonInt(object, "type");
							model.date = getJsonLong(object, "date");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// insert db
					PushMsgDao.getInstance(UserLogic.this.context).insertList(list);
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_PUSH_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_PUSH_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_PUSH_ERROR);
			}
		});
	}

	@Override
	public void getPushOld(String msgid) {
		String url = "push/getold";
		RequestParams params = new RequestParams();
		params.add("lastId", msgid);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ArrayList<XGMsgModel> list = new ArrayList<XGMsgModel>();
					try {
						JSONArray data = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							XGMsgModel model = new XGMsgModel();
							JSONObject object = data.getJSONObject(i);
							model.mid = getJsonString(object, "mid");
							model.sourceId = getJsonString(object, "suid");
							model.sourceName = getJsonString(object, "sname");
							model.type = getJsonInt(object, "type");
							model.date = getJsonLong(object, "date");
							list.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// insert db
					PushMsgDao.getInstance(UserLogic.this.context).insertList(list);
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_PUSH_OLD_OK, list);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_PUSH_OLD_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_PUSH_OLD_ERROR);
			}
		});
	}

	@Override
	public void buyMoreLuck(int type) {
		String url = "relation/buydestiny";
		RequestParams params = new RequestParams();
		params.add("type", String.valueOf(type));

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					OrderResult order = new OrderResult();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						order.price = getJsonLong(data, "price");
						order.orderid = getJsonString(data, "oid");
						order.payinfo = getJsonString(data, "payInfo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.BUY_MORELUCK_OK, order);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.BUY_MORELUCK_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.BUY_MORELUCK_ERROR);
			}
		});
	}

	@Override
	public void notifyBuyLuck(String orderid) {
		String url = "relation/notifydestiny";
		RequestParams params = new RequestParams();
		params.add("oid", orderid);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@Override
	public void getLoverInfo(String loverId) {
		String url = "user/shareinfo";
		RequestParams params = new RequestParams();
		params.add("uid", loverId);

		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo info = Util.getInstance().getUserInfo();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						info.loverImg = getJsonString(data, "img");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_LOVER_INFO_SUCCESS, info);
					Logger.i("----get loveinfo success:" + info.loverImg);
				} else {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_LOVER_INFO_ERROR);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_LOVER_INFO_ERROR);
			}

		});

	}

	@Override
	public void reDelPost(String aid) {
		String url = "article/delete";
		RequestParams params = new RequestParams();
		params.add("aid", aid);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REDELETED_ARTICLE_SUCCESS);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.REDELETED_ARTICLE_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.REDELETED_ARTICLE_ERROR);
			}

		});
	}

	@Override
	public void addSign(String content) {
		String url = "space/sign";
		RequestParams params = new RequestParams();
		params.add("content", content);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.ADD_SIGN_OK);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.ADD_SIGN_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.ADD_SIGN_ERROR);
			}

		});
	}

	@Override
	public void getMyAlbum() {
		String url = "album/list";
		RequestParams params = new RequestParams();
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					PersonInfo person = new PersonInfo();
					try {
						JSONArray array = rawJsonResponse.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							ImageModel model = new ImageModel();
							model.pid = getJsonString(json, "pid");
							model.thumb = getJsonString(json, "thumb");
							model.bigUrl = getJsonString(json, "path");
							person.album.add(model);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_ALBUM_OK, person);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.GET_ALBUM_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.GET_ALBUM_ERROR);
			}

		});
	}

	@Override
	public void deleteAlbum(String pid) {
		String url = "album/del";
		RequestParams params = new RequestParams();
		params.add("pid", pid);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonResponse) {
				super.onSuccess(statusCode, headers, rawJsonResponse);
				if (success()) {
					ImageModel imageModel = new ImageModel();
					try {
						JSONObject data = rawJsonResponse.getJSONObject("data");
						imageModel.pid = getJsonString(data, "pid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					UserLogic.this.sendMessage(LogicMessage.UserMsg.DEL_ALBUM_OK, imageModel);
				} else {
					UserLogic.this.sendMessage(LogicMessage.UserMsg.DEL_ALBUM_ERROR, baseResult);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				UserLogic.this.sendEmptyMessage(LogicMessage.UserMsg.DEL_ALBUM_ERROR);
			}
		});

	}
}
