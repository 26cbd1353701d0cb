// Stand-in for the in-app billing library: the state of a purchase.
package com.anjlab.android.iab.v3;

public enum PurchaseState {

	PurchasedSuccessfully,
	Canceled,
	Refunded,
	SubscriptionExpired;

	/** The state for the store's number (0 purchased, 1 canceled, 2 refunded, 3 expired). */
	static PurchaseState of(int code) {
		PurchaseState[] states = values();
		return (code >= 0 && code < states.length) ? states[code] : Canceled;
	}
}
