/*
 * Lets the user type a search key and run a relation search through IUserLogic. A single button
 * serves as both search and cancel. A TextWatcher sets inSearch from whether the box has text and
 * relabels the button, and onClick either sends the search or closes the screen. Whether the
 * search succeeds or fails, the message object is stored in PassValueUtil under RESULT_LIST, and
 * LuckSearchResultActivity is started to read it.
 */
package com.welnetix.weiyi.activityies.luck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.ClearEditText;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.unity.PassValueUtil;
import com.welnetix.weiyi.unity.StringUtil;

public class LuckSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ClearEditText editText;
	private Button btn;
	private boolean inSearch;
	private IUserLogic mUserLogic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_search);
		initView();
	}
	private void initView(){
		editText = (ClearEditText) findViewById(R.id.et_search);
		btn = (Button) findViewById(R.id.btn_search);
		btn.setOnClickListener(this);
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit; typing "a" sets inSearch true and the label to search,
				// and clearing the box back to empty switches it to cancel. inSearch starts false,
				// so before any typing a click closes the screen.
				inSearch=s.length()>0;
				btn.setText(inSearch?R.string.search:R.string.cancel);
			}
		});
	}
	
	
	
	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic=LogicFactory.getLogicByClass(IUserLogic.class);
	}
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case LogicMessage.UserMsg.SEARCH_RELATION_OK:
		// The error case shares this path, so the result screen always opens; it shows its empty
		// view when the stored object is not an ArrayList.
		case LogicMessage.UserMsg.SEARCH_RELATION_ERROR:
			dismissLoadDialog();
			PassValueUtil.putValue(LuckSearchResultActivity.RESULT_LIST, msg.obj);
			startActivity(new Intent(this,LuckSearchResultActivity.class));
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			if (inSearch) {
				String key = editText.getEditableText().toString();
				// Even when inSearch is true, the key goes through StringUtil before it is sent;
				// if that rejects it, only the search tip is shown and no request is made.
				if (!StringUtil.isNullOrEmpty(key)) {
					showProgressDialog(getString(R.string.dlg_waitting));
					mUserLogic.searchRelation(key);
				}else {
					showToast(getString(R.string.search_tip));
				}
			}else {
				finish();
			}
			break;

		default:
			break;
		}
	}

}
