/*
 * Fills the shared coupon list with the module's coupons for one category. setUpList runs when the
 * activity is created and again on every data update, and it passes the filtered list straight to
 * updateList. The details screen is sent the same category id that this list received. Rows are
 * never editable or marked as favourites. An empty result shows the category message in place of
 * the list.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupons;

/**
 * Lists the coupons of one category, whose id arrives in the Coupons.KEY_FILTER_ITEM_BY_ID
 * argument.
 */
public class ByCategoryCouponsListFragment extends CouponsListFragment {

    @Override
    public void setUpList(Bundle savedState) {
        String category = getArguments().getString(
                Coupons.KEY_FILTER_ITEM_BY_ID);
        updateList(MobileCouponModule.getInstance().getCoupons().getByCategoryIdList(category));
    }

    @Override
    protected boolean isFavouriteList() {
        return false;
    }

    @Override
    protected boolean isEditMode() {
        return false;
    }

    @Override
    protected void putFilterItemTag(Bundle showCouponDetailsargs) {
        // Copies the category id unchanged into the details arguments under the same key.
        showCouponDetailsargs.putString(Coupons.KEY_FILTER_ITEM_BY_ID, getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID));

    }

    @Override
    protected void showNoCoupons() {
        getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_category));
        getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }
}
