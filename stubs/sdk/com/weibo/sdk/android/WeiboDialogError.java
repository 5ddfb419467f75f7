package com.weibo.sdk.android;

// Stand-in for the Weibo SDK's WeiboDialogError: a failed sign-in page (the stand-in has none).
public class WeiboDialogError extends Exception {
}
