/*
 * Bundles the context and the widget flag passed as the single parameter to the data-loading
 * tasks.
 */
package ch.six.mobilecoupon.services;

import android.content.Context;

public class AsyncTaskParams {
	
	public Context context; 
	public boolean loadingFromWidget;
	
	public AsyncTaskParams(Context context, boolean loadingFromWidget) {
		this.context = context;
		this.loadingFromWidget = loadingFromWidget;
	}
}
