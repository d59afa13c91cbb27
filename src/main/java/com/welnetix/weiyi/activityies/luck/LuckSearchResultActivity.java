/*
 * Shows the people found by LuckSearchActivity, reading them from PassValueUtil under RESULT_LIST
 * rather than from the intent. The list and item clicks are set up only when that value is a
 * non-empty ArrayList; otherwise the empty view stays as the layout sets it. A tapped row opens
 * that person's TaSpaceActivity if they are still single.
 */
package com.welnetix.weiyi.activityies.luck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.SearchResultAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.model.PersonInfo;
import com.welnetix.weiyi.unity.PassValueUtil;

import java.util.ArrayList;

public class LuckSearchResultActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String RESULT_LIST="result_list";
	private ArrayList<PersonInfo> list;
	private View emptyView;
	private SearchResultAdapter adapter;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_search_result);
		setTitle(getString(R.string.search_result));
		emptyView = findViewById(R.id.tv_search_empty);
		listView = (ListView) findViewById(R.id.lv_search);
		findViewById(R.id.tp_left).setOnClickListener(this);
		Object v = PassValueUtil.getValue(RESULT_LIST, true);
		// Any other type, including the error object from a failed search, leaves list null, so
		// the empty view is kept.
		if (v!=null && v instanceof ArrayList) {
			list = (ArrayList<PersonInfo>) v;
		}
		if (list != null && !list.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new SearchResultAdapter(this, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Can only run when list was non-empty, because the click listener is attached only in
		// that case; position indexes list directly.
		if (list.get(position).single==1) {
			Intent i=new Intent(this,TaSpaceActivity.class);
			i.putExtra("ta_uid", list.get(position).uid);
			startActivity(i);
		}else {
			showToast("该用户已经有找到了伴侣，您无法查看其空间");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左侧关闭键
		case R.id.tp_left:
			finish();
			break;
		default:
			break;
		}
	}

}
