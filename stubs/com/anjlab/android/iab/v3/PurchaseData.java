// Stand-in for the in-app billing library: the data of one purchase, read from the store's JSON.
package com.anjlab.android.iab.v3;

import java.util.Date;

public class PurchaseData {

	public final String orderId;
	public final String productId;
	public final Date purchaseTime;
	public final PurchaseState purchaseState;
	public final String purchaseToken;
	public final boolean autoRenewing;

	PurchaseData(String orderId, String productId, Date purchaseTime, PurchaseState purchaseState,
			String purchaseToken, boolean autoRenewing) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
		this.purchaseToken = purchaseToken;
		this.autoRenewing = autoRenewing;
	}
}
