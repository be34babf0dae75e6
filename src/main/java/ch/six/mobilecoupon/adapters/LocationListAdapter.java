/*
 * Lists map locations as rows of name, address and distance, and fills a separate header with the
 * details of one chosen location. setLocationInfoLayout must run before setCurrentLocation,
 * because fillLocationHeader writes to the header views it finds. The chosen location is removed
 * from the list, so it appears only in the header.
 */
package ch.six.mobilecoupon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Location;
import ch.six.mobilecoupon.maps.overlay.OverlayItemIcon;

import java.util.List;

public class LocationListAdapter extends ArrayAdapter<OverlayItemIcon> {

	private List<OverlayItemIcon> locations;
	private TextView title;
	private TextView openHours;
	private TextView distance;
	/**
	 * The location last passed to setCurrentLocation; it is shown in the header.
	 */
	private OverlayItemIcon currentItem;

	public LocationListAdapter(Context context, int textViewResourceId, List<OverlayItemIcon> locations) {
		super(context, textViewResourceId);
		this.locations = locations;
	}

	public void setLocationInfoLayout(RelativeLayout header) {
		title = (TextView) header.findViewById(R.id.locationTitle);
		openHours = (TextView) header.findViewById(R.id.locationOpenHours);
		distance = (TextView) header.findViewById(R.id.locationDistance);
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public OverlayItemIcon getItem(int position) {
		return locations.get(position);
	}

	@Override
	public int getPosition(OverlayItemIcon item) {
		return locations.indexOf(item);
	}

	public void setData(List<OverlayItemIcon> locations) {
		this.locations = locations;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the held list in place; no redraw is requested here.
	 */
	public void addItem(OverlayItemIcon item) {
		locations.add(item);
	}

	/**
	 * Removal matches by equals. If the item is not in the list, nothing is removed, but the
	 * header is still filled.
	 */
	public void setCurrentLocation(OverlayItemIcon current) {
		locations.remove(current);
		currentItem = current;
		fillLocationHeader(current);
	}
	
	public OverlayItemIcon getCurrentLocation() {
		return currentItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OverlayItemIcon item = locations.get(position);
		View rowView = convertView;

		if (rowView == null) {
			// Rows are inflated with no parent, so the layout parameters of the row layout's root
			// are not applied.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.location_row, null);
		}

		TextView locationName = (TextView) rowView.findViewById(R.id.locationName);
		TextView locationAddress = (TextView) rowView.findViewById(R.id.locationAddress);
		TextView distanceTextView = (TextView) rowView.findViewById(R.id.distanceTextView);
		String address;
		locationName.setText(item.getLocation().getName());

		// Produces "address1, city"; through String.format, a null part prints as "null".
		address = String.format("%s, %s", item.getLocation().getAddress1(), item.getLocation().getCity());
		locationAddress.setText(address);
		// A distance of 0.0 is treated as unknown and shows no distance.
		if (item.getDistance() != 0.0) {
			distanceTextView.setText(String.valueOf(item.getDistance()));
		} else {
			distanceTextView.setText("");
		}
		
		return rowView;
	}

	/**
	 * Opening hours are written only when present; otherwise that view keeps its earlier text. The
	 * title holds the name and first address line, plus a third line of zip and city when both
	 * exist, e.g. name, "Main Street 1", "3000 Bern".
	 */
	private void fillLocationHeader(OverlayItemIcon current) {
		Location loc = current.getLocation();
		if (loc.getOpeningHours() != null) {
			String openHoursText = getContext().getResources().getString(R.string.open_hours);
			String openHoursVal = String.format("%s\n%s", openHoursText, loc.getOpeningHours());
			openHours.setText(openHoursVal);
		}
		String titleText = String.format("%s\n%s", loc.getName(), current.getLocation().getAddress1());
		if ((loc.getZip() != null) && (loc.getCity() != null)) {
			titleText += ("\n" + String.format("%s %s", loc.getZip(), loc.getCity()));
		}
		title.setText(titleText);
		// The km string is appended to the number, e.g. 2.5 becomes "2.5" followed by the km text.
		// A distance of 0.0 leaves this view as it was.
		if (current.getDistance() != 0.0) {
			distance.setText(current.getDistance() + "" + getContext().getResources().getString(R.string.km));
		}
	}
}
