/*
 * Downloads the metadata XML using the stored app token and parses it. When parsing succeeds, the
 * raw response is saved to a private backup file through a separate task. On the UI thread the
 * parsed metadata, or null on any failure, is passed to the module with the widget flag.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;
import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.beans.Metadata;
import ch.six.mobilecoupon.utils.DataParser;

import java.io.File;

/**
 * Asynchronous task gets the metadata from server 
 * 
 */
public class GetMetaDataAsyncTask extends AsyncTask<AsyncTaskParams, Void, Metadata> {
	
	private Context context;
	private boolean loadingFromWidget;
	
	@Override
	protected Metadata doInBackground(AsyncTaskParams... params) {
		context = params[0].context;
		loadingFromWidget = params[0].loadingFromWidget;
		String metaDataRequestText = RequestFields.URL + RequestFields.GET_META_DATA;
		String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		String response = DataLoader.httpGetRequest(metaDataRequestText, appToken);
		// A failed request returns early, so nothing is parsed or backed up.
		if (response == null) {
			return null;
		}
		
		Metadata metadata = DataParser.parseMetadata(response);
		
		// back up the response only if it could be parsed
		if (metadata != null) {
			// The backup is written only after a successful parse, so an unparsable reply never
			// overwrites an earlier good file.
			saveMetadataBackup(response);
		}
		
		return metadata;
	}
	
	@Override
	protected void onPostExecute(Metadata result) {
		// Called with null as well, so the module is told about failed loads.
		MobileCouponModule.getInstance().setMetadata(result, loadingFromWidget);
	}
	
	private void saveMetadataBackup(final String metadataAsXML) {
		File metadataDir = context.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		File metadataFile = new File(metadataDir, Preferences.XML_FILE_METADATA);
		new SaveToXMLFileAsynkTask().execute(new SaveToXMLFileParams(metadataFile, metadataAsXML));
	}
}
