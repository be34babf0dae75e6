/*
 * Adds search and an edit mode to the coupon list. After the base menu setup, onPrepareOptionsMenu
 * shows and wires the search and edit items. Typing in the search box or submitting it filters the
 * stored coupons by title or licence holder name. The edit item toggles editMode, which the
 * adapter receives through isEditMode on each updateList. Subclasses supply deletion of checked
 * rows, the favourite button, hiding of the panel and unchecking; the search expansion flag and
 * the query survive menu rebuilds.
 */
package ch.six.mobilecoupon.fragments.list;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.LicenceHolder;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public abstract class EditCouponsListFragment extends CouponsListFragment {

    private boolean editMode;

    /**
     * Kept across menu rebuilds so setUpSearchMenuItem can reopen or close the search box to match
     * its last state.
     */
    private boolean searchMenuExpanded;

    /**
     * These are separate from the base class's private items of the same name; they are assigned
     * in setUpMenu.
     */
    private MenuItem searchMenuItem;

    private MenuItem editMenuItem;

    /**
     * The last search text; putFilterItemTag passes it to the details screen.
     */
    private String query;

    protected abstract void uncheckAfterEdit();

    protected abstract void hideEditPanel();

    protected abstract void deleteCheckedCoupons();

    protected abstract void setUpFavouriteButton();

    public boolean isSearchMenuExpanded() {
        return searchMenuExpanded;
    }

    public void setSearchMenuExpanded(boolean searchMenuExpanded) {
        this.searchMenuExpanded = searchMenuExpanded;
    }

    @Override
    protected boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void onResume() {
        // After the panel is set, invalidating the menu makes onPrepareOptionsMenu rebuild the
        // items for the current mode.
        super.onResume();
        if (isEditMode()) {
            showEditPanel();
        } else {
            hideEditPanel();
        }
        getActivity().supportInvalidateOptionsMenu();
        setMenuItemsEnabled();
    }

    private void setMenuItemsEnabled() {
        if (searchMenuItem != null && editMenuItem != null) {
            // Enables both items only for a non-null, non-empty stored list.
            if (getCoupons() != null && getCoupons().size() > 0) {
                searchMenuItem.setEnabled(true);
                editMenuItem.setEnabled(true);
            } else {
                searchMenuItem.setEnabled(false);
                editMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // super hides the items and captures its own references first; setUpMenu then makes them
        // visible and attaches the listeners.
        super.onPrepareOptionsMenu(menu);
        setUpMenu(menu);
        if (isEditMode()) {
            searchMenuItem.setVisible(false);
        } else {
            searchMenuItem.setVisible(true);
        }
    }

    private void setUpMenu(Menu menu) {
        searchMenuItem = menu.findItem(R.id.menu_search);
        searchMenuItem.setVisible(true);
        editMenuItem = menu.findItem(R.id.menu_edit);
        editMenuItem.setVisible(true);
        setUpSearchMenuItem(searchMenuItem);
        setUpEditMenuItem(editMenuItem);
    }

    private void setUpSearchMenuItem(MenuItem searchMenuItem) {
        // The search item's action view must contain an EditText with the id searchEditText.
        final EditText searchEditText = (EditText) searchMenuItem.getActionView().findViewById(
                R.id.searchEditText);
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Filters after every change, so each keystroke updates the list.
            public void afterTextChanged(Editable queryText) {
                query = queryText.toString();
                performSearch(queryText.toString());
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // KEYCODE_UNKNOWN equals 0, the same value as EditorInfo.IME_NULL, which is the
                // action id reported for an Enter key press.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == KeyEvent.KEYCODE_UNKNOWN) {
                    query = v.getText().toString();
                    performSearch(v.getText().toString());
                    // Then hide the keyboard
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Clearing the text fires afterTextChanged with an empty query, which restores the
                // full stored list.
                searchEditText.setText("");
                setSearchMenuExpanded(true);
                // The edit item is hidden while the search box is open and shown again on
                // collapse.
                editMenuItem.setVisible(false);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setSearchMenuExpanded(false);
                editMenuItem.setVisible(true);
                return true;
            }
        });

        searchMenuItem.getActionView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Clearing the text restores the full list; returning false lets the back key
                    // still be handled normally.
                    searchEditText.setText("");
                }
                return false;
            }
        });

        if (isSearchMenuExpanded()) {
            searchMenuItem.expandActionView();
            editMenuItem.setVisible(false);
        } else {
            searchMenuItem.collapseActionView();
            editMenuItem.setVisible(true);
        }
    }

    /**
     * An empty query shows every stored coupon. Otherwise, matching is case-insensitive substring
     * search on the title and then on the licence holder name; for example, "PIZ" becomes "piz"
     * and matches "Pizza Deal". Each search starts from getCoupons() and never replaces that list,
     * so shortening the query widens the results again.
     */
    private void performSearch(String query) {
        if (!"".equals(query)) {
            query = query.toLowerCase();
            List<Coupon> result = new ArrayList<Coupon>();
            for (Coupon coupon : getCoupons()) {

                if (coupon.getTitle().toLowerCase().contains(query)) {
                    result.add(coupon);
                } else if (MobileCouponModule.getInstance().getMetadata() != null) {
                    LicenceHolder holder = MobileCouponModule.getInstance().getMetadata()
                            .getLicenceHolderById(coupon.getLicenceHolderIds());
                    if (holder != null && holder.getName().toLowerCase().contains(query)) {
                        result.add(coupon);
                    }
                }
            }
            updateList(result);
        } else {
            updateList(getCoupons());
        }
    }

    private void setUpEditMenuItem(MenuItem editMenu) {
        updateEditMenuTitle(editMenu);
        editMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem editMenu) {
                // Entering edit mode refreshes the list so that the adapter receives the new edit
                // flag, then wires the delete and favourite buttons.
                editMode = !editMode;
                if (editMode) {
                    updateList(getCoupons());
                    showEditPanel();
                    getHolder().deleteButton.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            onDeleteButtonClick();
                        }
                    });
                    setUpFavouriteButton();

                } else {
                    stopEditMode();
                }
                updateEditMenuTitle(editMenu);
                // Returning false leaves the click unconsumed, so the normal options menu handling
                // also receives it.
                return false;
            }

        });
    }

    /**
     * editMode must already be false before this runs, so that updateList and the title use the
     * non-edit state; both callers set it first.
     */
    protected void stopEditMode() {
        searchMenuItem.setVisible(true);
        searchMenuItem.setEnabled(true);
        updateList(getCoupons());
        hideEditPanel();
        updateEditMenuTitle(editMenuItem);
        uncheckAfterEdit();
    }

    protected void showEditPanel() {
        // Collapsing fires onMenuItemActionCollapse, which makes the edit item visible again
        // before search is disabled and hidden.
        searchMenuItem.collapseActionView();
        searchMenuItem.setEnabled(false);
        searchMenuItem.setVisible(false);
        getHolder().radioGroup.setVisibility(View.GONE);
        getHolder().deleteButton.setVisibility(View.VISIBLE);
        getHolder().favouriteButton.setVisibility(View.VISIBLE);
    }

    private void updateEditMenuTitle(MenuItem editMenu) {
        if (isEditMode()) {
            editMenu.setTitle(getResources().getString(R.string.cancel));
        } else {
            editMenu.setTitle(getResources().getString(R.string.edit));
        }
    }

    private void onDeleteButtonClick() {
        // Deletes the checked coupons, then clears the flag before stopEditMode so the list
        // refresh and the menu title reflect the non-edit state.
        deleteCheckedCoupons();
        setEditMode(false);
        stopEditMode();
    }

    @Override
    protected void putFilterItemTag(Bundle showCouponDetailsargs) {
        // A null query becomes an empty string, so the details screen always receives a string.
        if (query == null) {
            query = "";
        }
        showCouponDetailsargs.putString(Coupons.KEY_FILTER_ITEM_BY_ID, query);
    }
}
