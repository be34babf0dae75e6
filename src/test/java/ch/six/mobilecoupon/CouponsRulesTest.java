/*
 * Checks the coupon model without any screen. load parses fixed metadata with two vendors and two
 * categories, then four coupons, hands them to the module's Coupons and links each coupon to its
 * vendor. The tests read the raw, category, vendor, search, current and favourite lists from that
 * Coupons and change the preferences it consults. A list's content therefore depends on what the
 * preferences hold at the moment it is asked for.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.utils.DataParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the coupon lists rest on: values, filters and the favourite, deleted and vendor lists. */
@RunWith(RobolectricTestRunner.class)
public class CouponsRulesTest {

	private static final String METADATA = "<metadata><licenceHolderGroups/><regions/><licenceHolders>"
			+ "<licenceHolder id='1' name='Bella Pizza' categoryIds='1'/><licenceHolder id='2' name='Alpin Sport' categoryIds='2'/>"
			+ "</licenceHolders><categories><category id='1' name='Food'/><category id='2' name='Sport'/></categories></metadata>";

	private Preferences preferences;
	private Coupons coupons;

	/**
	 * Builds one coupon element; only id, vendor, category, start date and title vary, while the
	 * end date and the percent type are shared.
	 */
	private static String coupon(String id, String holder, String category, String from, String title) {
		return "<coupon campaignId='" + id + "' licenceHolderIds='" + holder + "' categoryIds='" + category
				+ "' cpnValidFrom='" + from + "' cpnValidTo='2030-01-01' title='" + title + "' cpnType='percent'/>";
	}

	@Before
	public void load() {
		// A Phone is built before the application's preferences and module are read.
		new Phone();
		preferences = MobileCouponApplication.getPreferences();
		MobileCouponModule module = MobileCouponModule.getInstance();
		module.setMetadata(DataParser.parseMetadata(METADATA), true);
		coupons = module.getCoupons();
		List<Coupon> list = DataParser.parseCoupons("<coupons>" + coupon("a", "1", "1", "2026-01-01", "Pizza")
				+ coupon("b", "2", "2", "2026-03-01", "Ski") + coupon("c", "1", "1", "2026-02-01", "Dessert")
				+ coupon("d", "9", "1", "2026-02-01", "No vendor") + "</coupons>").getRawList();
		coupons.setAllCoupons(list);
		coupons.updateCouponsLicenceHolder(module.getMetadata());
	}

	private static List<String> ids(List<Coupon> list) {
		List<String> ids = new ArrayList<>();
		for (Coupon coupon : list) {
			ids.add(coupon.getCampaignId());
		}
		return ids;
	}

	/**
	 * Each type and value pair is parsed as one coupon. Absolute values are hundredths, so 10000
	 * gives 100.- and 1250 gives 12.50, and a whole amount ends in .- as 1200 giving 12.- shows. A
	 * value that is not a number gives an empty string, and the upper-case type is still read as
	 * absolute.
	 */
	@Test
	public void valuesShowCurrencyHundredthsOrPercent() {
		String[][] coupons = { { "absolute", "10000" }, { "ABSOLUTE", "1250" }, { "absolute", "1200" },
				{ "absolute", "x" }, { "percent", "15" } };
		String xml = "";
		for (int i = 0; i < coupons.length; i++) {
			// The start day falls by one per coupon, so newest-first ordering keeps the order of
			// the array and the values line up with the expected list.
			xml += "<coupon cpnType='" + coupons[i][0] + "' cpnValue='" + coupons[i][1] + "' cpnValidFrom='2026-01-0"
					+ (9 - i) + "'/>";
		}
		List<String> values = new ArrayList<>();
		for (Coupon coupon : DataParser.parseCoupons("<coupons>" + xml + "</coupons>").getRawList()) {
			values.add(coupon.getCpnValue());
		}
		assertEquals(Arrays.asList("100.-", "12.50", "12.-", "", "15%"), values);
	}

	@Test
	public void listsAreNewestFirstAndFilterByVendorCategoryAndSearch() {
		// b is newest, then c, then a. Searches match vendor names and titles without regard to
		// case: SPORT finds Alpin Sport's coupon and dess finds Dessert.
		assertEquals("a coupon without a known vendor is dropped", Arrays.asList("b", "c", "a"), ids(coupons.getRawList()));
		assertEquals(Arrays.asList("c", "a"), ids(coupons.getByCategoryIdList("1")));
		assertEquals(Arrays.asList("c", "a"), ids(coupons.getCouponsByVendorId("1")));
		assertEquals(Arrays.asList("b"), ids(coupons.getCouponsBySearch("SPORT")));
		assertEquals(Arrays.asList("c", "a"), ids(coupons.getCouponsBySearch("Bella")));
		assertEquals(Arrays.asList("c"), ids(coupons.getCouponsBySearch("dess")));
		assertEquals(Arrays.asList("Bella Pizza"), Arrays.asList(
				MobileCouponModule.getInstance().getMetadata().getLicenceHolders("BELLA").get(0).getName()));
	}

	@Test
	public void myVendorsFavouritesAndDeletedAreKeptInThePreferences() {
		// With all coupons deselected, the current list holds only coupons of my vendors, here
		// vendor 2's b; selecting all brings back every coupon.
		preferences.addToMyVendors("2");
		preferences.setIsAllCouponsSelected(false);
		assertEquals(Arrays.asList("b"), ids(coupons.getCurrentList()));
		preferences.setIsAllCouponsSelected(true);
		assertEquals(Arrays.asList("b", "c", "a"), ids(coupons.getCurrentList()));

		// Adding the same favourite twice stores it once.
		preferences.addToFavourites("c");
		preferences.addToFavourites("c");
		assertEquals(Arrays.asList("c"), preferences.getFavouritesIds());
		assertEquals(Arrays.asList("c"), ids(coupons.getFavouritesList()));
		assertEquals(Arrays.asList("c"), ids(coupons.getFavouritesList("DESSERT")));

		// The raw list starts with b. Once deleted, b stays out even when a new load brings it
		// back, so only e remains.
		coupons.deleteCoupon(coupons.getRawList().get(0));
		assertTrue(preferences.isDeleted("b"));
		List<Coupon> reloaded = DataParser.parseCoupons("<coupons>" + coupon("b", "2", "2", "2026-03-01", "Ski")
				+ coupon("e", "2", "2", "2026-04-01", "Boots") + "</coupons>").getRawList();
		coupons.setAllCoupons(reloaded);
		assertEquals(Arrays.asList("e"), ids(coupons.getRawList()));

		preferences.removeFromMyVendors("2");
		assertFalse(preferences.isMyVendor("2"));
		assertTrue(preferences.getMyVendorsIds().isEmpty());
	}
}
