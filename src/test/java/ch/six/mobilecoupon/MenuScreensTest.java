/*
 * Drives three screens opened from the menu. My vendors sets vendor, region and notification
 * choices and sends each one to the server double on back. Personal details sends phone, gender
 * and birth date and must get them back after the app's local data is wiped, and About shows the
 * version and its link spans. sent reads what the server holds for the device id, and phone.until
 * polls it because sending happens in the background.
 */
package ch.six.mobilecoupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ch.six.mobilecoupon.activities.MobileAboutActivity;
import ch.six.mobilecoupon.activities.PersonalDetailsActivity;
import ch.six.mobilecoupon.activities.VendorDetailsActivity;
import ch.six.mobilecoupon.adapters.VendorSelectionListAdapter;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.host.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.support.v4.app.DialogFragment;

/** The menu's My vendors, Personal details and About. */
public class MenuScreensTest extends AppTest {

	private String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Map<String, String> sent() {
		return server.getPreferences(Phone.DEVICE_ID);
	}

	@Test
	public void myVendorsCountsChoicesAndSendsThem() {
		start();
		phone.menu(main, R.id.menuMyVendors);
		VendorDetailsActivity details = (VendorDetailsActivity) phone.top();
		// Before any change, both counts read as all.
		assertEquals("all", text(details, R.id.vendorCountView));
		assertEquals("all regions", text(details, R.id.regionCountView));

		details.findViewById(R.id.selectVendorLayout).performClick();
		MobileCouponModule.getInstance().updateData(); // data that comes in before the list's view
		phone.settle();
		// Deselecting clears every vendor; ticking the first three rows then sends their ids in
		// row order, 3,1,4, and the count reads 3 vendors.
		Phone.click(details.findViewById(R.id.deselect));
		ListView vendors = (ListView) details.findViewById(R.id.vendorsSelectionList);
		View alpin = firstVendorRowWithItsLogo(vendors);
		ImageView logo = (ImageView) alpin.findViewById(R.id.vendorLogoImage);
		LicenceHolder bare = vendorWithoutLogoAndCategory();
		// A row view handed back to the adapter with a vendor that has no logo or category must
		// show only that vendor's name and must lose the old logo.
		assertEquals("a reused row keeps nothing of its vendor", Arrays.asList("Zoo"), Phone.texts(
				new VendorSelectionListAdapter(details, R.layout.vendor, Arrays.asList(bare)).getView(0, alpin, vendors)));
		assertNull(logo.getDrawable());
		for (int row = 0; row < 3; row++) {
			Phone.click(Phone.row(vendors, row));
		}
		details.onBackPressed();
		phone.until(() -> "3,1,4".equals(sent().get("pushLicenceHolderIds")));
		assertEquals("3 vendors", text(details, R.id.vendorCountView));

		details.findViewById(R.id.selectRegionLayout).performClick();
		MobileCouponModule.getInstance().updateData();
		phone.settle();
		Phone.click(details.findViewById(R.id.deselectPlaces));
		ExpandableListView regions = (ExpandableListView) details.findViewById(R.id.expandable_country_list);
		// After deselecting all, only position 26 of the region list is ticked, and it is sent as
		// the single pair shown.
		Phone.click(Phone.row(regions, 26));
		details.onBackPressed();
		phone.until(() -> "(CH,ZH)".equals(sent().get("pushRegions")));
		assertEquals("1 cantons", text(details, R.id.regionCountView));

		((CheckBox) details.findViewById(R.id.automaticNotificationCheckbox)).setChecked(true);
		// Turning on automatic notifications sends the push id stored in the push library's
		// preferences, and back then closes the screen.
		details.onBackPressed();
		phone.until(() -> sent().get("pushId") != null);
		String apid = phone.app.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE).getString("apid", null);
		assertEquals(apid, sent().get("pushId"));
		assertTrue(details.isFinishing());
	}

	@Test
	public void personalDetailsAreKeptSentAndComeBackAfterAReinstall() {
		start();
		phone.menu(main, R.id.menuPersonalDetails);
		PersonalDetailsActivity details = (PersonalDetailsActivity) phone.top();
		String token = token();
		// The screen shows only the part of the app token after its last hyphen.
		assertEquals(token.substring(token.lastIndexOf('-') + 1), text(details, R.id.appTokenValueView));

		Phone.click(details.findViewById(R.id.pickDate));
		phone.settle();
		// Recreating the activity stands for the rotation; the date picker fragment must survive
		// it and is found again by its tag.
		details = (PersonalDetailsActivity) phone.activities.get(phone.activities.size() - 1).recreate().get(); // turned
		DialogFragment picker = (DialogFragment) ((FragmentActivity) details).getSupportFragmentManager()
				.findFragmentByTag("fragment_edit_name");
		((DatePicker) picker.getView().findViewById(R.id.datePicker)).updateDate(1985, 4, 17);
		// DatePicker months count from 0, so month 4 shows as May on screen and as 05 in the value
		// sent to the server.
		Phone.click(picker.getView().findViewById(R.id.setDate));
		assertEquals("May-17-1985", text(details, R.id.dateDisplay));
		((RadioButton) details.findViewById(R.id.femaleRadioButton)).setChecked(true);
		((EditText) details.findViewById(R.id.mobileNumber)).setText("0791234567");
		details.onBackPressed();
		phone.until(() -> "0791234567".equals(sent().get("msisdn")));
		assertEquals("female", sent().get("sex"));
		assertEquals("1985-05-17", sent().get("birthdate"));

		main.onBackPressed();
		// The app's shared preferences and the backup files in its private directory are wiped, so
		// the new start gets a new token yet must still restore the personal details.
		phone.app.getSharedPreferences(Preferences.SHARED_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
		for (File backup : phone.app.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE).listFiles()) {
			backup.delete();
		}
		phone = new Phone();
		start();
		assertTrue(!token.equals(token()));
		Preferences preferences = MobileCouponApplication.getPreferences();
		assertEquals("0791234567", preferences.getPhone());
		assertEquals("Female", preferences.getGender());
		assertEquals(1985, preferences.getBirthDay().get(java.util.Calendar.YEAR));
	}

	@Test
	public void aboutShowsTheVersionAndTheLinks() {
		start();
		phone.menu(main, R.id.menuAboutMobileCoupon);
		MobileAboutActivity about = (MobileAboutActivity) phone.top();
		TextView text = (TextView) about.findViewById(R.id.couponAboutView);
		// The link targets are gathered from the URL spans in the about text, and the list itself
		// serves as the failure message.
		assertTrue(text.getText().toString().contains("Version 1.0"));
		List<String> links = new ArrayList<>();
		for (URLSpan span : ((android.text.Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)) {
			links.add(span.getURL());
		}
		assertTrue(links.toString(), links.contains("http://www.example.com/design"));
		assertTrue(links.toString(), links.contains("http://www.example.com/technology"));
	}
}
