/*
 * Shows nearby coupons grouped by distance in an expandable list. Each key of a sorted map is a
 * group headed "< key km", and the coupon-distance entries in that key's list are its children.
 * Group and child lookups walk the map's keys in ascending order up to the requested position.
 * Child rows are bound like coupon rows. Tapping one opens a coupon detail fragment in the
 * MainActivity set through setActivity, which must be set before any tap.
 */
package ch.six.mobilecoupon.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.CouponDistance;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

public class NearbyListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	/**
	 * The keys order the groups: group position n is the n-th smallest key.
	 */
	private SortedMap<Integer, List<CouponDistance>> couponDistances;
	private Context context;
	/**
	 * Used by the child click handler to swap fragments.
	 */
	private MainActivity activity;

	public NearbyListAdapter(Context context, SortedMap<Integer, List<CouponDistance>> list) {
		this.couponDistances = list;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setData(SortedMap<Integer, List<CouponDistance>> list) {
		this.couponDistances = list;
		notifyDataSetChanged();
	}

	/**
	 * Steps the key iterator groupPosition times to reach the group's key. For example, keys {1,
	 * 5, 10} with groupPosition 2 give key 10 and its list. A group position past the last key
	 * returns null.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object result = null;
		Iterator<Integer> iterator = couponDistances.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			if (i == groupPosition) {
				int key = iterator.next();
				List<CouponDistance> coupons = couponDistances.get(key);
				result = coupons.get(childPosition);
				break;
			} else {
				iterator.next();
				i++;
			}
		}
		return result;
	}

	/**
	 * Child ids are positions within their group, so they change when the data changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Uses the same key walk as getChild. A group position past the last key gives 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		Iterator<Integer> iterator = couponDistances.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			if (i == groupPosition) {
				int key = iterator.next();
				List<CouponDistance> coupons = couponDistances.get(key);
				result = coupons.size();
				break;
			} else {
				iterator.next();
				i++;
			}
		}
		return result;
	}

	/**
	 * Returns the Integer key at that position, or null past the end.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		Iterator<Integer> iterator = couponDistances.keySet().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			if (i == groupPosition) {
				result = iterator.next();
				break;
			} else {
				iterator.next();
				i++;
			}
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		return couponDistances.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions rather than anything tied to the coupons, so they do not hold across
	 * setData.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * View lookups for one child row, kept in the row's tag.
	 */
	static class CouponHolder {
		TextView titleTextView, subtitleTextView, optionTextView, validTextView, valueTextView;
		ImageView logoImageView, statusImageView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CouponHolder holder;
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.row_coupon, parent, false);

			holder = new CouponHolder();
			holder.titleTextView = (TextView) rowView.findViewById(R.id.row_coupon_titleTextView);
			holder.subtitleTextView = (TextView) rowView.findViewById(R.id.row_coupon_descriptionTextView);
			holder.optionTextView = (TextView) rowView.findViewById(R.id.row_coupon_optionTextView);
			holder.logoImageView = (ImageView) rowView.findViewById(R.id.row_coupon_logoImageView);
			holder.statusImageView = (ImageView) rowView.findViewById(R.id.row_coupon_statusImageView);
			holder.validTextView = (TextView) rowView.findViewById(R.id.row_coupon_validTextView);
			holder.valueTextView = (TextView) rowView.findViewById(R.id.row_coupon_valueTextView);
			rowView.setTag(holder);

		} else {
			holder = (CouponHolder) rowView.getTag();
		}

		// Each bind walks the map again through getChild. groupPosition must be in range, or this
		// is null and the next line throws.
		final CouponDistance couponDistance = (CouponDistance) getChild(groupPosition, childPosition);
		
		final Coupon coupon = couponDistance.getCoupon();
		
		// A missing licence holder triggers a rebuild from metadata and a data refresh. Title and
		// logo are cleared for this pass.
		if (coupon.getLicenceHolder() == null) {
			holder.titleTextView.setText("");
			MobileCouponModule.getInstance().getImageLoader().displayImage(null, holder.logoImageView);
			MobileCouponModule.getInstance().getCoupons().updateCouponsLicenceHolder(MobileCouponModule.getInstance().getMetadata());
			MobileCouponModule.getInstance().updateData();
		} else {
			holder.titleTextView.setText(coupon.getLicenceHolder().getName());
			MobileCouponModule.getInstance().getImageLoader().displayImage(coupon.getLicenceHolder().getLogo(), holder.logoImageView);
		}
		holder.subtitleTextView.setText(coupon.getTitle());
		
		
		
		if (couponDistance.getCoupon().isCpnTypeAbsolute()) {
			holder.optionTextView.setVisibility(View.VISIBLE);
			holder.optionTextView.setText(couponDistance.getCoupon().getCpnCurrency());
		} else {
			holder.optionTextView.setVisibility(View.INVISIBLE);
		}
		holder.valueTextView.setText(coupon.getCpnValue());
	
		String validText = context.getResources().getString(R.string.coupons_tab_valid,
				coupon.getCpnValidFrom(context),
				coupon.getCpnValidTo(context));

		holder.validTextView.setText(validText);

		if (coupon.isFavourite()) {
			holder.statusImageView.setBackgroundResource(R.drawable.icon_star);
		} else {
			if (coupon.isViewed()) {
				holder.statusImageView.setBackgroundColor(Color.TRANSPARENT); 
			} else {
				holder.statusImageView.setBackgroundResource(R.drawable.coupons_icon_status);
			}
		}

		// A new listener is set on each bind, so a tap opens the coupon shown now, not the one the
		// recycled row held before.
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The detail fragment is told the coupon's index in the nearby list under the
				// nearby filter. The same index is also saved in preferences.
				int position = MobileCouponModule.getInstance().getCoupons().getNearbyCoupons().indexOf(coupon);
				TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();
				Bundle args = new Bundle();
				args.putInt(Coupons.KEY_COUPON_POSITION, position);
				args.putInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_BY_NEARBY);
				tabCouponDetailsFragment.setArguments(args);	
				MobileCouponModule.getInstance().getPreferences().saveCouponNumberToShow(Coupons.FILTER_BY_NEARBY, position);
				// replace reads the current fragment id before setCurrentFragmentId changes it, so
				// these two steps must keep this order.
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(activity.getCurrentFragmentId(), tabCouponDetailsFragment);
				activity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
				fragmentTransaction.commit();
				activity.addFragmentToStack(tabCouponDetailsFragment);
		}
	});

		
		return rowView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.place_row_country, parent, false);
		}
		
		TextView place = (TextView) rowView.findViewById(R.id.countryItem);
		// For key 5 the header reads "< 5" followed by the km text.
		String placeStr = String.format("< %s %s", getGroup(groupPosition).toString(), context.getResources().getString(R.string.km));
		place.setText(placeStr);
		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
