package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;

// Stand-in for the Weibo SDK's WeiboAPI (a posting service, not rebuilt): the base of its calls,
// made with a signed-in user's token.
public abstract class WeiboAPI {
	protected final Oauth2AccessToken accessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
