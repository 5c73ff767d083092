package proj.unions.game;

import android.widget.RelativeLayout;

import org.json.JSONObject;

import proj.unions.general.OnMyCallBack;
import proj.unions.general.Template_Page;
import proj.unions.resource.ResManager;

public class UpdateRes extends Template_Page {

	@Override
	public void onCreate(final MainActivity l, final RelativeLayout rl,
			OnMyCallBack callback) {
		new ResManager(l, rl).run(new OnMyCallBack() {
			@Override
			public void onReceive(String what, int code, JSONObject args) {
				ThirdLogin.create(rl).run();
			}
		});
	}
}
