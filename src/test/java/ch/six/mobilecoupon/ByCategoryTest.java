/*
 * Drives the second tab through its grid, vendor and search modes against the test server's data.
 * Category cells open filtered coupon lists. The vendor list is sorted, with letter headers, a
 * side bar and a filter. The search mode ignores blank input and is remembered across app starts.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import ch.six.mobilecoupon.adapters.VendorsListAdapter;
import ch.six.mobilecoupon.beans.Category;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.fragments.TabByCategoryFragment;
import ch.six.mobilecoupon.fragments.list.ByCategoryCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.BySearchCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.ByVendorCouponsListFragment;
import ch.six.mobilecoupon.host.Phone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The By category tab in its three modes. */
public class ByCategoryTest extends AppTest {

	private List<String> titles() {
		// Works only when the top fragment is a ListFragment whose rows are Coupon objects.
		ListView list = ((ListFragment) main.getLastFragment()).getListView();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((Coupon) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	private void mode(int radioButton) {
		((RadioGroup) main.findViewById(R.id.by_categoryRadioGroup)).check(radioButton);
		phone.settle();
	}

	@Test
	public void categoryGridListsTheCategorysCoupons() {
		start();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		// Called after selecting the tab but before settling, so the update reaches the tab before
		// its view is built.
		MobileCouponModule.getInstance().updateData(); // data that comes in before the tab's view
		phone.settle();
		GridView grid = (GridView) main.findViewById(R.id.by_categoryGridView);
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Sport", ((Category) grid.getAdapter().getItem(1)).getName());
		// A cell shows only the category's name.
		assertEquals(Arrays.asList("Sport"), Phone.texts(grid.getChildAt(1)));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		phone.settle();
		assertTrue(main.getLastFragment() instanceof ByCategoryCouponsListFragment);
		// Only Sport coupons appear, in the adapter's order.
		assertEquals(Arrays.asList("Ski service", "Bike check"), titles());
	}

	@Test
	public void vendorListHasLettersSideBarAndFilter() {
		start();
		selectTab(1);
		mode(R.id.by_category_vendorRadioButton);
		ListView vendors = (ListView) main.findViewById(R.id.vendorsList);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < vendors.getAdapter().getCount(); i++) {
			names.add(((LicenceHolder) vendors.getItemAtPosition(i)).getName());
		}
		assertEquals(Arrays.asList("Alpin Sport", "Bella Pizza", "Book Corner", "Café Central", "Velo Shop"), names);
		// The first row of a letter carries that letter as a header before name and category. Book
		// Corner has none because Bella Pizza already opened B.
		assertEquals(Arrays.asList("A", "Alpin Sport", "Sport"), Phone.texts(Phone.row(vendors, 0)));
		assertEquals(Arrays.asList("Book Corner", "Books"), Phone.texts(Phone.row(vendors, 2)));

		View alpin = firstVendorRowWithItsLogo(vendors);
		ImageView logo = (ImageView) alpin.findViewById(R.id.vendorLogoImage);
		LicenceHolder bare = vendorWithoutLogoAndCategory();
		// A second adapter over Alpin Sport and the bare vendor lets the Alpin row be passed back
		// as the reused view.
		VendorsListAdapter adapter = new VendorsListAdapter(main, R.layout.vendor,
				Arrays.asList((LicenceHolder) vendors.getItemAtPosition(0), bare));
		assertEquals("a reused row keeps nothing of its vendor", Arrays.asList("Z", "Zoo"),
				Phone.texts(adapter.getView(1, alpin, vendors)));
		// The reused row's logo view is emptied, since the bare vendor's logo is empty.
		assertNull(logo.getDrawable());

		View sideBar = main.findViewById(R.id.sideBar);
		// Centre of V's band: indexOf gives 22, so y is the height times 22.5 over 27, which
		// SideBar turns back into index 22.
		float letterV = sideBar.getHeight() * ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf('V') + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, letterV, 0));
		phone.settle();
		// Velo Shop, the fifth vendor, is the first under V.
		assertEquals(4, vendors.getSelectedItemPosition());

		phone.menu(main, R.id.menu_search);
		((EditText) main.getWindow().getDecorView().findViewById(R.id.searchEditText)).setText("Bella");
		phone.settle();
		vendors = (ListView) main.findViewById(R.id.vendorsList);
		assertEquals(1, vendors.getAdapter().getCount());
		phone.tapRow(vendors, 0);
		assertTrue(main.getLastFragment() instanceof ByVendorCouponsListFragment);
		assertEquals(Arrays.asList("Free dessert", "Pizza Margherita half price"), titles());
	}

	@Test
	public void searchListsMatchesBlankStartsNothingAndTheModeIsKept() {
		start();
		selectTab(1);
		mode(R.id.by_category_searchRadioButton);
		EditText text = (EditText) main.findViewById(R.id.searchText);
		// Whitespace only: tapping search must leave the tab's own screen on top.
		text.setText("   ");
		Phone.click(main.findViewById(R.id.searchCoupons));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof TabByCategoryFragment);

		text.setText("COFFEE");
		Phone.click(main.findViewById(R.id.searchCoupons));
		phone.settle();
		assertTrue(main.getLastFragment() instanceof BySearchCouponsListFragment);
		// Upper-case COFFEE matches "coffees" in the title, so the search ignores case and matches
		// parts of words.
		assertEquals(Arrays.asList("Two coffees for one"), titles());

		main.onBackPressed();
		phone.settle();
		// Back from the results, then back from the tab's first screen, which finishes the
		// activity.
		main.onBackPressed();
		// A new Phone starts the app afresh against the same server; the tab must still be in
		// search mode with its layout shown.
		phone = new Phone();
		start();
		selectTab(1);
		assertEquals(R.id.by_category_searchRadioButton,
				((RadioGroup) main.findViewById(R.id.by_categoryRadioGroup)).getCheckedRadioButtonId());
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchLayout).getVisibility());
	}
}
