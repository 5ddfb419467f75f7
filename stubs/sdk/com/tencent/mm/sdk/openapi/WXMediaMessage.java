package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXMediaMessage: a shared message; the app shares text alone.
public class WXMediaMessage {
	public String title;
	public String description;
	public WXTextObject mediaObject;
}
