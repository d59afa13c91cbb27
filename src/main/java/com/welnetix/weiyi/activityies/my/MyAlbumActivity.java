/*
 * Shows the current user's photo album in a grid and lets them add photos from the camera or a
 * picker, or delete them. Album loads and upload and delete results arrive as messages in
 * handleStateMessage, which rebuilds piclist, the grid's backing list, and refreshes the adapter.
 * New images go into choicelist, a queue saved as JSON under albumname, and are uploaded one at a
 * time: uploadImage marks one item as uploading, and each upload result starts the next. Each
 * deletion is first recorded in a pid map stored under delname, so a delete that has not been
 * confirmed is sent again when the album next loads. NOWPIC and MAXPIC are recomputed after
 * changes to piclist, so the picker is asked for at most LIMITPIC minus the shown count.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.adapter.MyPhotoAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.BaseJsonHttpHandler;
import com.welnetix.weiyi.base.HttpFactory;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.base.MessageCenter;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.component.widget.dialog.WYDialog;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ChooseItem;
import com.welnetix.weiyi.model.ImageModel;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.ImageUtil;
import com.welnetix.weiyi.unity.StringUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Backing list of the grid adapter: server album items, newly queued local images, or the add
	 * placeholder after the album empties or fails to load.
	 */
	private ArrayList<ImageModel> piclist = new ArrayList<>();
	/**
	 * Upload queue in order. The head, or the item after a failed one, is uploaded next, and the
	 * list is saved under albumname when images are added or an upload succeeds.
	 */
	private ArrayList<ImageModel> choicelist = new ArrayList<>();
	private MyPhotoAdapter adapter;
	private Context mContext;
	private GridView mPhotoWall;
	/**
	 * Placeholder item with only a drawable res and no localPath or pid; onActivityResult removes
	 * entries by exactly that test.
	 */
	private ImageModel addModel;
	/**
	 * Output file of the latest camera capture. It is set before the camera launches and read back
	 * in onActivityResult.
	 */
	private String path;
	private BottomDialog bottomDailog;
	private final int REQUEST_PHOTO = 10, REQUEST_CAREMA = 11;
	private final String IMAGE_TAG = "wy_";
	private final int LIMITPIC = 30;
	/**
	 * NOWPIC is the grid's item count and MAXPIC the number still allowed; for example, 12 shown
	 * gives 30 - 12 = 18, which is passed to the picker as pick_max_count.
	 */
	private int MAXPIC = LIMITPIC, NOWPIC = 0;
	private IUserLogic mUserLogic;
	/**
	 * Key prefixes for ClientConfig; onCreate appends the uid, so each user has their own stored
	 * delete map and upload queue.
	 */
	private String delname = "album_del_", albumname = "album_";
	/** The queued image being uploaded now, or null while no upload runs. */
	private ImageModel uploading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_wall);
		mContext = this;
		setTitle("我的相册");
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.iv_addalbum).setOnClickListener(this);
		mPhotoWall = (GridView) findViewById(R.id.album_wall_grid);
		adapter = new MyPhotoAdapter(this, piclist);
		mPhotoWall.setAdapter(adapter);
		mPhotoWall.setOnItemClickListener(this);
		delname = delname + Util.getInstance().getUserInfo().uid;
		albumname = albumname + Util.getInstance().getUserInfo().uid;
		showProgressDialog(getString(R.string.dlg_waitting));
		// The result arrives as GET_ALBUM_OK or GET_ALBUM_ERROR in handleStateMessage, which
		// dismisses this progress dialog.
		mUserLogic.getMyAlbum();
		adapter.setCallback(new MyPhotoAdapter.Callback() {
			@Override
			public void showBottomDialog() {
				choosePicture();
			}

			@Override
			public void delalbum(final String pid) {
				WYDialog wyd = new WYDialog(mContext);
				wyd.setContent(getString(R.string.tip_art_del));
				wyd.setCallback(new WYDialog.Callback() {

					@Override
					public void onRight() {
						Map<String, String> tempDel = new HashMap<>();
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
						}.getType();
						// The pid is merged into the stored pending-delete map before the request
						// goes out, so it is kept even if the request fails. DEL_ALBUM_OK removes
						// it, and GET_ALBUM_OK retries whatever remains.
						Map<String, String> delMap = gson.fromJson(ClientConfig.getXmlFile(delname), type);
						if (delMap != null && delMap.size() > 0) {
							tempDel.putAll(delMap);
						}
						tempDel.put(pid, pid);
						ClientConfig.saveXmlFile(gson.toJson(tempDel), delname);
						mUserLogic.deleteAlbum(pid);
						// The photo leaves the grid at once, without waiting for the server; only
						// the first item with a matching pid is removed.
						for (int i = 0; i < piclist.size(); i++) {
							if (pid.equals(piclist.get(i).pid)) {
								piclist.remove(i);
								break;
							}
						}
						NOWPIC = piclist.size();
						MAXPIC = LIMITPIC - NOWPIC;
						// An emptied album gets the add placeholder back, so the grid still offers
						// a way to add.
						if (piclist.size() == 0) {
							piclist.clear();
							addModel = new ImageModel();
							addModel.res = R.drawable.add_pic;
							piclist.add(addModel);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onLeft() {

					}
				});
				wyd.show();
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Only the last cell opens the picker; with 3 items that is position 2. Other cells do
		// nothing here.
		if (position == piclist.size() - 1) {
			choosePicture();
		}
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		ImageModel imageModel = null;
		switch (message.what) {
			case LogicMessage.UserMsg.GET_ALBUM_OK: {
				dismissLoadDialog();
				PersonInfo albumresult = (PersonInfo) message.obj;
				// The server album replaces everything shown, including the placeholder and any
				// local items still queued.
				piclist.clear();
				piclist.addAll(albumresult.album);
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				Map<String, String> delMap = gson.fromJson(ClientConfig.getXmlFile(delname), type);
				if (delMap != null && delMap.size() > 0) {
					// The loop runs backwards so that removing index i does not skip the next
					// item. Any pid still pending deletion is hidden, its delete request is sent
					// again, and its entry is dropped from the stored map.
					for (int i = piclist.size() - 1; i >= 0; i--) {
						if (delMap.containsKey(piclist.get(i).pid)) {
							mUserLogic.deleteAlbum(piclist.get(i).pid);
							delMap.remove(piclist.get(i).pid);
							piclist.remove(i);
						}
					}
					ClientConfig.saveXmlFile(gson.toJson(delMap), delname);
				}
				NOWPIC = piclist.size();
				MAXPIC = LIMITPIC - NOWPIC;
				adapter.notifyDataSetChanged();
			}
			break;
			case LogicMessage.UserMsg.GET_ALBUM_ERROR: {
				dismissLoadDialog();
				showErrorMsg(message.obj, R.string.error_load);
				// On a load failure the add placeholder is appended, so the user can still add
				// photos.
				addModel = new ImageModel();
				addModel.res = R.drawable.add_pic;
				piclist.add(addModel);
				adapter.notifyDataSetChanged();
			}
			break;
			case LogicMessage.UserMsg.UPLOAD_ALBUM_OK: {
				dismissLoadDialog();
				imageModel = (ImageModel) message.obj;
				// Items are matched by the pid the server returns, which is the client-made pid
				// sent with the upload. The i-- rechecks the same index after a removal shifts the
				// list.
				if (imageModel != null && choicelist.size() > 0) {
					for (int i = 0; i < choicelist.size(); i++) {
						if (imageModel.pid.equals(choicelist.get(i).pid)) {
							choicelist.remove(i--);
						}
					}
					Gson gs = new Gson();
					// The queue is saved without the finished item. Then the next head is
					// uploaded, or, once the queue is empty, the album is reloaded to show the
					// server copies.
					ClientConfig.saveXmlFile(gs.toJson(choicelist), albumname);
					if (choicelist.size() > 0) {
						uploadImage(choicelist.get(0));
					} else {
						uploading = null;
						mUserLogic.getMyAlbum();
					}
				}

			}
			break;
			// An upload failed. The image stays queued and stored, so the next login sends it again;
			// the queued image after it is uploaded now.
			case LogicMessage.UserMsg.UPLOAD_ALBUM_ERROR: {
				// The failed item is found through the uploading field, not message.obj. For
				// example, with queue [A, B, C] and A failing, next = 1, so B starts; if uploading
				// is not in the queue, indexOf gives -1 and next is 0.
				int next = choicelist.indexOf(uploading) + 1;
				uploading = null;
				if (next < choicelist.size()) {
					uploadImage(choicelist.get(next));
				}
			}
			break;
			case LogicMessage.UserMsg.DEL_ALBUM_OK: {
				dismissLoadDialog();
				imageModel = (ImageModel) message.obj;
				Gson gs = new Gson();
				java.lang.reflect.Type type = new TypeToken<Map<String, String>>() {
				}.getType();
				// Only the confirmed pid leaves the stored map; other pending deletions stay for a
				// retry on the next load.
				Map<String, String> delMaps = gs.fromJson(ClientConfig.getXmlFile(delname), type);
				if (delMaps != null && delMaps.size() > 0) {
					String tempPid = imageModel.pid;
					if (delMaps.containsKey(tempPid)) {
						delMaps.remove(tempPid);
					}
					ClientConfig.saveXmlFile(gs.toJson(delMaps), delname);
				}
			}
			break;
			case LogicMessage.UserMsg.DEL_ALBUM_ERROR:
				dismissLoadDialog();
				break;
			default:
				break;
		}
		// This runs after every message, including ones that change nothing.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tp_left: {
				// Tells the space screen to refresh before closing, as onBackPressed does.
				MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_MYSPACE);
				finish();
			}
			break;
			case R.id.iv_addalbum: {
				choosePicture();
			}
			break;
			default:
				break;
		}
	}

	private void choosePicture() {
		bottomDailog = new BottomDialog(this);
		ArrayList<ChooseItem> imgArray = new ArrayList<ChooseItem>();
		imgArray.add(new ChooseItem("拍照", null));
		imgArray.add(new ChooseItem("相册", null));
		bottomDailog.showAlert(null, imgArray,
				new BottomDialog.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Index 0 is the camera entry and 1 the album entry, in the order of
						// imgArray.
						if (whichButton == 0) {
							Intent i = new Intent();
							i.setAction("android.media.action.IMAGE_CAPTURE");
							// The capture goes to a timestamped file, for example
							// ImgaeDir/wy_<millis>.jpg, and the path is kept in the field for
							// onActivityResult to read.
							path = ClientGlobal.Path.ImgaeDir
									+ File.separator
									+ IMAGE_TAG
									+ System.currentTimeMillis()
									+ ".jpg";
							i.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(path)));
							startActivityForResult(i, REQUEST_CAREMA);
						} else if (whichButton == 1) {
							Intent i = new Intent(MyAlbumActivity.this,
									PhotoWallActivity.class);
							i.putExtra("pick_mode", PhotoWallActivity.MODE_CHOOSE);
							i.putExtra("pick_max_count", MAXPIC);
							startActivityForResult(i, REQUEST_PHOTO);
						}
					}
				}
		);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String pid;
			int suffix;
			// Queue size before this result; choicelist from this index onward is the part added
			// now.
			int queued = choicelist.size();
			Random random = new Random();
			if (requestCode == REQUEST_PHOTO && data != null) {
				ArrayList<String> selectList = data
						.getStringArrayListExtra("resultpath");
				if (selectList != null) {
					ArrayList<ImageModel> list = new ArrayList<ImageModel>();
					for (int i = 0; i < selectList.size(); i++) {
						ImageModel model = new ImageModel();
						model.localPath = selectList.get(i);
						// The local pid is the current millis, a dot, and a number from 1000 to
						// 10999; suffix 4521 gives <millis>.4521. The same pid is sent to the
						// server and matched on UPLOAD_ALBUM_OK.
						suffix = random.nextInt(10000) + 1000;
						pid = Long.toString(System
								.currentTimeMillis())
								+ "." + String.valueOf(suffix);
						model.pid = pid;
						list.add(model);
					}
					choicelist.addAll(list);
				}
			} else if (requestCode == REQUEST_CAREMA && !StringUtil.isNullOrEmpty(path)) {
				ImageModel model = new ImageModel();
				model.localPath = path;
				suffix = random.nextInt(10000) + 1000;
				pid = Long.toString(System
						.currentTimeMillis())
						+ "." + String.valueOf(suffix);
				model.pid = pid;
				choicelist.add(model);
			}
			// Entries with neither localPath nor pid, i.e. the add placeholder, are removed before
			// the new part of the queue is appended. The loop runs backwards so removal does not skip
			// items.
			for (int i = piclist.size() - 1; i >= 0; i--) {
				ImageModel im = piclist.get(i);
				if (im.localPath == null && im.pid == null) {
					piclist.remove(im);
				}
			}
			piclist.addAll(choicelist.subList(queued, choicelist.size()));
			NOWPIC = piclist.size();
			MAXPIC = LIMITPIC - NOWPIC;
			Gson gson = new Gson();
			// The whole queue is stored under albumname. Unless an upload runs, the first new image is
			// uploaded now; the rest follow from the upload-result cases in handleStateMessage.
			ClientConfig.saveXmlFile(gson.toJson(choicelist), albumname);
			if (uploading == null && choicelist.size() > queued) {
				uploadImage(choicelist.get(queued));
			}
			adapter.notifyDataSetChanged();
		}
	}

	private void uploadImage(final ImageModel model) {
		// Set before the async work starts, so onActivityResult will not start a second upload,
		// and the error case can locate this item in the queue.
		uploading = model;
		mUserLogic.invokeAsync(new Runnable() {
			@Override
			public void run() {
				// Runs through the logic's invokeAsync. It reads the local file as base64 and
				// posts it, with the client pid, to album/upimg using a synchronous post.
				String base64 = ImageUtil.getBase64(model.localPath);
				RequestParams params = new RequestParams();
				String url = "album/upimg";
				params.add("img", base64);
				params.add("pid", model.pid);
				HttpFactory.syncPost(url, params, new BaseJsonHttpHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						ImageModel imageModel = new ImageModel();
						// On a success reply, pid, path and thumb from data fill a new model. A
						// JSONException is only printed, and UPLOAD_ALBUM_OK is still sent with
						// whatever fields were read.
						if (success()) {
							try {
								JSONObject jresult = response
										.getJSONObject("data");
								imageModel.pid = getJsonString(jresult, "pid");
								imageModel.bigUrl = getJsonString(jresult,
										"path");

								imageModel.thumb = getJsonString(jresult,
										"thumb");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							sendOKMessage(LogicMessage.UserMsg.UPLOAD_ALBUM_OK, imageModel);
						} else {
							// Both a failure reply and a transport failure send
							// UPLOAD_ALBUM_ERROR; the handler does not use the attached local
							// path.
							sendOKMessage(LogicMessage.UserMsg.UPLOAD_ALBUM_ERROR,
									model.localPath);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 上传失败
						sendOKMessage(LogicMessage.UserMsg.UPLOAD_ALBUM_ERROR,
								model.localPath);
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		MessageCenter.getInstance().sendEmptyMessage(LogicMessage.LocalMsg.REFREASH_MYSPACE);
		finish();
	}

}
