/*
 * Shows a full-screen, swipeable pager of image paths passed in the launching intent, opened at a
 * requested page. onCreate takes the path list, builds the adapter only when the list is
 * non-empty, and wires a tap listener so that tapping any image closes the screen.
 */
package com.welnetix.weiyi.activityies.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.BigImagAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.component.widget.TouchViewPager;
import com.welnetix.weiyi.component.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;

public class BigImgActivity extends BaseActivity {

	private TouchViewPager viewPager;

	private BigImagAdapter adapter;

	private ArrayList<String> imagePath;

	/**
	 * Extra keys read by onCreate: the path list comes from IMG_DATA first, then IMG_LOCAL, then
	 * IMG_REMOTE, so only the first key that is present counts.
	 */
	public static final String IMG_DATA = "img_data";
	public static final String IMG_REMOTE = "img_remote";
	public static final String IMG_LOCAL = "img_local";
	public static final String IMG_POSITION = "img_position";
    private ArrayList<String> localPath;
    private ArrayList<String> remotePath;

    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		viewPager = (TouchViewPager) findViewById(R.id.viewpager);
		imagePath = getIntent().getStringArrayListExtra(IMG_DATA);
		// The chat's pictures come as a local file or a remote URL, the space's as remote URLs.
		if (imagePath == null) imagePath = getIntent().getStringArrayListExtra(IMG_LOCAL);
		if (imagePath == null) imagePath = getIntent().getStringArrayListExtra(IMG_REMOTE);
		// Defaults to page 0 when the caller sends no position.
		int position = getIntent().getIntExtra(IMG_POSITION, 0);

        if (imagePath != null && imagePath.size() > 0){
            adapter = new BigImagAdapter(BigImgActivity.this, imagePath);
        }else {
            // finish() does not return from onCreate, so the null check on adapter below is what
            // keeps the pager from being set up without data.
            finish();
        }
		if (adapter != null) {
			adapter.setTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			viewPager.setAdapter(adapter);
			// Called after setAdapter so the pager already knows how many pages there are.
			viewPager.setCurrentItem(position);
		}
	}

}
