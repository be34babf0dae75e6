/*
 * Shows one coupon at a time out of a list chosen by the filter type and search value in the
 * fragment arguments, with previous and next buttons to page through that list. onAttach stores
 * the host MainActivity, onCreate takes its Resources, and onCreateView finds every view into a
 * CouponHolder before setUpCouponsData picks the list and the starting index from preferences.
 * Each time the shown coupon changes, setUpNewCoupon redraws it from the shared coupon and holder
 * fields and rebuilds the listeners. The fragment registers with MobileCouponModule as an Observer
 * when built and unregisters in onDestroy, so updateData can reload the list meanwhile. onPause
 * writes the index and scroll offset back to preferences.
 */
package ch.six.mobilecoupon.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.Location;
import ch.six.mobilecoupon.beans.LocationDistance;
import ch.six.mobilecoupon.listeners.RedeemCouponClickListener;
import ch.six.mobilecoupon.listeners.ScaleAnimationListener;
import ch.six.mobilecoupon.listeners.ShineParentBackgroundTouchListener;
import ch.six.mobilecoupon.maps.MapUtils;
import ch.six.mobilecoupon.maps.activity.CouponMapActivity;
import ch.six.mobilecoupon.maps.fragment.CouponMapFragment;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.List;

/**
 * Shows the Coupon Details
 */
public class TabCouponDetailsFragment extends DefaultSherlockFragment implements Observer {

    /**
     * Animation values that go to the redeem and rotate listeners; the durations are in
     * milliseconds and the delta is the vertical offset handed to them.
     */
    private static final int TRANSLATE_ANIMATION_DELTA_Y = 20;
    private static final int TRANSLATE_ANIMATION_DURATION = 300;
    private static final int SCALE_ANIMATION_DURATION = 250;

    public static final String NEAREST_LOCATION_ID = "nearestLocationId";

    /**
     * Screen width in pixels, read in onCreateView; rotateCode uses half of it as the pivot, and
     * both animation listeners receive it.
     */
    private int displayWidth;

    /**
     * Set in onAttach, which Android calls before onCreate and onCreateView, so both can already
     * use it.
     */
    private MainActivity mainActivity;

    private Coupon coupon;
    /**
     * Index into coupons of the shown coupon; the bottom bar keeps it between 0 and listSize - 1,
     * and onPause saves it per filter type.
     */
    private int positionOfCouponToShow;
    private List<Coupon> coupons;
    private Resources resources;

    /** Used to increase performance for finding views */
    private CouponHolder holder;
    /**
     * Size of coupons, cached by setUpCouponsData and used for the bounds checks in the bottom
     * bar.
     */
    private int listSize;
    /**
     * Longest vendor location name shown unchanged; setLocation cuts longer names down.
     */
    private static final int MAX_LENGTH_LOCATION_NAME = 19;

    public TabCouponDetailsFragment() {
        // Registering here, paired with removeObserver in onDestroy, keeps updateData coming for
        // the whole life of the fragment instance.
        MobileCouponModule.getInstance().registerObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so mainActivity is set; the Resources feed every string built
        // later.
        resources = mainActivity.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Inflated without attaching, since the fragment manager adds the returned view to
        // container itself.
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.coupon, container,
                false);

        WindowManager wm = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Uses the default display's full width, not the container's width.
        displayWidth = display.getWidth();
        initialiseUIElements(view);
        // The views must be found first, because setUpCouponsData ends in setUpNewCoupon, which
        // writes into the holder.
        boolean setup = setUpCouponsData();
        // When no coupon can be shown, setUpCouponsData has already called onBackPressed, and the
        // fragment returns no view.
        return setup ? view : null;
    }

    /**
     * Picks the list, clamps the saved index into it and draws that coupon; returns false after
     * navigating back when there is nothing to show.
     */
    private boolean setUpCouponsData() {
        // The search value may be null or empty; for the two tab filters that means the unfiltered
        // list.
        final String searchBy = getArguments().getString(Coupons.KEY_FILTER_ITEM_BY_ID);
        final Coupons applicationCoupons = MobileCouponModule.getInstance().getCoupons();
        // Each filter type picks a different coupon source. Any other value leaves
        // coupons as it was before this call.
        switch (getKeyFilterType()) {
        case Coupons.FILTER_TAB_COUPONS:
            if (searchBy == null || "".equals(searchBy)) {
                coupons = applicationCoupons.getCurrentList();
            } else {
                coupons = applicationCoupons.getTabCouponsQuery(searchBy);
            }
            break;
        case Coupons.FILTER_TAB_FAVOURITES:
            if (searchBy == null || "".equals(searchBy)) {
                coupons = applicationCoupons.getFavouritesList();
            } else {
                coupons = applicationCoupons.getFavouritesList(searchBy);
            }
            break;
        case Coupons.FILTER_BY_CATEGORY:
            coupons = applicationCoupons.getByCategoryIdList(searchBy);
            break;
        case Coupons.FILTER_BY_VENDOR:
            coupons = applicationCoupons.getCouponsByVendorId(searchBy);
            break;
        case Coupons.FILTER_BY_SEARCH:
            coupons = applicationCoupons.getCouponsBySearch(searchBy);
            break;
        case Coupons.FILTER_BY_NEARBY:
            coupons = applicationCoupons.getNearbyCoupons();
            break;
        case Coupons.FILTER_BY_LOCATION:
            coupons = applicationCoupons.getCouponsByLocationId(searchBy);
            break;
        }
        listSize = coupons.size();
        // An empty list leaves nothing to page through, so the fragment backs out instead of
        // showing an empty card.
        if (listSize <= 0) {
            mainActivity.onBackPressed();
            return false;
        }

        // The index is stored per filter type, so each tab resumes on its own coupon.
        positionOfCouponToShow = MobileCouponModule.getInstance().getPreferences()
                .getCouponNumberToShow(getKeyFilterType());
        // Clamps a saved index that the list has outgrown; with a saved 7 and 5 coupons, coupon 4
        // is shown.
        if (positionOfCouponToShow > listSize - 1)
            positionOfCouponToShow = listSize - 1;
        coupon = coupons.get(positionOfCouponToShow);
        // A null entry in the list is handled like an empty list: back out and report failure.
        if (coupon == null) {
            mainActivity.onBackPressed();
            return false;
        }
        setUpNewCoupon();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both values are read back later: the index by setUpCouponsData, the scroll offset
        // through preferences.
        MobileCouponModule.getInstance().getPreferences()
                .saveCouponNumberToShow(getKeyFilterType(), positionOfCouponToShow);
        MobileCouponModule.getInstance().getPreferences()
                .saveCouponScrollPosition(holder.scrollView.getScrollY());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MobileCouponModule.getInstance().removeObserver(this);
    }

    /**
     * Looks up each view once and keeps it in holder, so redrawing a coupon never searches the
     * layout again.
     */
    private void initialiseUIElements(RelativeLayout view) {
        holder = new CouponHolder();
        holder.titleTextView = (TextView) view.findViewById(R.id.coupon_titleTextView);

        holder.descriptionTextView = (TextView) view.findViewById(R.id.coupon_descriptionTextView);

        holder.distanceTextView = (TextView) view.findViewById(R.id.coupon_distanceTextView);

        holder.vendorLocationTextView = (TextView) view.findViewById(R.id.coupon_vendorTextView);

        holder.addRemoveMyVendorsTextView = (TextView) view
                .findViewById(R.id.coupon_add_remove_my_vendorTextView);

        holder.moreInformationTextView = (TextView) view.findViewById(R.id.coupon_moreInformation);

        holder.logoImageView = (ImageView) view.findViewById(R.id.coupon_logoImageView);

        holder.vendorImageView = (ImageView) view.findViewById(R.id.coupon_vendorImageView);

        holder.validFromToTextView = (TextView) view.findViewById(R.id.coupon_from_toTextView);

        holder.discountTextView = (TextView) view.findViewById(R.id.coupon_discountTextView);

        holder.couponCodeTextView = (TextView) view.findViewById(R.id.coupon_codeTextView);
        holder.redeemCouponButton = (Button) view.findViewById(R.id.coupon_redeem_couponButton);
        holder.previousButton = (ImageButton) view.findViewById(R.id.coupon_previousButton);
        holder.nextButton = (ImageButton) view.findViewById(R.id.coupon_nextButton);
        holder.addToFavouritesButton = (ImageButton) view.findViewById(R.id.coupon_favoriteButton);
        holder.deleteButton = (ImageButton) view.findViewById(R.id.coupon_deleteButton);
        holder.shareButton = (ImageButton) view.findViewById(R.id.coupon_shareButton);
        holder.dottedLineView = view.findViewById(R.id.coupon_dotted_lineView);
        holder.codeLayout = (LinearLayout) view.findViewById(R.id.coupon_redeemLinearLayout);
        holder.reverseCodeLayout = (LinearLayout) view
                .findViewById(R.id.coupon_redeem_reverse_LinearLayout);
        holder.mapDetailsLayout = (RelativeLayout) view.findViewById(R.id.mapDetails);
        holder.bufferView = view.findViewById(R.id.coupon_buffer);
        holder.scrollView = (ScrollView) view.findViewById(R.id.coupon_scrollView);
    }

    /**
     * Redraws everything for the current coupon field; the bottom bar is rebuilt as well, since
     * whether previous and next are enabled depends on positionOfCouponToShow.
     */
    private void setUpNewCoupon() {
        // Resets the code area to its attached, front-facing state, so a new coupon never shows
        // the code as a previous coupon left it.
        attachCodeLayout();
        setUpCouponDetails();
        setUpBottomBar();
        // Marks the coupon as viewed the first time it is shown; later visits skip the call.
        if (!coupon.isViewed()) {
            coupon.setViewedTrue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setUpCouponDetails() {
        // Text fields come straight from the coupon; the logo loads through the shared image
        // loader.
        holder.titleTextView.setText(coupon.getTitle());
        holder.descriptionTextView.setText(coupon.getDescription());

        MobileCouponModule.getInstance().getImageLoader()
                .displayImage(coupon.getImageUrl(), holder.logoImageView);
        // Tapping the logo replaces this fragment, in its own container, with a zoomed view of the
        // same image URL.
        holder.logoImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PictureZoomFragment logoZoomFragment = new PictureZoomFragment();
                Bundle bundle = new Bundle();
                bundle.putString(PictureZoomFragment.KEY_IMAGE_URL, coupon.getImageUrl());
                logoZoomFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(getId(), logoZoomFragment, MainActivity.PICTURE_ZOOM_FRAGMENT_TAG).commit();
                // MainActivity gets the new fragment on its own stack and as the current id, next
                // to the fragment manager's transaction.
                mainActivity.addFragmentToStack(logoZoomFragment);
                mainActivity.setCurrentFragmentId(logoZoomFragment.getId());
            }
        });

        setMoreInformation();
        setLocation();

        holder.validFromToTextView.setText(resources.getString(R.string.coupon_from_to,
                coupon.getCpnValidFrom(mainActivity), coupon.getCpnValidTo(mainActivity)));
        holder.discountTextView.setText(getDiscountText());

        // The code is shown split into groups by putSeparators, but the mails send it unsplit.
        holder.couponCodeTextView.setText(putSeparators(coupon.getCpnCode()));
        setUpAddOrRemoveLayout();

        // The listener gets the holder, the three animation values and the screen width, so it can
        // work on the code views itself.
        holder.redeemCouponButton.setOnClickListener(new RedeemCouponClickListener(holder,
                SCALE_ANIMATION_DURATION, TRANSLATE_ANIMATION_DURATION, TRANSLATE_ANIMATION_DELTA_Y, displayWidth));

        // Tapping the reversed code layout turns it back to the front code layout with the scale
        // animation.
        holder.reverseCodeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotateCode(holder.reverseCodeLayout, holder.codeLayout);
            }
        });

        holder.mapDetailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The map gets every location of the coupon as one comma-joined string under
                // CouponMapActivity.DATA.
                CouponMapFragment fragment = new CouponMapFragment();
                Bundle bundle = new Bundle();
                List<String> locationIds = coupon.getLocationsIds();
                bundle.putString(CouponMapActivity.DATA, listToString(locationIds));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();
                transaction.replace(getId(), fragment, MainActivity.COUPON_MAP_TAG);
                // The current id and stack are set before commit(); the transaction is only
                // committed afterwards.
                mainActivity.setCurrentFragmentId(fragment.getId());
                mainActivity.addFragmentToStack(fragment);
                transaction.commit();
            }

            // Joins the ids with commas and cuts the last one off, so ["12", "34"] gives "12,34";
            // an empty list gives "" without touching substring.
            private String listToString(List<String> locationIds) {
                if (locationIds.size() == 0)
                    return "";
                String listString = "";
                for (String locationId : locationIds) {
                    listString += locationId + ",";
                }
                return listString.substring(0, listString.length() - ",".length());
            }
        });
    }

    private String getDiscountText() {
        // Absolute coupons show their currency; for any other type an empty string takes the
        // currency's place in the coupon_discount string.
        return resources.getString(R.string.coupon_discount,
                coupon.isCpnTypeAbsolute() ? coupon.getCpnCurrency() : "", coupon.getCpnValue());
    }

    /**
     * Sets up paging and the favourite, delete and share buttons for the current index; it runs
     * again after every page change, so the enabled states follow positionOfCouponToShow.
     */
    private void setUpBottomBar() {

        // The first coupon has no previous one, so the button is disabled and gets no new
        // listener.
        if (positionOfCouponToShow <= 0) {
            holder.previousButton.setEnabled(false);
        } else {
            holder.previousButton.setEnabled(true);
            holder.previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves back one, then checks the bounds again before coupons.get, so a stale
                    // tap can't read past either end.
                    positionOfCouponToShow--;
                    boolean isCoupon = (positionOfCouponToShow >= 0)
                            & (positionOfCouponToShow < listSize);
                    if (isCoupon) {
                        coupon = coupons.get(positionOfCouponToShow);
                        setUpNewCoupon();
                    }
                }
            });
            holder.previousButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        }

        // At the last index, for example 2 in a list of 3, next is disabled; otherwise it moves
        // forward by one.
        if (listSize - 1 <= positionOfCouponToShow) {
            holder.nextButton.setEnabled(false);
        } else {
            holder.nextButton.setEnabled(true);
            holder.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same bounds check as for previous: the index is changed first and only an
                    // index inside 0 to listSize - 1 is shown.
                    positionOfCouponToShow++;
                    boolean isCoupon = (positionOfCouponToShow >= 0)
                            & (positionOfCouponToShow < listSize);
                    if (isCoupon) {
                        coupon = coupons.get(positionOfCouponToShow);
                        setUpNewCoupon();
                    }
                }
            });
            holder.nextButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        }
        // The three action buttons do the same thing for every coupon; each opens its menu dialog
        // and gets the shine touch feedback.
        holder.addToFavouritesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFavouriteMenu();
            }
        });
        holder.addToFavouritesButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteMenu();
            }
        });
        holder.deleteButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
        holder.shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShareMenu();
            }
        });
        holder.shareButton.setOnTouchListener(new ShineParentBackgroundTouchListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails with a ClassCastException when the fragment is attached to any other activity.
        mainActivity = (MainActivity) activity;
    }

    /**
     * Shows the front code layout with the attached-code background and hides the reversed layout
     * and the buffer view.
     */
    private void attachCodeLayout() {
        holder.bufferView.setVisibility(View.GONE);
        holder.reverseCodeLayout.setVisibility(View.GONE);
        holder.codeLayout.setVisibility(View.VISIBLE);
        holder.codeLayout.setBackgroundResource(R.drawable.coupon_bg_attached_code);
        holder.dottedLineView.setBackgroundResource(R.drawable.coupon_bg);
    }

    /**
     * Squeezes startLayout horizontally from full width to zero while keeping its height;
     * ScaleAnimationListener is handed endLayout to carry on when that ends.
     */
    private void rotateCode(LinearLayout startLayout, final LinearLayout endLayout) {
        // The pivot is in absolute pixels, half the screen width horizontally and the top edge
        // vertically; with a width of 720 the layout shrinks towards x = 360.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 1, displayWidth / 2, 0);
        scaleAnimation.setDuration(SCALE_ANIMATION_DURATION);

        scaleAnimation.setAnimationListener(new ScaleAnimationListener(endLayout,
                SCALE_ANIMATION_DURATION, TRANSLATE_ANIMATION_DELTA_Y, displayWidth, holder));
        startLayout.startAnimation(scaleAnimation);
    }

    private void showToastMessage(String message) {
        // Uses the application context, so the toast does not hold on to the activity.
        Toast.makeText(mainActivity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows add or remove by whether the saved vendor ids contain this coupon's licence holder
     * ids, and attaches the matching listener.
     */
    private void setUpAddOrRemoveLayout() {
        if (MobileCouponModule.getInstance().getPreferences().getMyVendorsIds()
                .contains(coupon.getLicenceHolderIds())) {
            setAddOrRemoveText(R.string.coupon_remove_from_my_vendors);
            holder.addRemoveMyVendorsTextView.setOnClickListener(new OnRemoveClickListener());
        } else {
            setAddOrRemoveText(R.string.coupon_add_to_my_vendors);
            holder.addRemoveMyVendorsTextView.setOnClickListener(new OnAddClickListener());
        }

    }

    /**
     * Fills in the vendor's name; without a licence holder the text is left as it was.
     */
    private void setAddOrRemoveText(int resourceId) {
        if (coupon.getLicenceHolder() != null) {
            String text = resources.getString(resourceId, coupon.getLicenceHolder().getName());
            holder.addRemoveMyVendorsTextView.setText(text);
        }
    }

    private void setMoreInformation() {
        holder.moreInformationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A coupon without a link opens nothing; a link without a scheme, such as
                // "www.example.com", is opened as http.
                if (coupon.getLinkUrl() == null) {
                    return;
                }
                String s = (Uri.parse(coupon.getLinkUrl()).getScheme() == null) ? "http://"
                        + coupon.getLinkUrl() : coupon.getLinkUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(s));
                startActivity(i);
            }
        });
    }

    /**
     * Splits a code longer than six characters into groups of three, three and the rest, so
     * "ABCDEFGH" becomes "ABC DEF GH"; codes of six characters or fewer are unchanged.
     */
    private String putSeparators(String inputString) {
        return inputString.length() > 6 ? inputString.substring(0, 3) + " "
                + inputString.substring(3, 6) + " " + inputString.substring(6) : inputString;
    }

    /**
     * Shows the vendor logo, the name of the nearest of the coupon's locations and its distance;
     * the distance text is blanked whenever any of that data is missing.
     */
    private void setLocation() {
        if (coupon.getLocationsIds().size() == 0
                || MobileCouponModule.getInstance().getLocations() == null) {
            holder.distanceTextView.setText("");
            return;
        }

        // The coupon's first location is the fallback name if no nearest location can be found.
        Location defaultLocation = MobileCouponModule.getInstance().getLocations()
                .getLocationById(coupon.getLocationsIds().get(0));
        if (defaultLocation == null || coupon.getLicenceHolder() == null) {
            holder.distanceTextView.setText("");
            return;
        }
        // MapUtils works out which of the coupon's locations is nearest and how far away it is,
        // with the activity as context.
        LocationDistance locationDistance = MapUtils.getNearestLocation(getActivity(),
                coupon.getLocationsIds());

        MobileCouponModule.getInstance().getImageLoader()
                .displayImage(coupon.getLicenceHolder().getLogo(), holder.vendorImageView);
        String locationName;
        String distance;
        if (locationDistance != null && locationDistance.getLocation() != null)
            locationName = locationDistance.getLocation().getName();
        else
            locationName = defaultLocation.getName();

        // A name over 19 characters keeps its first 17 and gets "...", so a 25-character name
        // shows as 20 characters.
        if (locationName.length() > MAX_LENGTH_LOCATION_NAME) {
            locationName = locationName.substring(0, MAX_LENGTH_LOCATION_NAME - 2) + "...";
        }
        holder.vendorLocationTextView.setText(locationName);
        if (locationDistance != null) {
            // The distance goes in as the String.valueOf of the returned value; "-" marks that
            // none was found and leads to an empty distance text below.
            distance = String.valueOf(locationDistance.getDistance());
        } else {
            distance = "-";
        }
        if ("-".equals(distance)) {
            holder.distanceTextView.setText("");
        } else {
            holder.distanceTextView.setText(resources.getString(R.string.coupon_distance, distance));
        }

    }

    /**
     * Opens the bottom delete dialog; confirming deletes the coupon through the module's Coupons
     * and then backs out of the details view.
     */
    public void showDeleteMenu() {
        final Dialog myDialog = new Dialog(mainActivity, R.style.CustomTheme);
        myDialog.setContentView(R.layout.menu_delete);

        TextView deleteButton = (TextView) myDialog
                .findViewById(R.id.menu_delete_actionTextView);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the fragment is left through onBackPressed.
                myDialog.dismiss();
                MobileCouponModule.getInstance().getCoupons().deleteCoupon(coupon);
                mainActivity.onBackPressed();
            }
        });

        setDialogAndCancelButton(myDialog);
    }

    /**
     * Opens a bottom dialog with three share actions; each dismisses the dialog before starting
     * its action.
     */
    public void showShareMenu() {
        final Dialog myDialog = new Dialog(mainActivity, R.style.CustomTheme);
        myDialog.setContentView(R.layout.menu_share);

        TextView giveMyCouponTextView = (TextView) myDialog
                .findViewById(R.id.menu_share_give_my_coupon_by_email);
        giveMyCouponTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                giveMyCouponByEmail();
            }
        });

        TextView recommendAppTextView = (TextView) myDialog
                .findViewById(R.id.menu_share_recommend_app_by_email);
        recommendAppTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                recommendAppByEmail();
            }
        });

        TextView postAppOnFacebook = (TextView) myDialog
                .findViewById(R.id.menu_share_post_app_on_facebook);
        postAppOnFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                postFacebookWall();
            }
        });

        setDialogAndCancelButton(myDialog);
    }

    /**
     * Reuses the delete dialog layout, with its action text relabelled and styled to add or remove
     * the coupon as a favourite.
     */
    public void showFavouriteMenu() {
        final Dialog myDialog = new Dialog(mainActivity, R.style.CustomTheme);
        myDialog.setContentView(R.layout.menu_delete);

        TextView changeIsFavouriteButton = (TextView) myDialog
                .findViewById(R.id.menu_delete_actionTextView);
        // Removal gets the red item background and white text; adding gets the normal background
        // and the menu text colour list.
        if (coupon.isFavourite()) {
            changeIsFavouriteButton.setText(getResources().getString(
                    R.string.coupon_remove_coupon_from_favourites));
            changeIsFavouriteButton.setBackgroundResource(R.drawable.selector_menu_item_red);
            changeIsFavouriteButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            changeIsFavouriteButton.setText(resources
                    .getString(R.string.coupon_add_coupon_to_favourites));
            changeIsFavouriteButton.setBackgroundResource(R.drawable.selector_menu_item);

            ColorStateList cl = null;
            try {
                // The colour state list is read from XML; any exception leaves cl null, so the
                // text keeps the colour from the layout.
                XmlResourceParser xrp = resources.getXml(R.color.menu_item_text_color);
                cl = ColorStateList.createFromXml(getResources(), xrp);
            } catch (Exception e) {
            }
            if (cl != null) {
                changeIsFavouriteButton.setTextColor(cl);
            }
        }
        changeIsFavouriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flips the flag on the coupon, then stores the new state in preferences under the
                // coupon's campaign id.
                coupon.setFavourite(!coupon.isFavourite());
                if (coupon.isFavourite()) {
                    MobileCouponModule.getInstance().getPreferences()
                            .addToFavourites(coupon.getCampaignId());
                } else {
                    MobileCouponModule.getInstance().getPreferences()
                            .removeFromFavourites(coupon.getCampaignId());
                }
                myDialog.dismiss();
            }
        });

        setDialogAndCancelButton(myDialog);
    }

    /**
     * Every menu layout passed in must contain menu_delete_cancelTextView, since the cancel button
     * is looked up by that id in all three dialogs.
     */
    private void setDialogAndCancelButton(final Dialog myDialog) {
        TextView cancelTextView = (TextView) myDialog
                .findViewById(R.id.menu_delete_cancelTextView);
        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        // Window settings are set before show(): custom animation, full size and bottom gravity,
        // so the menu appears at the bottom of the screen.
        myDialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
                WindowManager.LayoutParams.FILL_PARENT);
        myDialog.getWindow().setGravity(Gravity.BOTTOM);

        myDialog.show();
    }

    /**
     * The vendor's name for the mails; "" while the coupon has no licence holder.
     */
    private String getVendorName() {
        return coupon.getLicenceHolder() != null ? coupon.getLicenceHolder().getName() : "";
    }

    private void giveMyCouponByEmail() {
        // The subject is the vendor name and the discount text joined by a comma, such as "Vendor,
        // 10%".
        String subject = getVendorName() + ", " + getDiscountText();
        // The body string takes title, discount, description, the unsplit code and the app link,
        // in that order.
        String body = resources.getString(R.string.email_body_give_my_coupon, coupon.getTitle(),
                getDiscountText(), coupon.getDescription(), coupon.getCpnCode(), resources
                        .getString(R.string.app_link));
        sendMail(subject, body);
    }

    private void recommendAppByEmail() {
        // The vendor name is appended straight after the subject string, with no separator added
        // here.
        String subject = resources.getString(R.string.email_subject_recommend_app)
                + getVendorName();
        String body = resources.getString(R.string.email_body_recommend_app, coupon.getTitle(),
                getDiscountText(), coupon.getDescription(), resources.getString(R.string.app_link),
                getVendorName());
        sendMail(subject, body);
    }

    private void postFacebookWall() {
        // The Facebook client is built per post from the app id in the resources.
        Facebook facebookClient = new Facebook(resources.getString(R.string.facebook_app_id));

        Bundle params = new Bundle();

        // Unlike getDiscountText, the currency is passed here for every coupon type.
        params.putString("name",
                resources.getString(R.string.coupon_discount, coupon.getCpnCurrency(),
                        coupon.getCpnValue()));
        params.putString("picture", coupon.getImageUrl());
        params.putString("caption", coupon.getTitle());
        params.putString("description", resources.getString(R.string.facebook_description));

        // Opens the feed dialog with the name, picture, caption and description set above.
        facebookClient.dialog(mainActivity, "feed", params, new Facebook.DialogListener() {

            @Override
            public void onFacebookError(FacebookError e) {
            }

            @Override
            public void onError(DialogError e) {
            }

            @Override
            public void onComplete(Bundle values) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void sendMail(String subject, String body) {
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        i.setType("message/rfc822");
        // No recipient is filled in; the user chooses one in the mail app.
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, body);
        try {
            // Without any app that can take the intent, the ActivityNotFoundException is caught
            // and a toast is shown.
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            showToastMessage("There are no email clients installed");
        }
    }

    private int getKeyFilterType() {
        // Falls back to the Coupons tab type when there are no arguments or the key is absent.
        return getArguments() != null ? getArguments().getInt(Coupons.KEY_FILTER_TYPE, Coupons.FILTER_TAB_COUPONS)
                : Coupons.FILTER_TAB_COUPONS;
    }

    /**
     * Holds the views of one inflated coupon layout; the fields marked public are the ones code
     * outside this package can reach, such as the listeners in the listeners package.
     */
    public static class CouponHolder {
        public View bufferView;

        TextView titleTextView;
        ImageView logoImageView;
        ImageView vendorImageView;
        TextView descriptionTextView;
        TextView distanceTextView;
        TextView vendorLocationTextView;
        TextView addRemoveMyVendorsTextView;
        TextView validFromToTextView;
        TextView moreInformationTextView;
        TextView discountTextView;
        TextView couponCodeTextView;
        Button redeemCouponButton;
        ImageButton previousButton;
        ImageButton nextButton;
        ImageButton addToFavouritesButton;
        ImageButton deleteButton;
        ImageButton shareButton;
        public View dottedLineView;
        public LinearLayout codeLayout;
        public LinearLayout reverseCodeLayout;
        RelativeLayout mapDetailsLayout;
        ScrollView scrollView;
    }

    @Override
    public void updateData() {
        // Reloads the list for the current filter and reads the starting index from preferences
        // again, not from positionOfCouponToShow.
        setUpCouponsData();
    }

    /**
     * Removes the vendor from my vendors, swaps the text to add and replaces itself with
     * OnAddClickListener, so every tap toggles.
     */
    private class OnRemoveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setAddOrRemoveText(R.string.coupon_add_to_my_vendors);
            MobileCouponModule
                    .getInstance()
                    .getPreferences()
                    .removeFromMyVendors(coupon.getLicenceHolderIds());
            holder.addRemoveMyVendorsTextView
                    .setOnClickListener(new OnAddClickListener());
        }
    }

    /**
     * The reverse of OnRemoveClickListener: adds the vendor, shows the remove text and attaches
     * OnRemoveClickListener.
     */
    private class OnAddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setAddOrRemoveText(R.string.coupon_remove_from_my_vendors);
            MobileCouponModule
                    .getInstance()
                    .getPreferences()
                    .addToMyVendors(coupon.getLicenceHolderIds());
            holder.addRemoveMyVendorsTextView
                    .setOnClickListener(new OnRemoveClickListener());
        }
    }
}
