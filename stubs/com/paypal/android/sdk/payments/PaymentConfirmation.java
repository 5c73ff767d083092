/*
 * Stand-in for the PayPal Android SDK's PaymentConfirmation: what the payment screen stand-in
 * (PaymentActivity) returns for an approved payment, as PayPal's confirmation JSON
 * ({client, response{id, state, intent, create_time}, response_type}).
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the approved-payment JSON once and keeps only its text, which is all the parcel carries;
 * each toJSONObject call parses that text anew, so each caller gets a separate object.
 */
public final class PaymentConfirmation implements Parcelable {
    private final String json;

    PaymentConfirmation(String environment, String paymentId, String intent, String createTime) {
        try {
            json = new JSONObject()
                    .put("client", new JSONObject().put("environment", environment).put("platform", "Android")
                            .put("product_name", "PayPal-Android-SDK"))
                    .put("response", new JSONObject().put("id", paymentId).put("state", "approved")
                            .put("intent", intent).put("create_time", createTime))
                    .put("response_type", "payment").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private PaymentConfirmation(String json) {
        this.json = json;
    }

    public JSONObject toJSONObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel in) {
            return new PaymentConfirmation(in.readString());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
