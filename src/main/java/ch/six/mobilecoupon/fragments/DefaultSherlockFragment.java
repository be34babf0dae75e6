/*
 * Base fragment that hides the search, edit and my-location menu items. The menu must already hold
 * all three, since each findItem result is used directly.
 */
package ch.six.mobilecoupon.fragments;

import ch.six.mobilecoupon.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class DefaultSherlockFragment extends SherlockFragment {

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_search);
		// The search view is collapsed first so that no expanded search stays open while the item
		// is hidden.
		item.collapseActionView();
		item.setVisible(false);
		item.setEnabled(false);
		menu.findItem(R.id.menu_edit).setVisible(false);
		menu.findItem(R.id.menu_myLocation).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

}
