/*
 * Shows the registration agreement, read from the app's assets into a TextView, with a back button
 * that closes the screen. readAgreement copies the whole asset through a 4 KB buffer and decodes
 * it as UTF-8; on any read error the screen shows empty text.
 */
package com.welnetix.weiyi.activityies.logo.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 用户使用协议: the text of assets/agreement.txt, opened from the register screen.
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

	private static final String AGREEMENT_FILE = "agreement.txt";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		setTitle(getString(R.string.register_agreement));
		findViewById(R.id.tp_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv)).setText(readAgreement());
	}

	// 读取协议文本
	private String readAgreement() {
		InputStream in = null;
		try {
			in = getAssets().open(AGREEMENT_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not positive.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// Decoded only once all bytes are in, so a multi-byte character split across two reads
			// stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// A failed close is ignored; the text has already been read.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tp_left:
			finish();
			break;
		}
	}
}
