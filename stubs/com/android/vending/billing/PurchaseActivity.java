/*
 * Stand-in for Google Play's purchase screen, opened through the BUY_INTENT of the billing stand-in
 * (InAppBillingService). It answers UNPAID (the user cancels) unless a test has set InAppBillingService.paid;
 * then it completes the purchase, keeps it as owned and returns its data, unsigned.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (!InAppBillingService.paid) {
            result.putExtra("RESPONSE_CODE", 1); // user canceled
            setResult(RESULT_CANCELED, result);
        } else {
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", getIntent().getStringExtra("packageName"))
                        .put("productId", getIntent().getStringExtra("sku"))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                        .put("purchaseToken", token).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            synchronized (InAppBillingService.owned) {
                InAppBillingService.owned.put(token, data);
            }
            result.putExtra("RESPONSE_CODE", 0);
            result.putExtra("INAPP_PURCHASE_DATA", data);
            result.putExtra("INAPP_DATA_SIGNATURE", "");
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
