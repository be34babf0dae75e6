/*
 * Base fragment behind the coupon lists. Subclasses supply the data in setUpList and also decide
 * the empty message, the edit and favourite flags, and the filter item passed on. Each instance
 * registers with the module as an observer when it is constructed, unregisters in onDestroy, and
 * reruns setUpList from updateData. onCreateView inflates the layout and caches its views;
 * onActivityCreated then fills the list and wires row clicks. A click opens
 * TabCouponDetailsFragment in this fragment's own container. updateList builds the adapter on its
 * first call and afterwards feeds new data into that same adapter.
 */
package ch.six.mobilecoupon.fragments.list;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Observer;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.adapters.CouponsArrayAdapter;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.fragments.TabCouponDetailsFragment;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

public abstract class CouponsListFragment extends SherlockListFragment implements Observer {

    /**
     * Set in onCreateView; it is used as the adapter's context and for tracking the current
     * fragment and the fragment stack.
     */
    protected MainActivity mainActivity;

    /**
     * Only filled when a subclass calls setCoupons; setMenuItemsEnabled reads it, so lists that
     * skip setCoupons leave it null.
     */
    private List<Coupon> coupons;

    private UIHolder holder;

    /**
     * Captured in onPrepareOptionsMenu; it stays null until the menu is first prepared, which is
     * why setMenuItemsEnabled checks for null.
     */
    private MenuItem searchMenuItem;

    private MenuItem editMenuItem;

    private String couponDetailsFragmentTag;

    protected abstract void setUpList(Bundle savedState);

    protected abstract boolean isFavouriteList();

    protected abstract boolean isEditMode();

    protected abstract void putFilterItemTag(Bundle showCouponDetailsargs);

    protected abstract void showNoCoupons();

    /**
     * Registration happens for every instance at construction, even before any view exists, and is
     * undone only in onDestroy.
     */
    public CouponsListFragment() {
        MobileCouponModule.getInstance().registerObserver(this);
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public UIHolder getHolder() {
        return holder;
    }

    @Override
    public void updateData() {
        // Passes a null saved state, so subclasses must not rely on it when refreshing.
        setUpList(null);
    }

    @Override
    public void onResume() {
        setMenuItemsEnabled();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        mainActivity = (MainActivity) getActivity();
        // Coupons are refreshed only when the module already holds a Coupons object.
        if (MobileCouponModule.getInstance().getCoupons() != null)
            MobileCouponModule.getInstance().getCoupons().refreshCoupons();
        // The layout root is cast to LinearLayout, so the tab_coupons root must be one.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.tab_coupons,
                container, false);
        // The holder must exist before setUpView, which reads holder.bottomMenu.
        initialiseHolder(view);
        setUpView();
        return view;
    }

    private void setMenuItemsEnabled() {
        if (searchMenuItem != null && editMenuItem != null) {
            // The menu items end up enabled only when the list is non-null and non-empty: a null
            // list or an empty list disables both, while a list of 3 enables both.
            if (getCoupons() != null && (getCoupons() == null || getCoupons().size() > 0)) {
                searchMenuItem.setEnabled(true);
                editMenuItem.setEnabled(true);
            } else {
                searchMenuItem.setEnabled(false);
                editMenuItem.setEnabled(false);
            }
        }
    }

    protected void setUpView() {
        // Subclasses may override this to show the bottom menu; by default it stays hidden.
        holder.bottomMenu.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // setUpList runs here, after onCreateView, so the list view and holder already exist when
        // updateList uses them.
        setUpList(savedState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row id, not the row position, is cast to int and later stored as
                // the coupon position.
                showCouponDetails((int) id);
            }
        });
    }

    /**
     * A null list is ignored entirely. An empty list still updates the adapter and then shows the
     * empty view.
     */
    public void updateList(List<Coupon> coupons) {
        if (coupons != null) {
            try {
                CouponsArrayAdapter adapter = null;
                if (getListView() != null) {
                    // On the first call the adapter is created with the current edit and favourite
                    // flags, the empty view is hidden and the list is shown.
                    if (getListView().getAdapter() == null) {
                        adapter = new CouponsArrayAdapter(mainActivity, R.layout.row_coupon,
                                R.id.row_coupon_titleTextView, coupons, isEditMode(), isFavouriteList());
                        holder.noCouponsLayout.setVisibility(View.GONE);
                        getListView().setVisibility(View.VISIBLE);
                        getListView().setAdapter(adapter);
                    } else {
                        // Coupons tab lists wrap the adapter with a header
                        if (getKeyFilterType() == Coupons.FILTER_TAB_COUPONS) {
                            adapter = (CouponsArrayAdapter) (((HeaderViewListAdapter) getListView()
                                    .getAdapter()).getWrappedAdapter());
                        } else {
                            adapter = ((CouponsArrayAdapter) getListView().getAdapter());
                        }
                        if (coupons != null && coupons.size() >= 0) {
                            // Later calls reuse the existing adapter and replace its rows, rather
                            // than setting a new adapter.
                            adapter.setData(coupons);
                        } else {
                            adapter.clear();
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The edit flag is pushed on every call, so toggling edit mode followed by
                    // updateList redraws the rows in the new mode.
                    adapter.setEdit(isEditMode());
                }
                if (coupons.size() == 0) {
                    showNoCoupons();
                    // Only the Coupons and Favourites tab lists toggle the menu items here; other
                    // lists leave them as they are.
                    if (getKeyFilterType() == Coupons.FILTER_TAB_COUPONS
                            || getKeyFilterType() == Coupons.FILTER_TAB_FAVOURITES) {
                        searchMenuItem.setEnabled(false);
                        editMenuItem.setEnabled(false);
                    }
                } else if (getKeyFilterType() == Coupons.FILTER_TAB_COUPONS
                        || getKeyFilterType() == Coupons.FILTER_TAB_FAVOURITES) {
                    searchMenuItem.setEnabled(true);
                    editMenuItem.setEnabled(true);
                }
            } catch (Exception e) {
                // Any exception in the update is printed and swallowed; the list and the menu keep
                // whatever state they had reached.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops module updates from reaching a destroyed fragment.
        MobileCouponModule.getInstance().removeObserver(this);
    }

    private void showCouponDetails(int id) {
        TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();
        Bundle showCouponDetailsargs = new Bundle();
        showCouponDetailsargs.putInt(Coupons.KEY_COUPON_POSITION, id);
        showCouponDetailsargs.putInt(Coupons.KEY_FILTER_TYPE, getKeyFilterType());
        // The clicked id is also saved in preferences, keyed by the filter type.
        MobileCouponModule.getInstance().getPreferences()
                .saveCouponNumberToShow(getKeyFilterType(), id);
        // The subclass adds its filter item under KEY_FILTER_ITEM_BY_ID.
        putFilterItemTag(showCouponDetailsargs);
        tabCouponDetailsFragment.setArguments(showCouponDetailsargs);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // getId() is this fragment's container, so the details screen takes this list's place.
        transaction = transaction.replace(getId(), tabCouponDetailsFragment, couponDetailsFragmentTag);
        mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
        transaction.commit();
        mainActivity.addFragmentToStack(tabCouponDetailsFragment);
        mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
    }

    private int getKeyFilterType() {
        // Defaults to the Coupons tab type when there are no arguments or the key is missing. Such
        // lists take the header-wrapped adapter path in updateList.
        return getArguments() != null ? getArguments().getInt(Coupons.KEY_FILTER_TYPE,
                Coupons.FILTER_TAB_COUPONS) : Coupons.FILTER_TAB_COUPONS;

    }

    /**
     * couponsHeader and editVendorsHeader are not looked up here, so they stay null.
     */
    private void initialiseHolder(View view) {

        this.holder = new UIHolder();

        holder.noCouponsTextView = (TextView) view.findViewById(R.id.coupons_empty_listTextView);
        holder.noCouponsLayout = (LinearLayout) view.findViewById(R.id.no_resultsLayout);
        holder.deleteButton = (Button) view.findViewById(R.id.tab_coupons_deleteButton);
        holder.favouriteButton = (Button) view.findViewById(R.id.tab_coupons_favouriteButton);
        holder.bottomMenu = (RelativeLayout) view
                .findViewById(R.id.tab_coupons_bottom_menuRelativeLayout);
        holder.radioGroup = (RadioGroup) view.findViewById(R.id.tab_couponsRadioGroup);
    }

    public void onPrepareOptionsMenu(Menu menu) {

        // The items are hidden for plain lists; EditCouponsListFragment calls this first and then
        // shows them again.
        searchMenuItem = menu.findItem(R.id.menu_search);
        editMenuItem = menu.findItem(R.id.menu_edit);
        searchMenuItem.setVisible(false);
        editMenuItem.setVisible(false);
        menu.findItem(R.id.menu_myLocation).setVisible(false);

        setMenuItemsEnabled();
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * Caches views from the tab_coupons layout so that subclasses can reach them through
     * getHolder.
     */
    static class UIHolder {
        public TextView noCouponsTextView;
        public LinearLayout noCouponsLayout;
        public Button deleteButton;
        public Button favouriteButton;
        public RadioGroup radioGroup;
        public LinearLayout couponsHeader;
        public RelativeLayout bottomMenu;
        public RelativeLayout editVendorsHeader;
    }
}
