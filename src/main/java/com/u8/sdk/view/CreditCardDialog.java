/*
 * Shows a non-cancelable dialog where the user enters a card in a Stripe CardInputWidget,
 * alongside the product name, the price and the app's own icon. Confirm checks the card and passes
 * it to a BtnClickListener, and cancel only dismisses. onCreate binds the views and records the
 * screen size. show() then sizes the window from that size, which works because Dialog.show runs
 * onCreate first on the first call.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.model.Card;
import com.stripe.android.view.CardInputWidget;
import com.u8.sdk.PayParams;
import com.u8.sdk.R;

public class CreditCardDialog extends Dialog {
    /**
     * Screen width and height, captured at the end of onCreate and read by setDialogWindowAttr to
     * choose the window width.
     */
    private int width;
    private int height;

    private Button cancelBtn;
    private Button confirmBtn;

    private CardInputWidget cardInputWidget;
    private ImageView icon;
    private TextView title;
    private TextView money;
    
    private final PayParams params;
    
    private BtnClickListener btnClickListener;

    public CreditCardDialog(Context context, PayParams params, BtnClickListener btnClickListener) {
        super(context, R.style.alertDialog);
        this.btnClickListener = btnClickListener;
        this.params = params;
        // The layout is inflated here in the constructor so that the findViewById calls in
        // onCreate find its views.
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dialog_stripe_card, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches cannot close the dialog, so only the cancel button or
        // the caller's own dismiss ends it.
        this.setCancelable(false);
        cancelBtn = this.findViewById(R.id.btn_cancel);
        confirmBtn = this.findViewById(R.id.btn_confirm);
        cardInputWidget = findViewById(R.id.card_input_widget);
        
        icon = findViewById(R.id.icon);
        
        title = findViewById(R.id.productDesc);
        
        money = findViewById(R.id.money);
        
        title.setText(params.getProductName());
        // The price is divided by 100 and printed as a double: 499 shows "USD$4.99", but 500 shows
        // "USD$5.0".
        money.setText("USD$" + params.getPrice() / 100.0d);
        
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        // Looks up this app's own package so its launcher icon can be shown in the header.
        try {
            packageManager = getContext().getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        Drawable drawable = packageManager.getApplicationIcon(applicationInfo);
        if (null != drawable) {
        	icon.setBackgroundDrawable(drawable);
        }
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();				
			}
		});
        
        confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getCard returns null while the widget's input is incomplete. Invalid or
				// incomplete data shows a toast, and the dialog stays open for correction.
				if (null == cardInputWidget.getCard() || !cardInputWidget.getCard().validateCard()) {
					Toast.makeText(getContext(), R.string.invalid_card_data, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Confirm does not dismiss the dialog, so closing it after a purchase is left to
				// the listener.
				if (null != btnClickListener) {
					btnClickListener.onBuyClick(cardInputWidget.getCard());
				}
			}
		});
        
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
    }

    public void show() {
        super.show();
        setDialogWindowAttr();
    }

    public void setDialogWindowAttr() {
        Window window = this.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // Portrait uses the full screen width. Landscape uses 1.2 times the height, so a
            // 1920x1080 screen gets a 1296-pixel-wide window.
            if (width < height) {
                lp.width = width;
            } else {
            	lp.width = (int) (height + height*0.2);
            }
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.getWindow().setAttributes(lp);
        }
    }

    
    /**
     * Receives the validated card when the user confirms.
     */
    public static interface BtnClickListener{
    	void onBuyClick(Card card);
    }

}
