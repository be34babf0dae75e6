/*
 * Shows the full coupon list tab, with a header that toggles between all coupons and the user's
 * vendors, and an edit panel for marking checked coupons as favourites or deleting them. setUpList
 * builds the header, restores the toggle from the stored preference and wires its listener.
 * updateData reloads the module's current list into the view after each toggle and on resume.
 * onResume also consumes a pending widget campaign id by switching to all coupons and clicking
 * that coupon's row.
 */
package ch.six.mobilecoupon.fragments.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import ch.six.mobilecoupon.MobileCouponApplication;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.VendorDetailsActivity;
import ch.six.mobilecoupon.beans.Coupon;

public class TabCouponsListFragment extends EditCouponsListFragment {

	@Override
	protected void showNoCoupons() {
	}

	@Override
	protected void setUpView() {
	}

	@Override
	public void setUpList(Bundle savedInstanceState) {
		try {
			// The header is inflated with the list view as layout parent but not attached (false),
			// because addHeaderView attaches it further down.
			LayoutInflater inflater = LayoutInflater.from(this.getActivity()
					.getApplicationContext());

			getHolder().couponsHeader = (LinearLayout) inflater.inflate(
					R.layout.coupons_header, getListView(), false);

			getHolder().editVendorsHeader = (RelativeLayout) getHolder().couponsHeader
					.findViewById(R.id.edit_vendorsHeader);
			// Tapping the vendors header opens VendorDetailsActivity.
			getHolder().editVendorsHeader
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									VendorDetailsActivity.class);
							startActivity(intent);
						}
					});

			// The saved choice is restored before the change listener is set, so these check()
			// calls do not fire it: no preference write and no extra reload. With all coupons
			// selected the vendors header is hidden; otherwise it is shown.
			if (MobileCouponApplication.getPreferences()
					.getIsAllCouponsSelected()) {
				getHolder().editVendorsHeader.setVisibility(View.GONE);
				getHolder().radioGroup
						.check(R.id.tab_coupons_all_couponsRadioButton);
			} else {
				getHolder().editVendorsHeader.setVisibility(View.VISIBLE);
				getHolder().radioGroup
						.check(R.id.tab_coupons_my_vendorsRadioButton);
				MobileCouponApplication.getPreferences()
						.setIsAllCouponsSelected(false);
			}

			// The header becomes list position 0, so every coupon row's position is one more than
			// its index in the coupon list.
			getListView().addHeaderView(getHolder().couponsHeader, null, true);

			getHolder().radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						// The preference is written before updateData runs, so the reload happens
						// after the new choice is stored; an id matching neither button only
						// reloads.
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							if (checkedId == R.id.tab_coupons_all_couponsRadioButton) {
								MobileCouponApplication.getPreferences()
										.setIsAllCouponsSelected(true);
								getHolder().editVendorsHeader
										.setVisibility(View.GONE);
							} else if (checkedId == R.id.tab_coupons_my_vendorsRadioButton) {
								MobileCouponApplication.getPreferences()
										.setIsAllCouponsSelected(false);
								getHolder().editVendorsHeader
										.setVisibility(View.VISIBLE);
							}

							updateData();
						}
					});

			updateData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the fragment's coupon list with the module's current list, then redraws from it;
	 * exceptions are printed and swallowed.
	 */
	public void updateData() {
		try {
			setCoupons(MobileCouponModule.getInstance().getCoupons()
					.getCurrentList());

			updateList(getCoupons());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tells the shared base class that this is not the favourites list.
	 */
	protected boolean isFavouriteList() {
		return false;
	}

	/**
	 * The action button adds the checked coupons to favourites, then leaves edit mode.
	 */
	protected void setUpFavouriteButton() {
		getHolder().favouriteButton.setText(getResources()
				.getString(R.string.coupons_add_to_favourites));
		getHolder().favouriteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				addCheckedToFavourites();
				setEditMode(false);
				stopEditMode();
			}
		});
	}

	/**
	 * Every coupon whose checked flag is set is marked favourite in memory, and its campaign id is
	 * added to the stored favourites.
	 */
	private void addCheckedToFavourites() {
		for (int i = 0; i < getCoupons().size(); i++) {

			Coupon current = getCoupons().get(i);
			if (current.isChecked()) {
				current.setFavourite(true);

				MobileCouponModule.getInstance().getPreferences()
						.addToFavourites(current.getCampaignId());
			}
		}
	}

	/**
	 * Clears the checked flag this tab uses; the favourites tab uses the separate favouriteChecked
	 * flag.
	 */
	protected void uncheckAfterEdit() {
		for (int i = 0; i < getCoupons().size(); i++) {
			getCoupons().get(i).setChecked(false);
		}
	}

	/**
	 * Each coupon with its checked flag set is deleted from the module's coupon store.
	 */
	protected void deleteCheckedCoupons() {
		for (int i = 0; i < getCoupons().size(); i++) {
			Coupon current = getCoupons().get(i);
			if (current.isChecked()) {
				MobileCouponModule.getInstance().getCoupons()
						.deleteCoupon(current);
			}
		}
	}

	/**
	 * Leaving edit mode brings back the toggle and hides both edit buttons.
	 */
	@Override
	protected void hideEditPanel() {
		getHolder().radioGroup.setVisibility(View.VISIBLE);
		getHolder().deleteButton.setVisibility(View.GONE);
		getHolder().favouriteButton.setVisibility(View.GONE);
	}
	
	/**
	 * An empty widgetCampaignId means nothing is pending. Otherwise the tab switches to all
	 * coupons, stores that choice, clicks the row at the coupon's position and then resets the id
	 * to empty, so the click happens only once per widget launch.
	 */
	public void onResume(){
		if(!"".equals(mainActivity.widgetCampaignId)){
			int widgetCouponPosition = MobileCouponApplication.getCoupons().getCouponNumerInAllCouponsListById(mainActivity.widgetCampaignId);
			getHolder().radioGroup.check(R.id.tab_coupons_all_couponsRadioButton);
			MobileCouponApplication.getPreferences().setIsAllCouponsSelected(true);
			// The looked-up position is passed as both the row position and the row id of the
			// simulated click.
			this.getListView().performItemClick(
					this.getListView().getAdapter().getView(1, null, null), widgetCouponPosition, widgetCouponPosition);
			mainActivity.widgetCampaignId="";
		}
		super.onResume();
		updateData();
	}
}
