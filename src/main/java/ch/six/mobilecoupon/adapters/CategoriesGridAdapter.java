/*
 * Shows a list of categories as grid cells, each with the category name and, when it has an image
 * address, an image loaded through the module's shared image loader. Count, item lookup and
 * position all read the adapter's own categories field. setData swaps that list and asks the grid
 * to redraw.
 */
package ch.six.mobilecoupon.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Category;

import java.util.List;

public class CategoriesGridAdapter extends ArrayAdapter<Category> {
	private List<Category> categories;
	private Context context;
	private int layoutResourceId;
	
	/**
	 * The list is held by reference. textVievResourceId goes to the base class, while
	 * layoutResourceId is the cell layout inflated in getView.
	 */
	public CategoriesGridAdapter(Context context, int layoutResourceId, int textVievResourceId, List<Category> categories) {
		super(context, textVievResourceId);
		this.categories = categories;
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}
	
	public void setData(List<Category> categories) {
		this.categories = categories;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}
	
	@Override
	public int getPosition(Category item) {
		return categories.indexOf(item);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context must be an Activity, or this cast throws ClassCastException. A fresh cell is
		// inflated on every call and convertView is not used, so no state from an earlier cell
		// carries over.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View rowView = inflater.inflate(layoutResourceId, parent, false);
		final Category category = categories.get(position);

		TextView textView = (TextView) rowView.findViewById(R.id.categoryTextView);
		textView.setText(category.getName());
		
		// Image loading is skipped when the address is empty, which leaves the layout's default
		// image. getImageUrl must not return null here, or the call throws NullPointerException.
		if (!category.getImageUrl().equalsIgnoreCase("")) {
			ImageView imageView = (ImageView) rowView.findViewById(R.id.categoryImageView);			
			MobileCouponModule.getInstance().getImageLoader().displayImage(category.getImageUrl(), imageView);
		}
		return rowView;
	}

}
