/*
 * Page for the S_Game status; its onCreate leaves the given layout and callback untouched.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;

public class Game extends Template_Page {

	@Override
	public void onCreate(MainActivity mainActivity, RelativeLayout parent,
			OnMyCallBack onMyCallBack) {
	}

}
