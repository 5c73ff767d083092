/*
 * Stand-in for Google Play's billing service (the bound service behind the action
 * com.android.vending.billing.InAppBillingService.BIND). It answers UNPAID: its purchase screen
 * (PurchaseActivity) cancels every purchase. Only a test may set `paid` to true; then the purchase screen
 * completes the purchase, which this service keeps as owned until it is consumed. The stand-in cannot sign
 * purchases as Google Play does, so a purchase carries no signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
    /** Set only by tests: true makes the purchase screen complete purchases. */
    public static boolean paid = false;

    /** Owned purchases: purchase token -> purchase data JSON. */
    static final Map<String, String> owned = new LinkedHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                                .put("description", sku).put("price", "").put("price_amount_micros", 0)
                                .put("price_currency_code", "").toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle b = response(0);
                b.putStringArrayList("DETAILS_LIST", details);
                return b;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                synchronized (owned) {
                    for (String data : owned.values()) {
                        if (sku.equals(skuOf(data))) {
                            return response(7); // item already owned
                        }
                    }
                }
                Intent buy = new Intent(InAppBillingService.this, PurchaseActivity.class)
                        .putExtra("packageName", packageName).putExtra("sku", sku)
                        .putExtra("developerPayload", developerPayload);
                Bundle b = response(0);
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
                synchronized (owned) {
                    for (String json : owned.values()) {
                        data.add(json);
                        signatures.add("");
                        skus.add(skuOf(json));
                    }
                }
                Bundle b = response(0);
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return b;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (owned) {
                    return owned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
                }
            }
        };
    }

    private static String skuOf(String purchaseData) {
        try {
            return new JSONObject(purchaseData).getString("productId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
