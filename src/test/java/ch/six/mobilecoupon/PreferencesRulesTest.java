/*
 * Checks Preferences rules directly, without launching the app. Regions are stored as one raw
 * string of (country,region) pairs, built from parsed Metadata. Restoring the server's
 * UserPreferences after a reinstallation fills only values that are still empty. Both tests work
 * on the application-wide Preferences instance.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.Metadata;
import ch.six.mobilecoupon.beans.UserPreferences;
import ch.six.mobilecoupon.host.Phone;
import ch.six.mobilecoupon.utils.DataParser;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The preference rules that the menu screens and the first run rest on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesRulesTest {

	/**
	 * Kept for its constructor: JUnit makes a new instance per test, so each test starts with
	 * reset module state and the device id set.
	 */
	private final Phone phone = new Phone();
	private final Preferences preferences = MobileCouponApplication.getPreferences();

	@Test
	public void regionsAreKeptAsPairsWithoutDuplicates() {
		// Minimal metadata: empty holder and category sections, and one country CH holding the
		// regions ZH and BE.
		Metadata metadata = DataParser.parseMetadata("<metadata><licenceHolderGroups/><licenceHolders/><categories/>"
				+ "<regions><country id='CH'><region id='ZH'/><region id='BE'/></country></regions></metadata>");
		Country ch = metadata.getRegions().get(0);
		assertFalse(preferences.isAtRegion(ch, ch.getList().get(0)));
		// Removing a region that was never added changes nothing, as the raw string checked below
		// shows.
		preferences.removeRegion(ch, ch.getList().get(0));
		preferences.addRegion(ch, ch.getList().get(0));
		preferences.addRegion(ch, ch.getList().get(1));
		// Adding ZH a second time is ignored, so the pair keeps its first position.
		preferences.addRegion(ch, ch.getList().get(0));
		assertEquals("(CH,ZH),(CH,BE)", preferences.getRawRegions());
		// getPushRegions splits the raw string at every comma, so each pair falls into two halves,
		// "(CH" and "ZH)".
		assertEquals(Arrays.asList("(CH", "ZH)", "(CH", "BE)"), preferences.getPushRegions());
		preferences.removeRegion(ch, ch.getList().get(0));
		assertEquals("(CH,BE)", preferences.getRawRegions());
		assertFalse(preferences.isAtRegion(ch, ch.getList().get(0)));
		assertTrue(preferences.isAtRegion(ch, ch.getList().get(1)));
		preferences.removeRegion(ch, ch.getList().get(1));
		// Removing the last pair leaves an empty string, not null.
		assertEquals("", preferences.getRawRegions());
	}

	@Test
	public void aReinstallTakesTheServersValuesOnlyWhereNoneAreSet() {
		// The server sends the pairs with spaces and the sex in capitals. They are stored as
		// "(CH,ZH),(CH,BE)", and the sex becomes "Female" for display and "female" for the raw
		// value.
		UserPreferences saved = DataParser.parseUserPreferences("<userpreferences msisdn='0791234567' sex='FEMALE'"
				+ " birthdate='1985-05-17' pushLicenceHolderIds='1, 3' pushRegions='(CH, ZH), (CH, BE)'/>");
		// The phone number is emptied first, so the restore is allowed to fill it.
		preferences.setPhone("");
		preferences.setUserPreferencesAfterReinstallation(saved);
		assertEquals("0791234567", preferences.getPhone());
		assertEquals("Female", preferences.getGender());
		assertEquals("female", preferences.getSex());
		assertEquals(1985, preferences.getBirthDay().get(Calendar.YEAR));
		assertEquals(Arrays.asList("1", "3"), preferences.getMyVendorsIds());
		assertEquals("(CH,ZH),(CH,BE)", preferences.getRawRegions());

		UserPreferences other = DataParser.parseUserPreferences("<userpreferences msisdn='0790000000' sex='male'"
				+ " pushLicenceHolderIds='2' pushRegions='(CH,GE)'/>");
		// A second restore with different values changes nothing, since every field is now set.
		preferences.setUserPreferencesAfterReinstallation(other);
		assertEquals("0791234567", preferences.getPhone());
		assertEquals("Female", preferences.getGender());
		assertEquals(Arrays.asList("1", "3"), preferences.getMyVendorsIds());
		assertEquals("(CH,ZH),(CH,BE)", preferences.getRawRegions());
		preferences.setUserPreferencesAfterReinstallation(null);
	}
}
