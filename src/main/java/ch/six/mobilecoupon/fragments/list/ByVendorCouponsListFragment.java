/*
 * Fills the shared coupon list with the module's coupons for one vendor. setUpList runs on
 * activity creation and on each data update, and it hands the filtered list directly to
 * updateList. The vendor id is passed on to the details screen unchanged. Rows are not editable or
 * favourites, and an empty result shows the vendor message instead of the list.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupons;

/**
 * Lists the coupons of one vendor, whose id arrives in the Coupons.KEY_FILTER_ITEM_BY_ID
 * argument.
 */
public class ByVendorCouponsListFragment extends CouponsListFragment {

    @Override
    public void setUpList(Bundle savedState) {
        String vendor = getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID);
        updateList(MobileCouponModule.getInstance().getCoupons().getCouponsByVendorId(vendor));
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
        // Forwards the same vendor id that this list was opened with.
        showCouponDetailsargs.putString(Coupons.KEY_FILTER_ITEM_BY_ID, getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID));

    }

    @Override
    protected void showNoCoupons() {
        getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_vendor));
        getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }
}
