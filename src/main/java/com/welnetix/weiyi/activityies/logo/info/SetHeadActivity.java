/*
 * Lets the user choose a head image by camera or album, shows it, then has the local logic
 * Base64-encode it and opens BasicInfoActivity with the encoded string and the file path. An album
 * pick writes straight to pathSave. A camera shot lands at the fixed path and is then clipped by
 * HeadActivity into pathSave. pathSave gets a new name each time the chooser opens and is kept
 * across recreation under "save_path", so onActivityResult can still find the file. Without the
 * edit extra (setup mode) the left header button is hidden and back needs a double press, which
 * logs out.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welnetix.weiyi.ClientApplication;
import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.widget.PhotoWallActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.dialog.BottomDialog;
import com.welnetix.weiyi.logic.i.ILocalLogic;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.ChooseItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;

public class SetHeadActivity extends BaseActivity implements View.OnClickListener {
	public static final String MODE_EDIT = "mode_edit";
	private ImageView iv_head;
	private IUserLogic mUserLogic;
	private ILocalLogic mLocalLogic;
	private BottomDialog bottomDailog;
	/**
	 * Read from the intent extra; false means the first-time setup flow, true means editing an
	 * existing profile.
	 */
	private boolean EDITMODE = false;
	/**
	 * The three request codes are how onActivityResult tells album, camera and clip results apart.
	 */
	private final int REQUEST_PHOTO = 10;
	private final int REQUEST_CAREMA = 11;
	private final int REQUEST_CLIP = 12;
	/**
	 * Target file for the picked or clipped image; null until the chooser is first opened or
	 * restored from saved state.
	 */
	private String pathSave;
	/**
	 * Fixed file the camera app writes the full photo to; HeadActivity receives it as
	 * "extra_path".
	 */
	private String path = ClientGlobal.Path.HeadCameraFile;
	private ArrayList<ChooseItem> imgArray = new ArrayList<ChooseItem>();
	private LinearLayout tp_left;
	private String head64 = null;
	/**
	 * Time of the last back press in setup mode, used for the 2000 ms double-press window.
	 */
	private long TIME_EXIT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sethead);
		// A screen rebuilt while the camera or album was open reads the clip path it had asked for.
		if (savedInstanceState != null) {
			pathSave = savedInstanceState.getString("save_path");
		}
		initView();
		initDialog();
		// Read after initView so tp_left is already bound when it is hidden.
		EDITMODE = getIntent().getBooleanExtra(MODE_EDIT, false);
		if (!EDITMODE) {
			tp_left.setVisibility(View.GONE);
		}
	}

	private void initView() {
		setTitle("设置头像");
		tp_left = (LinearLayout) findViewById(R.id.tp_left);
		iv_head = (ImageView) findViewById(R.id.iv_addhead);
		iv_head.setOnClickListener(this);
		findViewById(R.id.text_add).setOnClickListener(this);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// user info update succeeded
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			dismissLoadDialog();
			if (EDITMODE) {
				showToast("保存成功");
				finish();
			} else {
				Intent i = new Intent(SetHeadActivity.this,
						SpouseActivity.class);
				i.putExtra(SpouseActivity.MODE_EDIT, EDITMODE);
				startActivity(i);
			}

			break;
		// update failed
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.update_error);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
		mLocalLogic = LogicFactory.getLogicByClass(ILocalLogic.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_addhead:
			showHeadDialog();
			break;
		// Falls through to default, which only breaks, so both views do the same thing.
		case R.id.text_add:
			showHeadDialog();
		default:
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it a rebuilt activity would look for a null
		// path.
		outState.putString("save_path", pathSave);
	}

	private void initDialog() {
		// 头像选取弹窗
		bottomDailog = new BottomDialog(this);
		// Order matters: index 0 is the camera and index 1 the album, matching whichButton in
		// showHeadDialog.
		imgArray.add(new ChooseItem(getString(R.string.attach_take_pic), null));
		imgArray.add(new ChooseItem(getString(R.string.photo_album), null));

	}

	private void showHeadDialog() {
		// A millisecond timestamp in the name gives each chooser opening its own file, so an older
		// clip is not reused.
		pathSave = ClientGlobal.Path.HeadClipFilePrefix
				+ System.currentTimeMillis() + ".jpg";
		bottomDailog.showAlert(null, imgArray, new BottomDialog.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					Intent i = new Intent();
					i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera save the full image to path instead of
					// returning only a small thumbnail.
					i.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(path)));
					startActivityForResult(i, REQUEST_CAREMA);

				} else if (whichButton == 1) {
					Intent i = new Intent(SetHeadActivity.this, PhotoWallActivity.class);
					i.putExtra("pick_mode", PhotoWallActivity.MODE_HEAD);
					i.putExtra("save_path", pathSave);
					startActivityForResult(i, REQUEST_PHOTO);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick does nothing, and pathSave keeps the name made for it.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_PHOTO) {
			processImage();
		} else if (requestCode == REQUEST_CAREMA) {
			// Camera output is sent on to clipping with both paths; its OK result comes back as
			// REQUEST_CLIP and is handled like an album pick.
			Intent i = new Intent(SetHeadActivity.this, HeadActivity.class);
			i.putExtra("save_path", pathSave);
			i.putExtra("extra_path", path);
			startActivityForResult(i, REQUEST_CLIP);
		} else if (requestCode == REQUEST_CLIP) {
			processImage();
		}

	}

	private void processImage() {

		File f = new File(pathSave);
		// The File is never null after construction; a missing file means nothing was written, so
		// the method returns without encoding.
		if (f == null || !f.exists()) {
			return;
		}
		// wrap turns the plain path into a file-scheme URI that ImageLoader can load.
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(pathSave), iv_head);

		getBase64();
	}

	/**
	 * 加载图标时将图片转base64
	 * 
	 */
	private void getBase64() {
		showProgressDialog(getString(R.string.dlg_waitting));
		// The result comes back on this Handler; only a message with what == 1 is acted on, which
		// closes the progress dialog.
		mLocalLogic.decodeBase64(pathSave, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					dismissLoadDialog();
					head64 = (String) msg.obj;
					// A null result leaves the user on this screen; otherwise the screen is
					// replaced by BasicInfoActivity.
					if (head64 != null) {
						Intent i = new Intent(SetHeadActivity.this,
								BasicInfoActivity.class);
						i.putExtra("mode_edit", EDITMODE);
						i.putExtra("head64", head64);
						i.putExtra("headurl", pathSave);
						startActivity(i);
						finish();
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		long mNowTime = System.currentTimeMillis();
		// In edit mode back only closes the screen. In setup mode two presses within 2000 ms log
		// out and go to the home screen. A single press only shows the tip and starts the window.
		// TIME_EXIT starts at 0, so the first press always shows the tip.
		if (EDITMODE) {
			finish();
		} else if ((mNowTime - TIME_EXIT) > 2000) {
			showToast(getString(R.string.exit_tip));
			TIME_EXIT = mNowTime;
		} else {
			ClientApplication.getInstance().logout(true);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

}
