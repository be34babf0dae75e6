/*
 * Callback interface: MobileCouponModule.updateData calls updateData on each registered
 * implementor.
 */
package ch.six.mobilecoupon;

/**
 * Screens that show module data register as observers and are told when new data is in.
 */
public interface Observer {

	public void updateData();
}
