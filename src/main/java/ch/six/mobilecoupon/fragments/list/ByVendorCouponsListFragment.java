package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;

/**
 * Lists the coupons of one vendor, whose id arrives in the "filterItemById" argument.
 */
public class ByVendorCouponsListFragment extends CouponsListFragment {

    @Override
    public void setUpList(Bundle savedState) {
        String vendor = getArguments().getString("filterItemById");
        // Not stored with setCoupons, so getCoupons() keeps its earlier value here.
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
        // Forwards the vendor id under the same key to the details arguments.
        showCouponDetailsargs.putString("filterItemById", getArguments().getString("filterItemById"));

    }

    @Override
    protected void showNoCoupons() {
        getHolder().noCouponsTextView.setText(getResources().getString(R.string.coupons_no_vendor));
        getHolder().noCouponsLayout.setVisibility(View.VISIBLE);
        getListView().setVisibility(View.GONE);
    }
}
