/*
 * Supplies the licence holders chosen for push as preference attributes: the device id plus the
 * stored vendor ids joined by commas.
 */
package ch.six.mobilecoupon.services;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;

import java.util.List;

public class SetPushLicenseHoldersAsyncTask extends SetUserPreferencesAsyncTask {
	
	@Override
	protected String setRequestParams(){
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return "vendorDeviceId=\""+preferences.getAndroidId()+"\"\n"+
				"pushLicenceHolderIds=\""+ getTextPushLicenceHolderIds(preferences.getMyVendorsIds());
	}

	/**
	 * For example, ["7","12"] builds "7,12," and is cut at the last comma to give "7,12". A single
	 * id is returned unchanged, and a null or empty list gives "". This uses a literal comma
	 * rather than ITEMS_SEPARATOR.
	 */
	private String getTextPushLicenceHolderIds(List<String> myVendors) {
		
		String listString="";
		
		if (myVendors!=null && myVendors.size()!=0){
			
			if (myVendors.size()==1){
				listString=myVendors.get(0);
			}else{
				for (String s : myVendors){
					listString += (s+",");
				}
				if(!"".equals(listString)){
					listString = listString.substring(0, listString.lastIndexOf(","));	
				}
			}
		}

		return listString;
	}

}
