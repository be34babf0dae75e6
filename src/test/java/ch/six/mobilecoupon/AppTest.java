package ch.six.mobilecoupon;

import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.host.Phone;

import couponserver.CouponServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app from its start against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected CouponServer server;
	protected Phone phone;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		server = Phone.startServer();
		phone = new Phone();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the app and waits until MainActivity shows the coupons. */
	protected MainActivity start() {
		main = phone.startToMain();
		phone.settle();
		return main;
	}

	protected String token() {
		return MobileCouponApplication.getPreferences().getAppToken();
	}

	protected void selectTab(int index) {
		main.getSupportActionBar().setSelectedNavigationItem(index);
		phone.settle();
	}
}
