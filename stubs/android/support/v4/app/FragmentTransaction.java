/*
 * Stand-in for the Android support library's v4 FragmentTransaction (android.support.v4.app), which no
 * registry here serves; Glide 3.7.0 calls it on the support path. Adds its fragments when committed.
 */
package android.support.v4.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTransaction {
	private final FragmentManager mManager;
	private final Map<String, Fragment> mAdded = new LinkedHashMap<String, Fragment>();

	FragmentTransaction(FragmentManager manager) {
		mManager = manager;
	}

	public FragmentTransaction add(Fragment fragment, String tag) {
		mAdded.put(tag, fragment);
		return this;
	}

	public int commitAllowingStateLoss() {
		for (Map.Entry<String, Fragment> e : mAdded.entrySet())
			mManager.add(e.getValue(), e.getKey());
		return 0;
	}
}
