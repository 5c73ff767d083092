/*
 * Message dialog with a close button, a negative button and a positive button; it reports the
 * outcome through its own OnClickListener as an int code. The positive button dismisses and
 * reports 1. The negative button calls cancel(), whose cancel listener reports 0, as do back press
 * and outside touch when closeAble is true. The close button dismisses without reporting anything.
 * The listener field is read at event time, so setClickListener may be called after construction.
 */
package com.u8.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u8.sdk.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private OnClickListener clickListener;

    /**
     * closeAble is always true through this constructor.
     */
    public TipsDialog(boolean cancelButtonAble, Context context, String message) {
        this(context, message, true, cancelButtonAble);
    }

    public TipsDialog(@NonNull Context context, String message, boolean closeAble, boolean cancelButtonAble) {
        super(context, R.style.CustomDialog);
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_tips, new RelativeLayout(context));

        View btn_close = itemView.findViewById(R.id.btn_close);
        btn_close.setClickable(true);
        btn_close.setOnClickListener(this);

        TextView messageView = itemView.findViewById(R.id.message);
        messageView.setText(message);

        View btnNav = itemView.findViewById(R.id.btn_nav);
        btnNav.setClickable(true);
        btnNav.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if (!cancelButtonAble) {
            btnNav.setEnabled(false);
            btnNav.setVisibility(View.INVISIBLE);
        }

        View btnPos = itemView.findViewById(R.id.btn_pos);
        btnPos.setClickable(true);
        btnPos.setOnClickListener(this);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (clickListener != null) clickListener.onClick(0);
            }
        });
        setContentView(itemView);
        this.setCancelable(closeAble);
        this.setCanceledOnTouchOutside(closeAble);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_nav) {
            cancel();
        } else if (v.getId() == R.id.btn_pos) {
            // Uses dismiss rather than cancel, so the cancel listener does not also report 0.
            dismiss();
            if (clickListener != null) clickListener.onClick(1);
        }
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onClick(int act);
    }
}
