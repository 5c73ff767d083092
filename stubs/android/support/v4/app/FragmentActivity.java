/*
 * Stand-in for the Android support library's v4 FragmentActivity (android.support.v4.app), which no registry
 * here serves; Glide 3.7.0 loads it. An activity with a manager of support fragments.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager mFragments;

	public FragmentManager getSupportFragmentManager() {
		if (mFragments == null)
			mFragments = new FragmentManager(this, null);
		return mFragments;
	}
}
