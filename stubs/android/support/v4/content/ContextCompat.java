/*
 * Stand-in for the Android support library's v4 ContextCompat (android.support.v4.content), which no registry
 * here serves: the drawable of a resource id, over the platform's calls.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ContextCompat {
	public static Drawable getDrawable(Context context, int id) {
		if (Build.VERSION.SDK_INT >= 21)
			return context.getDrawable(id);
		return context.getResources().getDrawable(id);
	}
}
