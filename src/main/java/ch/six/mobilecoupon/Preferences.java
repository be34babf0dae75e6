/*
 * Keeps the app's user settings, location, push regions and coupon and vendor id lists in one
 * private SharedPreferences file, and every setter commits through one shared editor. Id lists (my
 * vendors, favourites, deleted) are stored as comma-joined strings: getList splits them, and
 * addToList, removeFromList and setList change the list and write it back. Regions are stored as
 * "(country,region)" pairs joined by commas, so addRegion, removeRegion and isAtRegion split the
 * string and glue every two pieces back into a pair. Each change to a vendor, favourite or deleted
 * list also sets its matching "was changed" flag. These flags read as true when never written, so
 * readers rebuild their views on first use.
 */
package ch.six.mobilecoupon;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.beans.Region;
import ch.six.mobilecoupon.beans.UserPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * User Preferences Class. Class is used for storing User settings and
 * preferences in Androids's Shared Preferences.
 */
public class Preferences {
	/**
	 * Returned by getAppToken when no token has been saved, so callers can tell an absent token
	 * from a stored one.
	 */
	public static final String KEY_IS_ABSENT = "Key is absent";
	public static final String GENDER = "gender";
	public static final String PHONE = "phone";
	public static final String BIRTHDAY = "birthday";

	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String REGIONS = "regions";

	public static final String NOTIFICATION_CAMPAIGN_ID = "notificationCampaignID";
	public static final String WIDGET_ENABLED = "widgetEnabled";
	public static final String APP_DIR = "coupons_dir";
	public static final String XML_FILE_LOCATIONS = "locations.xml";
	public static final String XML_FILE_COUPONS = "coupons.xml";
	public static final String XML_FILE_METADATA = "metadata.xml";
	public static final String WIDGET_CAMPAIGN_ID = "widgetCampaignID";

	private static final String KEY_APPTOKEN = "app_token";

	private static final String MY_VENDORS_SET = "myVendorsSet";

	private static final String MY_VENDORS_LIST_WAS_CHANGED = "myVendorsListWasChanged";
	private static final String DELETED_LIST_WAS_CHANGED = "deletedListWasChanged";
	private static final String FAVOURITES_LIST_WAS_CHANGED = "favouritesListWasChanged";
	private static final String FIRST_PROGRAM_LAUNCH = "firstProgramLaunch";
	private static final String IS_ALL_COUPONS_SELECTED = "isAllCouponsSelected";
	public static final String SHARED_PREFS = "com.mobile.coupon.preferences";
	private static final String FAVOURITES_COUPONS_IDS = "favouritesCouponsIds";
	private static final String DELETED_COUPONS_IDS = "deletedCouponsIds";

	public static final String CATEGORY_RADIOGROUP_CATEGORY = "categoryRadioGroupCategory";
	public static final String CATEGORY_RADIOGROUP_VENDOR = "categoryRadioGroupVendor";
	public static final String CATEGORY_RADIOGROUP_SEARCH = "categoryRadioGroupSearch";
	public static final String AUTOMATIC_NOTIFICATIONS = "automaticNotifications";
	private static final String SEPERATOR = ",";
	private static final String CATEGORY_RADIOGROUP = "categoryRadioGroup";

	private static final String COUPON_SCROLL_POSITION = "couponScrollPosition";

	/**
	 * Created once in the constructor and reused by every setter; each write is followed by
	 * commit(), which stores it synchronously.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	private Context context;

	/**
	 * Each new instance sets the my-vendors changed flag to true, so anything that checks
	 * isMyVendorListWasChanged rebuilds after a Preferences object is created.
	 */
	public Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(SHARED_PREFS,
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		this.context = context;
		myVendorsListWasChanged(true);
	}

	public void setLocation(Location location) {
		editor.putString(Preferences.LATITUDE,
				String.valueOf(location.getLatitude()));
		editor.putString(Preferences.LONGITUDE,
				String.valueOf(location.getLongitude()));
		editor.commit();
	}

	/**
	 * Returns null unless both coordinates were saved by setLocation; the rebuilt Location only
	 * carries latitude and longitude, tagged with the GPS provider name.
	 */
	public Location getLocation() {
		Location location = null;
		String latitude = sharedPreferences.getString(Preferences.LATITUDE,
				null);
		String longitude = sharedPreferences.getString(Preferences.LONGITUDE,
				null);
		if (latitude != null && longitude != null) {
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.valueOf(latitude));
			location.setLongitude(Double.valueOf(longitude));
		}
		return location;
	}

	public Boolean getWidgetEnabled() {
		return sharedPreferences.getBoolean(WIDGET_ENABLED, false);
	}

	public void setWidgetEnabled(boolean value) {
		editor.putBoolean(WIDGET_ENABLED, value);
		editor.commit();
	}

	public String getNotificationCampaignId() {
		return sharedPreferences.getString(NOTIFICATION_CAMPAIGN_ID, "");
	}

	public void clearNotificationCampaignId() {
		editor.putString(NOTIFICATION_CAMPAIGN_ID, "");
		editor.commit();
	}

	public String getWidgetCampaignId() {
		return sharedPreferences.getString(WIDGET_CAMPAIGN_ID, "");
	}

	public void clearWidgetCampaignId() {
		editor.putString(WIDGET_CAMPAIGN_ID, "");
		editor.commit();
	}

	/**
	 * The filter key becomes the preference key itself, e.g. filter 3 is stored under "3", so
	 * these keys share the file with the named keys above.
	 */
	public void saveCouponNumberToShow(int listFilterKey, int number) {
		String key = String.valueOf(listFilterKey);
		editor.putInt(key, number);
		editor.commit();
	}

	public int getCouponScrollPosition() {
		return sharedPreferences.getInt(COUPON_SCROLL_POSITION, 0);
	}

	public void saveCouponScrollPosition(int value) {
		editor.putInt(COUPON_SCROLL_POSITION, value);
		editor.commit();
	}

	public int getCouponNumberToShow(int lisFilterKey) {
		String key = String.valueOf(lisFilterKey);
		return sharedPreferences.getInt(key, 0);
	}

	public void saveAppToken(String appToken) {
		editor.putString(KEY_APPTOKEN, appToken);
		editor.commit();
	}

	public String getAppToken() {
		return sharedPreferences.getString(KEY_APPTOKEN, KEY_IS_ABSENT);
	}

	public static String getAndroidId(ContentResolver contentResolver) {
		return Settings.Secure.getString(contentResolver,
                Settings.Secure.ANDROID_ID);
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public boolean getIsAllCouponsSelected() {
		return sharedPreferences.getBoolean(IS_ALL_COUPONS_SELECTED, true);
	}

	public void setIsAllCouponsSelected(boolean value) {
		editor.putBoolean(IS_ALL_COUPONS_SELECTED, value);
		editor.commit();
	}

	/**
	 * Sets User gender
	 */
	public void setGender(String gender) {
		editor.putString(GENDER, gender);
		editor.commit();
	}

	public String getGender() {
		return sharedPreferences.getString(GENDER, null);
	}

	/**
	 * Retrieves User's gender (male/female), or an empty string if not set
	 */
	public String getSex() {
		// Converts the stored, localized gender label into a fixed value: a match with
		// R.string.male (ignoring case) gives "male", and any other non-empty value gives
		// "female".
		String gender = getGender();
		if (gender == null || "".equals(gender)) {
			return "";
		}
		return gender.equalsIgnoreCase(context.getResources().getString(
				R.string.male)) ? "male" : "female";
	}

	/**
	 * Saves User phone number
	 */
	public void setPhone(String phone) {
		editor.putString(PHONE, phone);
		editor.commit();
	}

	public String getPhone() {
		return sharedPreferences.getString(PHONE, null);
	}

	public void addRegion(Country country, Region region) {
		addRegion(country.getId(), region.getId());
	}

	/**
	 * Adds the pair only if it is not already stored, then writes the whole list back. For
	 * example, with stored "(1,2)", adding country 3 and region 4 stores "(1,2),(3,4)".
	 */
	private void addRegion(String countryId, String regionId) {
		String newRegion = "(" + countryId + "," + regionId + ")";
		String items = sharedPreferences.getString(REGIONS, null);

		if (items == null) {
			items = "";
		}

		// An empty stored string splits into one empty piece, so the length check below skips
		// rebuilding and the list starts empty.
		String[] splitItems = items.split(SEPERATOR);

		// Regions are stored as "(country,region)" pairs, so rejoin every two parts
		List<String> result = new ArrayList<String>();
		if (splitItems.length > 1) {
			// Both indexes advance by two per pass: "(1,2),(3,4)" splits into "(1","2)","(3","4)"
			// and is rebuilt as "(1,2)" and "(3,4)".
			for (int i = 0, j = 1; i < splitItems.length; i++, j++) {
				result.add(splitItems[i] + SEPERATOR + splitItems[j]);
				j++;
				i++;
			}
		}

		if (!result.contains(newRegion)) {

			result.add(newRegion);
		} else {
			return;
		}

		String itemsString = "";

		for (String item : result) {
			itemsString += item + SEPERATOR;
		}

		// Drops the trailing separator that the loop above adds after the last pair.
		itemsString = itemsString.substring(0, itemsString.length() - 1);

		editor.putString(REGIONS, itemsString);
		editor.commit();
	}

	/**
	 * Returns the raw comma-split pieces rather than rebuilt pairs, so "(1,2)" comes back as "(1"
	 * and "2)". An absent value gives a list with one empty string.
	 */
	public List<String> getPushRegions() {
		String items = sharedPreferences.getString(REGIONS, "");
		String[] splitItems = items.split(SEPERATOR);
		return new ArrayList<String>(Arrays.asList(splitItems));
	}

	public void removeRegion(Country country, Region region) {

		String oldRegion = "(" + country.getId() + "," + region.getId() + ")";
		String items = sharedPreferences.getString(REGIONS, "");
		String[] splitItems = items.split(SEPERATOR);

		List<String> result = new ArrayList<String>();
		if (splitItems.length > 1) {
			for (int i = 0, j = 1; i < splitItems.length; i++, j++) {
				result.add(splitItems[i] + SEPERATOR + splitItems[j]);
				j++;
				i++;
			}
		}

		// When the pair is not stored, nothing is written and the region list stays unchanged.
		if (result.contains(oldRegion)) {
			result.remove(oldRegion);
		} else {
			return;
		}

		String itemsString = "";

		for (String item : result) {
			itemsString += item + SEPERATOR;
		}

		// When the last pair was removed, an empty string is stored, and it reads back as no
		// regions.
		if (!itemsString.equals("")) {
			itemsString = itemsString
					.substring(0, itemsString.length() - 1);
		} else {
			itemsString = "";
		}

		editor.putString(REGIONS, itemsString);
		editor.commit();

	}

	public boolean isAtRegion(Country country, Region region) {
		String regionToCheck = "(" + country.getId() + "," + region.getId()
				+ ")";
		String items = sharedPreferences.getString(REGIONS, null);

		// No stored value means no region was ever added or restored, so no pair can match.
		if (items == null) {
			return false;
		}

		String[] splitItems = items.split(SEPERATOR);

		List<String> result = new ArrayList<String>();
		if (splitItems.length > 1) {
			for (int i = 0, j = 1; i < splitItems.length; i++, j++) {
				result.add(splitItems[i] + SEPERATOR + splitItems[j]);
				j++;
				i++;
			}
		}
		return result.contains(regionToCheck);
	}

	/**
	 * The changed flag is set even if the vendor was already in the list.
	 */
	public void addToMyVendors(String vendorId) {
		if (!isMyVendor(vendorId)) {
			addToList(MY_VENDORS_SET, vendorId);
		}
		myVendorsListWasChanged(true);
	}

	public List<String> getMyVendorsIds() {
		return getList(MY_VENDORS_SET);
	}

	public void removeFromMyVendors(String vendorId) {
		removeFromList(MY_VENDORS_SET, vendorId);
		myVendorsListWasChanged(true);
	}

	/**
	 * Adds only ids that are missing, checking against the list as it grows so repeated ids are
	 * written once; the list is saved and flagged once, and only if something was added.
	 */
	public void addToMyVendors(List<String> vendorIds) {
		boolean changed = false;
		List<String> itemsList = getList(MY_VENDORS_SET);
		for (int i = 0; i < vendorIds.size(); i++) {
			String vendorId = vendorIds.get(i);
			if (!itemsList.contains(vendorId)) {
				itemsList.add(vendorId);
				changed = true;
			}
		}
		if (changed) {
			setList(MY_VENDORS_SET, itemsList);
			myVendorsListWasChanged(true);
		}

	}

	/**
	 * Collects the id of every licence holder in the module's current metadata and merges them
	 * into my vendors without dropping ids already stored.
	 */
	public void selectAllMyVendors() {
		List<LicenceHolder> vendors = MobileCouponModule.getInstance()
				.getMetadata().getLicenceHolders();
		List<String> vendorIds = new ArrayList<String>();
		for (LicenceHolder vendor : vendors) {
			vendorIds.add(vendor.getId());
		}
		addToMyVendors(vendorIds);
	}

	public void clearMyVendors() {
		setList(MY_VENDORS_SET, new ArrayList<String>());
		myVendorsListWasChanged(true);
	}

	public boolean isMyVendor(String vendorId) {
		return getList(MY_VENDORS_SET).contains(vendorId);
	}

	/**
	 * Called with true after each vendor list change; readers are expected to call it with false
	 * once they have processed the change.
	 */
	public void myVendorsListWasChanged(boolean isChanged) {
		editor.putBoolean(MY_VENDORS_LIST_WAS_CHANGED, isChanged);
		editor.commit();
	}

	public void setAutomaticNotifications(boolean value) {
		editor.putBoolean(AUTOMATIC_NOTIFICATIONS, value);
		editor.commit();
	}

	public boolean isAutomaticNotifications() {
		return sharedPreferences.getBoolean(AUTOMATIC_NOTIFICATIONS,
				false);
	}

	public boolean isMyVendorListWasChanged() {
		return sharedPreferences.getBoolean(
                Preferences.MY_VENDORS_LIST_WAS_CHANGED, true);
	}

	/**
	 * Fills in values from the server copy only where the local value is missing, so local
	 * settings are never overwritten. A null argument does nothing.
	 */
	public void setUserPreferencesAfterReinstallation(
			UserPreferences userPreferences) {
		if (userPreferences != null) {
			if (userPreferences.getBirthdate() != null
					&& (getBirthDay() == null)) {
				setBirthDay(userPreferences.getBirthdate());
			}

			if (userPreferences.getSex() != null
					&& !"".equals(userPreferences.getSex())
					&& getGender() == null) {

				// The server sends "male" or "female" in any case; it is stored as the localized
				// label that getSex later maps back. Any other value leaves the gender unset.
				String gender = userPreferences.getSex();
				if (gender.equalsIgnoreCase("male")) {
					setGender(context.getResources().getString(R.string.male));
				}
				if (gender.equalsIgnoreCase("female")) {
					setGender(context.getResources()
							.getString(R.string.female));
				}

			}

			if (userPreferences.getMsisdn() != null
					&& !"".equals(userPreferences.getMsisdn())
					&& (getPhone() == null || "".equals(getPhone()))) {

				setPhone(userPreferences.getMsisdn());

			}

			String vendorsFromServer = userPreferences
					.getPushLicenceHolderIds();
			// Vendor ids are restored only when the local my-vendors list is empty; each
			// non-empty, trimmed id goes through addToMyVendors, which also sets the changed flag.
			if (vendorsFromServer != null && !"".equals(vendorsFromServer)
					&& (getMyVendorsIds() == null || getMyVendorsIds().size() <= 0)) {

				String[] array = vendorsFromServer.split(",");

				for (int i = 0; i < array.length; i++) {
					if (!"".equals(array[i]))
						addToMyVendors(array[i].trim());
				}

			}

			String regionsFromServer = userPreferences.getPushRegions();
			if (regionsFromServer != null && !"".equals(regionsFromServer)) {

				String savedRegions = sharedPreferences.getString(REGIONS,
						null);

				// Server regions replace the local value only when none are stored; spaces are
				// removed so the stored text matches the "(country,region)" pairs built by
				// addRegion.
				if (savedRegions == null || "".equals(savedRegions)) {

					regionsFromServer = regionsFromServer.replace(" ", "");

					editor.putString(REGIONS, regionsFromServer);

					editor.commit();
				}
			}

		}
	}

	public String getRawRegions() {
		return sharedPreferences.getString(REGIONS, null);
	}

	public String getRawMyVendors() {
		return sharedPreferences.getString(MY_VENDORS_SET, null);
	}

	public void addToFavourites(String campaignId) {
		if (!isFavourite(campaignId)) {
			addToList(FAVOURITES_COUPONS_IDS, campaignId);
		}
		favouriteListWasChanged(true);
	}

	public List<String> getFavouritesIds() {
		return getList(FAVOURITES_COUPONS_IDS);
	}

	public void removeFromFavourites(String campaignId) {
		removeFromList(FAVOURITES_COUPONS_IDS, campaignId);
		favouriteListWasChanged(true);
	}

	public boolean isFavourite(String campaignId) {
		return getList(FAVOURITES_COUPONS_IDS).contains(campaignId);
	}

	public void favouriteListWasChanged(boolean isChanged) {
		editor.putBoolean(FAVOURITES_LIST_WAS_CHANGED, isChanged);
		editor.commit();
	}

	public boolean isFavouriteListWasChanged() {
		return sharedPreferences.getBoolean(
                Preferences.FAVOURITES_LIST_WAS_CHANGED, true);
	}

	public void addToDeleted(String campaignId) {
		if (!isDeleted(campaignId)) {
			addToList(DELETED_COUPONS_IDS, campaignId);
		}
		deletedListWasChanged(true);
	}

	public List<String> getDeletedIds() {
		return getList(DELETED_COUPONS_IDS);
	}

	public void removeFromDeleted(String campaignId) {
		removeFromList(DELETED_COUPONS_IDS, campaignId);
		deletedListWasChanged(true);
	}

	public boolean isDeleted(String campaignId) {
		return getList(DELETED_COUPONS_IDS).contains(campaignId);
	}

	public void deletedListWasChanged(boolean isChanged) {
		editor.putBoolean(DELETED_LIST_WAS_CHANGED, isChanged);
		editor.commit();
	}

	public boolean isDeletedListWasChanged() {
		return sharedPreferences.getBoolean(
                Preferences.DELETED_LIST_WAS_CHANGED, true);
	}

	/**
	 * Only puts the value into the shared editor; it is written when a later setter on this
	 * instance commits.
	 */
	public void setCheckedCategory(String checkedCategoryRadioGroup) {
		editor.putString(CATEGORY_RADIOGROUP, checkedCategoryRadioGroup);
	}

	public String getCheckedCategory() {
		return sharedPreferences.getString(CATEGORY_RADIOGROUP,
				CATEGORY_RADIOGROUP_CATEGORY);
	}

	/**
	 * Saves user's Birthday
	 */
	public void setBirthDay(Calendar calendar) {

		// Stored as month-day-year text, the same pattern getBirthDay parses.
		DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
		String value = df.format(calendar.getTime());
		editor.putString(BIRTHDAY, value);
		editor.commit();
	}

	/**
	 * Returns null when no birthday is stored or the stored text does not parse; the returned
	 * Calendar has the stored date at midnight in the default time zone.
	 */
	public Calendar getBirthDay() {
		String birthday = sharedPreferences.getString(BIRTHDAY, null);
		if (birthday != null) {
			Date date = null;
			DateFormat df = new SimpleDateFormat("MM-dd-yyyy");
			try {
				date = df.parse(birthday);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				return calendar;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Reads as true until setApplicationWasLaunched has stored false.
	 */
	public boolean isFirstApplicationLaunch() {
		return sharedPreferences.getBoolean(FIRST_PROGRAM_LAUNCH, true);
	}

	public void setApplicationWasLaunched() {
		editor.putBoolean(FIRST_PROGRAM_LAUNCH, false);
		editor.commit();
	}

	/**
	 * Empty pieces are skipped and each id is trimmed, so a stored "a,b," reads back as [a, b] and
	 * an absent key gives an empty list.
	 */
	private List<String> getList(String prefTag) {
		String items = sharedPreferences.getString(prefTag, null);
		List<String> result = new ArrayList<String>();
		if (items == null) {
			return result;
		}
		String[] array = items.split(SEPERATOR);
		for (int i = 0; i < array.length; i++) {
			if (!"".equals(array[i]))
				result.add(array[i].trim());
		}
		return result;
	}

	/**
	 * Writes each item followed by a separator, e.g. [a, b] becomes "a,b," and an empty list
	 * becomes "", which getList reads back as an empty list.
	 */
	private void setList(String prefTag, List<String> itemsList) {
		String itemsString = "";
		for (String item : itemsList) {
			itemsString += item + SEPERATOR;
		}
		itemsString = itemsString.substring(0, itemsString.length());
		editor.putString(prefTag, itemsString);
		editor.commit();
	}

	/**
	 * Removes only the first equal entry; a missing item still rewrites the list unchanged.
	 */
	private void removeFromList(String prefTag, String item) {
		List<String> itemsList = getList(prefTag);
		itemsList.remove(item);
		setList(prefTag, itemsList);
	}

	/**
	 * Appends without a duplicate check; the public callers check membership first.
	 */
	private void addToList(String prefTag, String item) {
		List<String> itemsList = getList(prefTag);
		itemsList.add(item);
		setList(prefTag, itemsList);
	}

}
