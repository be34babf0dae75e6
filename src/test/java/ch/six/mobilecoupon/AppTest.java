/*
 * Robolectric base for end-to-end app tests. Each test gets a fresh CouponServer and Phone.
 * Subclasses use the helpers to start the app, read the token, switch tabs and build vendor rows.
 */
package ch.six.mobilecoupon;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.utils.DataParser;

import couponserver.CouponServer;

import java.util.concurrent.FutureTask;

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

	/**
	 * Lets the app's requests of this test, and those their results start, end against this
	 * server first, so that none of their results reaches the next test's start.
	 */
	@After
	public void stopServer() throws Exception {
		// AsyncTask.SERIAL_EXECUTOR runs tasks one after another, so once the no-op task is done,
		// every task queued before it has finished. Settling then runs their posted results, and
		// the second round covers tasks those results queued in turn.
		for (int round = 0; round < 2; round++) {
			FutureTask<Void> drained = new FutureTask<>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(drained);
			phone.until(drained::isDone).settle();
		}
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

	/** A new row for the list's first vendor, once its logo shows. */
	protected View firstVendorRowWithItsLogo(ListView vendors) {
		// A null convertView makes the adapter build a fresh row rather than reuse one.
		View row = vendors.getAdapter().getView(0, null, vendors);
		ImageView logo = (ImageView) row.findViewById(R.id.vendorLogoImage);
		// The logo arrives asynchronously, so the test waits for it.
		phone.until(() -> logo.getDrawable() != null);
		return row;
	}

	/** A vendor whose logo is empty and whose category is none of the server's. */
	protected static LicenceHolder vendorWithoutLogoAndCategory() {
		// Empty category and group lists plus an empty logo attribute give a vendor whose category
		// id 9 matches nothing and whose logo URL is empty.
		return DataParser.parseMetadata("<metadata><licenceHolderGroups/><regions/><categories/>"
				+ "<licenceHolders><licenceHolder id='9' name='Zoo' logo='' categoryIds='9'/></licenceHolders></metadata>")
				.getLicenceHolders().get(0);
	}

	protected void selectTab(int index) {
		main.getSupportActionBar().setSelectedNavigationItem(index);
		phone.settle();
	}
}
