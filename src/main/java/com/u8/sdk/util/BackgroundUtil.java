package com.u8.sdk.util;

import android.content.Context;
import android.view.View;

public class BackgroundUtil {

    /** Sets the drawable resource as the view's background. */
    public static void setBackground(Context context, View view, int resId) {
        view.setBackground(context.getResources().getDrawable(resId, context.getTheme()));
    }
}
