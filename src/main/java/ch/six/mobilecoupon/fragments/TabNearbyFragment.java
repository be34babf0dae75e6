/*
 * Nearby tab: supplies NearbyMapActivity as the activity class for its ActivityHostFragment base,
 * and turns on this fragment's options menu while doing so.
 */
package ch.six.mobilecoupon.fragments;

import android.app.Activity;

import ch.six.mobilecoupon.maps.activity.NearbyMapActivity;
import ch.six.mobilecoupon.maps.fragment.ActivityHostFragment;

public class TabNearbyFragment extends ActivityHostFragment {

    /**
     * Also enables this fragment's options menu, which holds the my-location item.
     */
    @Override
    protected Class<? extends Activity> getActivityClass() {
        setHasOptionsMenu(true);
        return NearbyMapActivity.class;
    }

}
