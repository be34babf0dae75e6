package ch.six.mobilecoupon.maps.activity;

import ch.six.mobilecoupon.beans.CouponDistance;

import java.util.Comparator;

/**
 * The Class CouponDistanceComparator.
 */
final class CouponDistanceComparator implements Comparator<CouponDistance> {

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(CouponDistance object1, CouponDistance object2) {

	// Returns -1 when object1 is closer, so sorting with this comparator puts smaller distances
	// first.
	return object1.getDistance() < object2.getDistance() ? -1 : object1.getDistance() > object2.getDistance() ? 1
		: 0;
    }

}
