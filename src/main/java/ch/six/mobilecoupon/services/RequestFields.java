/*
 * String constants from which request URLs, query strings and header names are assembled by
 * concatenation. For example, URL + REGISTER_COUPON_ACTIONS gives the endpoint that
 * RegisterCouponActionsAsyncTask posts to.
 */
package ch.six.mobilecoupon.services;

public class RequestFields {
	
	public final static String URL="http://203.0.113.10/v1/RemoteServiceInterface/";
	public final static String REGISTER_APPLICATION_APP_ID="registerApplication?appId=";
	/**
	 * These pieces begin with "&" so they can follow a query parameter already started with "?".
	 */
	public final static String VENDOR_DEVICE_ID="&vendorDeviceId=";
	public final static String LANGUAGE="&language=";
	
	public final static String GET_META_DATA="getMetaData";
	public final static String GET_COUPONS="getCoupons";
	public final static String GET_LOCATIONS="getLocations";
	public final static String GET_USER_PREFERENCES="getUserPreferences";
	public final static String APP_TOKEN="appToken"; 
	public final static String APP_ID="YOUR_APP_ID";
	public final static String HEADER_X_COUPON_TOKEN="X-Coupon-Token";
	public final static String CAMPAIGN_ID="campaignId";
	/**
	 * Must stay one character long, because RegisterCouponActionsAsyncTask strips exactly one
	 * trailing character after joining ids.
	 */
	public final static String ITEMS_SEPARATOR=",";
	public final static String REGISTER_COUPON_ACTIONS="registerCouponActions";
	public final static String SET_USER_PREFERENCES="setUserPreferences";
	
}
