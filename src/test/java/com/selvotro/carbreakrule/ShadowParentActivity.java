/*
 * Replaces only getParent; every other Activity call keeps ShadowActivity's behaviour.
 */
package com.selvotro.carbreakrule;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host fix: Robolectric's getParent() hides the parent that LocalActivityManager sets. */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {
	@RealObject
	Activity realActivity;

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		// The shadow's own answer wins when it is non-null. Only otherwise is the real object's
		// mParent field read by reflection, and that gives null too when nothing set it.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
