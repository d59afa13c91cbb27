/*
 * Shows a swipeable sequence of guide pages and then hands off to the main or login screen.
 * onCreate fills the ViewFlipper with one of two sets of pages: remotely configured images, read
 * by getlist from a semicolon-separated config string, or two built-in layouts. It also tells the
 * page indicator how many pages there are. Horizontal flings reach the GestureDetector through
 * onTouchEvent, move between pages and keep the indicator in step, and a forward fling on the last
 * page calls goNext. The after_login extra picks the destination, and finishing always records
 * guide_showed in ClientConfig.
 */
package com.welnetix.weiyi.activityies.logo.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.activityies.MainActivity;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.component.widget.PageTipView;
import com.welnetix.weiyi.unity.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra key; LogoActivity sets it true when auto-login already succeeded, so leaving
	 * the guide goes to MainActivity instead of LoginActivity.
	 */
	public static final String AFTER_LOGIN = "after_login";
	private ViewFlipper viewFlipper;
	private PageTipView mPageTipView;
	/** 手势mGestureDetector对象 */
	private GestureDetector mGestureDetector;
	private boolean afterLogin;
	/**
	 * Number of pages in the flipper; onFling uses it to spot the last page, index pageCount - 1.
	 */
	private int pageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		mPageTipView = (PageTipView) findViewById(R.id.point_view);
		afterLogin = getIntent().getBooleanExtra(AFTER_LOGIN, false);
		ArrayList<String> list = getlist();
		// Remote images take priority; only an empty list, such as an unset config string, falls
		// back to the two bundled layouts.
		if (list.size() > 0) {
			pageCount = list.size();
			// RGB_565 uses two bytes per pixel instead of four for these full-screen images, and
			// disk caching avoids fetching them again on the next launch.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			for (int i = 0; i < pageCount; i++) {
				ImageView iv = new ImageView(this);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(list.get(i), iv, options);
				viewFlipper.addView(iv);
			}
		} else {
			pageCount = 2;
			viewFlipper.addView(View.inflate(this, R.layout.guide_first, null));
			viewFlipper.addView(View.inflate(this, R.layout.guide_second, null));
		}
		mPageTipView.setTotalPage(pageCount);
		initGesture();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void initGesture() {
		mGestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
			// 当手指按到屏幕，此方法被调用
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			// 当手指点击屏幕，此方法被调用
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			// 当手指从屏幕拖动时，此方法被调用
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			// 当手指在屏幕上滑动时，此方法被调用
			// velocityX - X轴上的移动速度，像素/秒
			// velocityY - Y轴上的移动速度，像素/秒
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean ret = false;
				int index = viewFlipper.getDisplayedChild();
				// Start x greater than end x means the finger moved right to left, which is
				// forward. With 3 pages, a forward fling on index 2 leaves the guide instead of
				// showing a page. Equal x values match neither branch, so the fling is not
				// consumed.
				if (e1.getX() > e2.getX()) {
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.guidepage_right_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.guidepage_left_out);
					if (index < pageCount - 1) {
						viewFlipper.showNext();
						// The indicator is not tied to the flipper, so it is updated by hand with
						// the new index.
						mPageTipView.setSelectPage(index + 1);
					} else {
						goNext();
					}
					ret = true;
				} else if (e1.getX() < e2.getX()) {
					viewFlipper.setInAnimation(getApplicationContext(), R.anim.guidepage_left_in);
					viewFlipper.setOutAnimation(getApplicationContext(), R.anim.guidepage_right_out);
					if (index > 0) {
						viewFlipper.showPrevious();
						mPageTipView.setSelectPage(index - 1);
					}
					ret = true;
				}
				return ret;
			}
		});
	}

	// 重写onTouchEvent事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events reaching the activity are passed to the detector so that onFling can fire,
		// and the detector's result is returned.
		return this.mGestureDetector.onTouchEvent(event);
	}

	private void goNext() {
		if (afterLogin) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Closing here also runs the finish override below, which marks the guide as shown.
		finish();
	}

	@Override
	public void finish() {
		// Written before every close, including the default back-press path, so LogoActivity skips
		// the guide on later launches.
		ClientConfig.setValue("guide_showed", true);
		super.finish();
	}

	private ArrayList<String> getlist() {
		ArrayList<String> list = new ArrayList<String>();
		String imgstr = ClientConfig.getString("guide_img_str");
		if (!StringUtil.isNullOrEmpty(imgstr)) {
			// Empty segments are dropped, so "a;;b;" yields [a, b].
			String[] strs = imgstr.split(";");
			for (int i = 0; i < strs.length; i++) {
				if (!StringUtil.isNullOrEmpty(strs[i])) {
					list.add(strs[i]);
				}
			}
		}
		return list;
	}
}
