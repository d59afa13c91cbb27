/*
 * Shows a titleless dialog with two wheels, provinces and their cities, and reports the pick
 * through OnCityChoose. Call setCity before showDialog: showDialog builds the province wheel from
 * pArray, and updateCitys reads both pArray and cityMap. setSelect, called before showDialog,
 * picks the starting province. When the province wheel stops scrolling, the city wheel is rebuilt
 * from cityMap under that province's id. OK reports the city under the wheel, or the province when
 * it has no cities; Cancel reports null with both indexes 0.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.wheelview.OnWheelScrollListener;
import com.welnetix.weiyi.component.widget.wheelview.WheelView;
import com.welnetix.weiyi.component.widget.wheelview.adapters.AbstractWheelTextAdapter;
import com.welnetix.weiyi.model.CityModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CityDialog extends Dialog implements View.OnClickListener{

	private OnCityChoose callback;
	private Context context;
	private WheelView wheelProvince,wheelCity;
	private TextView tvTitle;
	private ArrayList<CityModel> pArray,cArray;
	private HashMap<String,ArrayList<CityModel>> cityMap;
	private CityModel selectProvince;
	/**
	 * select_province is the province index that showDialog starts from and that scrolling
	 * updates; select_city holds the last city index reported to the callback.
	 */
	private int select_province,select_city;
	
	public CityDialog(Context context) {
		super(context);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
	}
	
	private void init() {
		View view = View.inflate(context, R.layout.city_choose, null);
		wheelProvince =(WheelView) view.findViewById(R.id.province);
		wheelCity = (WheelView) view.findViewById(R.id.city);
		tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(R.string.choose_city);
		view.findViewById(R.id.ok).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		wheelProvince.addScrollingListener(new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Cities are rebuilt only once scrolling ends, not on every intermediate position.
				select_province = wheel.getCurrentItem();
				updateCitys(select_province);
			}
		});
		this.setContentView(view);
	}
	
	public void showDialog() {
		CityWheelAdapter pAdapter = new CityWheelAdapter(context, pArray);
		wheelProvince.setViewAdapter(pAdapter);
		wheelProvince.setCurrentItem(select_province);
		updateCitys(select_province);
		show();
	}
	
	public void setCity(ArrayList<CityModel> province,HashMap<String,ArrayList<CityModel>> city) {
		this.pArray = province;
		this.cityMap = city;
	}
	
	public void setCallback(OnCityChoose callback) {
		this.callback = callback;
	}
	
	public void setSelect(int provincia_index,int city_index){
		select_province = provincia_index;
		select_city = city_index;
	}
	
	private void updateCitys(int select){
		selectProvince = pArray.get(select);
		// cArray is null when cityMap has no entry for this id; the adapter then shows zero items,
		// and onClick takes the no-city branch.
		cArray = cityMap.get(selectProvince.id);
		CityWheelAdapter cAdapter = new CityWheelAdapter(context, cArray);
		wheelCity.setViewAdapter(cAdapter);
		// Starting again at index 0 keeps the wheel inside a new list that may be shorter than the
		// previous one.
		wheelCity.setCurrentItem(0);
	}
	
	public interface OnCityChoose{
		public void onChoose(CityModel city,int province_index,int city_index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			if(callback != null){
				if(cArray != null && cArray.size() > 0){
					// The city index is read when OK is clicked, so it reflects the wheel's final
					// position.
					select_city = wheelCity.getCurrentItem();
					callback.onChoose(cArray.get(select_city), select_province, select_city);
				}else{
					// With no cities, the province model itself is returned, together with
					// whatever select_city held before.
					callback.onChoose(selectProvince, select_province, select_city);
				}
				
			}
			dismiss();
			break;
		case R.id.cancel:
			if(callback != null){
				// Cancel still calls the callback, with a null city, so callers must handle null.
				callback.onChoose(null, 0, 0);
			}
			dismiss();
			break;
		}
	}
	
	private class CityWheelAdapter extends AbstractWheelTextAdapter
	{
		
		private ArrayList<CityModel> citys;
		
		public CityWheelAdapter(Context context,ArrayList<CityModel> citys) {
			super(context);
			this.citys = citys;
		}

		@Override
		public int getItemsCount()
		{
			return citys == null ? 0 : citys.size();
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			// Indexes outside the list give null text instead of throwing.
			return index >= 0 && index < citys.size() ? citys.get(index).title : null;
		}
	} 

}
