/*
 * Presents countries as expandable groups and their regions as children, each region row with a
 * name, a logo and a checkbox. Ticking a region marks it selected on the Region object and adds it
 * to or removes it from the stored preferences, so the list both shows and edits the region
 * choice. Tapping anywhere on a region row toggles the same checkbox.
 */
package ch.six.mobilecoupon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.Region;
import ch.six.mobilecoupon.utils.RegionLogoMap;

import java.util.List;

public class PlaceListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * Each country's getList holds its regions in display order.
	 */
	private List<Country> countries;

	public PlaceListAdapter(Context context, List<Country> countries) {
		this.countries = countries;
		inflater = LayoutInflater.from(context);
	}
	
	public void setData(List<Country> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}

	/**
	 * Returns the region's name, not the Region itself; getChildView reads the Region directly.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Region region = countries.get(groupPosition).getList().get(childPosition);
		return region.getName();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return countries.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		Country countryItem = countries.get(groupPosition);
		return countryItem.getName();
	}

	@Override
	public int getGroupCount() {
		return countries.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are group and child positions, so they stay valid only while the country and region
	 * order is unchanged.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.place_row_country, parent, false);
		}
		
		TextView place = (TextView) rowView.findViewById(R.id.countryItem);
		place.setText(getGroup(groupPosition).toString());
		return rowView;
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.place_row_region, parent, false);
		}
		
		final Country country = countries.get(groupPosition);
		final Region region = country.getList().get(childPosition);
	
		TextView place = (TextView) rowView.findViewById(R.id.regionItem);
		place.setText(getChild(groupPosition, childPosition).toString());
		final CheckBox regionCheckBox = (CheckBox) rowView.findViewById(R.id.regionCheckbox);
		// The listener is set before setChecked, so on a recycled row a change of check state goes
		// to this region and its preferences entry. When the state changes, the bind itself calls
		// addRegion or removeRegion with the region's current value.
		regionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                region.setSelected(isChecked);
                if (isChecked) {
                	MobileCouponModule.getInstance().getPreferences().addRegion(country, region);
                } else {
                	MobileCouponModule.getInstance().getPreferences().removeRegion(country, region);
                }
            }
        });
		
		regionCheckBox.setChecked(region.isSelected());
		
		ImageView logo = (ImageView) rowView.findViewById(R.id.regionLogoImage);
		
		// Every region id, lowercased, must have an entry in RegionLogoMap.map, otherwise intValue
		// on the missing value throws NullPointerException.
		int logoId = RegionLogoMap.map.get(region.getId().toLowerCase()).intValue();
		logo.setImageResource(logoId);
		
		// A tap anywhere on the row toggles the checkbox, which runs the listener above.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regionCheckBox.toggle();
			}
		});
		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
