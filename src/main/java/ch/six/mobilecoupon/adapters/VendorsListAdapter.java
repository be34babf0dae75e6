/*
 * Lists vendors with a letter header above the first vendor of each initial, found by comparing
 * each name's upper-cased first character with the previous row's. Only neighbouring rows are
 * compared, so a letter gets one header per run of names, and a list not sorted by name could show
 * a letter more than once. Rows reuse views, so the header, category label and logo are set again
 * each time. getPositionForSection maps a letter to the first row whose name starts with it.
 */
package ch.six.mobilecoupon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Category;
import ch.six.mobilecoupon.beans.LicenceHolder;

import java.util.List;

/**
 * Adapter for the vendors list UI.
 * 
 */
public class VendorsListAdapter extends ArrayAdapter<LicenceHolder> implements SectionIndexer {
	private List<LicenceHolder> vendors;

	/**
	 * The list is not passed to super. The count, item and position overrides read this field
	 * instead, so it must hold a list before the adapter is shown.
	 */
	public VendorsListAdapter(Context context, int textViewResourceId,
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
		
		LinearLayout header = (LinearLayout) convertView.findViewById(R.id.section);

		// Reset to visible because a recycled row may have had its header hidden. The checks below
		// hide it again when the letter repeats.
		header.setVisibility(View.VISIBLE);		
			
		String name = vendors.get(position).getName();
		char firstChar = name.toUpperCase().charAt(0);
		// Example: the names Apple, Avis, Bata give header A at row 0, no header at row 1 and
		// header B at row 2. Case is ignored, so avis after Apple also gets no header.
		if (position == 0) {
			setSection(header, name);
		} else {
			String preLabel = vendors.get(position - 1).getName();
			char preFirstChar = preLabel.toUpperCase().charAt(0);
			if (firstChar != preFirstChar) {
				setSection(header, name);
			} else {
				header.setVisibility(View.GONE);
			}
		}
		
		TextView textView = (TextView) convertView
				.findViewById(R.id.vendorName);
		textView.setText(name);

		TextView vendorCategory = (TextView) convertView
				.findViewById(R.id.vendorCategory);
		String categoryName = "";
		List<Category> categories = MobileCouponModule.getInstance()
				.getMetadata().getCategories();
		for (Category category : categories) {
			if (category.getId().equals(vendor.getCategoryIds())) {
				categoryName = category.getName();
				break;
			}
		}
		// Set on every row, so a reused row shows no category of an earlier vendor.
		vendorCategory.setText(categoryName);
		// Without a logo a reused row's logo is cleared.
		ImageView image = (ImageView) convertView
				.findViewById(R.id.vendorLogoImage);
		if (vendor.getLogo() != null && !vendor.getLogo().equals("")) {
			MobileCouponModule.getInstance().getImageLoader()
					.displayImage(vendor.getLogo(), image);
		} else {
			MobileCouponModule.getInstance().getImageLoader().displayImage(null, image);
		}

		return convertView;
	}

	/**
	 * Sets separator header text to the first letter of the label.
	 */
	private void setSection(LinearLayout header, String label) {
		TextView text = (TextView) header
				.findViewById(R.id.vendorSeperatorTextView);
		// Only the first character is upper-cased, so the label bata shows B.
		text.setText(label.substring(0, 1).toUpperCase());
	}

	@Override
	public int getPositionForSection(int section) {
		// section arrives as a character code, so '#' and letters compare directly with chars. '#'
		// maps to the top row.
		if (section == '#') {
	        return 0;
	    }
		
	    for (int i = 0; i < vendors.size(); i++) {
	        String l = vendors.get(i).getName();
	        char firstChar = l.toUpperCase().charAt(0);
	        // Returns the first matching row: 'B' gives 2 for Apple, Avis, Bata. It gives -1 when
	        // no name starts with that letter, which includes any lower-case section, because
	        // names are upper-cased.
	        if (firstChar == section) {
	            return i;
	        }
	    }
	    return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
