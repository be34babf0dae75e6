/*
 * Does for plain fragments what TabListListener does for list fragments, with no arguments and no
 * add-on-empty case. The first selection always replaces the previous fragment's container, so
 * getLastFragment must return a fragment. Later selections show the activity's last fragment, and
 * reselecting restores this tab's root fragment and resets the stack to it.
 */
package ch.six.mobilecoupon.listeners;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ch.six.mobilecoupon.activities.MainActivity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

public class TabListener<T extends SherlockFragment> implements
		com.actionbarsherlock.app.ActionBar.TabListener {
	private final MainActivity mainActivity;
	/**
	 * Created on first selection and kept as the tab's root fragment.
	 */
	private SherlockFragment fragment;
	private final String tagId;
	private final Class<T> tabClass;

	public TabListener(Activity activity, String tag, Class<T> tabClass) {
		this.mainActivity = (MainActivity) activity;
		this.tagId = tag;
		this.tabClass = tabClass;
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Captured before the tab tag changes; nextFragment is read after.
		Fragment priviousFragment = mainActivity.getLastFragment();
		mainActivity.setCurrentSelectedTabTag(tagId);
		if (fragment != null) {

			Fragment nextFragment = mainActivity.getLastFragment();

			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			ftransaction.replace(priviousFragment.getId(), nextFragment);

			ftransaction.commit();

			mainActivity.addFragmentToStack(nextFragment);
			mainActivity.setCurrentFragmentId(nextFragment.getId());
		} else {

			fragment = (SherlockFragment) SherlockFragment.instantiate(
					mainActivity, tabClass.getName());
			mainActivity.createStackForTab(tagId);

			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			ftransaction.replace(priviousFragment.getId(), fragment, tagId);

			ftransaction.commit();
			mainActivity.addFragmentToStack(fragment);
			mainActivity.setCurrentFragmentId(fragment.getId());
		}
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Only acts when another fragment is current: it replaces it with the root fragment and
		// leaves only the root on the stack.
		if (mainActivity.getCurrentFragmentId() != fragment.getId()) {
			FragmentTransaction ftransaction = mainActivity
					.getSupportFragmentManager().beginTransaction();

			ftransaction.replace(mainActivity.getCurrentFragmentId(), fragment);

			mainActivity.setCurrentFragmentId(fragment.getId());
			ftransaction.commit();
			mainActivity.clearFragmentStack();
			mainActivity.addFragmentToStack(fragment);
		}
	}
}
