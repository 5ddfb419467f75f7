package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's SendMessageToWX: the share request IWXAPI.sendReq takes.
public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;
		public WXMediaMessage message;
		public int scene;
		public String transaction;
	}
}
