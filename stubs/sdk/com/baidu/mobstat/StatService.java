package com.baidu.mobstat;

import android.content.Context;

// Stand-in for the Baidu usage statistics service's StatService: a plain stand-in that records
// and sends nothing.
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
