/*
 * Keeps the app's home-screen widgets showing one coupon at a time, rotating through the
 * application's coupon list on each start command, and sends a tap to the splash screen with the
 * shown coupon's campaign id. onStartCommand drives each run: it checks that widgets are enabled
 * and that no activity is visible, refreshes the list, then builds one RemoteViews per widget with
 * setData and showMainApplication. Two counters kept in MobileCouponApplication carry state across
 * runs. One chooses the coupon, and the other decides when loadData asks for fresh data. With no
 * coupons, the widgets get only a click target and data is requested.
 */
package ch.six.mobilecoupon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.RemoteViews;

import ch.six.mobilecoupon.activities.SplashActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.LicenceHolder;
import ch.six.mobilecoupon.services.AsyncTaskParams;
import ch.six.mobilecoupon.services.GetAppTokenAsyncTask;

import com.urbanairship.UAirship;

import java.util.List;

public class WidgetUpdateService extends Service {
	
	/**
	 * Size limits passed to the image loader's getScaledBitmap: the larger one for the campaign
	 * image, the smaller one for the vendor logo.
	 */
	public static final int MAX_CAMPAIGN_LOGO_DIMEN = 100;
    public static final int MAX_VENDOR_LOGO_DIMEN = 20;
    
	/**
	 * Snapshot of the application's coupon list, taken in onCreate and replaced on each run
	 * whenever the application holds a non-null list.
	 */
	private List<Coupon> coupons;
	
	/**
	 * Limit the download counter must exceed before a reload. The counter goes 0, 1, … 361, and
	 * only 361 passes 360, so data is reloaded on one run in every 362 and the counter returns to
	 * 0.
	 */
	public static final int CYCLES_OF_REFRESHING_WIDGET_TO_DOWNLOAD_COUPONS_FROM_SERVER = 360;
	

	@Override
	public void onCreate() {
		coupons = MobileCouponApplication.getCoupons().getRawList();
		
		// Each newly created service starts with an emptied image cache, so logos and campaign
		// images are fetched again on the first update.
		MobileCouponModule.getInstance().getImageLoader(getApplicationContext()).clearCache();	
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// With widgets turned off, the service stops itself and falls through to return
		// START_NOT_STICKY, so it is not restarted.
		if (!MobileCouponApplication.getPreferences().getWidgetEnabled()){	
			stopSelf();
		} else if (MobileCouponApplication.isActivityVisible()) {
			return START_NOT_STICKY;
		} else {
			Context context = getApplicationContext();
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// The loops below iterate over the intent's EXTRA_APPWIDGET_IDS; a sticky restart brings
			// no intent, and then every widget of this provider is updated.
			int[] allWidgetIds = intent == null ? appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class))
					: intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
					
			//update coupon list on every run		
			if (MobileCouponApplication.getCoupons() != null && MobileCouponApplication.getCoupons().getRawList() != null) {
			   coupons=MobileCouponApplication.getCoupons().getRawList();
			}			
			// This path returns before either counter is incremented, and each widget gets only a
			// tap target with an empty campaign id.
			if (coupons == null || coupons.isEmpty()) {
				loadData(context);
				for (int widgetId : allWidgetIds) {
					RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
					showMainApplication(context, remoteViews, "");
			        appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
				return super.onStartCommand(intent, flags, startId);
			}
			
			// The counter grows once per run and all widgets in one run show the same coupon, so
			// each run shows the next coupon: with counter 7 and 3 coupons every widget shows
			// index 1, and the next run index 2.
			int position = MobileCouponApplication.getCounter() % coupons.size();		       
			Coupon coupon = coupons.get(position);

			for (int widgetId : allWidgetIds) {
				RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
				setData(remoteViews, coupon, context);				
				registerOnClickListener(context, remoteViews, coupon);
		        appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
			MobileCouponApplication.incrementCounter();
			if(MobileCouponApplication.getUpdateCouponFromWidgetCounter() > CYCLES_OF_REFRESHING_WIDGET_TO_DOWNLOAD_COUPONS_FROM_SERVER){
				loadData(context);
				MobileCouponApplication.setToZeroUpdateCouponFromWidgetCounter();
			}	
			else{
				MobileCouponApplication.incrementUpdateCouponFromWidgetCounter();
			}
	        // The superclass returns the Service default, a sticky result, so a killed service is
	        // restarted with a null intent, which is the case handled above.
	        return super.onStartCommand(intent, flags, startId);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Wires a tap on the widget to open the app at this coupon's campaign.
	 */
	private void registerOnClickListener(Context context, RemoteViews remoteViews, Coupon coupon) {
		showMainApplication(context, remoteViews, coupon.getCampaignId());
	}

	/**
	 * Each call builds a PendingIntent with request code 0 and FLAG_UPDATE_CURRENT, so all widgets
	 * share one PendingIntent and the latest campaign id overwrites earlier extras. One run gives
	 * every widget the same coupon, so they all open the same campaign. SINGLE_TOP and
	 * REORDER_TO_FRONT bring an existing SplashActivity forward instead of stacking another.
	 */
	private void showMainApplication(Context context, RemoteViews remoteViews, String campaignId) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(context.getApplicationContext(), SplashActivity.class);
		intent.putExtra(SplashActivity.WIDGET_CAMPAIGN_ID, campaignId);              
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent pending = PendingIntent.getActivity(UAirship.shared().getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
				
		remoteViews.setOnClickPendingIntent(R.id.widgetLayout, pending);
	}
	
	/**
	 * Schedules the app's launch intent with AlarmManager one second ahead, then kills the current
	 * process, so the app starts again in a fresh process.
	 */
	private void restartApplication(Context context) {
		Intent launchIntent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0,
				launchIntent, 0);
		AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Fills the widget layout from one coupon. The currency label appears only for absolute-value
	 * coupons and is blank otherwise. An image slot whose bitmap comes back null, or a coupon with
	 * no licence holder, gets the transparent colour resource instead.
	 */
	private void setData(RemoteViews remoteViews, Coupon coupon, Context context) {
		remoteViews.setTextViewText(R.id.widgetCampaignTitle, coupon.getTitle());
		remoteViews.setTextViewText(R.id.widgetCHFTextView, coupon.isCpnTypeAbsolute() ? coupon.getCpnCurrency() : "");
		remoteViews.setTextViewText(R.id.widgetValueTextView, coupon.getCpnValue());
		LicenceHolder licenceHolder = coupon.getLicenceHolder();
		Bitmap bm;
		if (licenceHolder != null) {		
			bm = MobileCouponModule.getInstance().getImageLoader(context).getScaledBitmap(licenceHolder.getLogo(), remoteViews, R.id.widgetLicenseHolderImage, MAX_VENDOR_LOGO_DIMEN);
					
			if(bm!=null){
			   remoteViews.setImageViewBitmap(R.id.widgetLicenseHolderImage, bm);
			}
			else{		
			   remoteViews.setImageViewResource(R.id.widgetLicenseHolderImage,R.color.transparent);
			}
		}
		else{			
			   remoteViews.setImageViewResource(R.id.widgetLicenseHolderImage,R.color.transparent);			
		}
    	bm = MobileCouponModule.getInstance().getImageLoader(context).getScaledBitmap(coupon.getImageUrl(), remoteViews, R.id.widgetCampaignImage, MAX_CAMPAIGN_LOGO_DIMEN);
		
		if(bm!=null){
			remoteViews.setImageViewBitmap(R.id.widgetCampaignImage, bm);  
		}	
		else{			
			remoteViews.setImageViewResource(R.id.widgetCampaignImage,R.color.transparent);			
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Does nothing offline. An empty token or the KEY_IS_ABSENT marker means a token is fetched
	 * first instead of loading data.
	 */
	private void loadData(Context context) {		
		if(isNetworkAvailable()){		
		   // The token must be non-null, since equalsIgnoreCase is called on it.
		   String appToken = MobileCouponModule.getInstance().getPreferences().getAppToken();
		   if (!appToken.equalsIgnoreCase(Preferences.KEY_IS_ABSENT) && !"".equals(appToken) ){			
		       DataLoader.loadData(context, true);		   
		   } else {			
		       new GetAppTokenAsyncTask().execute(new AsyncTaskParams(context, true));			
		   }
		}
	}
}
