/*
 * Declares the single page-setup hook that each concrete page implements: build its UI under the
 * activity's root layout and report back through the callback.
 */
package proj.unions.general;

import android.widget.RelativeLayout;

import proj.unions.game.MainActivity;

public abstract class Template_Page {
	public abstract void onCreate(MainActivity activity, RelativeLayout rootLayout, OnMyCallBack onMyCallBack);
}
