/*
 * Stand-in for the Android support library's v7 LinearLayoutManager (android.support.v7.widget), which no
 * registry here serves: the vertical layout that the RecyclerView stand-in always uses.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public LinearLayoutManager(Context context) {
	}
}
