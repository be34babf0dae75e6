/*
 * Builds map marker items from the shared coupons, locations and metadata in the background. It
 * hands them to the MainMapActivity on the UI thread for drawing. A location is included only when
 * the metadata knows its licence holder and at least one coupon refers to it. The marker image is
 * chosen by licence holder id, and the coupon summary is either the single coupon's title or a
 * count. With no metadata or locations, an empty list is drawn.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.beans.Location;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.beans.Metadata;
import ch.six.mobilecoupon.maps.activity.MainMapActivity;
import ch.six.mobilecoupon.maps.overlay.LocationOverlayItem;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;
import ch.six.mobilecoupon.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This asynctask assigns pictures to overlays and creates a list which is
 * used to draw on the map.
 *
 */
public class GetOverlaysAsyncTask extends AsyncTask<Context, Void, List<OverlayItemIcon>> {
	
	private MainMapActivity mapActivity;
	
	@Override
	protected List<OverlayItemIcon> doInBackground(Context... params) {
		// The context must be a MainMapActivity. It is kept for resource lookups and for drawing
		// in onPostExecute.
		mapActivity = (MainMapActivity)params[0]; 
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();
		Locations locations = MobileCouponModule.getInstance().getLocations();
		List<OverlayItemIcon> itemizedlist = new ArrayList<OverlayItemIcon>();
		Metadata metadata = MobileCouponModule.getInstance().getMetadata();
		// When any of these is missing, the loop is skipped and an empty list is returned.
		if (metadata != null && locations != null && locations.getList() != null) {
		for (Location location : locations.getList()) {
			LicenceHolder lh = metadata.getLicenceHolderById(location.getLicenceHolderId());
			if (lh != null) {
				List<Coupon> locationsCoupons = coupons.getCouponsByLocationId(location.getLocationId());
				// Locations without coupons get no marker.
				if (!locationsCoupons.isEmpty()) {
					
					Drawable markerImage = ResourceUtils.getLogoByVendorId(location.getLicenceHolderId(), getResources());
					
					LocationOverlayItem overlay = new LocationOverlayItem(location.getGeoPoint());
					overlay.setLocationTitle(location.getName());
					
					OverlayItemIcon overlayItem = new OverlayItemIcon(overlay, markerImage);
					overlayItem.setLocation(location);
					
						// Exactly one coupon shows that coupon's title. Three coupons give "3"
						// followed by a space and the coupons string resource.
						if(locationsCoupons.size() == 1 ){
							overlay.setCouponTitle(locationsCoupons.get(0).getTitle());
							
						} else if (locationsCoupons.size() > 1) {
							String couponsString = getResources().getString(R.string.coupons);
							String title = String.format("%s %s", locationsCoupons.size(), couponsString);
							overlay.setCouponTitle(title);
						}
					itemizedlist.add(overlayItem);
				}
			}
		}
		}
		return itemizedlist;
	}
	
	@Override
	protected void onPostExecute(List<OverlayItemIcon> overlaysList) {
		// Runs on the UI thread, so the activity can add the items to its map here.
		mapActivity.drawOverlays(overlaysList);
	}
	
	private Resources getResources() {
		return mapActivity.getResources();
	} 
}
