package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

// Stand-in for the Weibo SDK's Weibo (a sign-in service, not rebuilt): authorize completes at once
// as a user who signs in, with a new token valid for a day.
public class Weibo {
	private static final Weibo instance = new Weibo();

	/**
	 * appKey and redirectUrl are ignored here, whereas the Weibo SDK signs in with them.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}
}
