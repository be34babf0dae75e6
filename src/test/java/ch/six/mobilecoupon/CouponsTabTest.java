/*
 * Drives the Coupons tab through the app: row contents, the my-vendors choice and its header,
 * search, and the edit mode that deletes or favourites ticked rows. Position 0 of the list is a
 * header, so counts are written as coupons plus one and coupon rows start at 1. Starting a fresh
 * Phone and the app again shows what survives a restart.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import ch.six.mobilecoupon.activities.VendorDetailsActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.host.Phone;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** The Coupons tab. */
public class CouponsTabTest extends AppTest {

	@Test
	public void rowsShowVendorTitleValueAndValidity() {
		start();
		ListView list = Phone.couponsList(main);
		// A row's texts come in the order vendor, title, validity, currency and value; a percent
		// coupon shows its value with a percent sign.
		List<String> texts = Phone.texts(Phone.row(list, 1));
		Coupon first = (Coupon) list.getItemAtPosition(1);
		assertEquals(Arrays.asList("Alpin Sport", "Ski service", first.getCpnValidFrom(main) + " - "
				+ first.getCpnValidTo(main), "CHF", "100.-"), texts);
		assertEquals(Arrays.asList("Bella Pizza", "Free dessert"), Phone.texts(Phone.row(list, 2)).subList(0, 2));
		assertTrue(Phone.texts(Phone.row(list, 2)).contains("12.50"));
		assertTrue(Phone.texts(Phone.row(list, 3)).contains("20%"));
	}

	@Test
	public void myVendorsChoiceIsKeptAndItsHeaderOpensMyVendors() {
		start();
		// With vendor 1 dropped from my vendors, the my-vendors choice leaves four coupons.
		MobileCouponApplication.getPreferences().removeFromMyVendors("1");
		RadioGroup radio = (RadioGroup) main.findViewById(R.id.tab_couponsRadioGroup);
		radio.check(R.id.tab_coupons_my_vendorsRadioButton);
		phone.settle();
		assertEquals(4 + 1, Phone.couponsList(main).getAdapter().getCount());

		main.onBackPressed();
		// A new Phone and start run the app again, so the checked radio button and the count must
		// come from kept state.
		phone = new Phone();
		start();
		radio = (RadioGroup) main.findViewById(R.id.tab_couponsRadioGroup);
		assertEquals(R.id.tab_coupons_my_vendorsRadioButton, radio.getCheckedRadioButtonId());
		ListView list = Phone.couponsList(main);
		assertEquals(4 + 1, list.getAdapter().getCount());
		Phone.click(Phone.row(list, 0).findViewById(R.id.edit_vendorsHeader));
		phone.settle();
		assertTrue(phone.top() instanceof VendorDetailsActivity);
	}

	@Test
	public void searchFiltersAndOpensTheCouponFound() {
		start();
		phone.menu(main, R.id.menu_search);
		((EditText) main.getWindow().getDecorView().findViewById(R.id.searchEditText)).setText("Bella");
		phone.settle();
		ListView list = Phone.couponsList(main);
		// Searching Bella leaves the two Bella Pizza coupons; tapping position 2 opens the second
		// of them.
		assertEquals(2 + 1, list.getAdapter().getCount());

		phone.tapRow(list, 2);
		TabCouponDetailsFragment details = (TabCouponDetailsFragment) main.getLastFragment();
		assertEquals("Pizza Margherita half price",
				((android.widget.TextView) details.getView().findViewById(R.id.coupon_titleTextView)).getText().toString());
	}

	@Test
	public void editDeletesTickedCouponsForGood() {
		start();
		ListView list = Phone.couponsList(main);
		phone.menu(main, R.id.menu_edit);
		// In edit mode a row click ticks the row; rows 1 and 3 are the coupons with ids 104 and
		// 105, which the server must receive.
		Phone.click(Phone.row(list, 1));
		Phone.click(Phone.row(list, 3));
		Phone.click(main.findViewById(R.id.tab_coupons_deleteButton));
		phone.settle();

		// Six coupons less two leaves four plus the header, and the deletion outlasts a restart.
		assertEquals(4 + 1, list.getAdapter().getCount());
		phone.until(() -> server.getDeleted(token()).size() == 2);
		assertEquals(new HashSet<>(Arrays.asList("104", "105")), server.getDeleted(token()));
		main.onBackPressed();
		phone = new Phone();
		start();
		assertEquals(4 + 1, Phone.couponsList(main).getAdapter().getCount());
	}

	@Test
	public void editAddsTickedCouponsToFavourites() {
		start();
		ListView list = Phone.couponsList(main);
		phone.menu(main, R.id.menu_edit);
		Phone.click(Phone.row(list, 2));
		Phone.click(main.findViewById(R.id.tab_coupons_favouriteButton));
		// After the action the edit buttons are hidden, which ends the edit mode; tab 3 is
		// Favourites.
		assertFalse(main.findViewById(R.id.tab_coupons_favouriteButton).isShown());

		selectTab(3);
		ListView favourites = ((android.support.v4.app.ListFragment) main.getLastFragment()).getListView();
		assertEquals(1, favourites.getAdapter().getCount());
		assertEquals("Free dessert", ((Coupon) favourites.getItemAtPosition(0)).getTitle());
	}
}
