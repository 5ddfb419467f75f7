/*
 * Saves and restores an access token as two entries, token and expiresTime, in a private
 * preferences file, so a token survives restarts. Reading never fails: it gives a token with
 * defaults when nothing was saved.
 */
package com.selvotro.carbreakrule.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 把新浪微博的授权保存在 SharedPreferences 里
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "weibo_token";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		// commit writes synchronously, so a read right after sees the new values.
		editor.commit();
	}

	/** 没有保存过时 token 为 "" */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		// Expiry reads as 0 when nothing was saved.
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}
}
