/*
 * Stand-in for the Android support library's v4 Fragment (android.support.v4.app), which no registry here
 * serves; Glide 3.7.0 loads it. The members Glide calls: a fragment added to an activity's manager is
 * attached and started.
 */
package android.support.v4.app;

import android.app.Activity;

public class Fragment {
	private FragmentActivity mActivity;
	private Fragment mParent;
	private FragmentManager mChildManager;

	public Fragment() {
	}

	public final FragmentActivity getActivity() {
		return mActivity;
	}

	public final Fragment getParentFragment() {
		return mParent;
	}

	public final FragmentManager getChildFragmentManager() {
		if (mChildManager == null)
			mChildManager = new FragmentManager(mActivity, this);
		return mChildManager;
	}

	void attach(FragmentActivity activity, Fragment parent) {
		mActivity = activity;
		mParent = parent;
		onAttach(activity);
		onStart();
	}

	public void onAttach(Activity activity) {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onDetach() {
	}

	public void onLowMemory() {
	}
}
