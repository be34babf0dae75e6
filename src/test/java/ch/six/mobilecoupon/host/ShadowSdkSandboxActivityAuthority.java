/*
 * Shadows a platform-internal class that Robolectric can't run, so that
 * LocalActivityManager.startActivity gets a plain answer instead of throwing.
 */
package ch.six.mobilecoupon.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: Robolectric can't answer the package-manager call this makes, so
 * LocalActivityManager.startActivity would throw. No intent here is a sandbox activity's.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Every intent counts as an ordinary activity's, never as a sandbox activity's.
		return false;
	}
}
