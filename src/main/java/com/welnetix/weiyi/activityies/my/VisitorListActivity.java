/*
 * Shows a grid of the people who viewed the current user. onCreate binds the grid to an adapter
 * built over the shared `array` list, shows a wait dialog and asks the user logic for the list.
 * The reply comes back as a message to handleStateMessage, which refills `array` and refreshes the
 * grid. Tapping a cell opens TaSpaceActivity for that person's uid.
 */
package com.welnetix.weiyi.activityies.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.VisitorListAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.PersonInfo;

import java.util.ArrayList;

/**
 * <p>看过我的人的列表</p>
 */
public class VisitorListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView gridView;

	private VisitorListAdapter adapter;

	private IUserLogic mUserLogic;

	/**
	 * Handed to the adapter in onCreate; every change to it is followed by notifyDataSetChanged so
	 * the grid redraws.
	 */
	private ArrayList<PersonInfo> array = new ArrayList<PersonInfo>();

	/**
	 * Read only once, in onCreate; nothing here advances it, so only the first page is ever asked
	 * for.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_list);
		setTitle(getString(R.string.view_me));
		gridView = (GridView) findViewById(R.id.visitor_list_gv);
		adapter = new VisitorListAdapter(VisitorListActivity.this, array);
		gridView.setAdapter(adapter);
		findViewById(R.id.tp_left).setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		showProgressDialog(getString(R.string.dlg_waitting));
		// mUserLogic is assigned only in initLogics, so that hook must have run before this call
		// or it throws a NullPointerException.
		mUserLogic.requestViewList(page);
	}

	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		// visitor list loaded
		case LogicMessage.UserMsg.REQUEST_VIEWLIST_OK:
			dismissLoadDialog();
			@SuppressWarnings("unchecked")
			ArrayList<PersonInfo> list = (ArrayList<PersonInfo>) message.obj;
			// A null list leaves the old rows in place; otherwise clear-then-add replaces the
			// contents rather than appending a second copy.
			if (list != null) {
				array.clear();
				array.addAll(list);
				adapter.notifyDataSetChanged();
			}
			break;
		// visitor list failed to load
		case LogicMessage.UserMsg.REQUEST_VIEWLIST_ERROR:
			dismissLoadDialog();
			showErrorMsg(message.obj, R.string.error_load);
			break;
		}

	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(VisitorListActivity.this,TaSpaceActivity.class);
		// position indexes `array` directly, so the grid's cells must stay in the same order as
		// this list.
		i.putExtra("ta_uid", array.get(position).uid);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		}
	}

}
