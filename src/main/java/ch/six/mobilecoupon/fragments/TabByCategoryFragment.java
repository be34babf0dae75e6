/*
 * Shows one of three ways to browse coupons on one screen: a category grid, a vendor list sorted
 * by name with a side bar, or a search box. A radio group picks the mode, and the choice is stored
 * in the preferences and restored on the next onCreateView. Tapping a grid cell or a vendor, or
 * pressing the search button, puts a filter type and a filter value into a coupon list fragment,
 * swaps it into this fragment's container and hands it to the main activity. In vendor mode the
 * action bar search item filters the vendor list as the user types.
 */
package ch.six.mobilecoupon.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.adapters.CategoriesGridAdapter;
import ch.six.mobilecoupon.adapters.VendorsListAdapter;
import ch.six.mobilecoupon.beans.Category;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.controls.SideBar;
import ch.six.mobilecoupon.fragments.list.ByCategoryCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.BySearchCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.ByVendorCouponsListFragment;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Collections;
import java.util.List;

public class TabByCategoryFragment extends DefaultSherlockFragment implements Observer {

	private ListView vendorsList;

	private GridView categoriesGridView;

	private RelativeLayout vendors;

	private RelativeLayout search;

	private MainActivity activity;

	private SideBar sideBar;

	/**
	 * Tracks whether the search action view is open. The expand and collapse listeners set it, and
	 * each new setup of the menu item reads it back.
	 */
	private boolean searchMenuExpanded;

	/**
	 * Null until onPrepareOptionsMenu runs, so mode switches made during onCreateView skip all
	 * menu work.
	 */
	private MenuItem searchMenu;

	/**
	 * Because the observer is registered here, updateData can arrive before onCreateView; the
	 * update methods then return early because their views are still null.
	 */
	public TabByCategoryFragment() {
		// registering
		MobileCouponModule.getInstance().registerObserver(this);
	}

	private boolean isSearchMenuExpanded() {
		return searchMenuExpanded;
	}

	private void setSearchMenuExpanded(boolean b) {
		searchMenuExpanded = b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// The cast assumes the host is MainActivity. The reference is kept for the fragment stack
		// calls made later.
		activity = (MainActivity) getActivity();
		activity.setCurrentFragmentId(getId());

		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.tab_by_category, container, false);

		categoriesGridView = (GridView) view
				.findViewById(R.id.by_categoryGridView);
		vendors = (RelativeLayout) view.findViewById(R.id.vendorsLayout);
		search = (RelativeLayout) view.findViewById(R.id.searchLayout);
		sideBar = (SideBar) view.findViewById(R.id.sideBar);
		// This must come after the layouts and the side bar are looked up, because restoring the
		// saved mode changes their visibility at once.
		setUpBottomMenu(view);
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Only vendor mode turns the item back on after the inherited call; in the other modes it
		// stays as that call leaves it.
		searchMenu = menu.findItem(R.id.menu_search);
		super.onPrepareOptionsMenu(menu);
		if (Preferences.CATEGORY_RADIOGROUP_VENDOR.equalsIgnoreCase(MobileCouponModule
				.getInstance().getPreferences().getCheckedCategory())) {
			setUpSearchMenuItem(searchMenu);
		}

	}

	/**
	 * Restores the saved mode before the listener is attached, so checking a button here fires no
	 * listener and the matching onXChecked method is called by hand. If the stored value matches
	 * none of the three constants, no button is checked and the layouts keep their visibility from
	 * the layout file.
	 */
	private void setUpBottomMenu(View view) {
		RadioGroup categoryRadioGroup = (RadioGroup) view
				.findViewById(R.id.by_categoryRadioGroup);

		String checkedCategory = MobileCouponModule.getInstance()
				.getPreferences().getCheckedCategory();

		if (Preferences.CATEGORY_RADIOGROUP_CATEGORY.equalsIgnoreCase(checkedCategory)) {
			categoryRadioGroup.check(R.id.by_category_categoryRadioButton);
			onCategoryChecked();
		} else if (Preferences.CATEGORY_RADIOGROUP_VENDOR
				.equalsIgnoreCase(checkedCategory)) {
			categoryRadioGroup.check(R.id.by_category_vendorRadioButton);
			onVendorChecked();
		} else if (Preferences.CATEGORY_RADIOGROUP_SEARCH
				.equalsIgnoreCase(checkedCategory)) {
			categoryRadioGroup.check(R.id.by_category_searchRadioButton);
			onSearchChecked();
		}

		categoryRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {

						// Each handler saves its mode again, so the choice survives the next
						// onCreateView.
						switch (checkedId) {
						case R.id.by_category_categoryRadioButton:
							onCategoryChecked();
							break;
						case R.id.by_category_vendorRadioButton:
							onVendorChecked();
							break;
						case R.id.by_category_searchRadioButton:
							onSearchChecked();
							break;
						default:
							break;
						}

					}
				});

	}

	/**
	 * Creates the adapter on the first call, then hands fresh categories to it through setData. It
	 * does nothing until metadata has loaded and the grid exists.
	 */
	private void updateGrigView() {
		if (MobileCouponModule.getInstance().getMetadata() != null) {
			List<Category> categories = MobileCouponModule.getInstance()
					.getMetadata().getCategories();
			if (categoriesGridView != null) {
				if (categoriesGridView.getAdapter() == null) {
					CategoriesGridAdapter adapter = new CategoriesGridAdapter(
							activity, R.layout.category, R.id.categoryTextView,
							categories);
					categoriesGridView.setAdapter(adapter);
				} else {
					CategoriesGridAdapter adapter = (CategoriesGridAdapter) categoriesGridView
							.getAdapter();
					adapter.setData(categories);

				}
			}
		}
	}

	private void onCategoryChecked() {
		hideSearchMenu(searchMenu);
		vendors.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		categoriesGridView.setVisibility(View.VISIBLE);

		MobileCouponModule.getInstance().getPreferences()
				.setCheckedCategory(Preferences.CATEGORY_RADIOGROUP_CATEGORY);

		updateGrigView();

		// This listener is set again on every switch to category mode and replaces the previous
		// one.
		categoriesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ByCategoryCouponsListFragment tabByCategoryListFragment = new ByCategoryCouponsListFragment();
				Bundle args = new Bundle();
				args.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_CATEGORY);
				// The id is read from the module's category list at the clicked position, so that
				// list must be in the same order as the grid shows.
				args.putString(
						Coupons.KEY_FILTER_ITEM_BY_ID,
						MobileCouponModule.getInstance().getMetadata()
								.getCategories().get(position).getId());
				tabByCategoryListFragment.setArguments(args);

				FragmentTransaction transaction = getActivity()
						.getSupportFragmentManager().beginTransaction();

				// getId() is the container id this fragment was added with, so the list fragment
				// takes its place in the same container.
				transaction.replace(getId(), tabByCategoryListFragment,
						MainActivity.CATEGORY_COUPONS_LIST_TAG);
				activity.setCurrentFragmentId(tabByCategoryListFragment
						.getId());
				transaction.commit();
				activity.addFragmentToStack(tabByCategoryListFragment);
			}
		});
	}

	/**
	 * Sorting is done in place on the list returned by getLicenceHolders(). Does nothing before
	 * the view is created, like updateGrigView.
	 */
	private void updateVendorView() {
		if (MobileCouponModule.getInstance().getMetadata() != null && vendors != null) {
			ListView vendorsList = (ListView) vendors
					.findViewById(R.id.vendorsList);
			// This local hides the layout field of the same name; from here on, vendors means the
			// list of holders.
			List<LicenceHolder> vendors = MobileCouponModule.getInstance()
					.getMetadata().getLicenceHolders();
			// Sorting by name ignores case, so "beta" comes after "Alpha".
			Collections.sort(vendors, new VendorComparator());
			if (vendorsList.getAdapter() == null) {
				VendorsListAdapter vendorsAdapter = new VendorsListAdapter(
						activity, R.layout.vendor, vendors);
				vendorsList.setAdapter(vendorsAdapter);
			} else {
				VendorsListAdapter vendorsAdapter = (VendorsListAdapter) vendorsList
						.getAdapter();
				vendorsAdapter.setData(vendors);
			}
		}

	}

	/**
	 * Unlike the other two modes, this mode shows the search item, which filters the list built
	 * below.
	 */
	private void onVendorChecked() {
		setUpSearchMenuItem(searchMenu);
		categoriesGridView.setVisibility(View.GONE);
		search.setVisibility(View.GONE);
		vendors.setVisibility(View.VISIBLE);

		MobileCouponModule.getInstance().getPreferences()
				.setCheckedCategory(Preferences.CATEGORY_RADIOGROUP_VENDOR);

		// Sets the field that showVendorList and the search callbacks use. It must be set first,
		// because showVendorList touches it even when metadata is missing.
		vendorsList = (ListView) vendors.findViewById(R.id.vendorsList);

		updateVendorView();

		// Passing an empty query replaces the adapter that updateVendorView set with a new one
		// built from getLicenceHolders("").
		showVendorList("");
	}

	/**
	 * Builds a new adapter on every call instead of calling setData, and points the side bar at
	 * the list again so its index follows the new contents.
	 */
	private void showVendorList(String query) {
		if (MobileCouponModule.getInstance().getMetadata() != null) {

			List<LicenceHolder> vendors = MobileCouponModule.getInstance()
					.getMetadata().getLicenceHolders(query);
			Collections.sort(vendors, new VendorComparator());
			VendorsListAdapter vendorsAdapter = new VendorsListAdapter(
					activity, R.layout.vendor, vendors);

			vendorsList.setAdapter(vendorsAdapter);
			sideBar.setListView(vendorsList);
		}

		// This runs even when metadata is missing, so vendorsList must already be set.
		vendorsList.setBackgroundResource(R.drawable.bg_silver);

		vendorsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The vendor is read from whatever adapter is current, so a click stays right
				// after each filtering.
				LicenceHolder vendor = (LicenceHolder) parent.getAdapter()
						.getItem(position);
				showCouponsListByVendor(vendor);
			}
		});
	}

	/**
	 * The button listener is attached on each switch to search mode; the text is read only when
	 * the button is clicked.
	 */
	private void onSearchChecked() {
		hideSearchMenu(searchMenu);
		categoriesGridView.setVisibility(View.GONE);
		vendors.setVisibility(View.GONE);
		search.setVisibility(View.VISIBLE);

		MobileCouponModule.getInstance().getPreferences()
				.setCheckedCategory(Preferences.CATEGORY_RADIOGROUP_SEARCH);

		Button searchCoupons = (Button) search
				.findViewById(R.id.searchCoupons);
		searchCoupons.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				search();
			}
		});
	}

	private void search() {
		EditText editTextView = (EditText) search
				.findViewById(R.id.searchText);
		// Trimming means a query of only spaces counts as empty, and nothing happens.
		String searchText = editTextView.getText().toString().trim();
		if (searchText != null && !searchText.equals("")) {
			BySearchCouponsListFragment searchCouponsList = new BySearchCouponsListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_SEARCH);
			// The search text travels in the same key that the other filters use for an id.
			bundle.putString(Coupons.KEY_FILTER_ITEM_BY_ID, searchText);

			searchCouponsList.setArguments(bundle);
			FragmentTransaction transaction = getActivity()
					.getSupportFragmentManager().beginTransaction();

			transaction
					.replace(getId(), searchCouponsList,
							MainActivity.SEARCH_COUPON_LIST_TAG).commit();
			activity.addFragmentToStack(searchCouponsList);
			activity.setCurrentFragmentId(searchCouponsList.getId());
		}
	}

	/**
	 * Follows the same pattern as search(): filter type vendor, the vendor's id as the value,
	 * swapped into this fragment's container.
	 */
	private void showCouponsListByVendor(LicenceHolder vendor) {
		ByVendorCouponsListFragment vendorsCouponsList = new ByVendorCouponsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_VENDOR);
		bundle.putString(Coupons.KEY_FILTER_ITEM_BY_ID, vendor.getId());

		vendorsCouponsList.setArguments(bundle);
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();

		transaction.replace(getId(), vendorsCouponsList,
				MainActivity.VENDORS_LIST_TAG).commit();
		activity.addFragmentToStack(vendorsCouponsList);
		activity.setCurrentFragmentId(vendorsCouponsList.getId());
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in the constructor.
		super.onDestroy();
		// removing
		MobileCouponModule.getInstance().removeObserver(this);
	}

	/**
	 * update data of fragments
	 */
	@Override
	public void updateData() {
		// Refreshes both the grid and the vendor list, whichever mode is visible. Each method
		// returns early while its view or the metadata is missing.
		updateGrigView();
		updateVendorView();
	}

	private void performVendorSearch(String query) {
		showVendorList(query);
	}

	/**
	 * Collapses only when expanded, so the collapse listener keeps the expanded flag in step. Like
	 * setUpSearchMenuItem, it skips its work while the menu does not exist yet; the inherited
	 * onPrepareOptionsMenu hides the item then.
	 */
	private void hideSearchMenu(MenuItem searchMenuItem) {
		if (searchMenuItem == null) {
			return;
		}
		if (isSearchMenuExpanded()) {
			searchMenuItem.collapseActionView();
		}
		searchMenuItem.setVisible(false);
	}
	
	/**
	 * The check is on the field while the work is done on the argument; both callers pass that
	 * same field.
	 */
	private void setUpSearchMenuItem(MenuItem searchMenuItem) {
		if (searchMenu != null) {
			searchMenuItem.setVisible(true);
			searchMenuItem.setEnabled(true);

			final EditText searchEditText = (EditText) searchMenuItem
					.getActionView().findViewById(R.id.searchEditText);
			searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			searchEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable queryText) {
					// Filters on every keystroke, so typing "ab" calls showVendorList with "a" and
					// then with "ab".
					performVendorSearch(queryText.toString());
				}
			});

			searchEditText
					.setOnEditorActionListener(new EditText.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
													  KeyEvent event) {
							boolean result = false;

							// IME_NULL is the action id for the enter key. Either way the list is
							// filtered and the keyboard hidden, and returning true consumes the
							// event.
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_NULL) {
								performVendorSearch(v.getText().toString());

								InputMethodManager inputManager = (InputMethodManager) getActivity()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								// getCurrentFocus() must not be null here, since its window token
								// is read directly.
								inputManager
										.hideSoftInputFromWindow(
												getActivity().getCurrentFocus()
														.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);

								result = true;
							}

							return result;
						}
					});
			searchMenuItem
					.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							// Clearing the text on expand runs the watcher with an empty query,
							// which rebuilds the list from getLicenceHolders("").
							searchEditText.setText("");
							setSearchMenuExpanded(true);
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							setSearchMenuExpanded(false);
							return true;
						}
					});
			searchMenuItem.getActionView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false lets the back key go on to its normal handling after the
					// text, and with it the filter, is cleared.
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						searchEditText.setText("");
					}
					return false;
				}
			});

			// Reapplies the stored state each time the item is set up, so an open search field
			// stays open when the menu is prepared again.
			if (isSearchMenuExpanded()) {
				searchMenuItem.expandActionView();
			} else {
				searchMenuItem.collapseActionView();
			}
		}

	}

}
