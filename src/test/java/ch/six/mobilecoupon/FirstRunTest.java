/*
 * Checks what the first start sets up: every vendor and push region becomes the user's, and the
 * notifications question is asked once. Its answer is stored both in the app's preferences and in
 * the push library's own preferences file. pushEnabled reads that file with false as the default,
 * and answer checks that the latest dialog is the question before pressing a button.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import ch.six.mobilecoupon.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The first run on MainActivity. */
public class FirstRunTest extends AppTest {

	private boolean pushEnabled() {
		return phone.app.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE).getBoolean("pushEnabled", false);
	}

	private void answer(int button) {
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.notifications_question), shadowOf(question).getMessage());
		question.getButton(button).performClick();
		phone.settle();
	}

	@Test
	public void everyVendorAndRegionBecomesMineAndThePushAnswerIsKept() {
		start();
		Preferences preferences = MobileCouponApplication.getPreferences();
		assertEquals(5, preferences.getMyVendorsIds().size());
		assertEquals(26 * 2, preferences.getPushRegions().size());
		assertTrue(preferences.getRawRegions().startsWith("(CH,AG),(CH,AI)"));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(preferences.isAutomaticNotifications());
		assertTrue(pushEnabled());

		// After a restart the answer still holds and the question is not asked again; the shown
		// dialogs are counted by their message, which must give one.
		main.onBackPressed();
		phone = new Phone();
		start();
		assertTrue(pushEnabled());
		assertTrue(MobileCouponApplication.getPreferences().isAutomaticNotifications());
		int asked = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && main.getString(R.string.notifications_question)
					.equals(shadowOf((AlertDialog) dialog).getMessage())) {
				asked++;
			}
		}
		assertEquals(1, asked);
	}

	@Test
	public void noSwitchesPushOff() {
		start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(MobileCouponApplication.getPreferences().isAutomaticNotifications());
		assertFalse(pushEnabled());
	}
}
