/*
 * Main tabbed screen of the app: it sets up four action-bar tabs, keeps a separate fragment back
 * stack for each tab, and on first launch seeds vendor and region preferences and asks about push
 * notifications. fragmentsStack maps a tab tag to its fragments in order. currentSelectedTabTag
 * picks the list that getLastFragment, addFragmentToStack, clearFragmentStack and onBackPressed
 * work on, and currentFragmentId names the container onBackPressed replaces. A list must be
 * created with createStackForTab before those methods use a tag. onResume consumes a stored
 * campaign id once and switches to the first tab.
 */
package ch.six.mobilecoupon.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import ch.six.mobilecoupon.MobileCouponApplication;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.R;
import ch.six.mobilecoupon.beans.Country;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.beans.Region;
import ch.six.mobilecoupon.fragments.TabByCategoryFragment;
import ch.six.mobilecoupon.fragments.TabNearbyFragment;
import ch.six.mobilecoupon.fragments.list.TabCouponsListFragment;
import ch.six.mobilecoupon.fragments.list.TabFavouritesListFragment;
import ch.six.mobilecoupon.listeners.TabListListener;
import ch.six.mobilecoupon.listeners.TabListener;
import ch.six.mobilecoupon.services.SetGeneralUserPreferencesAsyncTask;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SherlockFragmentActivity {

	public static final String PUSHLINK_API_KEY = "YOUR_PUSHLINK_API_KEY";

	public static final String VENDORS_LIST_TAG = "byCategoryVendorsList";
	public static final String CATEGORY_COUPONS_LIST_TAG = "byCategoryCouponsList";
	public static final String CATEGORY_COUPON_DETAILS_TAG = "byCategoryCouponDetails";
	public static final String SEARCH_COUPON_LIST_TAG = "byCategoryCouponSearchList";
	public static final String VENDOR_COUPONS_LIST_TAG = "byCategoryVendorCouponsList";
	public static final String VENDOR_SELECTION_LIST_TAG = "vendorSelectionListTag";
	public static final String VENDOR_COUPON_DETAILS_TAG = "byCategoryVendorsCouponDetails";
	public static final String PERSONAL_DETAILS_TAG = "personalDetailsTag";
	public static final String PICTURE_ZOOM_FRAGMENT_TAG = "pictureZoomFragmentTag";
	public static final String TAB_COUPONS_DETAILS_FRAGMENT_TAG = "tabCouponsDetails";
	public static final String FAVOURITES_COUPON_DETAILS_TAG="tabFavouritesCouponDetails";
	public static final String VENDOR_DETAILS_TAG="vendorDetailsTag";
	public static final String COUPON_MAP_TAG = "couponMapTag";
	public static final String COUPON_MOBILE_ABOUT_TAG = "couponMobileAboutTag";
	public static final String PLACE_SELECTION_FRAGMENT="placeSelectionFragment";

	/**
	 * Empty until a caller sets it; it is the key into fragmentsStack.
	 */
	private String currentSelectedTabTag = "";
	private int currentFragmentId;
	/**
	 * Per-tab back stacks keyed by tab tag; the last element of a list is the fragment shown for
	 * that tab.
	 */
	private Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>();
	/**
	 * Campaign id taken from preferences in onResume; it keeps its last value while the stored id
	 * is empty.
	 */
	public String widgetCampaignId="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setAvailabilityPushNotification();
	
		setUpTabs(savedInstanceState);
		
		new SetGeneralUserPreferencesAsyncTask().execute();

		// Being offline at creation only shows a notice; the screen still sets up.
		if (!isNetworkAvailable()) {
		  showOfflineModeMessage();
	    }		
	}

	/**
	 * Set true in onStart and false in onStop; being static, it is shared by every instance of
	 * this activity.
	 */
	static boolean active = false;

	public static boolean isActive() {
		return active;	
	}



	@Override
	public void onStart() {
		super.onStart();
		active = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
	}

	/**
	 * True only for an active network that is connected or connecting; no active network gives
	 * false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public String getCurrentSelectedTabTag() {
		return currentSelectedTabTag;
	}

	public void setCurrentSelectedTabTag(String currentSelectedTabTag) {
		this.currentSelectedTabTag = currentSelectedTabTag;
	}

	public void setCurrentFragmentId(int id) {
		this.currentFragmentId = id;
	}

	public int getCurrentFragmentId() {
		return currentFragmentId;
	}

	/**
	 * Returns null when the current tab has no list or its list is empty.
	 */
	public Fragment getLastFragment() {
		List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);
		if (fragments != null && fragments.size() > 0) {
			return fragments.get(fragments.size() - 1);
		}
		return null;
	}

	/**
	 * Tabs are added in the order coupons, by category, nearby, favourites, so navigation index 0,
	 * selected in onResume, is the coupons tab. The coupons and favourites tabs use
	 * TabListListener; the other two use TabListener.
	 */
	private void setUpTabs(Bundle savedInstanceState) {
		ActionBar actionbar = getSupportActionBar();		

		String coupons_tab_label = getResources().getString(R.string.coupons_tab_label);
		ActionBar.Tab tab = actionbar.newTab();		
		tab.setCustomView(R.layout.tab_label_coupon);
		TabListListener<TabCouponsListFragment> couponTabListener = new TabListListener<TabCouponsListFragment>(this, coupons_tab_label, TabCouponsListFragment.class);
		tab.setTabListener(couponTabListener);
		actionbar.addTab(tab);

		String byCategory_tab_label = getResources().getString(R.string.by_category_tab_label);
		tab = actionbar.newTab();
		tab.setCustomView(R.layout.tab_label_by_category);
		TabListener<TabByCategoryFragment> byCategoryTabListener = new TabListener<TabByCategoryFragment>(this, byCategory_tab_label, TabByCategoryFragment.class);
		tab.setTabListener(byCategoryTabListener);
		actionbar.addTab(tab);

        String nearby_tab_label = getResources().getString(R.string.nearby_tab_label);

        tab = actionbar.newTab();
        tab.setCustomView(R.layout.tab_label_nearby);
        TabListener<TabNearbyFragment> nearbyTabListener = new TabListener<TabNearbyFragment>(this, nearby_tab_label, TabNearbyFragment.class);
        tab.setTabListener(nearbyTabListener);
        actionbar.addTab(tab);

		String favourites_tab_label = getResources().getString(R.string.favourites_tab_label);
		tab = actionbar.newTab();
		tab.setCustomView(R.layout.tab_label_favourites);
		TabListListener<TabFavouritesListFragment> favoriteTabListener = new TabListListener<TabFavouritesListFragment>(this, favourites_tab_label, TabFavouritesListFragment.class);
		tab.setTabListener(favoriteTabListener);
		actionbar.addTab(tab);
		actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// A recreated activity shows the tab that onSaveInstanceState stored.
		if (savedInstanceState != null) {
			// The "tabState" key must match the one written in onSaveInstanceState.
			actionbar.setSelectedNavigationItem(savedInstanceState.getInt("tabState"));
		}
	}

	/**
	 * Appends a fragment to the current tab's list unless it is already the last one, judged by
	 * identity, not equals. Example: [A, B] plus B stays [A, B]; plus A gives [A, B, A]. The
	 * current tab's list must exist, or the size call throws NullPointerException.
	 */
	public void addFragmentToStack(Fragment fragment) {
		List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);
		int count = fragments.size();
		if (count > 0) {
			Fragment last = fragments.get(count - 1);
			if (last == fragment) {
				return;
			}
		}
		fragmentsStack.get(currentSelectedTabTag).add(fragment);
	}

	/**
	 * Empties the current tab's list but keeps the list itself, so later adds still work.
	 */
	public void clearFragmentStack() {
		List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);
		fragments.clear();
	}

	/**
	 * Checks the map of tabs, not any single list: true only while no tab has called
	 * createStackForTab, even if every list is empty.
	 */
	public boolean isStackEmpty() {
		return fragmentsStack.isEmpty();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	

	/**
	 * Each of the three menu entries opens its own activity and reports the event consumed; any
	 * other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumeEvent = true;
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menuMyVendors:
			intent = new Intent(this, VendorDetailsActivity.class);
			startActivity(intent);
			break;
					
		case R.id.menuPersonalDetails:
			intent = new Intent(this, PersonalDetailsActivity.class);
			startActivity(intent);
			break;

		case R.id.menuAboutMobileCoupon:
			intent = new Intent(this, MobileAboutActivity.class);
			startActivity(intent);
			break;		
		default:
			consumeEvent = super.onOptionsItemSelected(item);				
		}
		return consumeEvent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key ends the activity through finish, so the module is destroyed, and the key
		// still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every finish, whether from the back key or the home key, first destroys the
	 * MobileCouponModule instance.
	 */
	@Override
	public void finish() {
		MobileCouponModule.getInstance().destroy();
		super.finish();
	}

	/**
	 * Pops the current tab's stack and shows the fragment beneath it in container
	 * currentFragmentId. Example: [A, B, C] removes C and shows B; with [A] or an empty list, the
	 * activity finishes instead. The current tab must have a list.
	 */
	@Override
	public void onBackPressed() {
		List<Fragment> fragments = fragmentsStack.get(currentSelectedTabTag);

		if (fragments.size() > 1) {
			int last = fragments.size();
			Fragment previousFragment = fragments.get(last - 2);
			fragments.remove(last - 1);

			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(currentFragmentId, previousFragment);
			fragmentTransaction.commit();
		} else {			
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the selected tab index under "tabState", which setUpTabs reads back on
		// recreation.
		outState.putInt("tabState", getSupportActionBar().getSelectedNavigationIndex());
	}

	/**
	 * Replaces any list already stored under the tag with a new empty one, dropping that tab's
	 * history.
	 */
	public void createStackForTab(String tag) {
		this.fragmentsStack.put(tag, new ArrayList<Fragment>());
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the activity as resumed to the application; onPause reports it paused.
		MobileCouponApplication.activityResumed();
		MobileCouponModule.getInstance().loadData(false);
		
		// A non-empty campaign id in preferences is consumed once: it is copied to
		// widgetCampaignId and cleared, the all-coupons selection is set, and tab 0, the coupons
		// tab, is selected.
		if (!"".equalsIgnoreCase(MobileCouponApplication.getPreferences().getWidgetCampaignId())) {
			widgetCampaignId = MobileCouponApplication.getPreferences().getWidgetCampaignId(); 
			Log.e("Widget Main Activity", widgetCampaignId);
			MobileCouponApplication.getPreferences().clearWidgetCampaignId();
			MobileCouponApplication.getPreferences().setIsAllCouponsSelected(true);
			getSupportActionBar().setSelectedNavigationItem(0);			
		}			
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileCouponApplication.activityPaused();
	}

	
	private void showOfflineModeMessage(){
		AlertDialog.Builder offlineModeAlert = new AlertDialog.Builder(this);
		offlineModeAlert.setTitle(getResources().getString(R.string.offline_message_title));
		offlineModeAlert.setMessage(getResources().getString(R.string.offline_message_text));
		// The OK button only closes the dialog, which can also be cancelled.
		offlineModeAlert.setPositiveButton(getResources().getString(R.string.offline_message_button_ok_text), new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

		}
		});
		
		offlineModeAlert.setCancelable(true);
		offlineModeAlert.create();
		offlineModeAlert.show();
		
	}
		
	/**
	 * Runs its body only when preferences exist and report a first launch. All vendors are
	 * selected when no vendor ids are stored. Every region of every country is selected and added
	 * when no raw regions are stored.
	 */
	private void setAvailabilityPushNotification(){
		
		Preferences prefs  = MobileCouponModule.getInstance().getPreferences();
		if (prefs != null && prefs.isFirstApplicationLaunch()){
       
			/* Init MyVendors list Information  */	
			if(prefs.getMyVendorsIds() == null || prefs.getMyVendorsIds().size() <= 0){
			   prefs.selectAllMyVendors();
		       List<LicenceHolder> vendors = MobileCouponModule.getInstance().getMetadata().getLicenceHolders();		
		       for (LicenceHolder vendor: vendors){
			       vendor.setMyVendor(true);
		  	   }
		    }			
		    
			/* Init Regions Information */		
			
			String regionsInfo = prefs.getRawRegions();
			if (regionsInfo == null || "".equals(regionsInfo)){
			    List<Country> countries = MobileCouponModule.getInstance().getMetadata().getRegions();		
		        for (Country country:countries){
		 	        for (Region region: country.getList()){
			            region.setSelected(true);
			            MobileCouponModule.getInstance().getPreferences().addRegion(country, region);		
		 	        }
			    }
		    }
			
			/* Enable/disable push notifications ? */
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	PushManager.enablePush();
			        	MobileCouponModule.getInstance().getPreferences().setAutomaticNotifications(true);
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			        	PushManager.disablePush();
			        	MobileCouponModule.getInstance().getPreferences().setAutomaticNotifications(false);
			            break;
			        }
			    }
			};									 
		 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.notifications_question)).setPositiveButton(getResources().getString(R.string.notifications_positive_answer), dialogClickListener)
			    .setNegativeButton(getResources().getString(R.string.notifications_negative_anser), dialogClickListener);
			// show returns at once, so the launch is recorded before the user answers. A dialog
			// dismissed without a button runs neither branch of the listener and leaves the push
			// setting unchanged.
			builder.show();
		     
			MobileCouponModule.getInstance().getPreferences().setApplicationWasLaunched();				
		}
	}
	
	
	
}
