/*
 * Shows a single image, given by URL, loaded through the module's image loader into the layout's
 * image view.
 */
package ch.six.mobilecoupon.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;

public class PictureZoomFragment extends DefaultSherlockFragment {

	public static final String KEY_IMAGE_URL = "keyImageUrl";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Turning the options menu on lets DefaultSherlockFragment hide its items on this screen.
		setHasOptionsMenu(true);

		RelativeLayout view = (RelativeLayout) inflater.inflate(
				R.layout.picture_zoom, container, false);

		ImageView pictureZoomImageView = (ImageView) view
				.findViewById(R.id.pictureZoomImageView);

		// The caller must set arguments that hold the URL under KEY_IMAGE_URL.
		String url = getArguments().getString(KEY_IMAGE_URL);
		MobileCouponModule.getInstance().getImageLoader()
				.displayImage(url, pictureZoomImageView);

		return view;
	}
}
