// Stand-in for the in-app billing library: the store here answers unpaid. Initializing succeeds,
// and a purchase ends with onBillingError, except for a product in paidPurchases, which only test
// code (in this package) fills; no main code path does.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingProcessor {

	/** The store's code for "billing unavailable". */
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Purchases the store completes, by product id. Left empty by the app: only a test in this
	 * package puts a purchase here to make the store answer paid.
	 */
	static final Map<String, PurchaseInfo> paidPurchases = new ConcurrentHashMap<>();

	private IBillingHandler handler;
	private boolean connected;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
		this.handler = handler;
	}

	/** The stand-in store is always there to answer. */
	public static boolean isIabServiceAvailable(Context context) {
		return true;
	}

	public void initialize() {
		connected = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connected && handler != null) {
					handler.onBillingInitialized();
				}
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isSubscriptionUpdateSupported() {
		return connected;
	}

	/**
	 * Starts a subscription. The store completes only a purchase a test put in paidPurchases;
	 * any other ends with onBillingError, so nothing is bought. False when not connected.
	 */
	public boolean subscribe(Activity activity, final String productId) {
		if (!connected || productId == null) {
			return false;
		}
		final PurchaseInfo paid = paidPurchases.get(productId);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (handler == null) {
					return;
				}
				if (paid != null) {
					handler.onProductPurchased(productId, paid);
				} else {
					handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							new IllegalStateException("No purchase can be made here"));
				}
			}
		});
		return true;
	}

	/** A purchase is valid when the store itself completed it. */
	public boolean isValidPurchaseInfo(PurchaseInfo purchaseInfo) {
		if (purchaseInfo == null || purchaseInfo.purchaseData == null) {
			return false;
		}
		return paidPurchases.get(purchaseInfo.purchaseData.productId) == purchaseInfo;
	}

	public void release() {
		connected = false;
		handler = null;
	}

	public interface IBillingHandler {

		void onProductPurchased(String productId, PurchaseInfo details);

		void onPurchaseHistoryRestored();

		void onBillingError(int errorCode, Throwable error);

		void onBillingInitialized();
	}
}
