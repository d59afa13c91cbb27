/*
 * Carries out local-side operations: starting an Alipay payment, Base64-encoding a file off the
 * calling thread, fetching startup and guide images, and checking for app updates. Network calls
 * go through HttpFactory.post with BaseJsonHttpHandler subclasses and return at once. Their
 * results are stored in ClientConfig or posted as LogicMessage codes through BaseLogic's
 * sendMessage methods.
 */
package com.welnetix.weiyi.logic;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.BaseLogic;
import com.welnetix.weiyi.base.ExecutorFactory;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.alipay.AliPayManager;
import com.welnetix.weiyi.component.callback.PayCallback;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.model.UpdateInfo;
import com.welnetix.weiyi.unity.ImageUtil;
import com.welnetix.weiyi.unity.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地逻辑
 */
public class LocalLogic extends BaseLogic implements ILocalLogic{

	public LocalLogic(Context context) {
		super(context);
	}

	@Override
	public void startAliPay(Activity activity, String payUrl,
			PayCallback mHandler) {
		// A new AliPayManager is created for each payment, so no payment state is kept between
		// calls.
		AliPayManager alipay = new AliPayManager();
		alipay.startPay(activity, payUrl, mHandler);
	}

	@Override
	public void decodeBase64(final String path, final Handler callback) {
		ExecutorFactory.executeLogic(new Runnable() {
			
			@Override
			public void run() {
				// The encoding runs even when callback is null; the result is then dropped.
				String base64 = ImageUtil.getBase64(path);
				if(callback != null){
					// The message (what=1, obj=base64 string) is sent to the Handler, so it is
					// handled on the Handler's looper, not the executor thread.
					Message msg = callback.obtainMessage(1,base64);
			        callback.sendMessage(msg);
				}
			}
		});
	}

	@Override
	public void requestLogo() {
		String url = "common/startimg";
		RequestParams params = new RequestParams();
		// The stored logo version, "1.0" when none is saved, is sent as ver.
		String localVer = ClientConfig.getString("logo_img_ver", "1.0");
		params.add("ver", localVer);
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					try {
						JSONObject data = response.getJSONObject("data");
						String ver = getJsonString(data, "ver");
						// getJSONArray throws when imgs is absent, so such a response stores
						// nothing, not even ver.
						JSONArray imgs = data.getJSONArray("imgs");
						if(!StringUtil.isNullOrEmpty(ver)){
							ClientConfig.setValue("logo_img_ver", ver);
						}
						// The first URL becomes the logo and the rest are joined with a trailing
						// ';' each: for [a, b, c] the logo is "a" and the guide string is "b;c;".
						if(imgs != null && imgs.length() > 0){
							String guidestr = "";
							for (int i = 0; i < imgs.length(); i++) {
								String imgurl = imgs.get(i).toString();
								if(i == 0){
									ClientConfig.setValue("logo_img_str", imgurl);
								}else{
									guidestr += imgurl + ";";
								}
								//请求图片
								File file = ImageLoader.getInstance().getDiskCache().get(imgurl);
								if(file == null || !file.exists()){
									ImageLoader.getInstance().loadImage(imgurl,null);
								}
							}
							// The guide string is saved and guide_showed reset only when there are
							// at least two images; with one image the old guide values stay.
							if(!StringUtil.isNullOrEmpty(guidestr)){
								ClientConfig.setValue("guide_img_str", guidestr);
								ClientConfig.setValue("guide_showed", false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
	}

	@Override
	public void checkUpdate() {
		String url = "common/checkver";
		RequestParams params = new RequestParams();
		params.add("channel", "0");
		HttpFactory.post(url, params, new BaseJsonHttpHandler(url){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (success()) {
					// If parsing throws partway through, the fields already set stay filled and
					// the object is still sent with CHECK_UPDATE_OK.
					UpdateInfo update = new UpdateInfo();
					try {
						JSONObject data = response.getJSONObject("data");
						update.versionCode = getJsonInt(data, "vesion_code");
						update.versionName = getJsonString(data, "vesion_name");
						update.info = getJsonString(data, "info");
						update.must = getJsonInt(data, "must");
						update.date = getJsonString(data, "date");
						update.url = getJsonString(data, "url");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The server's version name is cached only when it is non-empty.
					if(!StringUtil.isNullOrEmpty(update.versionName)){
						ClientConfig.setValue("server_app_vername", update.versionName);
					}
					LocalLogic.this.sendMessage(LogicMessage.LocalMsg.CHECK_UPDATE_OK, update);
				} else {
					// Failure uses CHECK_UPDATE_ERROR either way: with baseResult when the server reports
					// failure, or empty on a transport failure.
					LocalLogic.this.sendMessage(LogicMessage.LocalMsg.CHECK_UPDATE_ERROR, baseResult);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On a transport failure, CHECK_UPDATE_ERROR is sent with no payload.
				LocalLogic.this.sendEmptyMessage(LogicMessage.LocalMsg.CHECK_UPDATE_ERROR);
			}
			
		});
		
	}
	
	

}
