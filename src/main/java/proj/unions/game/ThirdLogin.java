/*
 * Draws a login screen, a background plus a button, on a given layout and starts the U8User login
 * from that button or from run(). Static hooks react to login outcomes: fromLoginStatus(false) and
 * fromOpenLoginUI(false) redraw the screen on MainActivity's current page layout. entryGame stores
 * the login string in the static loginParameter, which fromOpenLoginUI(true) and entryGame itself
 * send to CPPManager.
 */
package proj.unions.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;

import java.io.IOException;
import java.io.InputStream;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;

public class ThirdLogin {
	
	public static final boolean isThirdLogin = true;
	
	private RelativeLayout mRelativeLayout = null;
	private Activity mActivity = null;
	/**
	 * Written by entryGame and read by fromOpenLoginUI; it stays empty until entryGame runs.
	 */
	private static String loginParameter = "";
	
	private ThirdLogin(RelativeLayout relativeLayout)
	{
		mRelativeLayout = relativeLayout;
		// Must be set before setWidget, which opens assets through this activity.
		mActivity = SuperTools.getInstance().getCurActivity();

		setWidget();
	}
	
	public static ThirdLogin create(RelativeLayout relativeLayout)
	{
		return new ThirdLogin(relativeLayout);
	}
	
	public static void fromLoginStatus(boolean status){
		L.d("==========LoginStatus:" + String.valueOf(status));

		if(status == false){
			ThirdLogin.create(MainActivity.getCurLayout()).run();
		}
	}
	
	public static void fromClickLoginBtn(){
		
	}
	
	public static void fromOpenLoginUI(boolean success){
		if(success){
			CPPManager.getInstance().noticeLoginGame(loginParameter);
		}
		else {
			ThirdLogin.create(MainActivity.getCurLayout()).run();
		}
	}
	
	public static void fromCloseLoginUI(){

	}

	private  View.OnClickListener btn_Login = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			L.d("yep, I'am loginBtn !");
			run();
		}
	};
	
	private void setWidget()
	{
		int winWidth = SuperTools.getInstance().getWidth();
		int winHeight = SuperTools.getInstance().getHeight();
		// The design width is 1280: on a 1920-wide screen rateWidth is 1.5, and the button is
		// scaled by 1.425 on both axes.
		float rateWidth = winWidth / 1280.0f;
		try {
			InputStream is = mActivity.getAssets().open( "loginBg.png");
    		Bitmap img = BitmapFactory.decodeStream(is);		
    		Bitmap newImg = GameView.getNewBitmap(img);
			ImageView imgViewBG = new ImageView(mActivity);
			imgViewBG.setImageBitmap(newImg);			
			mRelativeLayout.addView(imgViewBG, new ViewGroup.LayoutParams(winWidth, winHeight));
			is.close();
			is = mActivity.getAssets().open("loginBtn.png");
    		img = BitmapFactory.decodeStream(is);
    		is.close();
    		// the button keeps its aspect ratio, so both sides use the width rate
    		float iRateWidth = rateWidth * 0.95f;
    		float iRateHeight = rateWidth * 0.95f;
    		newImg = GameView.getNewBitmap(img, iRateWidth, iRateHeight);				
    		int imgWidth = newImg.getWidth();    		
			ImageView imgView = new ImageView(mActivity);
			imgView.setImageBitmap(newImg);			
			mRelativeLayout.addView(imgView, new ViewGroup.LayoutParams(
					newImg.getWidth(), newImg.getHeight()));			
			// Centres the button on design x 640 by shifting it left by half its scaled width, and
			// puts its top at design y 576; both positions are mapped through SuperTools.
			imgView.setX(_tw(640) - imgWidth / 2);
			imgView.setY(_th(576));
			imgView.setOnClickListener(btn_Login);   		
		} catch (IOException e) {
			// A missing asset is only logged; any views added before the failure remain.
			e.printStackTrace();
		}
	}
	
	public int _th(int height)
	{
		return SuperTools.getInstance()._th(height);
	}	
	public int _tw(int width)
	{
		return SuperTools.getInstance()._tw(width);
	}
	
	/**
	 * Login is started through runOnMainThread, so run() can be called from any thread.
	 */
	public void run(){		
		L.d("Begin to deal your business!");
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {

				U8User.getInstance().login();
			}
		});
	}
	
	/**
	 * When not yet on S_Game, it only queues the switch. Otherwise it clears the game page's
	 * layout, shows a toast and sends the stored string, such as 42#abc, to CPPManager at once.
	 */
	public static void entryGame(String str)
	{		
		L.d("===========entryGame");

		loginParameter = str;
		if (MainActivity.getCurPageIndex() != MainActivity.S_Game) 
		{
			MainActivity.switchStatus(MainActivity.S_Game);
		}
		else
		{
			MainActivity.getCurLayout().removeAllViews();
			Toast.makeText(SuperTools.getInstance().getCurActivity(),
					Text.getKey("Local_EntryGame"),Toast.LENGTH_LONG).show();
			CPPManager.getInstance().noticeLoginGame(loginParameter);
		}
	}
	
}
