/*
 * Switches the activity's content when an action bar tab is selected, using MainActivity's per-tab
 * fragment stacks. The first selection creates the list fragment of tabClass, passes a filter type
 * chosen from the tag, creates the tag's stack and adds or replaces the fragment. Later selections
 * show the last fragment MainActivity reports. Reselecting returns to the tab's root list fragment
 * and resets the stack to it.
 */
package ch.six.mobilecoupon.listeners;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.beans.Coupons;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockListFragment;

public class TabListListener<T extends SherlockListFragment> implements
		ActionBar.TabListener {
	/**
	 * The constructor casts the given activity, so it must be a MainActivity.
	 */
	private final MainActivity mainActivity;
	/**
	 * Created on first selection; null means this tab has not been shown yet.
	 */
	private SherlockListFragment listFragment;
	private final String tagId;
	private final Class<T> tabClass;

	public TabListListener(Activity activity, String tag, Class<T> tabClass) {
		this.mainActivity = (MainActivity) activity;
		this.tagId = tag;
		this.tabClass = tabClass;
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Read before the tab tag changes; nextFragment below is read after it, and the first
		// replaces the second.
		Fragment priviousFragment = mainActivity.getLastFragment();
		mainActivity.setCurrentSelectedTabTag(tagId);
		if (listFragment != null) {

			Fragment nextFragment = mainActivity.getLastFragment();

			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			// The container is taken from the previous fragment's id.
			ftransaction.replace(priviousFragment.getId(), nextFragment);

			ftransaction.commit();

			mainActivity.setCurrentFragmentId(nextFragment.getId());
			mainActivity.addFragmentToStack(nextFragment);
		} else {

			listFragment = (SherlockListFragment) SherlockFragment
					.instantiate(mainActivity, tabClass.getName());

			String allCouponsTag = mainActivity.getResources().getString(
					R.string.coupons_tab_label);
			String favouritesTag = mainActivity.getResources().getString(
					R.string.favourites_tab_label);

			Bundle args = new Bundle();

			// The tag is matched case-insensitively against the tab labels, for the coupons or the
			// favourites filter type. Other tags get no filter type entry.
			if (tagId.equalsIgnoreCase(allCouponsTag)) {
				args.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_TAB_COUPONS);
			}
			if (tagId.equalsIgnoreCase(favouritesTag)) {
				args.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_TAB_FAVOURITES);
			}

			listFragment.setArguments(args);

			// Checked before createStackForTab runs. An empty stack means no content yet, so the
			// fragment is added to android.R.id.content; otherwise it replaces the previous
			// fragment in its container.
			boolean isStackEmpty = mainActivity.isStackEmpty();
			mainActivity.createStackForTab(tagId);

			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			if (isStackEmpty) {
				ftransaction.add(android.R.id.content, listFragment, tagId);
			} else {
				ftransaction.replace(priviousFragment.getId(), listFragment,
						tagId);
			}

			ftransaction.commit();
			mainActivity.setCurrentFragmentId(listFragment.getId());

			mainActivity.addFragmentToStack(listFragment);
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * Runs only when a deeper fragment is showing: it puts the root list fragment back and resets
	 * the stack to hold just that fragment.
	 */
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		if (mainActivity.getCurrentFragmentId() != listFragment.getId()) {
			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			ftransaction.replace(mainActivity.getCurrentFragmentId(),
					listFragment);

			mainActivity.setCurrentFragmentId(listFragment.getId());
			ftransaction.commit();
			mainActivity.clearFragmentStack();
			mainActivity.addFragmentToStack(listFragment);
		}
	}
}
