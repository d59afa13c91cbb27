/*
 * Shows a profile summary: avatar, nickname, ID, and a done or not-done status for each of the
 * four detail texts. All of it is read from the user info that Util holds. On the first resume,
 * and on any resume after a successful reply, it asks IUserLogic for the detail info. When
 * REQUEST_DETAILINFO_OK arrives, the summary is redrawn. Each row opens its editor in edit mode,
 * so saving there returns to this screen.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.common.Util;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditMyinfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView head;
	private TextView tv_nickname;
	private TextView tv_ID;
	private TextView tv_work1;
	private TextView tv_hobby1;
	private TextView tv_family1;
	private TextView tv_spouse1;
	private IUserLogic mUserLogic;
	/**
	 * Set once a detail query is sent, so later onResume calls do not query again. Messages
	 * DETAILINFO_UPDATE_OK and REQUEST_DETAILINFO_OK clear it, so the next onResume reloads.
	 */
	private boolean updateDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		setTitle("编辑资料");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After messages DETAILINFO_UPDATE_ERROR or REQUEST_DETAILINFO_ERROR the flag stays set, and later resumes send no new
		// query. This needs mUserLogic, which initLogics assigns.
		if (!updateDetail) {
			// The dialog stays up until one of the four replies handled in handleStateMessage
			// dismisses it.
			showProgressDialog(getString(R.string.dlg_loading));
			mUserLogic.queryDetailInfo();
			updateDetail = true;
		}
		
	}
	
	private void initView() {
		head = (ImageView) findViewById(R.id.head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_ID = (TextView) findViewById(R.id.tv_id);
		tv_work1 = (TextView) findViewById(R.id.tv_work1);
		tv_hobby1 = (TextView) findViewById(R.id.tv_hobby1);
		tv_family1 = (TextView) findViewById(R.id.tv_family1);
		tv_spouse1= (TextView) findViewById(R.id.tv_spouse1);
		findViewById(R.id.rl_basicinfo).setOnClickListener(this);
		findViewById(R.id.rl_work).setOnClickListener(this);
		findViewById(R.id.rl_family).setOnClickListener(this);
		findViewById(R.id.rl_hobby).setOnClickListener(this);
		findViewById(R.id.rl_spouse).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
		setMyInfo();
		
	}
	
	
	/**
	 * This redraws from Util's shared user info, not from the reply message. initView calls it
	 * once, and it is called again after each REQUEST_DETAILINFO_OK.
	 */
	private void setMyInfo() {
		PersonInfo pInfo = Util.getInstance().getUserInfo();
		ImageLoader.getInstance().displayImage(pInfo.headUrl, head);
		// Nickname and ID are written only when they are non-empty. An empty value leaves whatever
		// text the view already shows.
		if(!StringUtil.isNullOrEmpty(pInfo.name))
			tv_nickname.setText(pInfo.name);
		if(!StringUtil.isNullOrEmpty(pInfo.uid))
			tv_ID.setText(String.format(getString(R.string.id_str), pInfo.uid));
		// Each detail text maps to a status: non-empty text shows 已完成, and null or empty text
		// shows 未完成. For example, a profile with only hobbydetail set shows one 已完成 and three 未完成.
		if(!StringUtil.isNullOrEmpty(pInfo.workdetail)){
			
			tv_work1.setText("已完成");
		}else{
			
			tv_work1.setText("未完成");
		}
		if(!StringUtil.isNullOrEmpty(pInfo.familydetail)){
			
			tv_family1.setText("已完成");
		}else{
			
			tv_family1.setText("未完成");
		}
		if(!StringUtil.isNullOrEmpty(pInfo.hobbydetail)){
			
			tv_hobby1.setText("已完成");
		}else{
			
			tv_hobby1.setText("未完成");
		}
		if(!StringUtil.isNullOrEmpty(pInfo.spousedetail)){
			
			tv_spouse1.setText("已完成");
		}else{
			
			tv_spouse1.setText("未完成");
		}
		
		
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// An update saved from an editor opened here only clears the flag. The summary is redrawn
		// later, when the next resume's query returns REQUEST_DETAILINFO_OK.
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_OK:
			dismissLoadDialog();
			updateDetail = false;
			break;
		case LogicMessage.UserMsg.DETAILINFO_UPDATE_ERROR:
			dismissLoadDialog();
			break;
		case LogicMessage.UserMsg.REQUEST_DETAILINFO_OK:
			dismissLoadDialog();
			updateDetail = false;
			setMyInfo();
			break;
		case LogicMessage.UserMsg.REQUEST_DETAILINFO_ERROR:
			dismissLoadDialog();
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
		case R.id.rl_basicinfo:
			// intent is declared in this case and reused by the later cases, which share the
			// switch's scope. Every row passes true under the key "mode_edit". That is the same
			// value as the MODE_EDIT constants of FamilyInfoActivity and HobbyInfoActivity, so
			// those screens open in edit mode.
			Intent intent = new Intent(EditMyinfoActivity.this,BasicInfoActivity.class);
			intent.putExtra("mode_edit", true);
			startActivity(intent);
			break;
		case R.id.rl_family:
			intent = new Intent(EditMyinfoActivity.this,FamilyInfoActivity.class);
			intent.putExtra(FamilyInfoActivity.MODE_EDIT, true);
			startActivity(intent);
			break;
		case R.id.rl_work:
			intent = new Intent(EditMyinfoActivity.this,WrokActivity.class);
			intent.putExtra("mode_edit", true);
			startActivity(intent);
			break;
		case R.id.rl_hobby:
			intent = new Intent(EditMyinfoActivity.this,HobbyInfoActivity.class);
			intent.putExtra(HobbyInfoActivity.MODE_EDIT, true);
			startActivity(intent);
			break;
		case R.id.rl_spouse:
			intent = new Intent(EditMyinfoActivity.this,SpouseActivity.class);
			intent.putExtra("mode_edit", true);
			startActivity(intent);
			break;
		case R.id.tp_left:
			finish();
			break;
		
		}
	}
	
	
}
