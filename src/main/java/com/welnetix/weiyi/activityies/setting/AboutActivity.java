/*
 * Shows the installed app version and the newest version recorded in ClientConfig under
 * "server_app_vername". If no newer version is recorded, the installed one is shown on both lines.
 * The top-left view closes the screen.
 */
package com.welnetix.weiyi.activityies.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnetix.weiyi.R;
import com.welnetix.weiyi.base.BaseActivity;
import com.welnetix.weiyi.common.ClientConfig;
import com.welnetix.weiyi.common.ClientGlobal;
import com.welnetix.weiyi.unity.StringUtil;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_current_version, tv_new_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(getString(R.string.about));
		initView();
	}

	private void initView() {
		tv_current_version = (TextView) findViewById(R.id.current_version);
		tv_new_version = (TextView) findViewById(R.id.new_version);
		findViewById(R.id.tp_left).setOnClickListener(this);
		tv_current_version.setText(String.format(
				getString(R.string.ver_current_str), ClientGlobal.VersionName));
		String newver = ClientConfig
				.getString("server_app_vername");
		// If the config value is null or empty, the new-version line falls back to
		// ClientGlobal.VersionName, so both lines show the same text.
		if (StringUtil.isNullOrEmpty(newver)) {
			newver = ClientGlobal.VersionName;
		}
		tv_new_version.setText(String.format(
				getString(R.string.ver_new_str), newver));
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
