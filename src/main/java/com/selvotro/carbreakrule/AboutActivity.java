/*
 * Fills the version label from the installed package's versionName and passes Back up to the
 * parent activity, so Back on this screen is handled by its host instead of finishing only this
 * child.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于页面，显示在 MainGroup 中
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView banbenhao = (TextView) findViewById(R.id.banbenhao);
		try {
			banbenhao.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}
}
