/*
 * Simple XML bean for a region with optional id and name attributes. Its selection flag starts
 * false and changes only through setSelected.
 */
package ch.six.mobilecoupon.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "region")
public class Region {
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	/**
	 * This is not read from XML; Metadata.updateData and the region selection set it.
	 */
	private boolean selected;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
