/*
 * Launch screen that closes at once if the main activity is already running; otherwise it marks
 * itself started, initialises the module, starts parsing and loading data, and turns push on or
 * off from the automatic-notifications preference. On each create and resume it reads a widget
 * campaign id from the launch intent and either saves it to shared preferences or clears the
 * stored one. A static flag records visibility between onStart and onStop, and resume and pause
 * are reported to MobileCouponApplication. startMainActivity and dataLoadFailed end the splash,
 * either opening MainActivity or showing an error toast.
 */
package ch.six.mobilecoupon.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import ch.six.mobilecoupon.MobileCouponApplication;
import ch.six.mobilecoupon.MobileCouponModule;
import ch.six.mobilecoupon.Preferences;
import ch.six.mobilecoupon.R;

import com.urbanairship.push.PushManager;

/**
 * Splash activity on application start.
 * Initiates and destroys app module.
 */
public class SplashActivity extends Activity {
	
	public static final String WIDGET_CAMPAIGN_ID = "widgetCampaignId";
	
	/**
	 * Static, so isActive can be read without an instance; it is true only between onStart and
	 * onStop.
	 */
	private static boolean active = false;
	
	/**
	 * Called when the activity is starting.
	 * Initialize module and load data if necessary.
	 */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Runs before the started check, so the campaign id is saved or cleared even when the
       // splash finishes at once.
       setWidgetCampaignId();
       if (MobileCouponModule.getInstance().isMainActivityStarted()) {
   		finish();
   	} else {
	       MobileCouponModule.getInstance().setSplashActivityStarted(true);
	       setContentView(R.layout.splash);
	       // The module is initialised before parsing and loading begin.
	       MobileCouponModule.getInstance().init(this);
	       MobileCouponModule.getInstance().parseDataAsyncTask();
	       MobileCouponModule.getInstance().loadData(false);
	       
	       setUpPushNotifications();
       }
   }
   
   public static boolean isActive() {
	   return active;
   }
   
   @Override
   public void onStart() {
       super.onStart();
       SplashActivity.active = true;
   }

   @Override
   public void onStop() {
       super.onStop();
       SplashActivity.active = false;
   }

	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // Also true while a connection is still being made; false when there is no active network.
	    return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
   
   /**
    * If data load failed - shows toast message and finishes app.
    */
   public void dataLoadFailed() {
   	String message = getResources().getString(R.string.server_data_error);
   	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
   	finish();
   }
   
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
   }
   
   @Override
   protected void onResume() {
   	// getIntent keeps returning the intent that created the activity, because onNewIntent is not
   	// overridden.
   	setWidgetCampaignId();
   	super.onResume();
   	MobileCouponApplication.activityResumed();
   }
   
   private void setWidgetCampaignId() {
	   if (getIntent() != null && getIntent().getExtras() != null) {
		   String campaignId = getIntent().getExtras().getString(SplashActivity.WIDGET_CAMPAIGN_ID);
		   // A launch without the extra clears any id saved by an earlier widget launch.
		   if (campaignId == null) {
			   Log.e("Widget ID splash", "NULL");
			   MobileCouponApplication.getPreferences().clearWidgetCampaignId();
		   } else {
			   Log.e("Widget ID splash", campaignId);
			   saveCampaignId(campaignId);
		   }
	   } else {
		   Log.e("Widget ID splash", "NULL");
		   MobileCouponApplication.getPreferences().clearWidgetCampaignId();
	   }
   }
   
   @Override
   protected void onPause() {
   	super.onPause();
   	MobileCouponApplication.activityPaused();
   }
   
	/**
	 * Starts main activity.
	 */
	public void startMainActivity() {
		// The flag is cleared before MainActivity starts, and the splash then finishes.
		MobileCouponModule.getInstance().setSplashActivityStarted(false);
		Intent intent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void setUpPushNotifications() {
	    if (MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications()) {
	    	PushManager.enablePush();
	    } else {
	    	PushManager.disablePush();
	    }
	}
	
	/**
	 * Destroys module on HOME or BACK button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ( (keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK)) {
			// The module is destroyed before super handles the key, so this happens before BACK
			// finishes the activity.
			MobileCouponModule.getInstance().destroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveCampaignId(String widgetCampaignId) {
		SharedPreferences preferences = getApplicationContext().getSharedPreferences(Preferences.SHARED_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// Stored where Preferences.getWidgetCampaignId reads it; the key differs in case from the
		// intent extra key.
		editor.putString(Preferences.WIDGET_CAMPAIGN_ID, widgetCampaignId);
		// commit writes synchronously, so the value is on disk before this method returns.
		editor.commit();
	}
}
