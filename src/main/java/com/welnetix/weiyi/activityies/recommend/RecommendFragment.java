/*
 * Paged recommendation list in an XListView. The first page is requested from onCreateView, and
 * again on the tab's refresh message while the list is still empty. Load-more asks for the page
 * held in `page`. Each reply goes through stopList, which replaces the rows on a refresh and
 * appends them on load-more, keeping `page` one ahead of the last page loaded. Pulling down only
 * stops the spinner, and the header button opens UplistActivity.
 */
package com.welnetix.weiyi.activityies.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.RecommendAdapter;
import com.welnetix.weiyi.base.BaseFragment;
import com.welnetix.weiyi.base.LogicFactory;
import com.welnetix.weiyi.common.LogicMessage;
import com.welnetix.weiyi.component.widget.listview.XListView;
import com.welnetix.weiyi.logic.i.IInteractLogic;
import com.welnetix.weiyi.model.RecommendModel;
import com.welnetix.weiyi.model.SpaceResult;

import java.util.ArrayList;

public class RecommendFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener{
	private RecommendAdapter adapter;
	private IInteractLogic interactLogic;
	private XListView mListView;
	private ArrayList<RecommendModel> array = new ArrayList<RecommendModel>();
	/**
	 * Next page for load-more, kept as a string because the logic API takes strings; it stays "1"
	 * until a refresh returns rows.
	 */
	private String page="1";
	private String size = "20";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		SpaceResult result ;
		switch(message.what){
			// recommendations loaded
			case LogicMessage.InteractMsg.REQUEST_RECOMMEND_SUCCESS:
				dismissLoadDialog();
				// Read as a SpaceResult whose recommendList is non-null, since stopList calls
				// size() on it whenever result is not null.
				result = (SpaceResult) message.obj;
				stopList(result,true);
				break;
			// recommendations failed to load
			case LogicMessage.InteractMsg.REQUEST_RECOMMEND_ERROR:
				dismissLoadDialog();
				stopList(null,true);
				break;
			// older recommendations loaded
			case LogicMessage.InteractMsg.REQUEST_RECOMMEND_OLD_SUCCESS:
				SpaceResult oldresult = (SpaceResult) message.obj;
				stopList(oldresult,false);
			break;
			// older recommendations failed to load
			case LogicMessage.InteractMsg.REQUEST_RECOMMEND_OLD_ERROR:
				stopList(null,false);
				break;
			// first load of the recommendation list
			case LogicMessage.LocalMsg.REFREASH_RECOMMENT:
				// The empty-list check stops a return to the tab from reloading once rows are
				// shown.
				if(array.size()<=0)
					interactLogic.getRecommend("1",size);
			break;
		}
	}
	@Override
	protected void initLogics() {
		super.initLogics();
		interactLogic = LogicFactory.getLogicByClass(IInteractLogic.class);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recommend, null);
		mListView = (XListView) view.findViewById(R.id.fg_re_list);
		view.findViewById(R.id.fg_re_btn_uplist).setOnClickListener(this);
		adapter = new RecommendAdapter(getActivity(), array);
		adapter.setRecommend(true);
		mListView.setAdapter(adapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		showProgressDialog(getString(R.string.dlg_waitting));
		interactLogic.getRecommend("1", size);
		return view;
	}
	@Override
	public void onRefresh() {
		// No request is made, so a pull-down only closes the refresh header and the rows stay as
		// they are.
		mListView.stopRefresh();
		
	}
	@Override
	public void onLoadMore() {
		// After a non-empty first page, page is "2", so this asks for page 2.
		interactLogic.getOldRecommend(page, size);
	}
	
	/**
	 * isRefresh picks which indicator to stop and whether to replace or append. A null or empty
	 * result changes neither `array` nor `page`, but the adapter is still notified. Example: page
	 * "2" and load-more returns 20 rows, so they are appended and page becomes "3". If it returns
	 * none, page stays "2" and the next load-more asks for page 2 again.
	 */
	private void stopList(SpaceResult result , boolean isRefresh){
		int nextPage;
		if(isRefresh){
			mListView.stopRefresh();
			if(result!=null&&result.recommendList.size()>0){
				// Clearing happens only when new rows arrived, so a failed or empty refresh keeps
				// the old list.
				if(isRefresh)array.clear();
				array.addAll(result.recommendList);
				// A refresh is always page "1" (the first visit asks twice: onCreateView and the
				// tab's message), so the next page is "2".
				page = "2";
			}
		}else{
			mListView.stopLoadMore();
			if(result!=null&&result.recommendList.size()>0){
				array.addAll(result.recommendList);
				// Integer.valueOf needs a numeric string; `page` only ever holds "1", "2" or a
				// value produced here.
				nextPage = Integer.valueOf(page)+1;
				page = String.valueOf(nextPage);
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fg_re_btn_uplist:
				startActivity(new Intent(getActivity(),UplistActivity.class));
				break;
		}
	}
}
