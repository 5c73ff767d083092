/*
 * Stand-in for the Android support library's v4 FragmentManager (android.support.v4.app), which no registry
 * here serves; Glide 3.7.0 calls it on the support path. Keeps the fragments added under their tags.
 */
package android.support.v4.app;

import java.util.HashMap;
import java.util.Map;

public class FragmentManager {
	private final FragmentActivity mActivity;
	private final Fragment mParent;
	private final Map<String, Fragment> mFragments = new HashMap<String, Fragment>();

	FragmentManager(FragmentActivity activity, Fragment parent) {
		mActivity = activity;
		mParent = parent;
	}

	public Fragment findFragmentByTag(String tag) {
		return mFragments.get(tag);
	}

	public FragmentTransaction beginTransaction() {
		return new FragmentTransaction(this);
	}

	void add(Fragment fragment, String tag) {
		mFragments.put(tag, fragment);
		fragment.attach(mActivity, mParent);
	}
}
