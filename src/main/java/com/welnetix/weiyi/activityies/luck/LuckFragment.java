/*
 * Shows the user's list of lucky candidates in a ListView, with a "(count/lost)" summary above it,
 * and loads both through IUserLogic. The list is requested once when the view is built. The reply
 * arrives later as a REQUEST_LUCKLIST_OK message in handleStateMessage, which refills the shared
 * array that LuckAdapter draws from. A BUY_MORELUCK_OK message only sets getMoreLuck, so the
 * reload waits until onResume, after the user returns from the purchase screen. The buttons open
 * the purchase and search screens, and tapping a row opens that person's space if they are still
 * single.
 */
package com.welnetix.weiyi.activityies.luck;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.ta.TaSpaceActivity;
import com.welnetix.weiyi.adapter.LuckAdapter;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.logic.i.IUserLogic;
import com.welnetix.weiyi.model.LuckListResult;
import com.welnetix.weiyi.model.PersonInfo;

import java.util.ArrayList;

public class LuckFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ArrayList<PersonInfo> array = new ArrayList<PersonInfo>();
	private IUserLogic mUserLogic;
	private LuckAdapter mAdapter;
	private ListView mListView;
	private TextView mLuckCount;
	//购买更多后，回到页面时需要刷新列表
	private boolean getMoreLuck;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_luck, null);
		mLuckCount= (TextView) convertView.findViewById(R.id.fg_luck_count);
		mListView = (ListView) convertView.findViewById(R.id.fg_luck_list);
		convertView.findViewById(R.id.fg_luck_btn_more).setOnClickListener(this);
		convertView.findViewById(R.id.fg_luck_btn_search).setOnClickListener(this);
		// The adapter is given this same array instance, so a later clear, addAll and
		// notifyDataSetChanged update the rows without building a new adapter.
		mAdapter = new LuckAdapter(getActivity(), array);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		//请求网络数据
		mUserLogic.requestLuckList();
		return convertView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared after the reload so that later resumes don't request the list again
		// until another purchase succeeds.
		if (getMoreLuck) {
			mUserLogic.requestLuckList();
			getMoreLuck=false;
		}
	}

	@Override
	protected void initLogics() {
		super.initLogics();
		mUserLogic = LogicFactory.getLogicByClass(IUserLogic.class);
	}

	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		// 成功
		case LogicMessage.UserMsg.BUY_MORELUCK_OK:
			getMoreLuck=true;
			break;
		case LogicMessage.UserMsg.REQUEST_LUCKLIST_OK:
			if (msg.obj != null && msg.obj instanceof LuckListResult) {
				LuckListResult result = (LuckListResult) msg.obj;
				// A null list keeps the rows already shown, but the counter below is still
				// updated; for example, count 3 and lost 5 show "(3/5)".
				if (result.list != null) {
					array.clear();
					array.addAll(result.list);
					mAdapter.notifyDataSetChanged();
				}
				mLuckCount.setText("("+result.count+"/"+result.lost+")");
				mLuckCount.setVisibility(View.VISIBLE);
			}
			break;
		case LogicMessage.UserMsg.REQUEST_LUCKLIST_ERROR:
			dismissLoadDialog();
			showErrorMsg(msg.obj, R.string.update_error);
			break;
		case LogicMessage.LocalMsg.REFREASH_LUCK:
			// Reloads only while nothing is shown, so this message never replaces a list that is
			// already filled.
			if (array.size()<=0) {
				mUserLogic.requestLuckList();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.fg_luck_btn_more:
			i=new Intent(getActivity(),LuckMoreActivity.class);
			startActivity(i);
			break;
		case R.id.fg_luck_btn_search:
			i=new Intent(getActivity(),LuckSearchActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes array directly, the same list the adapter shows; single equal to 1
		// is the only case that opens the space, and every other value shows the toast.
		if (array.get(position).single==1) {
			Intent i=new Intent(getActivity(),TaSpaceActivity.class);
			i.putExtra("ta_uid", array.get(position).uid);
			startActivity(i);
		}else {
			showToast("该用户已经有找到了伴侣，您无法查看其空间");
		}
		
	}
}
