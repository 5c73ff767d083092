/*
 * Page that runs resource work through ResManager and, when ResManager reports back through its
 * callback, starts the ThirdLogin step on the same parent layout.
 */
package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;
import proj.unions.resource.ResManager;

public class UpdateRes extends Template_Page {

	@Override
	public void onCreate(final MainActivity mainActivity, final RelativeLayout parent,
			OnMyCallBack callback) {
		new ResManager(mainActivity, parent).run(new OnMyCallBack() {
			@Override
			public void onReceive(String what, int code, JSONObject args) {
				ThirdLogin.create(parent).run();
			}
		});
	}
}
