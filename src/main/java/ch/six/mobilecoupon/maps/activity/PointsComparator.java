/*
 * Negative means object1 lies farther north, so an ascending sort puts the highest latitude first.
 */
package ch.six.mobilecoupon.maps.activity;

import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;

import java.util.Comparator;

/**
 * Compare coupon points on Map by latitude, northernmost first.
 */
final class PointsComparator implements Comparator<OverlayItemIcon> {

    @Override
    public int compare(OverlayItemIcon object1, OverlayItemIcon object2) {
        // Explicit comparisons avoid the integer overflow a subtraction of the two E6 values could
        // hit.
        return object1.getOverlayItem().getPoint().getLatitudeE6() <
               object2.getOverlayItem().getPoint().getLatitudeE6() ? 1 : (
                       object1.getOverlayItem().getPoint().getLatitudeE6() >
                       object2.getOverlayItem().getPoint().getLatitudeE6() ? -1 : 0);
    }
}
