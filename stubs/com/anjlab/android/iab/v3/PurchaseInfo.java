// Stand-in for the in-app billing library: a purchase as the store answers it (its JSON text and
// the signature over it), with the data read from the text.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public class PurchaseInfo {

	public final String signature;
	public final PurchaseData purchaseData;

	public PurchaseInfo(String responseData, String signature) {
		this.signature = signature;
		this.purchaseData = parse(responseData);
	}

	/** The purchase data in the JSON text, or null when the text is no purchase. */
	private static PurchaseData parse(String responseData) {
		if (responseData == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(responseData);
			return new PurchaseData(
					json.optString("orderId"),
					json.getString("productId"),
					new Date(json.optLong("purchaseTime", 0)),
					PurchaseState.of(json.optInt("purchaseState", 0)),
					json.getString("purchaseToken"),
					json.optBoolean("autoRenewing"));
		} catch (JSONException e) {
			return null;
		}
	}
}
