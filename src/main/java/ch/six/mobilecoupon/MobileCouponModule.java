/*
 * Singleton that owns the app's metadata, coupons and locations. loadData first obtains an app
 * token if none is stored, then starts the three server loads. Each setter records its answer, and
 * onResult waits until all three have reported. It then either notifies observers and moves the
 * splash screen on, or reports failure to it. parseDataAsyncTask fills gaps from XML backups on
 * disk. The stored context serves loading, the backup directory and reaching SplashActivity.
 */
package ch.six.mobilecoupon;

import android.content.Context;
import android.os.AsyncTask;

import ch.six.mobilecoupon.activities.MainActivity;
import ch.six.mobilecoupon.activities.SplashActivity;
import ch.six.mobilecoupon.beans.Coupon;
import ch.six.mobilecoupon.beans.Coupons;
import ch.six.mobilecoupon.beans.Locations;
import ch.six.mobilecoupon.beans.Metadata;
import ch.six.mobilecoupon.services.AsyncTaskParams;
import ch.six.mobilecoupon.services.GetAppTokenAsyncTask;
import ch.six.mobilecoupon.utils.DataParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application data (metadata, coupons, locations), loads it and tells the registered
 * observers when a whole set of data is in.
 */
public class MobileCouponModule {

	private static MobileCouponModule instance;

	private Context context;
	private Metadata metadata;
	/**
	 * Never null: destroy replaces it with a new empty Coupons, and setAllCoupons fills it in
	 * place.
	 */
	private Coupons coupons = new Coupons();
	private Locations locations;
	private List<Observer> observers = new ArrayList<Observer>();
	private ImageLoader imageLoader;
	private boolean splashActivityStarted;

	/** Which results of the current load have come back, found or not. */
	private boolean metadataLoaded, couponsLoaded, locationsLoaded;

	public static synchronized MobileCouponModule getInstance() {
		if (instance == null) {
			instance = new MobileCouponModule();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public Preferences getPreferences() {
		return MobileCouponApplication.getPreferences();
	}

	public Metadata getMetadata() {
		return metadata;
	}

	public Coupons getCoupons() {
		return coupons;
	}

	public Locations getLocations() {
		return locations;
	}

	public void setMetadata(Metadata metadata, boolean fromWidget) {
		// A null result keeps the previous data but still counts as reported, so one failed
		// request does not stop the round from completing.
		if (metadata != null) {
			this.metadata = metadata;
		}
		metadataLoaded = true;
		onResult(fromWidget);
	}

	public void setCoupons(List<Coupon> coupons, boolean fromWidget) {
		if (coupons != null) {
			this.coupons.setAllCoupons(coupons);
		}
		couponsLoaded = true;
		onResult(fromWidget);
	}

	public void setLocations(Locations locations, boolean fromWidget) {
		if (locations != null) {
			this.locations = locations;
		}
		locationsLoaded = true;
		onResult(fromWidget);
	}

	/**
	 * Without an app token the application is registered first; GetAppTokenAsyncTask calls this
	 * again once the token is saved.
	 */
	public void loadData(boolean fromWidget) {
		String appToken = getPreferences().getAppToken();
		if (Preferences.KEY_IS_ABSENT.equals(appToken) || "".equals(appToken)) {
			new GetAppTokenAsyncTask().execute(new AsyncTaskParams(context, fromWidget));
		} else {
			DataLoader.loadData(context, fromWidget);
		}
	}

	/**
	 * Reads the XML backups of the last load, so that the app has data before (or without) the
	 * server's answer.
	 */
	public void parseDataAsyncTask() {
		// getDir creates the private directory if it is missing; the three files are looked up
		// inside it on the background thread.
		final File dir = context.getDir(Preferences.APP_DIR, Context.MODE_PRIVATE);
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				File couponsFile = new File(dir, Preferences.XML_FILE_COUPONS);
				File metadataFile = new File(dir, Preferences.XML_FILE_METADATA);
				File locationsFile = new File(dir, Preferences.XML_FILE_LOCATIONS);
				Coupons backupCoupons = couponsFile.exists() ? DataParser.parseCoupons(read(couponsFile)) : null;
				return new Object[] { metadataFile.exists() ? DataParser.parseMetadata(read(metadataFile)) : null,
						backupCoupons == null ? null : backupCoupons.getRawList(),
						locationsFile.exists() ? DataParser.parseLocation(read(locationsFile)) : null };
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object[] backup) {
				// Runs on the main thread after parsing. Each backup part is used only where
				// nothing is loaded yet, so server data that came in first is kept.
				if (metadata == null && backup[0] != null) {
					metadata = (Metadata) backup[0];
				}
				if (!coupons.isListNotNull() && backup[1] != null) {
					coupons.setAllCoupons((List<Coupon>) backup[1]);
				}
				if (locations == null && backup[2] != null) {
					locations = (Locations) backup[2];
				}
				// Passes false so a waiting splash screen moves on. The loaded flags are not
				// touched, so the backup does not count as a server answer.
				if (isDataLoaded()) {
					dataLoaded(false);
				}
			}
		}.execute();
	}

	private static String read(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int length = 0;
			// A single read may return fewer bytes than asked, so it loops until the buffer sized
			// from file.length() is full.
			while (length < bytes.length) {
				length += in.read(bytes, length, bytes.length - length);
			}
			in.close();
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void onResult(boolean fromWidget) {
		if (!(metadataLoaded && couponsLoaded && locationsLoaded)) {
			return;
		}
		// Reset before notifying, so the next round starts counting from nothing even if a
		// callback starts a new load.
		metadataLoaded = couponsLoaded = locationsLoaded = false;
		// Failure is only reported when all three are empty. E.g. with metadata and coupons
		// present but no locations, neither branch runs and the splash stays.
		if (isDataLoaded()) {
			dataLoaded(fromWidget);
		} else if (!fromWidget && splashActivityStarted && metadata == null && !coupons.isListNotNull()
				&& locations == null && context instanceof SplashActivity) {
			((SplashActivity) context).dataLoadFailed();
		}
	}

	private boolean isDataLoaded() {
		return metadata != null && coupons.isListNotNull() && locations != null;
	}

	private void dataLoaded(boolean fromWidget) {
		// Order matters: coupons are linked to licence holders and metadata is refreshed before
		// observers are told. Both callers check isDataLoaded first, so metadata is not null here.
		coupons.updateCouponsLicenceHolder(metadata);
		metadata.updateData();
		updateData();
		if (!fromWidget && splashActivityStarted && context instanceof SplashActivity) {
			((SplashActivity) context).startMainActivity();
		}
	}

	public void registerObserver(Observer observer) {
		// Duplicates are ignored, so repeated registration still gives one call per change.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(Observer observer) {
		observers.remove(observer);
	}

	/**
	 * Tells every registered observer that the data changed.
	 */
	public void updateData() {
		// Iterates a copy so an observer may register or remove itself during the callback.
		for (Observer observer : new ArrayList<Observer>(observers)) {
			observer.updateData();
		}
	}

	public boolean isMainActivityStarted() {
		return MainActivity.isActive();
	}

	public void setSplashActivityStarted(boolean started) {
		splashActivityStarted = started;
	}

	/**
	 * Drops the loaded data and the observers when the app is left; the next start loads anew.
	 */
	public void destroy() {
		observers.clear();
		metadata = null;
		// A fresh object rather than a cleared one, so anyone still holding the old Coupons keeps
		// its list. The context and the image cache are kept.
		coupons = new Coupons();
		locations = null;
		metadataLoaded = couponsLoaded = locationsLoaded = false;
		splashActivityStarted = false;
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader();
		}
		return imageLoader;
	}

	/**
	 * The widget service hands in its context, which the module loads with while no screen has
	 * initialised it.
	 */
	public ImageLoader getImageLoader(Context context) {
		// A context already set by init is not replaced here.
		if (this.context == null) {
			this.context = context;
		}
		return getImageLoader();
	}
}
