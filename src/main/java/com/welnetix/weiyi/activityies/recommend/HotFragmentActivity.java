/*
 * Shows one hot recommendation, fetched by the "rid" extra, with its HTML body in a WebView and
 * the author's name beside a follow button. onCreate asks for the detail. The success message
 * stores status, uid and name, loads the content and calls setview, which draws the button from
 * `status`. Tapping follow calls addWatch. ADD_WATCH_OK then sets status to "1" and redraws, so
 * the button turns into the followed state without fetching the detail again.
 */
package com.welnetix.weiyi.activityies.recommend;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.RecommendModel;

public class HotFragmentActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	private IInteractLogic interactLogic;
	private ImageView hot_btn_guanzhu;
	private TextView hot_nick,hot_nickname;
	private String status,uname;
	private String f_uid;
	private String rid;
	private long time;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot);
		rid = getIntent().getStringExtra("rid");
		webview = (WebView) findViewById(R.id.hot_webview);
		hot_btn_guanzhu = (ImageView) findViewById(R.id.hot_btn_guanzhu);
		hot_nick = (TextView) findViewById(R.id.hot_nick);
		hot_nickname = (TextView) findViewById(R.id.hot_nickname);
		findViewById(R.id.tp_left).setOnClickListener(this);
		// This activity's onClick handles only tp_left, so the follow button does nothing until
		// setview installs its own listener.
		hot_btn_guanzhu.setOnClickListener(this);
		showProgressDialog(getString(R.string.dlg_waitting));
		interactLogic.getDetailRecommend(rid);
		setTitle("热门");
	}
	
	/**
	 * Requires a non-null `status`, since equals is called on it; it is only called after the
	 * detail has loaded or after a follow succeeds.
	 */
	protected void setview(){
		hot_nick.setVisibility(View.VISIBLE);
		// "1" means already followed: the image changes and the click is removed. "0" makes the
		// button tap to follow. Any other value hides the button.
		if(status.equals("1")){
			hot_btn_guanzhu.setOnClickListener(null);
			hot_btn_guanzhu.setImageResource(R.drawable.yiguanzhu);
		}else if(status.equals("0")){
			hot_btn_guanzhu.setImageResource(R.drawable.guanzhu);
			hot_btn_guanzhu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					interactLogic.addWatch(f_uid);
				}
			});
		}else{
			hot_btn_guanzhu.setOnClickListener(null);
			hot_btn_guanzhu.setVisibility(View.GONE);
		}
		hot_nickname.setText(uname);
	}
	@Override
	protected void initLogics() {
		super.initLogics();
		interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// recommendation detail loaded
		case LogicMessage.InteractMsg.REQUEST_DETAILRECOMMEND_SUCCESS:
			dismissLoadDialog();
			RecommendModel model = (RecommendModel) message.obj;
			if(model!=null){
				status = model.status;
				f_uid = model.uid;
				uname = model.uname;
				time = model.time;
				// Loaded with an about:blank base and an empty history URL, so relative links
				// inside the content resolve against nothing.
				webview.loadDataWithBaseURL("about:blank", model.content, "text/html", "utf-8","");
				setview();
			}
			break;
		// recommendation detail failed to load
		case LogicMessage.InteractMsg.REQUEST_DETAILRECOMMEND_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.error_load);
			break;
		// follow succeeded
		case LogicMessage.InteractMsg.ADD_WATCH_OK:
			dismissLoadDialog();
			// Set locally from the success message alone; setview then shows the followed image
			// and drops the click handler.
			status = "1";
			setview();
			break;
		// follow failed
		case LogicMessage.InteractMsg.ADD_WATCH_ERROR:
			// On failure status stays "0", so the follow button keeps its listener and can be
			// tapped again.
			dismissLoadDialog();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tp_left:
				finish();
				break;
		}
	}
	
}
