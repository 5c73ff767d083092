/*
 * Stand-in for the Stripe Android SDK's CardInputWidget: a row of three fields (card number, MM/YY expiry,
 * CVC). getCard() gives the card typed in, or null while a field is empty or the expiry is not MM/YY.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardInputWidget extends LinearLayout {
    private final EditText number;
    private final EditText expiry;
    private final EditText cvc;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        number = field(context, "Card number", 3f, InputType.TYPE_CLASS_NUMBER);
        expiry = field(context, "MM/YY", 1.3f, InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        cvc = field(context, "CVC", 1f, InputType.TYPE_CLASS_NUMBER);
    }

    private EditText field(Context context, String hint, float weight, int inputType) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setSingleLine(true);
        e.setInputType(inputType);
        addView(e, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return e;
    }

    public Card getCard() {
        String n = number.getText().toString(), exp = expiry.getText().toString().trim(), c = cvc.getText().toString();
        if (n.isEmpty() || c.isEmpty() || !exp.matches("\\d{1,2}/\\d{2}")) {
            return null;
        }
        String[] parts = exp.split("/");
        return new Card(n, Integer.parseInt(parts[0]), 2000 + Integer.parseInt(parts[1]), c);
    }
}
