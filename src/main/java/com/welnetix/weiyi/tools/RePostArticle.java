/*
 * Re-sends a list of articles: for each article it uploads the images one after another to
 * article/upimg, gathers the returned image ids into a comma-separated string, then posts the text
 * and that string to article/create and broadcasts a REFREASH message. Articles are keyed by their
 * extend value. uploadMap holds the posts still in progress, and judgeImage finds which post owns
 * an uploaded image by matching the echoed index against each pending image's localPath. onCreate
 * must call initLogics before cheeckRePost, since every request runs through mUserLogic.
 */
package com.welnetix.weiyi.tools;

import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PostModel;
import com.welnetix.weiyi.model.UploadResult;
import com.welnetix.weiyi.unity.ImageUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RePostArticle extends BaseActivity
{
	private IUserLogic mUserLogic;
	
	/**
	 * Working copies built from the input articles; the images and imgs fields on these change as
	 * uploads finish.
	 */
	private ArrayList<PostModel> postList = new ArrayList<PostModel>();
	
	private Map<String,ArticleModel> resultMap = new HashMap<String, ArticleModel>();
	/**
	 * Posts not yet created, keyed by extend; a later article with the same extend replaces the
	 * earlier entry here.
	 */
	private Map<String,PostModel> uploadMap = new HashMap<String, PostModel>();
	
	public void onCreate(ArrayList<ArticleModel> nulllist)
	{
		initLogics();
		cheeckRePost(nulllist);
	}

	@Override
	protected void initLogics()
	{
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}
	
	/**
	 * Sends one post on mUserLogic's async runner; on a successful reply the post leaves
	 * uploadMap, and judgeArticle is called either way.
	 */
	private void repostArt(final PostModel model)
	{
		mUserLogic.invokeAsync(new Runnable()
		{
			@Override
			public void run()
			{
				RequestParams params = new RequestParams();
				String url = "article/create";
				params.add("imgs", model.imgs);
				params.add("content", model.content);
				params.add("extend", model.extend);
				
				HttpFactory.syncPost(url, params, new BaseJsonHttpHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						if (success())
						{
							if(uploadMap.containsKey(model.extend))
							{
								uploadMap.remove(model.extend);
							}
							judgeArticle(true);
						}
						else
						{
							judgeArticle(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse)
					{
						super.onFailure(statusCode, headers, throwable, errorResponse);
						judgeArticle(false);
					}
				});
			}
		});		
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
				String url = "article/upimg";
				params.add("img", base64);
				// The local path goes out as index so that the reply's index can be matched back
				// to this image in judgeImage.
				params.add("index", model.localPath);				
				HttpFactory.syncPost(url, params, new BaseJsonHttpHandler()
				{
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response)
					{
						super.onSuccess(statusCode, headers, response);
						UploadResult result = new UploadResult();
						if (success())
						{
							try
							{
								JSONObject data = response.getJSONObject("data");
								result.index = getJsonString(data, "index");
								result.imgid = getJsonString(data, "img_id");																													
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
									
							judgeImage(result);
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
	
	private void cheeckRePost(ArrayList<ArticleModel> nulllist)
	{		
		if(nulllist.size() > 0)
		{						
			for(ArticleModel art : nulllist)
			{
				PostModel postModel = new PostModel();
				resultMap.put(art.extend, art);
				postModel.content = art.content;
				postModel.extend = art.extend;
				postModel.images = art.images;
				// Starts empty so that judgeImage can append each uploaded id to it.
				postModel.imgs = "";
				postList.add(postModel);
			}
			
			for(PostModel post : postList)
			{
				uploadMap.put(post.extend, post);
				if(post.images.size() > 0)
				{
					// Only the first image is sent here and judgeImage sends the next, so one
					// article's images go in order while separate articles run side by side.
					reUploadImage(post.images.get(0));
				}
				else
				{
					repostArt(post);
				}					
			}
		}
	}
	
	/**
	 * A null result changes nothing, so that article keeps its images and is not posted. Example:
	 * a post has images A and B; a reply with index A and imgid 7 removes A, sets imgs to "7," and
	 * uploads B; a reply with imgid 9 leaves no images, sets imgs to "7,9," and creates the post.
	 */
	private void judgeImage(UploadResult repostresult)
	{
		if(repostresult != null)
		{
			Set<String> set = uploadMap.keySet();
			Iterator<String> it = set.iterator();
			while(it.hasNext())
			{
				String key = it.next();
				PostModel temppost = uploadMap.get(key);
				for(int i = 0; i < temppost.images.size(); i++)
				{
					if(temppost.images.get(i).localPath.equals(repostresult.index))
					{
						temppost.images.remove(i);
						temppost.imgs = temppost.imgs + repostresult.imgid + ",";
						if(temppost.images.size() > 0)
						{
							reUploadImage(temppost.images.get(0));
						}
						else
						{
							repostArt(temppost);
						}
						// Stops at the first matching image in this post; the other posts are
						// still scanned.
						break;
					}
				}				
			}
		}
	}
		
	/**
	 * Sends REFREASH after each create attempt, whether it succeeded or not.
	 */
	private void judgeArticle(boolean flag)
	{
		if(true)
		{
			MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);
		}
	}
}
