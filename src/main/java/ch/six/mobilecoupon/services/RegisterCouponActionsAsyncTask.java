/*
 * Posts the user's viewed and deleted campaign ids to the server on a background thread.
 * doInBackground builds a couponActions XML element whose two attributes hold the id lists, joined
 * by the item separator, and sends it with the stored app token through
 * DataLoader.httpPostRequest. The response text becomes the task's result.
 */
package ch.six.mobilecoupon.services;

import android.os.AsyncTask;

import ch.six.mobilecoupon.DataLoader;
import ch.six.mobilecoupon.MobileCouponModule;

import java.util.List;

public class RegisterCouponActionsAsyncTask extends AsyncTask<RegisterCouponActionsParams, Void, String> {
	
	@Override
	protected String doInBackground(RegisterCouponActionsParams... params) {
				
		String ulr=RequestFields.URL + RequestFields.REGISTER_COUPON_ACTIONS;
		// Only the first parameter is read; any further ones are ignored.
		String request=getTextForRequest(params[0]);
		
		return DataLoader.httpPostRequest(ulr, request, MobileCouponModule.getInstance().getPreferences().getAppToken());
	}
	
	private String getTextForRequest(RegisterCouponActionsParams param) {
		
		return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"+
					"<couponActions  xmlns=\"http://www.rsi-schema.example/IAppExtension/RSI\"\n"+
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
					"xsi:schemaLocation=\"http://www.rsi-schema.example/IAppExtension/RSI Rsi.xsd\"\n"+
					"viewedCampaignIds=\""+listToString(param.viewedIds)+"\"\n"+
					"deletedCampaignIds=\""+listToString(param.deletedIds)+"\""+" />";
	}

	/**
	 * For example, ["a","b","c"] becomes "a,b,c". A single element is returned unchanged, and a
	 * null or empty list gives "". The trim below removes exactly one character, so it relies on
	 * the separator being one character long.
	 */
	private String listToString(List<String> list) {
		
		String listString="";
		
		if(list!=null){
			
			if (list.size()==1){
				listString=list.get(0);
			}else{
				for (String s : list){
					listString += (s+RequestFields.ITEMS_SEPARATOR);
				}
				if(!"".equals(listString)){
					listString = listString.substring(0, listString.length()-1);
				}
			}
		}
		
		return listString;
	}
	
}
