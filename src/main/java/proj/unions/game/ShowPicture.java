/*
 * First page shown: its onCreate waits 200 ms through SuperTools.delayAction, then calls
 * switchStatus, which queues the move to S_UpdateRes on the main thread.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class ShowPicture extends Template_Page {

	@Override
	public void onCreate(MainActivity mainActivity, RelativeLayout parent,
			OnMyCallBack onMyCallBack) {

		SuperTools.delayAction(200, new OnMyCallBack(){
			@Override
			public void onReceive(String str, int arg, JSONObject data)
			{
				MainActivity.switchStatus(MainActivity.S_UpdateRes);
			}
		});
	}
}
