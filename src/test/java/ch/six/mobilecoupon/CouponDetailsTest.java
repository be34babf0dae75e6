/*
 * Drives the coupon details screen through the app running in the test host. open starts the app,
 * taps a Coupons list row and keeps the details fragment's view in details. text and tapInDialog
 * read that view or act on the latest dialog. Each test then checks what the screen shows, what
 * ends up in the preferences and the coupon list, which intents are sent and which fragment
 * follows, and waits for the server double to record viewed or deleted coupons.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.fragments.PictureZoomFragment;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.maps.fragment.CouponMapFragment;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Coupon details, opened from the Coupons list. */
public class CouponDetailsTest extends AppTest {

	/**
	 * View of the details fragment opened last; it must be fetched again whenever the fragment
	 * stack changes, as after coming back from the picture zoom.
	 */
	private View details;

	/** Opens the coupon of the Coupons list row (1 is the first coupon: Ski service). */
	private Coupon open(int row) {
		// The coupon is read from the adapter before the tap, so the test holds the object the
		// details screen shows and can check the flags the screen sets on it.
		start();
		Coupon coupon = (Coupon) Phone.couponsList(main).getItemAtPosition(row);
		phone.tapRow(Phone.couponsList(main), row);
		details = ((TabCouponDetailsFragment) main.getLastFragment()).getView();
		return coupon;
	}

	private String text(int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a view in the most recently shown dialog, then lets pending work run so the choice
	 * has taken effect before the next assertion.
	 */
	private void tapInDialog(int id) {
		Phone.click(ShadowDialog.getLatestDialog().findViewById(id));
		phone.settle();
	}

	/**
	 * On the first coupon the previous button is off; next and previous then walk the list in its
	 * order. The viewed mark is set on the coupon at once, but the server learns of it later,
	 * hence the polling wait.
	 */
	@Test
	public void showsTheCouponWalksTheListAndMarksItViewed() {
		Coupon coupon = open(1);
		assertEquals("Ski service", text(R.id.coupon_titleTextView));
		assertEquals("Full ski service before the season.", text(R.id.coupon_descriptionTextView));
		assertEquals("CHF 100.-", text(R.id.coupon_discountTextView));
		assertEquals("SKI 100 SERVICE", text(R.id.coupon_codeTextView));
		assertEquals("Valid from " + coupon.getCpnValidFrom(main) + " to " + coupon.getCpnValidTo(main),
				text(R.id.coupon_from_toTextView));
		assertEquals("Alpin Sport Zürich", text(R.id.coupon_vendorTextView));
		assertFalse(details.findViewById(R.id.coupon_previousButton).isEnabled());
		assertTrue(coupon.isViewed());
		phone.until(() -> server.getViewed(token()).contains("104"));

		Phone.click(details.findViewById(R.id.coupon_nextButton));
		assertEquals("Free dessert", text(R.id.coupon_titleTextView));
		assertEquals("CHF 12.50", text(R.id.coupon_discountTextView));
		Phone.click(details.findViewById(R.id.coupon_previousButton));
		assertEquals("Ski service", text(R.id.coupon_titleTextView));
	}

	/**
	 * The redeem flip runs on the main looper; twenty steps of 100 ms move its clock on by 2
	 * seconds, so the flip has ended before the visibilities are checked.
	 */
	@Test
	public void redeemFlipsTheCode() {
		open(1);
		Phone.click(details.findViewById(R.id.coupon_redeem_couponButton));
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, details.findViewById(R.id.coupon_redeem_reverse_LinearLayout).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.coupon_redeemLinearLayout).getVisibility());
	}

	@Test
	public void favouriteVendorAndDeleteDoWhatTheySay() {
		// Row 2 is the second coupon; the ids checked below, 102 for the coupon and 1 for its
		// vendor, are the ones this test expects for it.
		Coupon coupon = open(2);
		Phone.click(details.findViewById(R.id.coupon_favoriteButton));
		// The favourite choice is confirmed through the dialog's action view, the same id the
		// delete dialog uses further down.
		tapInDialog(R.id.menu_delete_actionTextView);
		assertTrue(coupon.isFavourite());
		assertTrue(MobileCouponApplication.getPreferences().isFavourite("102"));

		// The vendor line toggles: each tap flips the my-vendors entry for vendor 1 and switches
		// its text between remove and add.
		assertEquals("Remove Bella Pizza from my vendors", text(R.id.coupon_add_remove_my_vendorTextView));
		Phone.click(details.findViewById(R.id.coupon_add_remove_my_vendorTextView));
		assertFalse(MobileCouponApplication.getPreferences().isMyVendor("1"));
		assertEquals("Add Bella Pizza to my vendors", text(R.id.coupon_add_remove_my_vendorTextView));
		Phone.click(details.findViewById(R.id.coupon_add_remove_my_vendorTextView));
		assertTrue(MobileCouponApplication.getPreferences().isMyVendor("1"));

		Phone.click(details.findViewById(R.id.coupon_deleteButton));
		tapInDialog(R.id.menu_delete_actionTextView);
		// Deleting marks the id as deleted, removes the coupon from the loaded list and pops back
		// to the list fragment; the server is told in the background.
		assertTrue(MobileCouponApplication.getPreferences().isDeleted("102"));
		assertFalse(MobileCouponApplication.getCoupons().getRawList().contains(coupon));
		assertTrue(main.getLastFragment() instanceof android.support.v4.app.ListFragment);
		phone.until(() -> server.getDeleted(token()).contains("102"));
	}

	@Test
	public void shareMoreInformationPictureAndLocationLeadOn() {
		open(1);
		// Each mail choice sends a chooser whose EXTRA_INTENT holds the mail, so phone.sent grows
		// by one per step and each index follows the order of the steps.
		Phone.click(details.findViewById(R.id.coupon_shareButton));
		tapInDialog(R.id.menu_share_give_my_coupon_by_email);
		Intent mail = phone.sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Alpin Sport, CHF 100.-", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body carries the code without the spaces shown on screen.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("SKI100SERVICE"));

		Phone.click(details.findViewById(R.id.coupon_shareButton));
		tapInDialog(R.id.menu_share_recommend_app_by_email);
		mail = phone.sent.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A coupon app for Alpin Sport", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Phone.click(details.findViewById(R.id.coupon_shareButton));
		tapInDialog(R.id.menu_share_post_app_on_facebook);
		// The third share choice shows a dialog instead of sending an intent; its class name
		// doubles as the failure message, and it is dismissed before the next step.
		Dialog facebook = ShadowDialog.getLatestDialog();
		assertTrue(facebook.getClass().getName(), facebook.getClass().getName().startsWith("com.facebook"));
		facebook.dismiss();

		// More information sends a view intent, which lands as the third entry of phone.sent,
		// after the two mails.
		Phone.click(details.findViewById(R.id.coupon_moreInformation));
		phone.settle();
		assertEquals("http://www.example.com/alpin", phone.sent.get(2).getDataString());

		Phone.click(details.findViewById(R.id.coupon_logoImageView));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof PictureZoomFragment);
		// Going back brings up a new details view, so details is fetched again before the location
		// line is clicked.
		main.onBackPressed();
		phone.settle();
		details = main.getLastFragment().getView();
		Phone.click(details.findViewById(R.id.mapDetails));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof CouponMapFragment);
		// The map fragment hosts an activity of its own, which must exist once the fragment is
		// shown.
		assertNotNull(((CouponMapFragment) main.getLastFragment()).getHostedActivity());
	}

	@Test
	public void aLinkWithoutSchemeOpensAsHttpAndACouponWithoutVendorIsShared() {
		// Row 6 holds a coupon whose link has no scheme; the test expects http to be put in front
		// of it.
		Coupon coupon = open(6);
		assertEquals("Two coffees for one", text(R.id.coupon_titleTextView));
		Phone.click(details.findViewById(R.id.coupon_moreInformation));
		phone.settle();
		assertEquals("http://example.com/cafe", phone.sent.get(0).getDataString());

		// With no licence holder the subject keeps the separator but has an empty vendor part, as
		// the expected ", CHF 4.50" shows.
		coupon.setLicenceHolder(null);
		Phone.click(details.findViewById(R.id.coupon_shareButton));
		tapInDialog(R.id.menu_share_give_my_coupon_by_email);
		Intent mail = phone.sent.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(", CHF 4.50", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
