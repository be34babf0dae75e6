/*
 * Hosts CouponMapActivity; getActivityClass also enables the options menu, since the base fragment
 * calls it when creating the view.
 */
package ch.six.mobilecoupon.maps.fragment;

import android.app.Activity;

import ch.six.mobilecoupon.maps.activity.CouponMapActivity;

public class CouponMapFragment extends ActivityHostFragment {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        setHasOptionsMenu(true);
        return CouponMapActivity.class;
    }

}
