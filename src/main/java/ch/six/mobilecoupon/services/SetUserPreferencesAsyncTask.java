/*
 * Builds a userPreferences XML element from the subclass's attribute text and posts it through
 * DataLoader with the stored app token. It returns the response body or null.
 */
package ch.six.mobilecoupon.services;

import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;

/**
 * Sends user preferences to the server. Subclasses give the attributes, the last value left open;
 * this class closes it into one element and posts it with the app token.
 */
public abstract class SetUserPreferencesAsyncTask extends AsyncTask<Void, Void, String> {

	protected abstract String setRequestParams();

	@Override
	protected String doInBackground(Void... params) {
		String url = RequestFields.URL + RequestFields.SET_USER_PREFERENCES;
		// setRequestParams must end inside an open attribute value; e.g. lang="de becomes
		// lang="de" />.
		String text = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" +
					"<userPreferences xmlns=\"http://www.rsi-schema.example/IAppExtension/RSI\"\n" +
					setRequestParams() + "\" />";
		return DataLoader.httpPostRequest(url, text, MobileCouponModule.getInstance().getPreferences().getAppToken());
	}
}
