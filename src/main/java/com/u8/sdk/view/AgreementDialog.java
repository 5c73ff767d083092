/*
 * Shows a full-screen consent dialog with two rows, one for privacy and one for terms, each with a
 * tick box and an arrow. The confirm button becomes usable only while both rows are ticked.
 * Tapping confirm closes the dialog and then reports index 1 to the listener set with
 * setClickListener. The two boolean fields hold the tick state, and changePrivacy and
 * changeOperation keep each row's look in step with its flag. The arrows open a FullScreenDialog
 * with the URL given to setPrivacyUrl or setTermsUrl.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u8.sdk.R;

public class AgreementDialog extends Dialog implements View.OnClickListener{
    /**
     * Callback for the confirm button. The dialog only ever passes 1, and only after it has
     * dismissed itself.
     */
    public interface OnClickListener{
        public void onClick(int index);
    }

    private final View mContentView;
    private Button confirm;
    /**
     * Tick state of the terms and privacy rows. Both start false, so confirm starts disabled, and
     * onClick flips each flag together with its row's visuals.
     */
    private boolean agreeOperationEnable = false;
    private boolean agreePrivacyEnable = false;
    private OnClickListener clickListener;
    /**
     * Read when an arrow row is tapped, so the setters may be called any time before that. A URL
     * that was never set is passed on as null.
     */
    private String privacyUrl;
    private String termsUrl;

    //UI Object
    private final LinearLayout llPrivacy;
    private final RelativeLayout rlPrivacyNext;
    private final TextView privateTitleName;
    private final ImageView privacyNext;
    private final ImageView ivPrivacy;
    private final TextView tvPrivateAbout;
    private final TextView tvPrivateContent;
    private final ImageView ivAgreePrivacy;
    private final LinearLayout llOperation;
    private final RelativeLayout rlOperationNext;
    private final TextView operationTitleName;
    private final ImageView operationNext;
    private final ImageView ivOperation;
    private final TextView tvOperationAbout;
    private final TextView tvOperationContent;
    private final ImageView ivAgreeOperation;

    public AgreementDialog(Context context, String privacyTitle, String termsTitle) {
        super(context, R.style.CustomDialog);

        // Because a non-null root is passed, inflate attaches the layout to the new RelativeLayout
        // and returns that RelativeLayout. mContentView is therefore the wrapper, and findViewById
        // on it still reaches the inner views.
        mContentView = LayoutInflater.from(context).inflate(R.layout.view_agreement, new RelativeLayout(context));
        llPrivacy = mContentView.findViewById(R.id.ll_privacy);
        rlPrivacyNext = mContentView.findViewById(R.id.rl_privacy_next);
        privateTitleName = mContentView.findViewById(R.id.tv_privateTitleName);
        privacyNext = mContentView.findViewById(R.id.iv_privacyNext);
        ivPrivacy = mContentView.findViewById(R.id.iv_privacy);
        tvPrivateAbout = mContentView.findViewById(R.id.tv_privateAbout);
        tvPrivateContent = mContentView.findViewById(R.id.tv_privateContent);
        ivAgreePrivacy = mContentView.findViewById(R.id.iv_agreePrivacy);
        llOperation = mContentView.findViewById(R.id.ll_operation);
        rlOperationNext = mContentView.findViewById(R.id.rl_operation_next);
        operationTitleName = mContentView.findViewById(R.id.tv_operationTitleName);
        operationNext = mContentView.findViewById(R.id.iv_operationNext);
        ivOperation = mContentView.findViewById(R.id.iv_operation);
        tvOperationAbout = mContentView.findViewById(R.id.tv_operationAbout);
        tvOperationContent = mContentView.findViewById(R.id.tv_operationContent);
        ivAgreeOperation = mContentView.findViewById(R.id.iv_agreeOperation);
        // Bold face for the two titles, regular face for the about and content texts.
        Typeface typeFaceUIB = Typeface.createFromAsset(context.getAssets(),"fonts/LAOUIB.TTF");
        Typeface typeFaceUI = Typeface.createFromAsset(context.getAssets(),"fonts/LAOUI.TTF");
        privateTitleName.setTypeface(typeFaceUIB);
        tvPrivateAbout.setTypeface(typeFaceUI);
        tvPrivateContent.setTypeface(typeFaceUI);
        operationTitleName.setTypeface(typeFaceUIB);
        tvOperationAbout.setTypeface(typeFaceUI);
        tvOperationContent.setTypeface(typeFaceUI);

        // Each title string fills both the row header and the row's content text.
        privateTitleName.setText(privacyTitle);
        tvPrivateContent.setText(privacyTitle);
        operationTitleName.setText(termsTitle);
        tvOperationContent.setText(termsTitle);

        confirm = mContentView.findViewById(R.id.btn_agreementConfirm);
        // setOnClickListener makes a view clickable again, so setClickable(false) must come after
        // it for confirm to start disabled.
        confirm.setOnClickListener(this);
        confirm.setClickable(false);
        ivAgreePrivacy.setOnClickListener(this);
        ivAgreeOperation.setOnClickListener(this);
        rlPrivacyNext.setOnClickListener(this);
        rlOperationNext.setOnClickListener(this);

        Window window = this.getWindow();
        // Zero decor padding plus MATCH_PARENT on both axes makes the dialog cover the screen.
        // With cancel and outside-touch turned off, only confirm closes it.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        this.setContentView(mContentView);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_agreementConfirm) {
            // The dialog is dismissed before the listener runs, so the listener sees it already
            // closed.
            AgreementDialog.this.dismiss();
            if (clickListener != null) {
                clickListener.onClick(1);
            }
        } else if (id == R.id.iv_agreeOperation) {
            // Unticking either row always disables confirm. Ticking enables it only if the other
            // row is already ticked. For example, tick privacy first and confirm stays off; tick
            // terms next and confirm turns on.
            if (agreeOperationEnable) {
                disableConfirm();
                changeOperation(false);
                agreeOperationEnable = false;
            } else {
                if (agreePrivacyEnable)
                    enableConfirm();
                changeOperation(true);
                agreeOperationEnable = true;
            }
        } else if (id == R.id.iv_agreePrivacy) {
            if (agreePrivacyEnable) {
                disableConfirm();
                changePrivacy(false);
                agreePrivacyEnable = false;
            } else {
                if (agreeOperationEnable)
                    enableConfirm();
                changePrivacy(true);
                agreePrivacyEnable = true;
            }
        } else if (id == R.id.rl_privacy_next) {
            // Each tap builds and shows a new FullScreenDialog over this one. Tick state is not
            // affected.
            new FullScreenDialog(getContext(), privacyUrl).show();
        } else if (id == R.id.rl_operation_next) {
            new FullScreenDialog(getContext(), termsUrl).show();
        }
    }

    private void disableConfirm() {
        // confirm_01 is the disabled look and confirm_02 the enabled one. Each helper sets the
        // drawable and clickability together so the two never disagree.
        confirm.setBackgroundResource(R.drawable.confirm_01);
        confirm.setClickable(false);
    }

    private void enableConfirm() {
        confirm.setBackgroundResource(R.drawable.confirm_02);
        confirm.setClickable(true);
    }

    /**
     * Switches the privacy row between ticked (orange frame, *_02 icons, colour #e4a118) and
     * unticked (black frame, *_01 icons, grey #b0b0b0). The caller updates agreePrivacyEnable
     * itself.
     */
    private void changePrivacy(boolean agreed) {
        if (agreed) {
            llPrivacy.setBackgroundResource(R.drawable.orangeframe_bg);
            ivAgreePrivacy.setImageResource(R.drawable.agree_02);
            ivPrivacy.setImageResource(R.drawable.operation_02);
            privacyNext.setImageResource(R.drawable.next_02);
            privateTitleName.setTextColor(Color.parseColor("#e4a118"));
        } else {
            llPrivacy.setBackgroundResource(R.drawable.blackframe_bg);
            ivAgreePrivacy.setImageResource(R.drawable.agree_01);
            ivPrivacy.setImageResource(R.drawable.operation_01);
            privacyNext.setImageResource(R.drawable.next_01);
            privateTitleName.setTextColor(Color.parseColor("#b0b0b0"));
        }
    }

    /**
     * Same switch as changePrivacy, applied to the terms row. The caller updates
     * agreeOperationEnable.
     */
    private void changeOperation(boolean agreed) {
        if (agreed) {
            llOperation.setBackgroundResource(R.drawable.orangeframe_bg);
            ivAgreeOperation.setImageResource(R.drawable.agree_02);
            ivOperation.setImageResource(R.drawable.privacy_02);
            operationNext.setImageResource(R.drawable.next_02);
            operationTitleName.setTextColor(Color.parseColor("#e4a118"));
        } else {
            llOperation.setBackgroundResource(R.drawable.blackframe_bg);
            ivAgreeOperation.setImageResource(R.drawable.agree_01);
            ivOperation.setImageResource(R.drawable.privacy_01);
            operationNext.setImageResource(R.drawable.next_01);
            operationTitleName.setTextColor(Color.parseColor("#b0b0b0"));
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }
}
