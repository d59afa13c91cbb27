/*
 * Bottom-anchored menu dialog. A ListView fed by an inline adapter shows an optional title row
 * that can't be clicked, followed by the item titles. A tap dismisses the dialog and reports the
 * list position. showAlert replaces the title, items and listener before each show, and the
 * adapter reads those fields directly.
 */
package com.welnetix.weiyi.component.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.model.ChooseItem;

import java.util.ArrayList;

/**
 * 底部选择菜单. A title, when given, is row 0 of the list and can't be chosen, so whichButton is
 * the item's index without a title and index + 1 with one. Cancel reports nothing.
 */
public class BottomDialog extends Dialog {

	private Context context;
	private String title;
	private ArrayList<ChooseItem> items = new ArrayList<ChooseItem>();
	private OnAlertSelectId listener;
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// The count includes the title row when there is one; e.g. three items with a title
			// give 4 rows.
			return items.size() + (title == null ? 0 : 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the title layout and the item layout from being recycled into
			// each other.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isEnabled(position) ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Position 0 is disabled only when a title exists, so the ListView ignores taps on it.
			return title == null || position > 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) convertView;
			if (view == null) {
				view = (TextView) LayoutInflater.from(context).inflate(isEnabled(position)
						? R.layout.alert_dialog_menu_list_layout : R.layout.alert_dialog_menu_list_layout_title, parent, false);
			}
			// Shifts past the title row; an index of -1 means the row is the title itself.
			int index = title == null ? position : position - 1;
			view.setText(index < 0 ? title : items.get(index).title);
			return view;
		}
	};

	public BottomDialog(Context context) {
		super(context, R.style.BottomDialog);
		this.context = context;
		View view = View.inflate(context, R.layout.alert_dialog_menu_layout, null);
		ListView list = (ListView) view.findViewById(R.id.content_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dismiss();
				// The position goes out unchanged, so with a title the first item arrives as 1.
				listener.onClick(position);
			}
		});
		view.findViewById(R.id.bottom_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		getWindow().setGravity(Gravity.BOTTOM);
		// Pins the sheet to the bottom edge at full width, with its height wrapping the list.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * One dialog may be shown again with other rows; each call replaces title, rows and listener.
	 */
	public void showAlert(String title, ArrayList<ChooseItem> items, OnAlertSelectId listener) {
		this.title = title;
		this.items = items;
		this.listener = listener;
		// Redraws the list from the new fields before showing, because the adapter keeps no copy
		// of its own.
		adapter.notifyDataSetChanged();
		show();
	}

	public interface OnAlertSelectId {
		public void onClick(int whichButton);
	}
}
