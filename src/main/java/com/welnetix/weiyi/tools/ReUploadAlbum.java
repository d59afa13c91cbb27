/*
 * Uploads a queue of album images one at a time to album/upimg, sending each as base64 with its
 * pid. After a successful reply, every queued entry with that pid is dropped, the rest of the
 * queue is saved as JSON under album_ plus the user's uid through ClientConfig, and the next image
 * is sent. Once the queue is empty, a REFREASH message goes out. A failed upload ends the chain
 * and leaves the saved queue as it was.
 */
package com.welnetix.weiyi.tools;

import com.google.gson.Gson;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.unity.ImageUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReUploadAlbum extends BaseActivity
{
	private IUserLogic mUserLogic;	
	private ArrayList<ImageModel> uploadList = new ArrayList<ImageModel>();
	private String albumname = "album_";
	
	public void onCreate(ArrayList<ImageModel> albumlist)
	{
		// The caller's list object is used directly, so the removals below change it too.
		uploadList = albumlist;
		albumname = albumname + Util.getInstance().getUserInfo().uid;
		initLogics();
		cheeckRePost();
	}
	
	@Override
	protected void initLogics()
	{
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}
	
	private void reUploadImage(final ImageModel model)
	{
		mUserLogic.invokeAsync(new Runnable()
		{
			@Override
			public void run()
			{				
				String base64 = ImageUtil.getBase64(model.localPath);
				RequestParams params = new RequestParams();
				String url = "album/upimg";
				params.add("img", base64);
				params.add("pid", model.pid);				
				HttpFactory.syncPost(url, params, new BaseJsonHttpHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						ImageModel imageModel = new ImageModel();
						if (success())
						{
							try
							{
								JSONObject data = response.getJSONObject("data");
								imageModel.pid = getJsonString(data, "pid");
								imageModel.bigUrl = getJsonString(data, "path");
								imageModel.thumb = getJsonString(data, "thumb");								
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
									
							judgeImage(model);
						}
						else
						{
							judgeImage(null);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						judgeImage(null);
					}
				});
			}
		});		
	}
		
	/**
	 * An empty list sends nothing and triggers no refresh.
	 */
	private void cheeckRePost()
	{		
		if(uploadList.size() > 0)
		{						
			reUploadImage(uploadList.get(0));			
		}
	}
	
	/**
	 * Matches on the pid of the model that was sent, not on any field of the reply.
	 */
	private void judgeImage(ImageModel model)
	{
		if(model != null)
		{
			for(int i = 0; i < uploadList.size(); i++)
			{
				if(model.pid.equals(uploadList.get(i).pid))
				{
					// Stepping i back after a removal re-checks the element that shifted into
					// place, so duplicates are all dropped: [p1, p1, p2] with p1 becomes [p2].
					uploadList.remove(i--);
				}
			}
			
			Gson gson = new Gson();
			// Saving after each success means the stored queue holds only the images still to
			// upload if the chain stops.
			ClientConfig.saveXmlFile(gson.toJson(uploadList), albumname);
			
			if(uploadList.size() > 0)
			{
				reUploadImage(uploadList.get(0));
			}
			else
			{
				MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);
			}
		}
	}
}
