/*
 * Loads an image from the EXTRA_PATH intent extra into a ClipView, scaled down to about the
 * display width. On save, the ClipView writes its crop to the SAVE_PATH file, and the screen
 * returns RESULT_OK. tp_left closes the screen without writing anything.
 */
package com.welnetix.weiyi.activityies.logo.info;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.component.widget.ClipView;
import com.welnetix.weiyi.unity.DensityUtil;
import com.welnetix.weiyi.unity.StringUtil;

import java.io.File;

public class HeadActivity extends BaseActivity implements View.OnClickListener {
	private ClipView roundView;
	/**
	 * This is the path from the SAVE_PATH extra, which clipImage hands to ClipView.saveFile.
	 */
	private String savePath;
	public static final String EXTRA_PATH = "extra_path";
	public static final String SAVE_PATH = "save_path";

	private void init() {
		setContentView(R.layout.activity_head);
		getRightTextView().setText(R.string.save);
		findViewById(R.id.tp_right).setOnClickListener(this);
		findViewById(R.id.tp_left).setOnClickListener(this);
		roundView = (ClipView) findViewById(R.id.img);
		savePath = getIntent().getStringExtra(SAVE_PATH);
		setupView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		case R.id.tp_right:
			clipImage();
			// RESULT_OK carries no data, so the caller can reach the cropped image only at the
			// path it passed as SAVE_PATH.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * 初始化裁剪界面，加载待裁剪的图片
	 */
	private void setupView() {
		String srcPath = getIntent().getStringExtra(EXTRA_PATH);
		if (StringUtil.isNullOrEmpty(srcPath))
			return;
		File f = new File(srcPath);
		if (f != null && f.exists()) {
			BitmapFactory.Options op = new BitmapFactory.Options();
            // inJustDecodeBounds如果设置为true仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, op);
            op.inJustDecodeBounds = false;
            // 按屏幕宽度计算缩放比例，取宽高中较大的一个，至少为1
            int w = op.outWidth/DensityUtil.getDisplayWidth(this);
            int h = op.outHeight/DensityUtil.getDisplayWidth(this);
            int be = (w < h ? h : w);
            if (be <= 0)
                be = 1;
            // 设置缩放比例
            op.inSampleSize = be;
            Bitmap src = BitmapFactory.decodeFile(srcPath, op);
            roundView.setBitmap(src);
		}
	}

	/**
	 * 截取图片
	 */
	private void clipImage() {
		roundView.saveFile(savePath);
	}
}
