// Stand-in for the Facebook SDK's AppEventsLogger: records each event it is asked to log.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {

    /** What was logged, one line per event ("purchase 0.99 USD", "<event> <value> <params>"). */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        logged.add("purchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder params = new StringBuilder();
        for (String key : parameters.keySet()) {
            params.append(' ').append(key).append('=').append(parameters.get(key));
        }
        logged.add(eventName + " " + valueToSum + params);
    }
}
