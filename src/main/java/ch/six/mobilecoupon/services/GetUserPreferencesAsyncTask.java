/*
 * Fetches the user's preferences from the server using the stored app token and applies them to
 * the local preferences on the UI thread. GetAppTokenAsyncTask starts it right after saving a new
 * token. A failed request still goes through the parser as a null response.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.beans.UserPreferences;
import ch.six.mobilecoupon.utils.DataParser;

/**
 * Asynchronous task get user preferences after complete reinstallation.
 * 
 */
public class GetUserPreferencesAsyncTask extends AsyncTask<Context, Void, UserPreferences> {

	@Override
	protected UserPreferences doInBackground(Context... params) {
		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String requestText = RequestFields.URL + RequestFields.GET_USER_PREFERENCES; 
		String response = DataLoader.httpGetRequest(requestText, appToken);
				
		// response can be null
		return DataParser.parseUserPreferences(response);
	}
	
	@Override
	protected void onPostExecute(UserPreferences result) {		
		// The result may be null when the request or parse failed, and it is passed on as is.
		MobileCouponModule.getInstance().getPreferences().setUserPreferencesAfterReinstallation(result);
	}
}
