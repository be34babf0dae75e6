/*
 * Tests the app's start, once against a CouponServer that is started before and stopped after each
 * test, and once against an address where nothing answers. Each test builds a new Phone, which
 * resets the app's static state as a new process would. Phone.serverDown only changes the system
 * property, so the server from startServer keeps running but is never asked.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.activities.SplashActivity;
import ch.six.mobilecoupon.host.Phone;

import couponserver.CouponServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, with and without the server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private CouponServer server;

	@Before
	public void startServer() throws Exception {
		server = Phone.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstStartRegistersLoadsSavesBackupsAndShowsTheCoupons() {
		Phone phone = new Phone();
		MainActivity main = phone.startToMain();
		phone.settle();

		// The splash screen finishes once MainActivity is up; find still returns finishing
		// activities, which makes this check possible.
		assertTrue(phone.find(SplashActivity.class).isFinishing());
		assertEquals(4, main.getSupportActionBar().getTabCount());
		ListView list = Phone.couponsList(main);
		assertEquals(6 + 1, list.getAdapter().getCount());
		// A first start registers and saves a token, so the stored value is no longer the absent
		// marker.
		assertNotEquals(Preferences.KEY_IS_ABSENT, MobileCouponApplication.getPreferences().getAppToken());
		File dir = phone.app.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		// Metadata, coupons and locations must all have been written as non-empty backups in the
		// app's private directory.
		for (String name : new String[] { Preferences.XML_FILE_METADATA, Preferences.XML_FILE_COUPONS,
				Preferences.XML_FILE_LOCATIONS }) {
			assertTrue(name, new File(dir, name).length() > 0);
		}
	}

	@Test
	public void failedRegistrationClosesTheAppOnce() {
		Phone.serverDown();
		Phone phone = new Phone();
		// Waits for the first toast, then settles 300 ms more so that a second toast would be
		// counted.
		phone.launch().until(() -> ShadowToast.shownToastCount() > 0).settle();

		assertEquals(phone.app.getString(R.string.could_not_register_application), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(phone.find(SplashActivity.class).isFinishing());
		assertNull(phone.find(MainActivity.class));
	}

	@Test
	public void serverDownWithoutBackupsShowsTheDataErrorAndCloses() {
		// With a token already saved, the failure comes from loading data rather than registering,
		// which shows a different message from the test above.
		MobileCouponApplication.getPreferences().saveAppToken("known-token");
		Phone.serverDown();
		Phone phone = new Phone();
		phone.launch().until(() -> ShadowToast.shownToastCount() > 0).settle();

		assertEquals(phone.app.getString(R.string.server_data_error), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.find(SplashActivity.class).isFinishing());
		assertNull(phone.find(MainActivity.class));
	}

	@Test
	public void offlineWithBackupsShowsTheLastDataAndSaysSo() {
		Phone first = new Phone();
		MainActivity main = first.startToMain();
		first.settle();
		// The first run leaves its backups; back closes its MainActivity.
		main.onBackPressed();

		server.stop();
		ConnectivityManager connectivity = (ConnectivityManager) first.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the server stopped and no active network, the second start is offline and has only
		// the backups to use.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Phone phone = new Phone();
		main = phone.startToMain();
		phone.settle();

		assertEquals(6 + 1, Phone.couponsList(main).getAdapter().getCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(phone.app.getString(R.string.offline_message_text), shadowOf(dialog).getMessage());
		// The offline dialog informs but does not close the app.
		assertFalse(main.isFinishing());
	}
}
