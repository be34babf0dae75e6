/*
 * Carries the user's profile attributes from XML, all of them optional, and turns the stored birth
 * date text into a Calendar.
 */
package ch.six.mobilecoupon.beans;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "userpreferences")
public class UserPreferences {

	@Attribute(required = false)
	private String msisdn;

	@Attribute(required = false)
	private String sex;

	@Attribute(required = false)
	private String birthdate;

	@Attribute(required = false)
	private String pushLicenceHolderIds;

	@Attribute(required = false)
	private String pushRegions;

	public String getMsisdn() {
		return msisdn;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Returns null for a missing, empty or unparseable date, and only prints the parse error.
	 * "1980-05-17" gives a Calendar at midnight local time with MONTH 4, since months count from
	 * zero.
	 */
	public Calendar getBirthdate() {
		Calendar cal = null;
		if (birthdate != null && !"".equals(birthdate)) {
			String pattern = "yyyy-MM-dd";
			Date date = null;
			try {
				// SimpleDateFormat is lenient by default, so "1980-13-01" rolls over to January
				// 1981.
				date = new SimpleDateFormat(pattern).parse(birthdate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				cal = Calendar.getInstance();
				cal.setTime(date);
			}
		}
		return cal;
	}

	public String getPushLicenceHolderIds() {
		return pushLicenceHolderIds;
	}

	public String getPushRegions() {
		return pushRegions;
	}

}
