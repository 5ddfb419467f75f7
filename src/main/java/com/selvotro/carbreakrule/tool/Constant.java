/*
 * Holds the current access token in one static field shared by all screens; it stays null until
 * code assigns it.
 */
package com.selvotro.carbreakrule.tool;

import com.weibo.sdk.android.Oauth2AccessToken;

public class Constant {
	/** 当前的新浪微博授权 */
	public static Oauth2AccessToken accessToken;
}
