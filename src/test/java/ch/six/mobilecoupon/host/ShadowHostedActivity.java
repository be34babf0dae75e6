/*
 * Shadows Activity so that getParent falls back on the real mParent field when Robolectric's own
 * answer is null, as it is for activities hosted by a LocalActivityManager.
 */
package ch.six.mobilecoupon.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric answers getParent() from its own field, so an activity started by a
 * LocalActivityManager would see no parent; fall back to the real mParent field.
 */
@Implements(Activity.class)
public class ShadowHostedActivity extends ShadowActivity {

	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// Reads the platform's private mParent field by reflection, so this depends on that field
		// keeping its name.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
