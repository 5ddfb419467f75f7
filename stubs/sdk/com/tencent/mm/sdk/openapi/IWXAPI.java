package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's IWXAPI (WeChat is a host program, not rebuilt): see WXAPIFactory.
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
