/*
 * Prefills an editable text from the intent and posts it as a status with the access token passed
 * in the extras. It reports the outcome with a toast, then closes. The activity is both the click
 * listener for its two buttons and the request listener for the send, so every result path ends in
 * done().
 */
package com.selvotro.carbreakrule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 新浪微博分享页面：显示要分享的文字，可修改后用传入的授权发送
 */
public class ShareContentActivity extends Activity implements View.OnClickListener, RequestListener {
	Oauth2AccessToken token;
	EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibosdk_share_mblog_view);
		token = new Oauth2AccessToken();
		token.setToken(getIntent().getStringExtra("com.weibo.android.accesstoken"));
		// A missing expiry extra yields 0.
		token.setExpiresTime(getIntent().getLongExtra("com.weibo.android.token.expires", 0));
		content = (EditText) findViewById(R.id.weibosdk_etEdit);
		content.setText(getIntent().getStringExtra("jiacotent"));
		findViewById(R.id.weibosdk_btnClose).setOnClickListener(this);
		findViewById(R.id.weibosdk_btnSend).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weibosdk_btnSend) {
			new StatusesAPI(token).update(content.getText().toString(), null, null, this);
		} else {
			// Only the close button reaches here, since only the two buttons are given this
			// listener.
			finish();
		}
	}

	@Override
	public void onComplete(String response) {
		done("分享成功");
	}

	/**
	 * A network failure and an error from the API end in the same failure message.
	 */
	@Override
	public void onIOException(IOException e) {
		done("分享失败");
	}

	@Override
	public void onError(WeiboException e) {
		done("分享失败");
	}

	// 发送的结果可能在其他线程返回
	private void done(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ShareContentActivity.this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
