/*
 * Shows a single place on the map, with a disclosure button in its balloon that opens the coupons
 * for the Location given to setLocation. When that button is pressed, onClick looks the location's
 * coupons up in the shared coupon store. For exactly one coupon it swaps in a detail fragment, and
 * for several it swaps in a list filtered by location. Each new fragment is registered with the
 * MainActivity given to setMainActivity. Both setters must be called before the balloon can be
 * clicked, because onClick reads both fields without checks.
 */
package ch.six.mobilecoupon.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.Location;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;
import ch.six.mobilecoupon.fragments.list.LocationCouponListFragment;

import com.google.android.maps.MapView;

import java.util.List;

public class DetailPlaceOverlay extends NearbyPlacesOverlay {
	
	private Location location;
	private MainActivity mainActivity;
	
	
	public DetailPlaceOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
		// Must be set here, before any tap, because NearbyPlacesOverlay reads showDisclosure only
		// when it first builds its balloon view.
		setShowDisclosure(true);
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * We handle clicks on balloonView here
	 */
	@Override
	public void onClick(View v) {
		// The base onClick is empty, so this call adds no behaviour.
		super.onClick(v);
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();
		
		// The lookup uses the id of the location set last. When there are zero coupons, neither
		// branch runs and the click does nothing.
		List<Coupon> couponsList = coupons.getCouponsByLocationId(location.getLocationId());
		
		if (couponsList.size() == 1) {
			final TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();
			Bundle args = new Bundle();
			// Position 0 within the list filtered by this location id, which is the only coupon in
			// this branch.
			args.putInt(Coupons.KEY_COUPON_POSITION, 0);
			args.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_LOCATION);
			args.putString(Coupons.KEY_FILTER_ITEM_BY_ID, location.getLocationId());
			tabCouponDetailsFragment.setArguments(args);
			
			FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
			// Replaces whatever container id the activity currently tracks, then records the new
			// fragment's id as the current one.
			fragmentTransaction.replace(mainActivity.getCurrentFragmentId(), tabCouponDetailsFragment);
			mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
			fragmentTransaction.commit();
			
			mainActivity.addFragmentToStack(tabCouponDetailsFragment);
		} else if (couponsList.size() > 1) {
			final LocationCouponListFragment locationCouponsList = new LocationCouponListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_LOCATION);
			bundle.putString(Coupons.KEY_FILTER_ITEM_BY_ID, location.getLocationId());
			locationCouponsList.setArguments(bundle);
			
			FragmentTransaction fragmentTransaction = mainActivity.getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(mainActivity.getCurrentFragmentId(), locationCouponsList, 
					MainActivity.SEARCH_COUPON_LIST_TAG);
			fragmentTransaction.commit();
			
			mainActivity.addFragmentToStack(locationCouponsList);
			mainActivity.setCurrentFragmentId(locationCouponsList.getId());
		}
	}
	
	/**
	 * ItemizedOverlay draws in two passes, once with shadow true and once with false. Only the
	 * non-shadow pass is forwarded, so the marker is drawn without a shadow.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// we don't want shadows on this marker
		if(shadow == false) {
			super.draw(canvas, mapView, false);
		}
	}
}
