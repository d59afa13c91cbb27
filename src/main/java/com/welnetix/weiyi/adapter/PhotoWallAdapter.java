/*
 * Fills a grid with local image files and, in the choosing mode, keeps the set of chosen
 * positions. getView loads each path through ImageLoader and sets the checkbox and tint from
 * selectionMap. Taps go to toggle, which enforces the limit, redraws the cell and reports the new
 * count through CallBack. The host sets the mode, limit and callback before the grid draws, and
 * reads the chosen positions back with getSelectionMap.
 */
package com.welnetix.weiyi.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.component.widget.dialog.WeiyiToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

/**
 * Cells of the photo wall: local image paths. In MODE_CHOOSE each cell has a checkbox and toggles
 * itself, at most MAX_CHOOSE at a time; in the other modes the cell leaves the tap to the grid.
 */
public class PhotoWallAdapter extends BaseAdapter {
	/** PhotoWallActivity.MODE_CHOOSE */
	private static final int MODE_CHOOSE = 2;
	private Context context;
	private ArrayList<String> list;
	private int pickMode;
	/**
	 * Starts at 0, so until setMAX_CHOOSE runs, every new pick is refused with the toast.
	 */
	private int MAX_CHOOSE;
	private CallBack mCallBack;
	/**
	 * Grid positions of the selected cells; an unselected position is deleted, so size() is the
	 * number selected.
	 */
	private SparseBooleanArray selectionMap = new SparseBooleanArray();

	public PhotoWallAdapter(Context context, ArrayList<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setPickMode(int pickMode) {
		this.pickMode = pickMode;
	}

	public void setMAX_CHOOSE(int max) {
		this.MAX_CHOOSE = max;
	}

	public void setmCallBack(CallBack callBack) {
		this.mCallBack = callBack;
	}

	/**
	 * Only the data is cleared. Cells already drawn keep their checkbox and tint until getView
	 * binds them again, for example after notifyDataSetChanged.
	 */
	public void clearSelectionMap() {
		selectionMap.clear();
		if (mCallBack != null) {
			mCallBack.onSelect(0);
		}
	}

	/**
	 * Returns the live map, not a copy. Its keys are positions into list, so they no longer match
	 * if the list changes.
	 */
	public SparseBooleanArray getSelectionMap() {
		return selectionMap;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.photo_wall_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_wall_item_photo);
			holder.cb = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(list.get(position)), holder.photo);

		if (pickMode == MODE_CHOOSE) {
			holder.cb.setVisibility(View.VISIBLE);
			// A recycled cell may still show another position's state, so the checkbox and tint
			// are set from the map on every bind. The listener is rebuilt so that it captures this
			// position.
			showChecked(holder, selectionMap.get(position));
			View.OnClickListener toggle = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(holder, position);
				}
			};
			holder.photo.setOnClickListener(toggle);
			holder.cb.setOnClickListener(toggle);
		} else {
			// Head and view modes: the grid's item click handles the tap.
			holder.cb.setVisibility(View.GONE);
			holder.photo.setOnClickListener(null);
			// setOnClickListener, even with null, leaves the view clickable, and a clickable photo
			// would keep the grid's item click from firing.
			holder.photo.setClickable(false);
			holder.photo.clearColorFilter();
		}
		return convertView;
	}

	/**
	 * The CheckBox has already flipped itself on click, so the showChecked call at the end puts it
	 * back in line with the map. Example: with a limit of 3 and 3 chosen, a tap on a fourth cell
	 * shows the toast, leaves the map alone and unticks the box, and the callback still reports 3.
	 */
	private void toggle(ViewHolder holder, int position) {
		if (selectionMap.get(position)) {
			selectionMap.delete(position);
		} else if (selectionMap.size() >= MAX_CHOOSE) {
			WeiyiToast.makeText(context, String.format(context.getString(R.string.pic_choose_str), MAX_CHOOSE),
					Toast.LENGTH_SHORT).show();
		} else {
			selectionMap.put(position, true);
		}
		showChecked(holder, selectionMap.get(position));
		if (mCallBack != null) {
			mCallBack.onSelect(selectionMap.size());
		}
	}

	private void showChecked(ViewHolder holder, boolean checked) {
		holder.cb.setChecked(checked);
		if (checked) {
			holder.photo.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
		} else {
			holder.photo.clearColorFilter();
		}
	}

	private class ViewHolder {
		public ImageView photo;
		public CheckBox cb;
	}

	/**
	 * sum is the number of selected pictures after each change.
	 */
	public interface CallBack {
		void onSelect(int sum);
	}
}
