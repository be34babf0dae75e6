/*
 * Builds map-marker drawables. getLogoByVendorId finds the first loaded coupon whose licence
 * holder id matches, then fetches that holder's logo bitmap through the module's image loader.
 * overlay paints the logo onto a copy of the nearby-place marker. When no match is found or a step
 * fails, the plain marker is returned.
 */
package ch.six.mobilecoupon.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupon;

import java.util.List;

public class ResourceUtils {

	public static Drawable getLogoByVendorId(String vendorId, Resources resources){
		
		List<Coupon> coupons=MobileCouponModule.getInstance().getCoupons().getRawList();
		Bitmap mapIcon = BitmapFactory.decodeResource(resources ,R.drawable.map_icon_nearby_place);
		String logo;
		Bitmap logoIcon;
		
		if (coupons!=null){
			
			for(Coupon coupon : coupons)
				try {
					// Any exception from one coupon, such as a missing licence holder or id, is
					// swallowed and the loop moves on to the next coupon.
					if (coupon.getLicenceHolder().getId().equals(vendorId)){
						logo=coupon.getLicenceHolder().getLogo();
						logoIcon=MobileCouponModule.getInstance().getImageLoader().getBitmap(logo);
						return overlay(mapIcon,logoIcon,resources);
					}
				}catch (Exception e){
				}
			
			// No matching coupon was found, so the plain marker is returned.
			return new BitmapDrawable(resources,mapIcon);
			
		}else{
			return new BitmapDrawable(resources,mapIcon);
		}
	}

	private static Drawable overlay(Bitmap marker, Bitmap logo, Resources resources) {

		Bitmap bmOverlay;

		try {
			// The mutable ARGB_8888 copy is needed before a Canvas can draw into it; if memory
			// runs out, the unmodified marker is returned instead.
			bmOverlay = Bitmap.createBitmap(marker).copy(Bitmap.Config.ARGB_8888, true);
		} catch (OutOfMemoryError e) {
			return new BitmapDrawable(resources,marker);
		}

		Canvas canvas = new Canvas(bmOverlay);
		Matrix matrix = new Matrix();
		canvas.drawBitmap(marker, matrix, null);

		int width = marker.getWidth();
		int height = marker.getHeight();

		// The logo rectangle spans the middle 30% of the width and the band from 15% to 50% of the
		// height. For example, a 100x200 marker gives the rectangle (35,30)-(65,100).
		float left=0.35F*width;
		float top=0.15F*height;
		float right=width-0.35F*width;
		float bottom=height-0.5F*height;
		
		try {

			// A null source rectangle scales the whole logo into the target rectangle. If drawing
			// throws NullPointerException, the marker copy is returned without a logo.
			canvas.drawBitmap(logo, null, new RectF(left, top, right, bottom), null);

		}catch (NullPointerException e){
			e.printStackTrace();
		}

		return new BitmapDrawable(resources,bmOverlay);
	}
}
