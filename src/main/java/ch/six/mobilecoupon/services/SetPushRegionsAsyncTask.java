/*
 * Supplies the regions selected for push as preference attributes: the device id plus a list of
 * country/region pairs read from the loaded metadata.
 */
package ch.six.mobilecoupon.services;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.Region;

import java.util.List;

public class SetPushRegionsAsyncTask extends SetUserPreferencesAsyncTask {
	
	@Override
	protected String setRequestParams(){
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return "vendorDeviceId=\""+preferences.getAndroidId()+"\"\n"+
				"pushRegions=\""+ getTextPushRegions();
	}

	/**
	 * Appends "(countryId,regionId), " for each selected region and skips null countries, null
	 * region lists and null regions. For example, selected regions 1 and 3 in country 5 give
	 * "(5,1), (5,3)" once the final ", " is cut.
	 */
	private String getTextPushRegions() {
		
		String result = "";
		
		// If no metadata is loaded, an empty region list is sent.
		if (MobileCouponModule.getInstance().getMetadata() != null){
			List<Country> countries = MobileCouponModule.getInstance().getMetadata().getRegions();
			if (countries!=null && countries.size()>0){
				for(Country country : countries){
					if (country!=null){
						if (country.getList()!=null && country.getList().size()>0){
							for (Region region : country.getList()){
								if(region!=null){
									if (region.isSelected()){
										result += "("+country.getId()+","+region.getId()+"), ";
									}
								}
							}
						}
					}
				}
				if(!"".equals(result)){
					result = result.substring(0, result.lastIndexOf(", "));	
				}
			}
		}

		return result;
	}
}
