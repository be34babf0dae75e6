/*
 * Registers the application with the server and stores the token it returns. In the background, it
 * builds a registration URL from the device's Android id and language, makes an HTTP GET and reads
 * the token attribute from the XML reply. Back on the UI thread, a null token shows a toast and
 * finishes the activity. Otherwise the token is saved before the user-preferences task starts,
 * because that task reads the stored token.
 */
package ch.six.mobilecoupon.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.R;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Asynchronous task to get the application token. Afterwards, we launch an
 * asynchronous task to load user preferences from the server.
 * 
 */
public class GetAppTokenAsyncTask extends AsyncTask<AsyncTaskParams, Void, String> {
	
	private Context context;
	private boolean loadingFromWidget;

	@Override
	protected String doInBackground(AsyncTaskParams... params) {
		// Only the first element of params is used. The fields set here on the background thread
		// are read later in onPostExecute.
		context = params[0].context;
		loadingFromWidget = params[0].loadingFromWidget;
		
		// webservicecall to get application token
		String response = DataLoader.httpGetRequest(getRegisterApplicationRequestText(), "");
		if (response == null) {
			return null;
		}
		return getAppToken(new StringReader(response));
	}
	
	@Override
	protected void onPostExecute(String appToken) {
		// Null covers both a failed request and a parse error.
		if (appToken == null) {
			Toast.makeText(context, context.getResources().getString(R.string.could_not_register_application),
					Toast.LENGTH_LONG).show();
			((Activity) context).finish();
			return;
		}
		// save new application token 
		MobileCouponModule.getInstance().getPreferences().saveAppToken(appToken);
		
		// get user preferences from webserver 
		new GetUserPreferencesAsyncTask().execute(context);
		
		// start loading data
		MobileCouponModule.getInstance().loadData(loadingFromWidget);
	}
	
	/**
	 * Walks every parser event and overwrites attributeValue at each START_TAG, so the last
	 * element wins. For a root carrying the token attribute plus one child without it, the child's
	 * null replaces the root's value. A document with no elements returns the initial empty
	 * string.
	 */
	private String getAppToken(Reader inputReader) {
		if (inputReader == null) {
			return null;
		}
		
		String attributeValue = "";
		try {
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(inputReader);

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					attributeValue = parser.getAttributeValue(null, RequestFields.APP_TOKEN);
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return attributeValue;
	}
	
	private String getRegisterApplicationRequestText() {
		// Reads the context field, so it runs only after doInBackground has set it.
		StringBuilder requestString = new StringBuilder(RequestFields.URL + RequestFields.REGISTER_APPLICATION_APP_ID)
			.append(RequestFields.APP_ID)
			.append(RequestFields.VENDOR_DEVICE_ID + Preferences.getAndroidId(context.getContentResolver()))
			.append(RequestFields.LANGUAGE + Preferences.getLanguage());
		return requestString.toString();
	}
}
