/*
 * Downloads the location XML using the stored app token, parses it and backs up the raw response
 * only when parsing succeeded. Unlike the coupons and metadata tasks, a null response is passed
 * straight to the parser instead of returning early. Whatever the parser returns, null included,
 * goes to the module with the widget flag.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.utils.DataParser;

import java.io.File;

/**
 * Asynchronous task get the locations from server 
 *
 */
public class GetLocationsAsyncTask extends AsyncTask<AsyncTaskParams, Void, Locations> {
	
	private Context context;
	private boolean loadingFromWidget;
	
	@Override
	protected Locations doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		loadingFromWidget = params[0].loadingFromWidget;
		
		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String requestText = RequestFields.URL + RequestFields.GET_LOCATIONS; 
		String response = DataLoader.httpGetRequest(requestText, appToken);
		
		// response can be null; it is backed up only if it could be parsed
		Locations locations = DataParser.parseLocation(response);
		// Only a parsed response is written, so a backup file always holds data that parsed.
		if (locations != null) {
			saveLocationsBackup(response);
		}
		
		return locations;
	}
	
	@Override
	protected void onPostExecute(Locations result) {
		// A null result is forwarded unchanged, so the module handles failed loads too.
		MobileCouponModule.getInstance().setLocations(result, loadingFromWidget);
	}
	
	private void saveLocationsBackup(final String locationsAsXML) {
		// Written under the same private app directory as the coupons and metadata backups, each
		// with its own file name.
		File locationsDir = context.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		File locationsFile = new File(locationsDir, Preferences.XML_FILE_LOCATIONS);
		new SaveToXMLFileAsynkTask().execute(new SaveToXMLFileParams(locationsFile, locationsAsXML));
	}
}
