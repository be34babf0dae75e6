/*
 * Performs the app's HTTP exchanges with the coupon server and starts the three data loads.
 * loadData fires three independent async tasks. The get and post helpers both go through
 * httpRequest, which rewrites the server base, sends the app token header and, for a post, an XML
 * body, then returns the whole response as text. Any exception or non-200 status comes back as
 * null, so callers only ever see a body or null.
 */
package ch.six.mobilecoupon;

import android.content.Context;

import ch.six.mobilecoupon.services.AsyncTaskParams;
import ch.six.mobilecoupon.services.GetCouponsListAsyncTask;
import ch.six.mobilecoupon.services.GetLocationsAsyncTask;
import ch.six.mobilecoupon.services.GetMetaDataAsyncTask;
import ch.six.mobilecoupon.services.RequestFields;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the coupon server. Every request goes through here, so the system property
 * "mobilecoupon.server" can point the app at another server than RequestFields.URL.
 */
public class DataLoader {

	/**
	 * Read at every request rather than cached, so setting the property affects the next call.
	 */
	public static final String SERVER_PROPERTY = "mobilecoupon.server";

	/**
	 * Starts loading metadata, coupons and locations; each task hands its result to the module.
	 */
	public static void loadData(Context context, boolean fromWidget) {
		// Each task gets its own params object carrying the context and the widget flag.
		new GetMetaDataAsyncTask().execute(new AsyncTaskParams(context, fromWidget));
		new GetCouponsListAsyncTask().execute(new AsyncTaskParams(context, fromWidget));
		new GetLocationsAsyncTask().execute(new AsyncTaskParams(context, fromWidget));
	}

	/**
	 * Returns the response body, or null on any failure.
	 */
	public static String httpGetRequest(String url, String appToken) {
		return httpRequest(url, null, appToken);
	}

	public static String httpPostRequest(String url, String body, String appToken) {
		return httpRequest(url, body, appToken);
	}

	private static String httpRequest(String url, String body, String appToken) {
		try {
			// Swaps every occurrence of the default base for the property value. With the property
			// unset, getProperty returns RequestFields.URL itself and the replace changes nothing.
			url = url.replace(RequestFields.URL, System.getProperty(SERVER_PROPERTY, RequestFields.URL));
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty(RequestFields.HEADER_X_COUPON_TOKEN, appToken);
			// A body makes this a write request; a null body passed to httpPostRequest sends the
			// request without one.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Only 200 counts as success; any other status, even another 2xx, yields null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
				result.write(buffer, 0, read);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return result.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
