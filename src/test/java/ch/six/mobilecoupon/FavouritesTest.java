/*
 * Builds two favourites from the Coupons tab in edit mode, then works in the Favourites tab: star
 * icon, search, unfavouriting and deleting, until the empty message shows. favourites reads the
 * list view from the current fragment on each call, so every assertion sees the list view current
 * at that moment.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.six.mobilecoupon.host.Phone;

import org.junit.Test;

/** The Favourites tab. */
public class FavouritesTest extends AppTest {

	private ListView favourites() {
		return ((ListFragment) main.getLastFragment()).getListView();
	}

	@Test
	public void listsSearchesRemovesAndDeletesFavourites() {
		start();
		ListView coupons = Phone.couponsList(main);
		phone.menu(main, R.id.menu_edit);
		Phone.click(Phone.row(coupons, 2));
		Phone.click(Phone.row(coupons, 6));
		Phone.click(main.findViewById(R.id.tab_coupons_favouriteButton));

		selectTab(3);
		assertEquals(2, favourites().getAdapter().getCount());
		// Rows in this tab show the star drawable in their status image.
		assertEquals(R.drawable.icon_star, shadowOf(Phone.row(favourites(), 0)
				.findViewById(R.id.row_coupon_statusImageView).getBackground()).getCreatedFromResId());

		phone.menu(main, R.id.menu_search);
		((EditText) main.getWindow().getDecorView().findViewById(R.id.searchEditText)).setText("DESSERT");
		// Search matches without regard to case, and an empty search restores the full list.
		phone.settle();
		assertEquals(1, favourites().getAdapter().getCount());
		((EditText) main.getWindow().getDecorView().findViewById(R.id.searchEditText)).setText("");
		phone.settle();
		assertEquals(2, favourites().getAdapter().getCount());

		phone.menu(main, R.id.menu_edit);
		Phone.click(Phone.row(favourites(), 0));
		// In this tab the favourite button takes ticked rows off the favourites, as the
		// preferences count shows.
		Phone.click(main.findViewById(R.id.tab_coupons_favouriteButton));
		phone.settle();
		assertEquals(1, favourites().getAdapter().getCount());
		assertEquals(1, MobileCouponApplication.getPreferences().getFavouritesIds().size());

		phone.menu(main, R.id.menu_edit);
		Phone.click(Phone.row(favourites(), 0));
		// Deleting the last favourite leaves the list empty, and the empty text must be both
		// visible and actually shown on screen.
		Phone.click(main.findViewById(R.id.tab_coupons_deleteButton));
		phone.settle();
		assertEquals(0, favourites().getAdapter().getCount());
		TextView empty = (TextView) main.getLastFragment().getView().findViewById(R.id.coupons_empty_listTextView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(main.getString(R.string.coupons_no_favourites), empty.getText().toString());
		assertTrue(empty.isShown());
	}
}
