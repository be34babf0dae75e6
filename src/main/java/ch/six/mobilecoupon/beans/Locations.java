/*
 * Wraps the inline list of location elements and finds one of them by id, ignoring case and taking
 * the first match.
 */
package ch.six.mobilecoupon.beans;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "locations")
public class Locations {

	@ElementList(inline = true)
	private List<Location> list;

	public List<Location> getList() {
		return list;
	}

	public Location getLocationById(String locationId) {
		Location result = null;
		for (Location loc : list) {
			// Each listed location needs a non-null id, since equalsIgnoreCase is called on it.
			if (loc.getLocationId().equalsIgnoreCase(locationId)) {
				result = loc;
				break;
			}
		}
		// Null when no id matches.
		return result;
	}

}
