package com.weibo.sdk.android;

// Stand-in for the Weibo SDK's WeiboException: a refused sign-in or post.
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
