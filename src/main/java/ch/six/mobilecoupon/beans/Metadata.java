/*
 * Holds the deserialized metadata lists: licence holder groups, countries with their regions,
 * licence holders and categories. The lookups search the licence holders by name or by id.
 * updateData copies the user's stored choices from the module's preferences onto the beans,
 * marking favourite vendors and selected regions, so both the metadata and the preferences must be
 * loaded before it runs.
 */
package ch.six.mobilecoupon.beans;

import ch.six.mobilecoupon.MobileCouponModule;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "metadata")
public class Metadata {

	@ElementList
	private List<LicenceHolderGroup> licenceHolderGroups;

	@ElementList
	private List<Country> regions;

	@ElementList
	private List<LicenceHolder> licenceHolders;

	@ElementList
	private List<Category> categories;

	public List<Country> getRegions() {
		return regions;
	}

	public List<LicenceHolder> getLicenceHolders() {
		return licenceHolders;
	}

	/**
	 * An empty query returns the backing list itself, not a copy. Name and query are compared in
	 * lower case.
	 */
	public List<LicenceHolder> getLicenceHolders(String query) {
		List<LicenceHolder> result;
		if ("".equals(query)) {
			result = licenceHolders;
		} else {
			result = new ArrayList<LicenceHolder>();
			for (LicenceHolder vendor : licenceHolders) {
				// This is a substring match, so the query "bak" finds "City Bakery".
				if (vendor.getName().toLowerCase().contains(query.toLowerCase())) {
					result.add(vendor);
				}
			}
		}
		return result;
	}

	public List<LicenceHolderGroup> getLicenceHolderGroups() {
		return licenceHolderGroups;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public LicenceHolder getLicenceHolderById(String id) {
		LicenceHolder result = null;
		for (LicenceHolder vendor : licenceHolders) {
			// Ids match ignoring case here, while updateData matches vendor ids exactly; the
			// result is null when none matches.
			if (vendor.getId().equalsIgnoreCase(id)) {
				result = vendor;
				break;
			}
		}
		return result;
	}

	public void updateData() {
		List<String> myvendorIds = MobileCouponModule.getInstance()
				.getPreferences().getMyVendorsIds();
		for (LicenceHolder vendor : licenceHolders) {
			// List.contains uses equals, so stored ids must match the vendor ids in case.
			vendor.setMyVendor(myvendorIds.contains(vendor.getId()));
		}

		List<Country> countries = getRegions();
		for (Country country : countries) {
			for (Region region : country.getList()) {
				region.setSelected(MobileCouponModule.getInstance()
						.getPreferences().isAtRegion(country, region));
			}
		}
	}
}
