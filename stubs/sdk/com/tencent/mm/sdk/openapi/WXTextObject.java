package com.tencent.mm.sdk.openapi;

// Stand-in for the WeChat SDK's WXTextObject: the text of a shared message.
public class WXTextObject {
	public String text;
}
