/*
 * Simple XML bean for a licence holder group that holds only its optional id and name attributes,
 * which stay null when absent.
 */
package ch.six.mobilecoupon.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * XML parsing entity bean for licence holder groups.
 */
@Element(name = "licenceHolderGroup")
public class LicenceHolderGroup {
    @Attribute(required = false)
    private String id;

    @Attribute(required = false)
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
