/*
 * Holds one shop location read from an XML element by Simple XML. Every attribute is optional, so
 * absent strings stay null and absent coordinates stay 0.0. The getters return the raw attributes,
 * except that the name is turned from HTML into plain text and the two coordinates are combined
 * into a map point.
 */
package ch.six.mobilecoupon.beans;

import android.text.Html;

import com.google.android.maps.GeoPoint;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "location")
public class Location {

	@Attribute(required = false)
	private String locationId;

	@Attribute(required = false)
	private String licenceHolderId;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String address1;

	@Attribute(required = false)
	private String address2;

	@Attribute(required = false)
	private String zip;

	@Attribute(required = false)
	private String city;

	@Attribute(required = false)
	private String phone;

	@Attribute(required = false)
	private String url;

	@Attribute(required = false)
	private String openingHours;

	@Attribute(required = false)
	private double lat;

	@Attribute(required = false)
	private double lon;

	public String getLocationId() {
		return locationId;
	}

	public String getLicenceHolderId() {
		return licenceHolderId;
	}

	public String getName() {
		// A missing name gives "", like LicenceHolder.getName.
		if (name == null) {
			return "";
		}
		// Html.fromHtml drops tags and decodes entities, so "A &amp; B" becomes "A & B".
		return Html.fromHtml(name).toString();
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getPhone() {
		return phone;
	}

	public String getUrl() {
		return url;
	}

	public String getOpeningHours() {
		return openingHours;
	}

	public GeoPoint getGeoPoint() {
		// GeoPoint takes microdegrees, and the cast truncates toward zero, so a latitude of 46.5
		// becomes 46500000.
		return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
	}

	public boolean isValid() {
		// A location counts only with a non-empty URL or with both coordinates non-zero, so a
		// point on the equator or the prime meridian without a URL is rejected.
		return (url != null && !"".equals(url)) || (lat != 0.0d && lon != 0.0d);
	}

}
