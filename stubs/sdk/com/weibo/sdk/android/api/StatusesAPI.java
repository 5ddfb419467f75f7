package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

// Stand-in for the Weibo SDK's StatusesAPI (a posting service, not rebuilt): update answers at
// once, posted for a valid session, refused otherwise.
public class StatusesAPI extends WeiboAPI {
	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * lat and lon are ignored here, whereas the Weibo API posts them with the status.
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		if (accessToken.isSessionValid()) {
			listener.onComplete("{\"text\":" + JSONObject.quote(content) + "}");
		} else {
			listener.onError(new WeiboException("expired or missing access token"));
		}
	}
}
