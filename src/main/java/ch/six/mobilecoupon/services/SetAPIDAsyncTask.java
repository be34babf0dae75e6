/*
 * Supplies the push id as the user-preference attribute: the Urban Airship APID when automatic
 * notifications are on, otherwise the literal text "null".
 */
package ch.six.mobilecoupon.services;

import ch.six.mobilecoupon.MobileCouponModule;

import com.urbanairship.push.PushManager;

public class SetAPIDAsyncTask extends SetUserPreferencesAsyncTask {
	
	@Override
	protected String setRequestParams(){
		String textAPID = "null";
		if ( MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications()){
			textAPID = PushManager.shared().getAPID();
		}
		return "pushId=\""+textAPID;
	}

}
