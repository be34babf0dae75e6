/*
 * Fills the shared coupon list with the module's search results for a text argument, which is
 * lowercased before the lookup. The result is also stored with setCoupons, so getCoupons and the
 * base class's menu enabling see it. The details screen receives the text as it was originally
 * passed. Rows are neither editable nor favourites, and an empty result shows the search message.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupons;

/**
 * Lists the coupons that match a search text passed in the Coupons.KEY_FILTER_ITEM_BY_ID argument.
 */
public class BySearchCouponsListFragment extends CouponsListFragment {

    @Override
    public void setUpList(Bundle savedState) {
        String query = getArguments().getString(
                Coupons.KEY_FILTER_ITEM_BY_ID).toLowerCase();
        setCoupons(MobileCouponModule.getInstance().getCoupons().getCouponsBySearch(query));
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
        // The original argument is forwarded, not the lowercased text used for the lookup; for
        // example, "Pizza" is sent as "Pizza" while the lookup used "pizza".
        showCouponDetailsargs.putString(Coupons.KEY_FILTER_ITEM_BY_ID, getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID));

    }

    @Override
    protected void showNoCoupons() {
        getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_search));
        getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }
}
