package com.anjlab.android.iab.v3;

/** Test code only: makes the billing stand-in complete a purchase, i.e. answer paid. */
public final class PaidStore {

	private PaidStore() {
	}

	/** The product's next purchase completes with this purchase. */
	public static PurchaseInfo pay(String productId) {
		PurchaseInfo purchase = new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":\"" + productId
				+ "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
		BillingProcessor.paidPurchases.put(productId, purchase);
		return purchase;
	}

	public static void clear() {
		BillingProcessor.paidPurchases.clear();
	}
}
