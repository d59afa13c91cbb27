/*
 * Shows a read-only profile for the user whose id arrives in the TA_UID extra. onCreate binds the
 * views and asks IUserLogic for that user's share info, and handleStateMessage fills the views
 * when GET_SHAREINFO_OK comes back or shows an error on GET_SHAREINFO_ERROR. The same request is
 * sent again on each resume. If the loaded profile belongs to the signed-in user, a right-hand
 * Edit action opens EditMyinfoActivity, and tapping the avatar opens it full size in
 * BigImgActivity.
 */
package com.welnetix.weiyi.activityies.ta;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.logo.info.EditMyinfoActivity;
import com.welnetix.weiyi.activityies.widget.BigImgActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TaInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key for the profile owner's user id; TaSpaceActivity sends it when opening this
	 * screen.
	 */
	public static final String TA_UID = "ta_uid";

	private String userId;
	private ImageView ivHead;
	private TextView tvName, tvSex, tvAge, tvCity,tvHeight,salary,xueli;

	private IUserLogic mUserLogic;
	private Context mContext;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ta_info);
		setTitle(getString(R.string.my_info));
		userId = getIntent().getStringExtra(TA_UID);
		webView = (WebView) findViewById(R.id.webview);
		findViewById(R.id.tp_left).setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.head);
		tvName = (TextView) findViewById(R.id.name);
		tvSex = (TextView) findViewById(R.id.sex);
		tvAge = (TextView) findViewById(R.id.age);
		tvHeight = (TextView) findViewById(R.id.height);
		salary = (TextView) findViewById(R.id.salary);
		xueli = (TextView) findViewById(R.id.xueli);
		tvCity = (TextView) findViewById(R.id.city);
		// With no id there is nothing to load, so the screen closes at once. Otherwise a waiting
		// dialog stays up until handleStateMessage dismisses it on either result. mUserLogic must
		// already have been set by initLogics at this point.
		if (StringUtil.isNullOrEmpty(userId)) {
			finish();
		} else {
			showProgressDialog(getString(R.string.dlg_waitting));
			mUserLogic.requestShareInfo(userId);
		}
	}

	/**
	 * Repeats the request every time the screen returns to the foreground, so details changed in
	 * EditMyinfoActivity appear after it closes.
	 */
	protected void onResume() {
		super.onResume();
		mUserLogic.requestShareInfo(userId);
		
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case LogicMessage.UserMsg.GET_SHAREINFO_OK:
			dismissLoadDialog();
			PersonInfo info = (PersonInfo) message.obj;
			if (info != null) {
				ImageLoader.getInstance().displayImage(info.headUrl, ivHead);
				String headUrl = info.headUrl;
				// The Edit action is wired only when the profile belongs to the signed-in user;
				// for anyone else tp_right gets no listener here.
				if (info.uid.equals(Util.getInstance().getUserInfo().uid)) {
					findViewById(R.id.tp_right).setOnClickListener(this);
					getRightTextView().setText(R.string.edit);
				}
				ivHead.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (headUrl != null) {
							ArrayList<String> imgarray = new ArrayList<String>();
							imgarray.add(headUrl);
							Intent i = new Intent(mContext, BigImgActivity.class);
							i.putExtra("img_data", imgarray);
							i.putExtra("img_position", 0);
							startActivity(i);
						}
					}
				});
				tvName.setText(info.name);
				// Sex code 1 shows female and 2 shows male; any other value leaves the label as it
				// was.
				if (info.sex==1) {
					tvSex.setText("女");
				} else if (info.sex==2) {
					tvSex.setText("男");
				}
				tvAge.setText(String.format(getString(R.string.age_str), info.age));
				tvHeight.setText(String.format(getString(R.string.height_str), info.height));
				// salary and xueli hold numeric codes as strings. Integer.parseInt turns each into
				// the code that getInfoStr maps to display text, and it throws
				// NumberFormatException if the string is not a decimal integer.
				salary.setText("年收入: "+Util.getInstance().getInfoStr(getApplicationContext(), Integer.parseInt(info.salary)));
				xueli.setText(Util.getInstance().getInfoStr(getApplicationContext(), Integer.parseInt(info.xueli)));
				tvCity.setText("居住地: "+info.city);
				// Renders the server-supplied HTML fragment as UTF-8 with a null base URL, so
				// WebView resolves relative links in it against about:blank.
				webView.loadDataWithBaseURL(null, info.shareHtml, "text/html", "utf-8", null);
			}
			break;
		case LogicMessage.UserMsg.GET_SHAREINFO_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.error_load);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			startActivity(new Intent(this, EditMyinfoActivity.class));
			break;
		default:
			break;
		}
	}
}
