/*
 * Binds coupons to list rows that show the licence holder name and logo, title, value, optional
 * currency, validity range and a status icon. Rows are recycled through a CouponHolder kept as
 * each row's tag. An edit mode, switched by setEdit, adds a checkbox to every row. The
 * favouriteList flag chosen at construction decides whether a tick goes to the coupon's
 * favourite-checked flag or its checked flag. Two static helpers fetch a drawable from a URL.
 */
package ch.six.mobilecoupon.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupon;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class CouponsArrayAdapter extends ArrayAdapter<Coupon> {
	private List<Coupon> coupons;
	private Context context;
	private int layoutResourceId;
	/**
	 * When true, rows show the checkbox and become clickable. It is read on every getView call, so
	 * a change only shows after a redraw.
	 */
	private boolean editMode;
	/**
	 * Chooses which coupon flag the checkboxes read and write: favourite-checked when true,
	 * checked when false.
	 */
	private boolean favouriteList;

	public CouponsArrayAdapter(Context context, int layoutResourceId,	int textViewResourceId, List<Coupon> coupons, boolean editMode, boolean favourite) {
		super(context, layoutResourceId, textViewResourceId);
		this.coupons = coupons;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.editMode = editMode;
		this.favouriteList = favourite;
	}

	/**
	 * Redraws only when the mode actually changes, so repeated calls with the same value do
	 * nothing.
	 */
	public void setEdit(boolean edit) {
		if (this.editMode != edit) {
			this.editMode = edit;
			notifyDataSetChanged();
		}		
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Coupon getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public int getPosition(Coupon item) {
		return coupons.indexOf(item);
	}

	public void setData(List<Coupon> coupons) {
		this.coupons = coupons;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CouponHolder holder;
		View rowView = convertView;
		
		// A new row is inflated and its child views are looked up once. A recycled row reuses the
		// holder stored in its tag.
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(layoutResourceId, parent, false);

			rowView.setBackgroundResource(R.drawable.selector_layout_grey_gradient);

			holder = new CouponHolder();
			holder.titleTextView = (TextView) rowView.findViewById(R.id.row_coupon_titleTextView);
			holder.subtitleTextView = (TextView) rowView.findViewById(R.id.row_coupon_descriptionTextView);
			holder.optionTextView = (TextView) rowView.findViewById(R.id.row_coupon_optionTextView);
			holder.logoImageView = (ImageView) rowView.findViewById(R.id.row_coupon_logoImageView);
			holder.statusImageView = (ImageView) rowView.findViewById(R.id.row_coupon_statusImageView);
			holder.validTextView = (TextView) rowView.findViewById(R.id.row_coupon_validTextView);
			holder.valueTextView = (TextView) rowView.findViewById(R.id.row_coupon_valueTextView);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.row_coupon_checkBox);
			rowView.setTag(holder);
	
		} else {
			holder = (CouponHolder) rowView.getTag();
		}

		final Coupon coupon = coupons.get(position);
		// With no licence holder, the holders are rebuilt from metadata and the data is refreshed.
		// Title and logo are cleared on this pass, so a reused row shows none of an earlier coupon.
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
		
		
		
		// The currency is shown only for absolute coupons. The view is made INVISIBLE rather than
		// GONE, so it keeps its space in the layout.
		if (coupon.isCpnTypeAbsolute()) {
			holder.optionTextView.setVisibility(View.VISIBLE);
			holder.optionTextView.setText(coupon.getCpnCurrency());
		} else {
			holder.optionTextView.setVisibility(View.INVISIBLE);
		}
		holder.valueTextView.setText(coupon.getCpnValue());
	
		String validText = context.getResources().getString(R.string.coupons_tab_valid,
				coupon.getCpnValidFrom(context),
				coupon.getCpnValidTo(context));

		holder.validTextView.setText(validText);

		// Status icon order: the star for a favourite first, then a transparent background for a
		// viewed coupon, then the unseen-status icon.
		if (coupon.isFavourite()) {
			holder.statusImageView.setBackgroundResource(R.drawable.icon_star);
		} else {
			if (coupon.isViewed()) {
				holder.statusImageView.setBackgroundColor(Color.TRANSPARENT); 
			} else {
				holder.statusImageView.setBackgroundResource(R.drawable.coupons_icon_status);
			}
		}
		
		// Outside edit mode the row view is made neither clickable nor focusable, so it does not
		// take clicks itself, and the checkbox is hidden.
		if (!editMode) {
			rowView.setClickable(false);
			rowView.setFocusable(false);
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked. On a recycled row, the check state set
			// below then reaches this coupon and not the one the row showed before.
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (favouriteList) {
	                	coupon.setFavouriteChecked(isChecked);	 	                	
	                } else {
	                	coupon.setChecked(isChecked);
	                }
	            }
	        });
			if (favouriteList) {
				holder.checkBox.setChecked(coupon.isFavouriteChecked());	 	                	
            } else {
            	holder.checkBox.setChecked(coupon.isChecked());
            }
			
			rowView.setClickable(true);
			rowView.setFocusable(true);
			
			// Clicking anywhere on the row toggles its checkbox. That fires the listener above,
			// which updates the coupon.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cbox = (CheckBox) v.findViewById(R.id.row_coupon_checkBox);
					cbox.toggle();
				}
			});
		}

		return rowView;
	}

	/**
	 * Returns a drawable decoded from the content at url. It returns null when the address is
	 * malformed or reading throws IOException. ctx is not used.
	 */
	static Drawable ImageOperations(Context ctx, String url) {
		InputStream is;
		try {
			is = (InputStream) fetch(url);
			return Drawable.createFromStream(is, "src");
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return null;

	}

	/**
	 * URL.getContent returns a content object chosen by the resource type, and the caller casts it
	 * to InputStream.
	 */
	static Object fetch(String address) throws MalformedURLException, IOException {
		URL url = new URL(address);
		return url.getContent();
	}
	
	
	/**
	 * Caches the child view lookups for one row and is stored as that row's tag.
	 */
	static class CouponHolder {
        TextView titleTextView, subtitleTextView, optionTextView, validTextView, valueTextView;
        ImageView logoImageView, statusImageView;
        CheckBox checkBox;
    }
}
