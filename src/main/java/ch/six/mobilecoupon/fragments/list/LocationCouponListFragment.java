/*
 * Fills the shared coupon list with the module's coupons for one location. It stores the result
 * with setCoupons so getCoupons and the menu enabling reflect it, then shows it through
 * updateList. The location id is passed on to the details screen unchanged. Rows are not editable
 * or favourites, and an empty result shows the search message rather than a location-specific one.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupons;

/**
 * Lists the coupons of one location, whose id arrives in the Coupons.KEY_FILTER_ITEM_BY_ID
 * argument.
 */
public class LocationCouponListFragment extends CouponsListFragment {

    @Override
    public void setUpList(Bundle savedState) {
        String location = getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID);
        setCoupons(MobileCouponModule.getInstance().getCoupons().getCouponsByLocationId(location));
        updateList(getCoupons());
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
        showCouponDetailsargs.putString(Coupons.KEY_FILTER_ITEM_BY_ID, getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID));

    }

    @Override
    protected void showNoCoupons() {
        // Reuses the search list's empty message string for an empty location result.
        getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_search));
        getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }

}
