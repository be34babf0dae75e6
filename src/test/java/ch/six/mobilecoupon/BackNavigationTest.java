/*
 * Checks that each action bar tab keeps its own fragment stack. Switching tabs returns to the
 * tab's last screen, back pops within the current tab, and back on a tab's first screen finishes
 * the activity.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import ch.six.mobilecoupon.fragments.TabByCategoryFragment;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.fragments.list.ByCategoryCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.TabCouponsListFragment;
import ch.six.mobilecoupon.host.Phone;

import org.junit.Test;

/** Each tab keeps its own history, and back steps through it. */
public class BackNavigationTest extends AppTest {

	@Test
	public void backStepsThroughEachTabsHistoryAndLeavesFromItsFirstScreen() {
		start();
		// Kept to assert that going back restores this same instance, not a new one.
		Fragment couponsRoot = main.getLastFragment();
		phone.tapRow(Phone.couponsList(main), 1);
		assertTrue(main.getLastFragment() instanceof TabCouponDetailsFragment);

		selectTab(1);
		assertTrue(main.getLastFragment() instanceof TabByCategoryFragment);
		GridView grid = (GridView) main.findViewById(R.id.by_categoryGridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		phone.settle();
		assertTrue(main.getLastFragment() instanceof ByCategoryCouponsListFragment);

		selectTab(0);
		// The coupons tab comes back on its details screen, resumed, even though another tab was
		// used in between.
		assertTrue(main.getLastFragment() instanceof TabCouponDetailsFragment);
		assertTrue(main.getLastFragment().isResumed());
		main.onBackPressed();
		phone.settle();
		assertSame(couponsRoot, main.getLastFragment());
		assertTrue(couponsRoot instanceof TabCouponsListFragment && couponsRoot.isResumed());

		selectTab(1);
		assertTrue(main.getLastFragment() instanceof ByCategoryCouponsListFragment);
		main.onBackPressed();
		phone.settle();
		assertTrue(main.getLastFragment() instanceof TabByCategoryFragment);
		// One back leaves the category list for the grid without finishing; the next back, on the
		// tab's first screen, finishes.
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
