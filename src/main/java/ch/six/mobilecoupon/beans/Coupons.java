package ch.six.mobilecoupon.beans;

import android.util.Log;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.services.RegisterCouponActionsAsyncTask;
import ch.six.mobilecoupon.services.RegisterCouponActionsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "coupons")
public class Coupons {
	/**
	 * Key for Coupons position in list while pressing of widget button for
	 * redirecting
	 */
	public static final String KEY_COUPON_POSITION = "keyCouponPositionInListToShow";
	/**
	 * Key for sending filtration criteria depending on user choice.
	 */
	public static final String KEY_FILTER_ITEM_BY_ID = "filterItemById";
	/**
	 * Key for sending filtration type.
	 */
	public static final String KEY_FILTER_TYPE = "couponsFileterType";
	/**
	 * Filtering depending on tab Coupons
	 */
	public static final int FILTER_TAB_COUPONS = 100;
	/**
	 * Filtering depending on tab Favourites.
	 */
	public static final int FILTER_TAB_FAVOURITES = 101;
	/**
	 * Filtering by category
	 */
	public static final int FILTER_BY_CATEGORY = 102;
	/**
	 * Filtering by vendor
	 */
	public static final int FILTER_BY_VENDOR = 103;
	/**
	 * Filtering by search
	 */
	public static final int FILTER_BY_SEARCH = 104;
	/**
	 * Filtering by nearby
	 */
	public static final int FILTER_BY_NEARBY = 105;
	/**
	 * Filtering by location
	 */
	public static final int FILTER_BY_LOCATION = 106;
	/**
	 * This is null until parsed or set. getByCategoryIdList(String),
	 * getCouponNumerInAllCouponsListById, getCouponsByVendorId, getCouponsBySearch and
	 * deleteCoupon require it to be non-null.
	 */
	@ElementList(inline = true)
	private List<Coupon> list;

	private List<Coupon> myVendorsCoupons;
	private List<Coupon> nearbyCoupons;
	private Preferences preferences;

	/**
	 * @return list of all downloaded coupons, ordered by start of validity
	 *         (newest first)
	 */
	public List<Coupon> getRawList() {
		// The stored list is sorted in place when it is set (removals keep the order), so indexes
		// into it refer to this newest-first order. Sorting here on each call would modify the list
		// while background tasks (map overlays) read it.
		return list;
	}

	/**
	 * @return true if list of coupons is not null;
	 */
	public boolean isListNotNull() {
		return list != null;
	}

	/**
	 * Sets list of all downloaded coupons
	 */
	public void setAllCoupons(List<Coupon> allCoupons) {
		list = allCoupons;
		if (list != null) {
			Collections.sort(list, new CouponByDateComparator());
		}
		refreshCoupons();
	}

	/**
	 * Calls methods that delete deleted coupon and set favourite and gets coupons
	 * for My Vendor List.
	 * 
	 */
	public void refreshCoupons() {
		if (list != null) {
			// Deleted coupons are removed before favourites and My Vendors are rebuilt, so they
			// appear in neither.
			deleteDeletedCoupons();
			setIsFavourite();
			updateMyVendorsCoupons();
		}
	}

	private List<Coupon> getMyVendorsCoupons() {
		updateMyVendorsCoupons();
		// The list is rebuilt from the current preferences on every call.
		Collections.sort(myVendorsCoupons, new CouponByDateComparator());
		return myVendorsCoupons;
	}

	/**
	 * Set licence holder field value for the coupon from downloaded metadata
	 * licenceHolders list with respective id.
	 * 
	 * @param metadata
	 *           {@link Metadata}
	 */
	public void updateCouponsLicenceHolder(Metadata metadata) {
		if (list != null && metadata != null) {
			// After a remove, i-- keeps the next element from being skipped. Coupons with no
			// matching licence holder are dropped.
			for (int i = 0; i < list.size(); i++) {
				LicenceHolder licenceHolder = metadata
						.getLicenceHolderById(list.get(i).getLicenceHolderIds());
				if (licenceHolder != null) {
					list.get(i).setLicenceHolder(licenceHolder);
				} else {// remove coupon if there is no vendors found for the
					// copon
					list.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * Reurns coupons from All Coupons list or My Vendors list depending on one of
	 * the tabs pressed.
	 */
	public List<Coupon> getCurrentList() {
		// Favourites are re-applied only when the preferences flag them as changed.
		if (getPreferences().isFavouriteListWasChanged()) {
			setIsFavourite();
		}
		boolean showAllCoupons = getPreferences().getIsAllCouponsSelected();
		List<Coupon> result;
		if (showAllCoupons) {
			result = getRawList();
		} else {
			result = getMyVendorsCoupons();
		}

		return result;
	}

	/**
	 * Filtering coupons by category.
	 * 
	 * @param categoryId
	 *           {@link Category}
	 * @return Coupons List
	 */
	public List<Coupon> getByCategoryIdList(String categoryId) {
		setIsFavourite();
		List<Coupon> result = new ArrayList<Coupon>();
		for (Coupon coupon : list) {
			// categoryIds is compared as a whole string, ignoring case, so a null categoryIds
			// throws.
			if (coupon.getCategoryIds().equalsIgnoreCase(categoryId)) {
				result.add(coupon);
			}
		}
		Collections.sort(result, new CouponByDateComparator());
		return result;
	}

	/**
	 * This filters the given list instead of the stored one; search uses it.
	 */
	private List<Coupon> getByCategoryIdList(List<Coupon> list,
			String categoryId) {
		setIsFavourite();
		List<Coupon> result = new ArrayList<Coupon>();
		for (Coupon coupon : list) {
			if (coupon.getCategoryIds().equalsIgnoreCase(categoryId)) {
				result.add(coupon);
			}
		}
		Collections.sort(result, new CouponByDateComparator());
		return result;
	}

    /**
     * Returns coupon position in a list of all coupons by the coupon id.
     * @return coupon position in a list
     */
    public int getCouponNumerInAllCouponsListById(String couponId) {
		// This returns -1 when nothing matches. Ids compare ignoring case, and the first match
		// wins.
		int couponPosition = -1;
		for (int i = 0; i < list.size(); i++) {
			Log.e("List id", list.get(i).getCampaignId());
			if (list.get(i).getCampaignId().equalsIgnoreCase(couponId)) {
				Log.e("Widget id", couponId);
				Log.e("Position", String.valueOf(i));
				couponPosition = i;
				break;
			}
		}
		return couponPosition;
	}

    /**
     * Returns coupons filtered by licence holder id.
     */
    public List<Coupon> getCouponsByVendorId(String id){
		List<Coupon> coupons = new ArrayList<Coupon>();
		// Coupons without a licence holder are skipped.
		for (Coupon coupon : list) {
			if (coupon.getLicenceHolder() != null
					&& coupon.getLicenceHolder().getId().equals(id)) {
				coupons.add(coupon);
			}
		}
		Collections.sort(coupons, new CouponByDateComparator());
		return coupons;
	}

    /**
     * Returns list of all favourite coupons.
     */
    public List<Coupon> getFavouritesList(){
		setIsFavourite();
		List<Coupon> result = new ArrayList<Coupon>();
		if(list != null){
			for (Coupon coupon : list) {
				if (coupon.isFavourite()) {
					result.add(coupon);
				}
			}
			Collections.sort(result, new CouponByDateComparator());
			return result;
		}
		return result;
	}

    /**
     * Return list of all favourite coupons for search query.
     * @param query search string to filter favourite coupons list.
     */
    public List<Coupon> getFavouritesList(String query) {
		return searchCouponsInList(getFavouritesList(), query);
	}

    /**
     * Search coupons for search query depending on tabs if something in them
     * is pressed.
     */
    public List<Coupon> getTabCouponsQuery(String query){
		return searchCouponsInList(getCurrentList(), query);
	}

	/**
	 * Filtering coupons depending on search query
	 * 
	 * @param query
	 *           Search query
	 * @return list of matching coupons
	 */
	public List<Coupon> getCouponsBySearch(String query) {
		return searchCouponsInList(list, query);
	}

	/**
	 * Filtering coupons by location
	 * 
	 * @return list of all suitable coupons
	 */
	public List<Coupon> getCouponsByLocationId(String id) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		if (list != null) {
			for (Coupon coupon : list) {
				List<String> ids = coupon.getLocationsIds();
				for (String currentId : ids) {
					if (currentId.equals(id)) {
						coupons.add(coupon);
						break;
					}
				}
			}
		}
		return coupons;
	}

	/**
	 * The argument is ignored; getPreferences resolves the instance on first use.
	 */
	public void setPreferences(Preferences preferences) {
		// Preferences are always resolved lazily from MobileCouponModule.
	}

    /**
     * Returns {@link Preferences} instance.
     */
    private Preferences getPreferences() {
		if (preferences == null) {
			preferences = MobileCouponModule.getInstance().getPreferences();
		}
		return preferences;
	}

	/**
	 * @return List of nearby Coupons
	 */
	public List<Coupon> getNearbyCoupons() {
		return nearbyCoupons;
	}

	/**
	 * Sets list of all coupons available for nearby (filtered) coupons.
	 * 
	 * @param nearbyCoupons
	 *           nearby coupons list.
	 */
	public void setNearbyCoupons(List<Coupon> nearbyCoupons) {
		this.nearbyCoupons = nearbyCoupons;
	}

	/*
	 * Gets favourite coupons from SharedPreferences and sets in Coupons list
	 */
	private void setIsFavourite() {
		if (list != null) {
			int size = list.size();
			// This only ever sets the flag to true and does not clear it for ids no longer stored.
			for (int i = 0; i < size; i++) {
				List<String> favouritesIds = getPreferences().getFavouritesIds();
				for(String id : favouritesIds) {
					if (list.get(i).getCampaignId().equalsIgnoreCase(id)) {
						list.get(i).setFavourite(true);
					}
				}
			}
		}
		// This clears the changed flag so getCurrentList skips the next re-apply.
		getPreferences().favouriteListWasChanged(false);
	}

    /**
     * Updates list of coupons for coupons belong to vendors which are in My Vendors
     * list.
     */
    private void updateMyVendorsCoupons() {
		List<Coupon> result = new ArrayList<Coupon>();
		List<String> myVendorsIds = getPreferences().getMyVendorsIds();
		// With no stored vendors the result is an empty list, and the changed flag is still
		// cleared.
		if (myVendorsIds.isEmpty()) {
			myVendorsCoupons = result;
			getPreferences().myVendorsListWasChanged(false);
			return;
		}
		if (list != null) {
			for (Coupon coupon : list) {
				if(coupon.getLicenceHolder() != null){
					// Ids compare ignoring case, and break keeps a coupon from being added twice.
					for (String holderId : myVendorsIds) {
						if (coupon.getLicenceHolder().getId()
								.equalsIgnoreCase(holderId)) {
							result.add(coupon);
							break;
						}
					}
				}
			}
		}
		getPreferences().myVendorsListWasChanged(false);
		myVendorsCoupons = result;
	}

	/**
	 * Adds id of coupon which was deleted manually to local collection and to
	 * tracker service. Please note that deleted coupons are ruled out by
	 * campaign Id so when there is new coupon with the same id then it would
	 * not be loaded.
	 */
	public void deleteCoupon(Coupon coupon) {
		// The id is persisted so later downloads drop the coupon in deleteDeletedCoupons, and it
		// is reported asynchronously.
		list.remove(coupon);
		List<String> deletedCouponId = new ArrayList<String>();
		deletedCouponId.add(coupon.getCampaignId());
		getPreferences().addToDeleted(coupon.getCampaignId());
		new RegisterCouponActionsAsyncTask()
				.execute(new RegisterCouponActionsParams(null, deletedCouponId));
	}

	/**
	 * Sends info to registerCouponActionsService about deleted coupons and delete
	 * deleted coupons from local coupons collection.
	 */
	private void deleteDeletedCoupons() {
		// Every refresh resends all stored deleted ids, not only new ones.
		if (getPreferences().getDeletedIds().size() > 0) {
			new RegisterCouponActionsAsyncTask()
					.execute(new RegisterCouponActionsParams(null, getPreferences()
							.getDeletedIds()));
		}

		// After a remove, i-- keeps the next element from being skipped.
		for (int i = 0; i < list.size(); i++) {
			boolean isDeleted = getPreferences().isDeleted(
					list.get(i).getCampaignId());
			if (isDeleted) {
				list.remove(i);
				i--;
			}
		}
	}

	/*
	 * Helper method for searching coupon in coupon list to filter result about
	 * suits for search query string.
	 */
	private List<Coupon> searchCouponsInList(List<Coupon> allCoupons, String query) {
		List<Coupon> result = new ArrayList<Coupon>();
		List<Category> categories = MobileCouponModule.getInstance().getMetadata()
				.getCategories();
		// Only the first category whose name contains the query contributes. The query is matched
		// against lower-cased text, so it is lower-cased too.
		query = query.toLowerCase();
		for (Category category : categories) {
			String categoryName = category.getName();
			if (categoryName.toLowerCase().contains(query)) {
				List<Coupon> couponsToAdd = getByCategoryIdList(allCoupons,
						category.getId());
				result.addAll(couponsToAdd);
				break;
			}
		}
		// Titles are checked next, then licence holder names. The contains checks keep a coupon
		// from being added twice.
		for (Coupon coupon : allCoupons) {
			if(coupon.getTitle().toLowerCase().contains(query)
					&& !result.contains(coupon)) {
				result.add(coupon);
			} else {
				if (MobileCouponModule.getInstance().getMetadata() != null) {
					LicenceHolder licenceHolder = coupon.getLicenceHolder();
					if (licenceHolder != null && licenceHolder.getName().toLowerCase().contains(query)) {
						if (!result.contains(coupon) && allCoupons.contains(coupon)) {
							result.add(coupon);
						}
					}
				}
			}
		}
		Collections.sort(result, new CouponByDateComparator());
		return result;
	}

	class CouponByDateComparator implements Comparator<Coupon> {
		public int compare(Coupon firstCoupon, Coupon secondCoupon) {
			// The comparison is negated so the latest validity start comes first.
			int result = -(firstCoupon.getCpnValidFrom()
					.compareTo(secondCoupon.getCpnValidFrom()));
			return result;
		}
	}

}
