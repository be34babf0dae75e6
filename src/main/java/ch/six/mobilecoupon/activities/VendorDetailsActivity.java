/*
 * Settings screen for favourite vendors, regions and automatic notifications. Tapping the vendor
 * or region row stacks a selection fragment over the content, and the checkbox writes its
 * preference immediately. Every back press refreshes both count labels, enables or disables push
 * to match the preference, and starts SetAPIDAsyncTask when the setting differs from its value
 * when the screen was created.
 */
package ch.six.mobilecoupon.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.beans.Region;
import ch.six.mobilecoupon.fragments.PlaceSelectionFragment;
import ch.six.mobilecoupon.fragments.VendorsSelectionFragment;
import ch.six.mobilecoupon.services.SetAPIDAsyncTask;

import com.actionbarsherlock.view.MenuItem;
import com.urbanairship.push.PushManager;

import java.util.List;

public class VendorDetailsActivity extends PreferencesActivity {
	
	/**
	 * A snapshot taken at creation, compared on back to see whether the setting changed.
	 */
	private boolean automaticNotificationsOnCreate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		automaticNotificationsOnCreate = MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.vendor_details);

		RelativeLayout vendorLayout = (RelativeLayout) findViewById(R.id.selectVendorLayout);
		vendorLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VendorsSelectionFragment fragment = new VendorsSelectionFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				// The fragment is added over the content with a back-stack entry, so back pops it
				// instead of closing the activity.
				transaction.add(android.R.id.content, fragment, MainActivity.VENDOR_SELECTION_LIST_TAG);
				transaction.addToBackStack(MainActivity.VENDOR_SELECTION_LIST_TAG);
				transaction.commit();
			}
		});
		
		CheckBox automaticNotificationCheckbox = (CheckBox) findViewById(R.id.automaticNotificationCheckbox);
		automaticNotificationCheckbox.setChecked(MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications());
		automaticNotificationCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MobileCouponModule.getInstance().getPreferences().setAutomaticNotifications(isChecked);
			}
		});
		
		RelativeLayout regionLayout = (RelativeLayout) findViewById(R.id.selectRegionLayout);
		regionLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlaceSelectionFragment fragment = new PlaceSelectionFragment();
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(android.R.id.content, fragment, MainActivity.PLACE_SELECTION_FRAGMENT);
				transaction.addToBackStack(MainActivity.PLACE_SELECTION_FRAGMENT);
				transaction.commit();
			}
		});
		updateVendorCountLabel();
		updatePlaceCountLabel();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// super runs first, so the labels reflect selections made in a fragment that was just
		// popped; the steps below run on every back press, including ones that only pop a
		// fragment.
		super.onBackPressed();
		updateVendorCountLabel();
		updatePlaceCountLabel();
		
		boolean automaticNotificationsOnFinish;
		if (MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications()) {
			PushManager.enablePush();
		} else {
			PushManager.disablePush();
		}
		
		automaticNotificationsOnFinish = MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications();
		// The snapshot is never updated, so being on at creation and switched off starts the task
		// on each back press, while switching off and on again starts none.
		if (automaticNotificationsOnFinish != automaticNotificationsOnCreate) {
			new SetAPIDAsyncTask().execute();
		}
	}

	private void updateVendorCountLabel() {
		List<String> myvendorIds = MobileCouponModule.getInstance().getPreferences().getMyVendorsIds();
		List<LicenceHolder> vendors = MobileCouponModule.getInstance().getMetadata().getLicenceHolders();

		String vendorsCount;
		// Counts alone are compared: no ids gives "none", as many ids as licence holders gives
		// "all", and 3 of 10 gives "3" followed by the vendors string.
		if (myvendorIds.size() == 0) {
			vendorsCount = getResources().getString(R.string.none);
		} else if (myvendorIds.size() == vendors.size()) {
			vendorsCount = getResources().getString(R.string.all);
		} else {
			vendorsCount = String.format("%s %s", String.valueOf(myvendorIds.size()),
					getResources().getString(R.string.vendors));
		}

		TextView vendorCountView = (TextView) findViewById(R.id.vendorCountView);
		vendorCountView.setText(vendorsCount);
	}

	private void updatePlaceCountLabel() {
		List<Country> countries = MobileCouponModule.getInstance().getMetadata().getRegions();

		int allRegions = 0;
		int regions = 0;
		// Totals every region of every country and counts the selected ones; with 4 and 3 regions
		// and 2 selected the label is "2" followed by the cantons string.
		for (Country country : countries) {
			for (Region region : country.getList()) {
				allRegions++;
				if (region.isSelected()) {
					regions++;
				}
			}
		}

		String regionCount;
		// Checked first, so an empty region list (0 of 0) shows "none" rather than "all".
		if (regions == 0) {
			regionCount = getResources().getString(R.string.none);
		} else if (regions == allRegions) {
			regionCount = getResources().getString(R.string.all_regions);
		} else {
			regionCount = String.format("%s %s", String.valueOf(regions), getResources().getString(R.string.cantons));
		}

		TextView regionCountView = (TextView) findViewById(R.id.regionCountView);
		regionCountView.setText(regionCount);
	}
}
