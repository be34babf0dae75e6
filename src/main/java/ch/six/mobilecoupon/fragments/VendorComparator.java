/*
 * Orders vendors by name, ignoring case, so "beta" follows "Alpha"; names must not be null.
 */
package ch.six.mobilecoupon.fragments;

import ch.six.mobilecoupon.beans.LicenceHolder;

import java.util.Comparator;

class VendorComparator implements Comparator<LicenceHolder> {
	@Override
	public int compare(LicenceHolder vendor1, LicenceHolder vendor2) {

		return vendor1.getName().compareToIgnoreCase(vendor2.getName());
	}
}
