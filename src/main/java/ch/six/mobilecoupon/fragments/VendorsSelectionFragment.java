/*
 * Lets the user mark which vendors are their own, with all licence holders listed by name and
 * buttons to select or clear them all. When the view is created it takes a snapshot of the stored
 * vendor ids. When the fragment is destroyed it starts SetPushLicenseHoldersAsyncTask only if the
 * stored ids no longer match that snapshot. It registers as a module observer in its constructor
 * and refreshes the list in updateData while its view exists.
 */
package ch.six.mobilecoupon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.adapters.VendorSelectionListAdapter;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.services.SetPushLicenseHoldersAsyncTask;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

import java.util.Collections;
import java.util.List;

public class VendorsSelectionFragment extends SherlockFragment implements
		Observer {

	/**
	 * The snapshot that onDestroy compares against; it stays null until onCreateView runs.
	 */
	private List<String> pushLicenseHoldersOnCreate;

	public VendorsSelectionFragment() {
		super();
		// registering
		MobileCouponModule.getInstance().registerObserver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		pushLicenseHoldersOnCreate = MobileCouponModule.getInstance()
				.getPreferences().getMyVendorsIds();

		View rootView = inflater.inflate(R.layout.vendor_selection_list,
				container, false);

		ListView vendorsList = (ListView) rootView
				.findViewById(R.id.vendorsSelectionList);

		// Metadata must already be loaded here. The sorted list is shared with both button
		// handlers below.
		final List<LicenceHolder> vendors = MobileCouponModule.getInstance()
				.getMetadata().getLicenceHolders();
		Collections.sort(vendors, new VendorComparator());
		final VendorSelectionListAdapter adapter = new VendorSelectionListAdapter(
				getActivity(), R.layout.vendor, vendors);
		vendorsList.setAdapter(adapter);
		vendorsList.setItemsCanFocus(true);

		Button selectAll = (Button) rootView.findViewById(R.id.selectAll);
		selectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Changes the flag on each bean and the stored id list together; onDestroy
				// compares the stored list against the snapshot.
				for (LicenceHolder holder : vendors) {
					holder.setMyVendor(true);
				}

				MobileCouponModule.getInstance().getPreferences()
						.selectAllMyVendors();

				adapter.notifyDataSetChanged();
			}
		});

		Button deselect = (Button) rootView.findViewById(R.id.deselect);
		deselect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (LicenceHolder holder : vendors) {
					holder.setMyVendor(false);
				}

				MobileCouponModule.getInstance().getPreferences()
						.clearMyVendors();

				adapter.notifyDataSetChanged();
			}
		});

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		List<String> pushLicenseHoldersOnFinish = MobileCouponModule
				.getInstance().getPreferences().getMyVendorsIds();
		// Compares the lists as sets: [a, b] equals [b, a], and [a, a, b] equals [a, b], so a
		// change of order alone starts no task.
		if (!isListsEquals(pushLicenseHoldersOnCreate,
				pushLicenseHoldersOnFinish)) {
			new SetPushLicenseHoldersAsyncTask().execute();
		}
		// deregistering
		MobileCouponModule.getInstance().removeObserver(this);
	}

	/**
	 * Both lists must be non-null; an empty list equals only another empty list.
	 */
	private boolean isListsEquals(List<String> o1, List<String> o2) {
		return o1.containsAll(o2) && o2.containsAll(o1);
	}

	@Override
	public void updateData() {
		// getView() is null before onCreateView and after onDestroyView; onCreateView then reads
		// the vendors anew.
		if (getView() == null) {
			return;
		}
		ListView vendorsList = (ListView) getView().findViewById(
				R.id.vendorsSelectionList);

		List<LicenceHolder> vendors = MobileCouponModule.getInstance()
				.getMetadata().getLicenceHolders();
		Collections.sort(vendors, new VendorComparator());
		VendorSelectionListAdapter adapter = (VendorSelectionListAdapter) vendorsList
				.getAdapter();
		adapter.setData(vendors);

	}

}
