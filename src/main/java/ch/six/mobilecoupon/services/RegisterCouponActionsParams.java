/*
 * Carries the two campaign id lists to RegisterCouponActionsAsyncTask; either may be null, which
 * yields an empty attribute.
 */
package ch.six.mobilecoupon.services;

import java.util.List;

public class RegisterCouponActionsParams {
	
	public List<String> viewedIds;
	public List<String> deletedIds;
	
	public RegisterCouponActionsParams(List<String> viewedCampaignIds,
			List<String> deletedCampaignIds) {
		this.viewedIds=viewedCampaignIds;
		this.deletedIds=deletedCampaignIds;
	}

}
