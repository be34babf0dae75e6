/*
 * Shows the favourites tab: it loads the module's favourites list and shows a message in place of
 * the list when there are none. In edit mode, checked coupons can be removed from favourites or
 * deleted. Selection uses the favouriteChecked flag, and after each change the fragment's list is
 * reloaded from the module's favourites. The bottom menu is visible only while in edit mode.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.view.View;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupon;

public class TabFavouritesListFragment extends EditCouponsListFragment {
	@Override
	public void setUpList(Bundle savedInstanceState) {
		setCoupons(MobileCouponModule.getInstance().getCoupons()
				.getFavouritesList());

		updateList(getCoupons());
	}

	@Override
	protected void showNoCoupons() {
		getHolder().noCouponsTextView.setText(getResources().getString(
				R.string.coupons_no_favourites));
		getHolder().noCouponsLayout
				.setVisibility(android.view.View.VISIBLE);
		getListView()
				.setVisibility(android.view.View.GONE);
	}

	protected boolean isFavouriteList() {
		return true;
	}

	protected void setUpFavouriteButton() {
		getHolder().favouriteButton.setText(getResources().getString(
				R.string.coupons_remove_from_favourites));
		getHolder().favouriteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				removeCheckedFromFavourites();
				setEditMode(false);
				stopEditMode();
			}
		});
		// Follows the current edit mode, so setting up the button outside edit mode keeps the menu
		// hidden.
		getHolder().bottomMenu
				.setVisibility(isEditMode() ? android.view.View.VISIBLE : android.view.View.GONE);
	}

	/**
	 * For each coupon whose favourite box is checked, clears its favourite flag and removes its
	 * campaign id from the stored favourites, then reloads the fragment's list from the module's
	 * favourites list.
	 */
	private void removeCheckedFromFavourites() {

		for (int i = 0; i < getCoupons().size(); i++) {

			Coupon current = getCoupons().get(i);
			if (current.isFavouriteChecked()) {
				current.setFavourite(false);

				MobileCouponModule.getInstance().getPreferences()
						.removeFromFavourites(current.getCampaignId());
			}
		}

		setCoupons(MobileCouponModule.getInstance().getCoupons()
				.getFavouritesList());
	}

	protected void uncheckAfterEdit() {
		for (int i = 0; i < getCoupons().size(); i++) {
			getCoupons().get(i).setFavouriteChecked(false);
		}
	}

	/**
	 * Deletes each coupon with favouriteChecked set from the module, then reloads the favourites
	 * list as removal does.
	 */
	protected void deleteCheckedCoupons() {
		for (int i = 0; i < getCoupons().size(); i++) {
			Coupon current = getCoupons().get(i);
			if (current.isFavouriteChecked()) {
				MobileCouponModule.getInstance().getCoupons()
						.deleteCoupon(current);
			}
		}

		setCoupons(MobileCouponModule.getInstance().getCoupons()
				.getFavouritesList());
	}

	@Override
	protected void hideEditPanel() {
		getHolder().bottomMenu
				.setVisibility(android.view.View.GONE);
		getHolder().deleteButton.setVisibility(android.view.View.GONE);
		getHolder().favouriteButton
				.setVisibility(android.view.View.GONE);
	}
	

	
	/**
	 * The bottom menu is made visible before the base class shows its own edit panel.
	 */
	protected void showEditPanel() {

		getHolder().bottomMenu.setVisibility(android.view.View.VISIBLE);
				super.showEditPanel();
	}
}
