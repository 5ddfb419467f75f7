/*
 * Answers false for every context and intent. Each intent is therefore treated as not meant for
 * the SDK sandbox, and the platform's own check never runs.
 */
package com.selvotro.carbreakrule;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host fix: on SDK 35 LocalActivityManager asks this, which fails under Robolectric. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
