/*
 * Holds one coupon parsed from optional XML attributes and turns its raw strings into display
 * values. Dates are parsed from yyyy-MM-dd into Calendar objects and formatted by the device
 * settings. The value is shown as an amount or a percentage, and a missing currency or code
 * becomes an empty string. The coupon also carries app-side state that is not in the XML, namely
 * the favourite flags, the checked flag and the resolved licence holder. Marking it viewed reports
 * its campaign id through an async task.
 */
package ch.six.mobilecoupon.beans;

import android.content.Context;
import android.text.format.DateFormat;

import ch.six.mobilecoupon.services.RegisterCouponActionsAsyncTask;
import ch.six.mobilecoupon.services.RegisterCouponActionsParams;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * XML parsing entity bean for each coupon which will be used on download.
 * 
 */
@Element(name = "coupon")
public class Coupon {
	/**
	 * Symbol of separating ids string
	 */
	public static final String SEPERATOR = ",";

	/**
	 * The fields without an XML annotation are left at their defaults by parsing. The coupon list
	 * fills them in after download.
	 */
	private boolean isFavourite = false;

	private boolean favouriteChecked;

	@Attribute(required = false)
	private String description;

	@Attribute(required = false)
	private String campaignId;

	@Attribute(required = false)
	private String title;

	@Attribute(required = false)
	private String imageUrl;

	@Attribute(required = false)
	private String cpnValidTo;

	@Attribute(required = false)
	private String cpnValidFrom;

	@Attribute(required = false)
	private String linkUrl;

	@Attribute(required = false)
	private String cpnType;

	@Attribute(required = false)
	private String cpnValue;

	@Attribute(required = false)
	private String cpnCurrency;

	@Attribute(required = false)
	private String cpnCode;

	@Attribute(required = false)
	private String viewed;

	@Attribute(required = false)
	private String licenceHolderIds;

	@Attribute(required = false)
	private String locationsIds;

	@Attribute(required = false)
	private String categoryIds;

	@Attribute(required = false)
	private String subCategoryIds;
	
	/**
	 * Resolved from metadata by licenceHolderIds after parsing and null until then.
	 */
	private LicenceHolder licenceHolder;
	
	private boolean checked;
	
	private static final String CPN_TYPE_ABSOLUTE = "absolute";

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public boolean isFavouriteChecked() {
		return favouriteChecked;
	}

	public void setFavouriteChecked(boolean favouriteChecked) {
		this.favouriteChecked = favouriteChecked;
	}

	public String getCampaignId() {
		return this.campaignId;
	}

	public String getLicenceHolderIds() {
		return this.licenceHolderIds;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public Calendar getCpnValidFrom() {
		// Parsed again on every call, so each caller gets a new Calendar.
		return stringDateToCalendar(cpnValidFrom);
	}

	public String getCpnValidFrom(Context c) {
		// Uses the device's date format setting, so the same coupon can read differently from one
		// device to another.
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(c);
		return dateFormat.format(getCpnValidFrom().getTime());
	}

	public Calendar getCpnValidTo() {
		return stringDateToCalendar(cpnValidTo);
	}

	public String getCpnValidTo(Context c) {
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(c);
		return dateFormat.format(getCpnValidTo().getTime());
	}

	public String getCpnType() {
		return cpnType;
	}
	
	public boolean isCpnTypeAbsolute() {
		// Case is ignored, so ABSOLUTE and absolute both match. getCpnValue treats any other type
		// as a percentage.
		return cpnType.equalsIgnoreCase(CPN_TYPE_ABSOLUTE);
	}

	public String getCpnValue() {
		String value = "";

		// A missing value gives an empty string, as does a number that cannot be parsed below.
		if (cpnValue == null) {
			return value;
		}

		if (isCpnTypeAbsolute()) {
			if (cpnValue != null) {
				Float floatValue = 0.00f;
				try {
					// Absolute values come in hundredths: 1250 becomes 12.50, and 1000 becomes
					// 10.00, which then shows as 10.- once the trailing .00 is replaced.
					floatValue = Float.valueOf(cpnValue) / 100;
				} catch (Exception e) {
					return value;
				}
				DecimalFormat myFormatter = new DecimalFormat("##0.00");
				String output = myFormatter.format(floatValue);
				value = output.replaceFirst("\\.00$", ".-");
			}
		} else {
			// Other types append a percent sign to the raw text, so 15 gives 15%.
			value = this.cpnValue + "%";
		}
		return value;
	}

	public String getCpnCurrency() {		
		String currency = this.cpnCurrency;
		if (currency == null) {
			currency = "";
		}
		return currency;
	}

	public String getCpnCode() {
		String code = this.cpnCode;
		if (code == null)
			code = "";		
		return code;
	}

	public boolean isViewed() {
		return Boolean.parseBoolean(viewed);
	}

	public void setViewedTrue() {
		// The local flag is set before the async task reports this campaign id as viewed. The
		// second, null parameter is the deleted-ids list, which coupon deletion fills instead.
		this.viewed = Boolean.TRUE.toString();
		ArrayList<String> viewed = new ArrayList<String>();
		viewed.add(getCampaignId());
		new RegisterCouponActionsAsyncTask()
				.execute(new RegisterCouponActionsParams(viewed, null));
	}

	public List<String> getLocationsIds() {
		List<String> ids = new ArrayList<String>();
		if (this.locationsIds != null) {
			// Example: " 12, 34" gives 12 and 34 after trimming. A null value gives an empty list,
			// while an empty string gives a list holding one empty id.
			String[] splittedLocationsIds = this.locationsIds.split(SEPERATOR);
			for (int i = 0; i < splittedLocationsIds.length; i++) {
				ids.add(splittedLocationsIds[i].trim());
			}
		}
		return ids;
	}

	public String getCategoryIds() {
		return this.categoryIds;
	}

	public String getSubCategoryIds() {
		return this.subCategoryIds;
	}

	/*
	 * Converts string date from xml to calendar for easier compare
	 */
	private static Calendar stringDateToCalendar(String date) {
		if ("".equals(date)) {
			date = "";
		}
		// The date is parsed at midnight in the default time zone, and the returned Calendar also
		// uses the default zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date parsedDate = null;
		try {
			parsedDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(parsedDate);
		return cal;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public LicenceHolder getLicenceHolder() {
		return licenceHolder;
	}

	public void setLicenceHolder(LicenceHolder licenceHolder) {
		this.licenceHolder = licenceHolder;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
