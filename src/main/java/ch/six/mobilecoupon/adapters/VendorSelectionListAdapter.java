/*
 * Shows every vendor as a checkable row so the user can mark vendors as their own. Ticking or
 * unticking a row, or tapping anywhere on it, updates the vendor bean and the stored My Vendors
 * ids in preferences straight away. Rows reuse recycled views, so each view field is set again for
 * every row. The category label is looked up in the module's metadata, and the logo is loaded
 * through its image loader.
 */
package ch.six.mobilecoupon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Category;
import ch.six.mobilecoupon.beans.LicenceHolder;

import java.util.List;

/**
 * Adapter for the vendor selection list UI.
 * 
 */
public class VendorSelectionListAdapter extends
		ArrayAdapter<LicenceHolder> {
	private List<LicenceHolder> vendors;

	/**
	 * The list is not passed to super. The count, item and position overrides read this field
	 * instead, so it must hold a list before the adapter is shown.
	 */
	public VendorSelectionListAdapter(Context context, int textViewResourceId,
			List<LicenceHolder> vendors) {
		super(context, textViewResourceId);
		this.vendors = vendors;
	}

	@Override
	public int getCount() {
		return vendors.size();
	}

	@Override
	public LicenceHolder getItem(int position) {
		return vendors.get(position);
	}

	@Override
	public int getPosition(LicenceHolder item) {
		return vendors.indexOf(item);
	}

	/**
	 * Replaces the backing list by reference. notifyDataSetChanged makes the attached list view
	 * query the count and rows again.
	 */
	public void setData(List<LicenceHolder> vendors) {
		this.vendors = vendors;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final LicenceHolder vendor = vendors.get(position);

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.vendor, null);
		}

		LinearLayout header = (LinearLayout) convertView
				.findViewById(R.id.section);
		LinearLayout checkboxLayout = (LinearLayout) convertView
				.findViewById(R.id.checkboxLayout);
		final CheckBox checkbox = (CheckBox) convertView
				.findViewById(R.id.vendorSelectionCheckbox);

		checkboxLayout.setVisibility(View.VISIBLE);
		// The layout is shared with the alphabetical vendors list. Here the letter header is
		// always hidden and the checkbox is always shown.
		header.setVisibility(View.GONE);

		TextView textView = (TextView) convertView
				.findViewById(R.id.vendorName);
		textView.setText(vendor.getName());

		TextView vendorCategory = (TextView) convertView
				.findViewById(R.id.vendorCategory);
		String categoryName = "";
		List<Category> categories = MobileCouponModule.getInstance()
				.getMetadata().getCategories();
		for (Category category : categories) {
			// The vendor's whole categoryIds string must equal a category id, and the first exact
			// match gives the name. With no match the label stays empty.
			if (category.getId().equals(vendor.getCategoryIds())) {
				categoryName = category.getName();
				break;
			}
		}
		// Set on every row, so a reused row shows no category of an earlier vendor.
		vendorCategory.setText(categoryName);
		// A logo is loaded only when the logo string is non-empty; else a reused row's logo is
		// cleared.
		ImageView image = (ImageView) convertView
				.findViewById(R.id.vendorLogoImage);
		if (vendor.getLogo() != null && !vendor.getLogo().equals("")) {
			MobileCouponModule.getInstance().getImageLoader()
					.displayImage(vendor.getLogo(), image);
		} else {
			MobileCouponModule.getInstance().getImageLoader().displayImage(null, image);
		}

		// The listener is replaced before setChecked below. Any callback that setChecked fires on
		// a recycled row therefore belongs to this vendor and only writes back its current state,
		// not the earlier vendor's.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean check) {
				vendor.setMyVendor(check);
				if (check) {
					MobileCouponModule.getInstance().getPreferences()
							.addToMyVendors(vendor.getId());
				} else {
					MobileCouponModule.getInstance().getPreferences()
							.removeFromMyVendors(vendor.getId());
				}
			}
		});

		checkbox.setChecked(vendor.isMyVendor());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling fires the checkbox listener, so tapping the row stores the choice the
				// same way as ticking the box.
				checkbox.toggle();
			}
		});

		return convertView;
	}

}
