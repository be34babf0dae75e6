/*
 * Supplies the general profile as attribute text for the parent user-preferences request. The
 * device id, phone, language, sex and birthdate all come from the stored preferences.
 */
package ch.six.mobilecoupon.services;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetGeneralUserPreferencesAsyncTask extends SetUserPreferencesAsyncTask {
	
	@Override
	protected String setRequestParams(){
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return "vendorDeviceId=\""+preferences.getAndroidId()+"\"\n"+
				"msisdn=\""+ (preferences.getPhone()==null ? "" : preferences.getPhone()) + "\"\n"+
				"lang=\""+Preferences.getLanguage()+"\"\n"+
				"sex=\""+preferences.getSex()+"\"\n"+
				"birthdate=\""+getTextDate(preferences.getBirthDay());
	}

	/**
	 * Formats the date as a four-digit year, two-digit month and two-digit day joined by hyphens;
	 * a null calendar gives an empty string.
	 */
	private String getTextDate(Calendar calendar) {
		String result = "";
			if (calendar !=null){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				result = sdf.format(calendar.getTime());
			}
		return result;
	}
}
