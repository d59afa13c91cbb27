package com.welnetix.weiyi.activityies.widget;

import android.os.Bundle;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.adapter.BigImagAdapter;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.component.widget.TouchViewPager;

import java.util.ArrayList;

/**
 * Shows the images selected on the photo wall in a swipeable pager and reports whether the user
 * confirmed them. The right button returns RESULT_OK, which PhotoWallActivity treats as completing
 * the selection; every other exit reports a cancel.
 */
public class PreviewImgActivity extends BaseActivity implements View.OnClickListener{

	public static final String KEY_IMG_PATH_ARRAY = "key_img_path_array";
	private TouchViewPager viewPager;
	private ArrayList<String> pathArray;
	private BigImagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewimg);
		setTitle(getString(R.string.preview));
		viewPager = (TouchViewPager) findViewById(R.id.viewpager);
		findViewById(R.id.tp_left).setOnClickListener(this);
		findViewById(R.id.tp_right).setOnClickListener(this);
		getRightTextView().setText(R.string.ok);
		pathArray = getIntent().getStringArrayListExtra(KEY_IMG_PATH_ARRAY);
		// Set before anything else so the immediate finish below and the left button both report a
		// cancel.
		setResult(RESULT_CANCELED);
		// PhotoWallActivity passes null when nothing is selected, which closes the preview at
		// once.
		if (pathArray == null || pathArray.size() == 0) {
			finish();
		}
		else {
			adapter = new BigImagAdapter(this, pathArray);
			viewPager.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	
}
