/*
 * Downloads the coupon XML using the stored app token and parses it. When parsing succeeds, a
 * separate task writes the raw response to a backup file in the app's private directory. On the UI
 * thread the module receives the raw coupon list, or null when the request or parse failed,
 * together with the widget flag.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.utils.DataParser;

import java.io.File;
import java.util.List;

/**
 * Asynchronous task get the coupons from server 
 *
 */
public class GetCouponsListAsyncTask extends AsyncTask<AsyncTaskParams, Void, Coupons> {
	
	private Context context;
	private boolean loadingFromWidget;

	@Override
	protected Coupons doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		loadingFromWidget = params[0].loadingFromWidget;
		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String requestText = RequestFields.URL + RequestFields.GET_COUPONS; 
		String response = DataLoader.httpGetRequest(requestText, appToken);
		
		if (response == null) {
			return null;
		}
		
		Coupons couponsList = DataParser.parseCoupons(response);
		
		// back up the response only if it could be parsed
		if (couponsList != null) {
			saveCouponsBackup(response);
		}
		
		return couponsList;
	}
	
	@Override
	protected void onPostExecute(Coupons result) {
		// A failed load still reaches setCoupons, as a null list, so the module is told about the
		// failure.
		List<Coupon> rawCouponList = result == null ? null : result.getRawList();
		MobileCouponModule.getInstance().setCoupons(rawCouponList, loadingFromWidget);
	}
	
	private void saveCouponsBackup(final String couponsAsXML) {
		// getDir creates the private directory if it is missing.
		File couponsDir = context.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		File couponsFile = new File(couponsDir, Preferences.XML_FILE_COUPONS);
		new SaveToXMLFileAsynkTask().execute(new SaveToXMLFileParams(couponsFile, couponsAsXML));
	}
}
