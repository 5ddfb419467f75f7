package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

// Stand-in for the WeChat SDK's WXAPIFactory (WeChat is a host program, not rebuilt): the API it
// makes hands a message's text on as a plain-text share, what a device without WeChat can do.
public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, req.message.mediaObject.text);
				context.startActivity(it);
				return true;
			}
		};
	}
}
