/*
 * Simple XML bean for a category. All three attributes are optional, so any missing one stays null
 * after parsing.
 */
package ch.six.mobilecoupon.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "category")
public class Category {
	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String imageUrl;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
