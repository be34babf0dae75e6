/*
 * Simple XML bean for a vendor, with every attribute optional. myVendor is set by the app and is
 * not parsed.
 */
package ch.six.mobilecoupon.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * XML parsing entity bean for vendors which will be used on download.
 * 
 */
@Element(name = "licenceHolder")
public class LicenceHolder {
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String logo;

	@Attribute(required = false)
	private String url;
	
	@Attribute(required = false)
	private String categoryIds;
	
	@Attribute(required = false)
	private String licenceHolderGroupId;
	
	/**
	 * Mirrors whether the id is in the stored My Vendors list. The selection adapter updates both
	 * together.
	 */
	private boolean myVendor;
	
	public String getId() {
		return id;
	}

	public String getName() {
		// A missing name reads as empty, so list code can upper-case and compare names without
		// checking for null.
		if (name == null) {
			return "";
		}
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public String getUrl() {
		return url;
	}
	
	public String getCategoryIds() {
		return categoryIds;
	}
	
	public String getLicenceHolderGroupId() {
		return licenceHolderGroupId;
	}

	public boolean isMyVendor() {
		return myVendor;
	}
	
	public void setMyVendor(boolean myVendor) {
		this.myVendor = myVendor;
	}

}
