/*
 * Turns raw XML response text into the Coupons, Metadata, Locations and UserPreferences beans
 * using Simple XML's Persister. Each method builds its own Persister and reads in non-strict mode.
 * On any exception it prints the stack trace and returns null, so callers must check for null
 * before using the result.
 */
package ch.six.mobilecoupon.utils;

import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.beans.Metadata;
import ch.six.mobilecoupon.beans.UserPreferences;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class DataParser {

	public static Coupons parseCoupons(String rawCoupons) {

		Serializer serializer = new Persister();
		Coupons coupons=null;

		try {
			// Passing false turns off strict mode, so XML elements and attributes that the bean
			// does not map are ignored instead of failing the read.
			coupons = serializer.read(Coupons.class, rawCoupons, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return coupons;
	}

	public static Metadata parseMetadata(String rawMetadata) {

		Serializer serializer = new Persister();
		Metadata metadata = null;
		
		try {
			// Same non-strict read; null is returned if parsing throws.
			metadata = serializer.read(Metadata.class, rawMetadata, false);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return metadata;
	}

	public static Locations parseLocation(String rawLocations) {

		Serializer serializer = new Persister();
		Locations locations=null;

		try {
			// Same pattern: the Locations bean, or null on any parse exception.
			locations = serializer.read(Locations.class, rawLocations, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return locations;
	}

	public static UserPreferences parseUserPreferences(String rawUserPreferences) {

		Serializer serializer = new Persister();
		UserPreferences userPreferences=null;

		try {
			// Same pattern: the UserPreferences bean, or null on any parse exception.
			userPreferences = serializer.read(UserPreferences.class, rawUserPreferences, false);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userPreferences;
	}
}
