/*
 * Lets the user choose the regions for push messages from the countries in the module's metadata,
 * shown as an expandable list with every country opened. Select all and deselect all update each
 * region bean and the stored preferences together, then redraw the list. The fragment registers as
 * a module observer when constructed, so reloaded metadata reaches updateData, and it unregisters
 * in onDestroy. onDestroy also compares the push regions stored when the view was created with
 * those stored at the end, and starts SetPushRegionsAsyncTask only when they differ.
 */
package ch.six.mobilecoupon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.adapters.PlaceListAdapter;
import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.Region;
import ch.six.mobilecoupon.services.SetPushRegionsAsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public class PlaceSelectionFragment extends SherlockFragment implements
		Observer {

	/**
	 * Snapshot of the push regions taken in onCreateView and compared in onDestroy to decide
	 * whether to send them.
	 */
	private List<String> pushRegionsOnCreate;

	public PlaceSelectionFragment() {
		super();
		MobileCouponModule.getInstance().registerObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		pushRegionsOnCreate = MobileCouponModule.getInstance().getPreferences()
				.getPushRegions();

		View rootView = inflater.inflate(R.layout.place_selection_list,
				container, false);

		ExpandableListView placeList = (ExpandableListView) rootView
				.findViewById(R.id.expandable_country_list);

		final List<Country> countries = MobileCouponModule.getInstance()
				.getMetadata().getRegions();

		final PlaceListAdapter adapter = new PlaceListAdapter(getActivity(),
				countries);
		placeList.setAdapter(adapter);

		placeList.setItemsCanFocus(true);

		// Every country group starts expanded so that all regions are visible at once.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			placeList.expandGroup(i);
		}

		Button selectAll = (Button) rootView
				.findViewById(R.id.selectAllPlaces);
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (Country country : countries) {
					for (Region region : country.getList()) {
						region.setSelected(true);
						// Both the region bean and the preferences are changed, because
						// Metadata.updateData sets the bean flags back from the preferences, so
						// the two must agree.
						MobileCouponModule.getInstance().getPreferences()
								.addRegion(country, region);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		Button deselect = (Button) rootView.findViewById(R.id.deselectPlaces);
		deselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (Country country : countries) {
					for (Region region : country.getList()) {
						region.setSelected(false);
						MobileCouponModule.getInstance().getPreferences()
								.removeRegion(country, region);
					}
				}
				adapter.notifyDataSetChanged();

			}
		});

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button acts as back.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateData() {
		// Without a view there is nothing to update: onCreateView reads the countries anew. The
		// adapter gets the freshly loaded countries instead of the old list.
		if (getView() == null) {
			return;
		}
		ExpandableListView placeList = (ExpandableListView) getView()
				.findViewById(R.id.expandable_country_list);
		List<Country> countries = MobileCouponModule.getInstance()
				.getMetadata().getRegions();
		PlaceListAdapter adapter = (PlaceListAdapter) placeList.getAdapter();
		adapter.setData(countries);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		List<String> pushRegionOnFinish = MobileCouponModule.getInstance()
				.getPreferences().getPushRegions();
		// Only a changed set of regions starts the upload; this relies on onCreateView having
		// taken the snapshot.
		if (!isListsEquals(pushRegionsOnCreate, pushRegionOnFinish)) {
			new SetPushRegionsAsyncTask().execute();
		}
		MobileCouponModule.getInstance().removeObserver(this);
	}

	/**
	 * Compares the lists as sets, so order and duplicates are ignored: [a, b] and [b, a, a] count
	 * as equal.
	 */
	private boolean isListsEquals(List<String> startList,
			List<String> endList) {
		boolean startContainsEnd = startList.containsAll(endList);
		boolean endContainsStart = endList.containsAll(startList);
		return startContainsEnd && endContainsStart;
	}
}
