// Stand-in for the Play Store's billing service, kept in memory: the host fills its catalogue and binds
// it for the billing intent. It answers unpaid: its buy screen never pays by itself, and only
// purchase(), a test's own call, makes it own a product.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	/** Owned purchases by purchase token. */
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();

	public PlayStore(Context context) {
		this.context = context;
	}

	public synchronized void addProduct(String productId, String price, String description) throws JSONException {
		// Details keep only productId, type, price and description; Google Play also gives title,
		// price_amount_micros and price_currency_code.
		catalogue.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
				.put("price", price).put("description", description));
	}

	/** Pays for a product as a user would on the buy screen; returns that screen's result. */
	public synchronized Intent purchase(String productId, String developerPayload) throws JSONException {
		String token = UUID.randomUUID().toString();
		JSONObject purchase = new JSONObject().put("orderId", "GPA." + token).put("packageName", context.getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", developerPayload).put("purchaseToken", token);
		owned.put(token, purchase);
		String data = purchase.toString();
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
				.putExtra("INAPP_DATA_SIGNATURE", sign(data));
	}

	private static String sign(String data) {
		try {
			// The signature is a Base64 SHA-256 digest of the data, unlike Google Play, which
			// signs it with the app's RSA key.
			return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(productId)) {
				details.add(catalogue.get(productId).toString());
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		int response = catalogue.containsKey(sku) ? 0 : 4;
		for (JSONObject purchase : owned.values()) {
			if (purchase.optString("productId").equals(sku)) {
				response = 7;
			}
		}
		bundle.putInt("RESPONSE_CODE", response);
		if (response == 0) {
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku)
					.putExtra("developerPayload", developerPayload);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			String purchaseData = purchase.toString();
			data.add(purchaseData);
			signatures.add(sign(purchaseData));
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) == null ? 8 : 0;
	}
}
