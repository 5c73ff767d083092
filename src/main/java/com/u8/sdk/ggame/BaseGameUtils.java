package com.u8.sdk.ggame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Helpers for Google Play Games sign-in.
 */
public class BaseGameUtils {

    /**
     * Starts the resolution of a failed connection, whose result comes back to the activity's
     * onActivityResult with requestCode. Returns true when a resolution was started. Without a
     * resolution it shows the fallback error message and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, int fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not start; try to connect again.
                client.connect();
                return false;
            }
        }
        new AlertDialog.Builder(activity)
                .setMessage(fallbackErrorMessage)
                .setNeutralButton(android.R.string.ok, null)
                .show();
        return false;
    }
}
