/*
 * Embeds an activity inside a fragment: onCreateView starts the class chosen by the subclass
 * through the local activity manager and returns the activity window's decor view as the
 * fragment's view. The options menu is trimmed so only the my-location item is shown, and
 * selecting that item is forwarded to the hosted activity. getHostedActivity looks the activity up
 * by the same tag under which it was started.
 */
package ch.six.mobilecoupon.maps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.maps.activity.CouponMapActivity;
import ch.six.mobilecoupon.maps.activity.MainMapActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    /**
     * Single tag for the hosted activity; starting and looking it up both use it, so each fragment
     * hosts one activity.
     */
    private final static String ACTIVITY_TAG = "ActivityHostFragment";
    private MenuItem myLocationMenu;

    public MenuItem getMyLocationMenu() {
        return myLocationMenu;
    }

    protected abstract Class<? extends Activity> getActivityClass();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only the CouponMapActivity.DATA string argument is passed on to the hosted activity.
        Intent intent = new Intent(getActivity(), getActivityClass());
        // pass the CouponMapActivity.DATA argument on to the hosted activity
        if (getArguments() != null && getArguments().getString(CouponMapActivity.DATA) != null) {
            String data = getArguments().getString(CouponMapActivity.DATA);
            intent.putExtra(CouponMapActivity.DATA, data);
        }
        // The window is null-checked because the manager may not return one, and a null decor view
        // is returned as the fragment view.
        Window window = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View decorView = window != null ? window.getDecorView() : null;
        if (decorView != null) {
            // A view can have only one parent, so the decor view is detached from any earlier
            // container before the fragment framework attaches it.
            ViewParent parent = decorView.getParent();
            if (parent != null) {
                ViewGroup v = (ViewGroup) parent;
                v.removeView(decorView);
            }

            decorView.setVisibility(View.VISIBLE);
            decorView.setFocusableInTouchMode(true);
            // Lets children of the decor view take focus before the container itself, so input in
            // the hosted activity reaches its own widgets.
            if (decorView instanceof ViewGroup) {
                ((ViewGroup) decorView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }
        return decorView;
    }

    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchItem.collapseActionView();
        searchItem.setVisible(false);
        searchItem.setEnabled(false);
        menu.findItem(R.id.menu_edit).setVisible(false);

        menu.findItem(R.id.menu_myLocation).setVisible(false);
        // The item is kept so onOptionsItemSelected can recognise it by reference; it ends up
        // visible despite the line above.
        myLocationMenu = menu.findItem(R.id.menu_myLocation);
        myLocationMenu.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cast requires every hosted activity to extend MainMapActivity.
        if (item == myLocationMenu) {
            ((MainMapActivity) getHostedActivity()).onMyLocationMenuItemClicked();
        }

        return super.onOptionsItemSelected(item);
    }
}
