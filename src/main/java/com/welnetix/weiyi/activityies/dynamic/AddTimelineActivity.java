/*
 * Composes a post of text plus up to nine pictures and publishes it. piclist backs the grid and,
 * while fewer than nine pictures are chosen, ends with addModel as an add button; updateGridView
 * keeps that rule after every change. A text-only post goes straight to postArticle. A post with
 * pictures uploads them one at a time, and each UPLOAD_IMG_OK reply starts the next upload until
 * the collected image ids are joined and posted. Before the first request a local article row with
 * a generated extend key is written through ArticleDao, and the activity finishes without waiting
 * for any reply.
 */
package com.welnetix.weiyi.activityies.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.adapter.AddTimelineAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.logic.db.ArticleDao;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ArticleModel;
import com.welnetix.weiyi.model.ChooseItem;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.model.UploadResult;
import com.welnetix.weiyi.unity.ImageUtil;
import com.welnetix.weiyi.unity.StringUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写动态
 *
 */
public class AddTimelineActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private EditText editText;
	private GridView gridView;
	private AddTimelineAdapter adapter;
	private Context context;
	/**
	 * Placeholder item drawn with the add_pic resource as the grid's add button.
	 */
	private ImageModel addModel;
	private PersonInfo info;
	private ILocalLogic mLocalLogic;
	private IUserLogic mUserLogic;
	private final int REQUEST_PHOTO = 10,REQUEST_CAREMA = 11;
	private final String IMAGE_TAG="wy_";
	private BottomDialog bottomDailog;
	/**
	 * Camera output file, named afresh for each capture with the "wy_" prefix and a timestamp;
	 * onActivityResult adds it to the grid.
	 */
	private String path;
	/**
	 * Grid items: the chosen pictures in order, then addModel while hasAddModel is true. So
	 * size()==1 means only the add button, with no pictures.
	 */
	private ArrayList<ImageModel> piclist=new ArrayList<ImageModel>();
	/**
	 * Upload replies in the order they arrive; their imgid values become the comma-joined imgs
	 * field.
	 */
	private ArrayList<UploadResult> resultList=new ArrayList<UploadResult>();
	/**
	 * Articles written to the local database; each insertList call passes the whole list.
	 */
	private ArrayList<ArticleModel> array=new ArrayList<ArticleModel>();
	private final int MAXPIC=9;
	private String content;
	/**
	 * Index in piclist of the picture being uploaded.
	 */
	private int curIndex;
	/**
	 * writeDb makes the local article row be written only once per publish, before the first
	 * upload.
	 */
	private boolean hasAddModel,writeDb=false;
	/**
	 * Key generated for the local row and sent as extend with article/create.
	 */
	private String extend=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_timeline);

		info=Util.getInstance().getUserInfo();
		setTitle("新增动态");
		getRightTextView().setText(R.string.ok);
		editText=(EditText)findViewById(R.id.add_tl_edit);
		gridView=(GridView)findViewById(R.id.add_tl_grid);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.tp_right).setOnClickListener(this);
		
		addModel=new ImageModel();
		addModel.res=R.drawable.add_pic;
		adapter=new AddTimelineAdapter(this,piclist);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// Removing a picture through its close button runs updateGridView again, which restores
		// the add button once fewer than nine pictures remain.
		adapter.setCallback(new AddTimelineAdapter.Callback() {
			@Override
			public void close(int position) {
				piclist.remove(position);
				updateGridView();
			}
		});
		
		// Adds the add button to the empty list, leaving piclist at size 1.
		updateGridView();
	}
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);

		switch (message.what) {
		case LogicMessage.UserMsg.UPLOAD_IMG_OK:
			UploadResult data=(UploadResult)message.obj;
			if (data!=null) {
				resultList.add(data);
				curIndex++;
				// Done once the last real picture is uploaded. With 3 pictures plus the add button
				// (size 4), the post fires when curIndex reaches 3. With 9 pictures and no add
				// button (size 9), curIndex 8 passes the first test but not the second, so index 8
				// is uploaded and the post fires at 9.
				if (curIndex>=(piclist.size()-1) && (hasAddModel || curIndex>=piclist.size())) {
					// Joins the ids in reply order, for example "a,b,c".
					String imgs="";
					for(int i=0;i<resultList.size();i++){
						if (i>0) {
							imgs+=",";
						}
						imgs+=resultList.get(i).imgid;
					}
					postArticle(imgs);
				}else {
					uploadImage(piclist.get(curIndex));
				}
			}else {
				// A null upload result stops the chain here and nothing is posted.
				dismissLoadDialog();
			}
			break;
			
		case LogicMessage.UserMsg.POST_ARTICLE_OK:
			// Only while the application reports itself inactive is the local row updated with the
			// aid and extend from the server reply.
			if (!ClientApplication.getInstance().getIsActive()) {
				final ArticleModel article=(ArticleModel)message.obj;
				ArticleDao.getInstance(AddTimelineActivity.this).updateAid(article);
			}
			
			MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH);//发消息刷新动态列表
			break;
			
		case LogicMessage.LocalMsg.CANCEL_REQUEST:
			cancelRequest();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic= LogicFactory.getLogicByClass(IUserLogic.class);
		mLocalLogic= LogicFactory.getLogicByClass(ILocalLogic.class);
	}
	
	private void choosePicture() {
		// A new dialog is built on each tap; index 0 is the camera and 1 the album, matching the
		// list order.
		bottomDailog=new BottomDialog(this);
		ArrayList<ChooseItem> imgArray=new ArrayList<ChooseItem>();
		imgArray.add(new ChooseItem("拍照",null));
		imgArray.add(new ChooseItem("相册",null));
		bottomDailog.showAlert(null,imgArray,new BottomDialog.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton==0) {
					Intent i = new Intent();
					i.setAction("android.media.action.IMAGE_CAPTURE");
					path=ClientGlobal.Path.ImgaeDir+File.separator+IMAGE_TAG+System.currentTimeMillis()+".jpg";
					i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
					startActivityForResult(i, REQUEST_CAREMA);
				}else if (whichButton==1) {
					Intent i = new Intent(AddTimelineActivity.this, PhotoWallActivity.class);
					i.putExtra("pick_mode", PhotoWallActivity.MODE_CHOOSE);
					// The limit counts the add button in piclist: with 3 pictures (size 4) it
					// allows 9-4+1 = 6 more, reaching nine.
					i.putExtra("pick_max_count", MAXPIC-piclist.size()+1);
					startActivityForResult(i, REQUEST_PHOTO);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last cell reacts, and only when it is the add button; taps on picture cells do
		// nothing here.
		if (position==piclist.size()-1 && hasAddModel) {
			choosePicture();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			// Replies from any earlier publish are discarded before a new upload chain starts.
			resultList.clear();
			content=editText.getEditableText().toString();
			//检查发布条件
			if (StringUtil.isNullOrEmpty(content) && piclist.size()==1) {
				// Blocked when the text is empty and piclist holds only the add button, since
				// nothing would be posted.
				showToast(getString(R.string.tip_content_empty));
				break;
			}
			// With any picture the upload chain starts at index 0 and posts from the UPLOAD_IMG_OK
			// handler; otherwise the text goes out at once with no image ids.
			if (piclist.size()>1) {
				curIndex=0;
				writeDb=false;
				uploadImage(piclist.get(curIndex));
			}else {
				postArticle(null);
			}
			//发动态消息
			MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_DBARRAY);
			// Closes right after starting the first request, without waiting for its reply.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK) {
			// New pictures go in at the add button's index, so it stays last; with nine pictures
			// there is no add button, and the -1 becomes 0. Example: [p1, add] plus two album
			// picks gives [p1, n1, n2, add].
			int addpos=piclist.indexOf(addModel);
			if (addpos==-1) {
				addpos=0;
			}
			if (requestCode==REQUEST_PHOTO && data!=null) {
				ArrayList<String> selectList=data.getStringArrayListExtra("resultpath");
				if (selectList!=null) {
					ArrayList<ImageModel> list=new ArrayList<ImageModel>();
					for (int i = 0; i < selectList.size(); i++) {
						ImageModel model=new ImageModel();
						model.localPath=selectList.get(i);
						list.add(model);
					}
					piclist.addAll(addpos, list);
					updateGridView();
				}
			}else if (requestCode==REQUEST_CAREMA && !StringUtil.isNullOrEmpty(path)) {
				ImageModel model=new ImageModel();
				model.localPath=path;
				piclist.add(addpos, model);
				updateGridView();
			}
		}
	}
	
	private void postArticle(final String imgs){
		// The local row is written here only for text-only posts; with pictures, uploadImage has
		// already written it before the first upload.
		if (piclist.size()<=1) {//本地写动态
			ArticleDao articleDao=new ArticleDao(this);
			ArticleModel model=new ArticleModel();
			model.uimg=info.headUrl;
			model.uid=info.uid;
			model.uname=info.name;
			model.likeCount=0;
			model.isLike=0;
			model.content=content;
			// One above the largest stored time.
			model.time=articleDao.getMaxTime()+1;
			// suffix is 1000..10999, giving extend like "501.4321".
			int suffix=new Random().nextInt(10000)+1000;
			model.extend=Long.toString(model.time)+"."+String.valueOf(suffix);
			extend=model.extend;
			model.images=piclist;
			array.add(model);
			articleDao.insertList(array);
		}

		// content and extend are read when the Runnable runs; imgs is null for text-only posts.
		mUserLogic.invokeAsync(new Runnable() {
			@Override
			public void run() {
				RequestParams params=new RequestParams();
				final String url="article/create";
				params.add("imgs", imgs);
				params.add("content", content);
				params.add("extend", extend);
				
				HttpFactory.syncPost(url, params,new BaseJsonHttpHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (success()) {
							ArticleModel model=new ArticleModel();
							// A missing data object is only logged, and POST_ARTICLE_OK is still
							// sent with a model whose aid and extend may be unset.
							try {
								JSONObject data=response.getJSONObject("data");
								model.aid=getJsonString(data, "aid");
								model.extend=getJsonString(data, "extend");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendOKMessage(LogicMessage.UserMsg.POST_ARTICLE_OK, model);
						}else {
							sendOKMessage(LogicMessage.UserMsg.POST_ARTICLE_ERROR, baseResult);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						sendEmptyMessage(LogicMessage.UserMsg.POST_ARTICLE_ERROR);
					}
				});
			}
		});
	}
	
	
	/**
	 * 上传图片
	 */
	private void uploadImage(final ImageModel model){
		if (!writeDb) {
			ArticleDao articleDao=new ArticleDao(this);
			ArticleModel articleModel=new ArticleModel();
			articleModel.uimg=info.headUrl;
			articleModel.uid=info.uid;
			articleModel.uname=info.name;
			articleModel.likeCount=0;
			articleModel.isLike=0;
			articleModel.content=content;
			articleModel.time=articleDao.getMaxTime()+1;
			int suffix=new Random().nextInt(10000)+1000;
			articleModel.extend=Long.toString(articleModel.time)+"."+String.valueOf(suffix);
			extend=articleModel.extend;
			articleModel.images=piclist;
			array.add(articleModel);
			articleDao.insertList(array);
			writeDb=true;
		}
		
		mUserLogic.invokeAsync(new Runnable() {
			@Override
			public void run() {
				// The picture is read and base64-encoded inside the Runnable, and its local path
				// is sent as index so the reply names the picture it belongs to.
				String base64=ImageUtil.getBase64(model.localPath);
				RequestParams params=new RequestParams();
				final String url="article/upimg";
				params.add("img", base64);
				params.add("index", model.localPath);
				
				HttpFactory.syncPost(url, params,new BaseJsonHttpHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						UploadResult result=new UploadResult();
						if (success()) {
							try {
								JSONObject data=response.getJSONObject("data");
								result.index=getJsonString(data, "index");
								result.imgid=getJsonString(data, "img_id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendOKMessage(LogicMessage.UserMsg.UPLOAD_IMG_OK, result);
						}else {
							// A rejection and a transport failure both send UPLOAD_IMG_ERROR with
							// the local path.
							sendOKMessage(LogicMessage.UserMsg.UPLOAD_IMG_ERROR, model.localPath);
						}
					}
			
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						sendOKMessage(LogicMessage.UserMsg.UPLOAD_IMG_ERROR, model.localPath);
					}
				});
			}
		});
	}
	
	
	/**
	 * 更新GridView<br>
	 * 注意添加按钮始终保证在最后一位
	 */
	private void updateGridView(){
		// Nine pictures plus the add button make size 10, so the button is dropped; it returns
		// when the count falls below nine.
		if (piclist.size()==MAXPIC+1) {
			piclist.remove(addModel);
			hasAddModel=false;
		}else if (!hasAddModel && piclist.size()<MAXPIC) {
			piclist.add(addModel);
			hasAddModel=true;
		}
		// Called after every change to piclist so the grid matches the list.
		adapter.notifyDataSetChanged();
	}
	
	private void cancelRequest() {
		// 为了确保整个activity使用的httpclient都被取消。
		HttpFactory.cancelRequest(context, true);
	}
}
