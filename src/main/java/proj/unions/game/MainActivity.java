/*
 * Runs the game activity and a three-page state machine (S_ShowPic, S_UpdateRes, S_Game), where
 * each page gets a RelativeLayout stacked in one root layout. Callers on any thread use
 * switchStatus, which posts message 1001 to mHandler so that setStatus runs on the main thread.
 * setStatus schedules removal of the old page, attaches the new page's layout and background, then
 * calls the page's onCreate. The static helpers read the single mActivity instance and need
 * onCreate to have run. onCreate also registers the U8SDK listener, whose successful
 * authentication feeds ThirdPay.userID and ThirdLogin.entryGame, and each lifecycle override
 * forwards to U8SDK before calling super.
 */
package proj.unions.game;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.RoleExtraData;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

import proj.unions.cppmanager.CPPManager;
import proj.unions.general.GameView;
import proj.unions.general.L;
import proj.unions.general.OnMyCallBack;
import proj.unions.general.OnMyClickedListener;
import proj.unions.general.SCDialog;
import proj.unions.general.SuperTools;
import proj.unions.general.Template_Page;

public class MainActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate. Every static method below dereferences it, so calling one before onCreate
	 * throws NullPointerException.
	 */
	protected static MainActivity mActivity = null;
	private static RelativeLayout mRelativeLayout = null;
	private int mWidth = 0;
	private int mHeight = 0;
	public static String gAccount = "";
	public static String gPassword = "888888";
	private static boolean isExiting = false;
	
	// page status index
	public static final int S_ShowPic = 1;
	public static final int S_UpdateRes = 2;
	public static final int S_Game = 3;			// 游戏中

	private int mLastPageIndex = -1;
	/**
	 * Index of the page on screen. It stays -1 until the first setStatus, and getPageData finds no
	 * entry for -1, so the first switch removes nothing.
	 */
	private int mCurPageIndex = -1;
	/**
	 * Table of known pages. An empty background name, as for S_Game, makes addPageBG add no
	 * background view.
	 */
	private PageData[] mPageDatas = {
			new PageData(S_ShowPic, new ShowPicture(), "bg3.png"),
			new PageData(S_UpdateRes, new UpdateRes(), "bg3.png"),
			new PageData(S_Game, new Game(), "")};
	private class PageData
	{
		int pageIndex;
		Template_Page pageClass;
		RelativeLayout pageLayout;
		String pageBG;
		PageData(int _pageIndex, Template_Page _pageClass, String _pageBG)
		{
			pageIndex = _pageIndex;
			pageClass = _pageClass;
			pageLayout = null;
			pageBG = _pageBG;
		}
	}
	
	@Override
	protected void onReceiveHomeKeyEvent(String reason) {
		super.onReceiveHomeKeyEvent(reason);

		if (reason == null || reason.isEmpty())
			return;
		else if (reason.equals(SYSTEM_HOME_KEY)) {
		} else if (reason.equals(SYSTEM_HOME_KEY_LONG)) {
		}
	}
	
	/**
	 * Created during construction on the main thread, so messages are dispatched there. Only what
	 * 1001 is handled, with arg1 as the page index, and other codes are ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg){
			switch(msg.what){
			
			case 1001:
				setStatus(msg.arg1);
				break;

			}
		}
	};
	/**
	 * Can be called from a worker or timer thread because the switch is only queued and happens
	 * after the caller returns. For example, switchStatus(S_Game) sends what 1001 with arg1 3, and
	 * setStatus(3) runs later.
	 */
	public static void switchStatus(int status){
		Message msg = mActivity.mHandler.obtainMessage(1001,status, -1);
		msg.sendToTarget();
	}
	
	/**
	 * Linear search of mPageDatas by pageIndex; returns null when no entry matches.
	 */
	private PageData getPageData(int pageIndex)
	{
		for(int i=0; i<mPageDatas.length; i++)
		{
			if (pageIndex == mPageDatas[i].pageIndex) 
			{
				return mPageDatas[i];
			}
		}
		return null;
	}
	
	private OnMyCallBack mOnMyCallBack = new OnMyCallBack(){
		@Override
		public void onReceive(String str, int arg, JSONObject data)
		{
		}
	};
	
	/**
	 * The outgoing page is looked up from mCurPageIndex before the indices move, and addCurView
	 * must create the layout before addPageBG and onCreate use it. For S_Game only, the two
	 * inherited calls run first with the root layout. For example, going from S_ShowPic to
	 * S_UpdateRes schedules removal of page 1's layout and sets mLastPageIndex to 1 and
	 * mCurPageIndex to 2.
	 */
	private void setStatus(int pageIndex)
	{
		PageData lastPageData = getPageData(mCurPageIndex);		
		if (lastPageData != null) 
		{
			removeLastView(lastPageData);
		}

		PageData curPageData = getPageData(pageIndex);
		if (curPageData != null) 
		{
			mLastPageIndex = mCurPageIndex;
			mCurPageIndex = pageIndex;
			if (curPageData.pageIndex == S_Game) 
			{
				continuteOnCreate();
				addViewToFrameLayout(mRelativeLayout);
			}
			addCurView(curPageData);
			addPageBG(curPageData);
			curPageData.pageClass.onCreate(mActivity, curPageData.pageLayout, mOnMyCallBack);
		}
	}
	
	/**
	 * Creates the page layout on first use; otherwise it reuses the layout after clearing its
	 * children, so a revisited page starts empty. The layout is added last to the root, so it sits
	 * on top of the outgoing page.
	 */
	private void addCurView(PageData pageData)
	{
		if (pageData.pageLayout == null) 
		{
			pageData.pageLayout = new RelativeLayout(mActivity);
		}
		pageData.pageLayout.removeAllViews();
		mRelativeLayout.addView(pageData.pageLayout, new ViewGroup.LayoutParams(mWidth,mHeight));
	}
	
	/**
	 * Wraps the single background name in a one-element array for GameView and fills the page with
	 * it.
	 */
	private void addPageBG(PageData pageData)
	{
		if (pageData == null) 
		{
			return;
		}

		if (pageData.pageLayout == null) 
		{
			return;
		}

		if (!pageData.pageBG.equals("")) 
		{
			GameView gameBG = new GameView(mActivity, null, new String[]{pageData.pageBG});
			pageData.pageLayout.addView(gameBG, new ViewGroup.LayoutParams(mWidth,mHeight));
		}
	}

	/**
	 * Removal waits 500 ms through SuperTools.delayAction, then hops back to the UI thread because
	 * views may only be changed there. The outgoing page therefore stays attached beneath the new
	 * one for that time.
	 */
	private void removeLastView(final PageData pageData)
	{
		if (pageData.pageLayout == null) 
		{
			return;
		}

		SuperTools.delayAction(500, new OnMyCallBack(){
			@Override
			public void onReceive(String str, int arg, JSONObject data)
			{
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mRelativeLayout.removeView(pageData.pageLayout);
					}
				});
			}
		});
	}
	
	/**
	 * Returns null if mCurPageIndex matches no entry in the page table.
	 */
	public static RelativeLayout getCurLayout()
	{
		PageData curPageData = mActivity.getPageData(mActivity.mCurPageIndex);
		if (curPageData == null) 
		{
			return null;
		}
		return curPageData.pageLayout;
	}

	public static int getCurPageIndex()
	{
		return mActivity.mCurPageIndex;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be set before setStatus below, which passes it to pages and builds views with it.
		mActivity = this;
		SuperTools.getInstance().setCurActivity(this);

		mWidth = SuperTools.getInstance().getWidth();
		mHeight = SuperTools.getInstance().getHeight();		
		mRelativeLayout = new RelativeLayout(mActivity);
		mActivity.setContentView(mRelativeLayout, new ViewGroup.LayoutParams(mWidth,mHeight));

		System.out.println("u8sdkMainActivity::oncreate()\u5a13\u544a\u5799\u5bee\ufffd\u6fee\u5b2a\ue629\u941e\ufffd" + String.valueOf(System.currentTimeMillis()));
		
		// Called directly, not through switchStatus, because onCreate already runs on the main
		// thread; ShowPicture then queues the move to S_UpdateRes.
		setStatus(S_ShowPic);
		
		IU8SDKListener sdkListener = new IU8SDKListener() {
			@Override
			public void onResult(int code, final String result) {
				U8SDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Log.d("U8SDK", "onResult:" + result);
						switch (code) {
							//初始化成功
							case 1:
								L.d("U8SDK--> onResult:init success");
								break;
						}
					}
				});
			}

			@Override
			public void onInitResult(InitResult result) {
				L.d("U8SDK--> onInitResult->" + result);
			}

			@Override
			public void onLoginResult(String result) {
				L.d("U8SDK--> The sdk login result is " + result);
			}

			/**
			 * 切换账号需要在这里进行处理
			 * **/			
			@Override
			public void onSwitchAccount() {
				//切换账号需要游戏做相应的处理
				CPPManager.getInstance().noticeGameReLogin();
			}
			
			@Override
			public void onSwitchAccount(String aArg) {
				//切换账号需要游戏做相应的处理
				CPPManager.getInstance().noticeGameReLogin();
			}

			// On success, the numeric user ID is kept in ThirdPay.userID for order requests, and
			// entryGame receives the user ID and token joined by '#', so user 42 with token abc
			// gives 42#abc. On failure, only a toast is shown.
			@Override
			public void onAuthResult(final UToken token) {
				U8SDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						if (token.isSuc()) {
							//认证token正常，执行游戏逻辑
							ThirdPay.userID = String.valueOf(token.getUserID());
							ThirdLogin.entryGame(token.getUserID() + "#" + token.getToken());
						} else {
							Toast.makeText(MainActivity.this, "Login Failed, please try again later", Toast.LENGTH_SHORT).show();
						}

					}
				});
			}

			@Override
			public void onPayResult(PayResult payResult) {
			}

			@Override
			public void onLogout() {
				CPPManager.getInstance().noticeGameReLogin();
			}

			@Override
			public void onAddedToCart(PayParams payParams) {

			}

			@Override
			public void onInvite() {

			}

			@Override
			public void onUpdateRole(RoleExtraData roleExtraData) {

			}
		};
		U8SDK.getInstance().setSDKListener(sdkListener);
		
		System.out.println("u8sdkMainactivity::oncreate() begin:" + String.valueOf(System.currentTimeMillis()));
		U8SDK.getInstance().init(mActivity);
		U8SDK.getInstance().onCreate();
		System.out.println("u8sdkMainactivity::oncreate() end:" + String.valueOf(System.currentTimeMillis()));		

		// If the package lookup fails, the key stays empty and the channel stays 0, and
		// TestinAgent is still initialised with them; the channel is passed as a decimal string.
		String testinAppKey = "";
		int channelID = 0;
		try {
			testinAppKey = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TESTIN_APPKEY");
			channelID = U8SDK.getInstance().getCurrChannel();
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		TestinAgent.init(this, testinAppKey, "" + channelID);
		TestinAgent.setLocalDebug(true); // 开启TestinLog 
	}

	@Override
	public void onStart() {
		U8SDK.getInstance().onStart();
		super.onStart();
		L.d("===========Main=onStart");
	}

	@Override
	protected void onResume() {
		System.out.println("u8sdkMainActivity::onResume()\u93c4\u5267\u305a\u5a13\u544a\u5799" + String.valueOf(System.currentTimeMillis()));

		U8SDK.getInstance().onResume();
		super.onResume();
		L.d("===========Main=onResume");
	}
	
	@Override
	protected void onPause() {
		U8SDK.getInstance().onPause();
		super.onPause();
		L.d("===========Main=onPause");
	}

	@Override
	public void onStop() {
		U8SDK.getInstance().onStop();
		super.onStop();
		L.d("===========Main=onStop");
	}

	@Override
	protected void onDestroy() {
		U8SDK.getInstance().onDestroy();
		super.onDestroy();
		L.d("===========Main=onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		U8SDK.getInstance().onNewIntent(intent);
		super.onNewIntent(intent);
		L.d("===========Main=onNewIntent");
	}

	@Override
	protected void onRestart() {
		U8SDK.getInstance().onRestart();
		super.onRestart();
		L.d("===========Main=onRestart");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
		L.d("===========Main=onActivityResult");
	}
	
	public static void closeOverUi()
	{
		mActivity.closeOverUI();
	}
	
	/**
	 * Channels that support exit and have a channel ID other than 0 run their own exit on the main
	 * thread. Otherwise a dialog is shown, whose negative callback releases game resources and
	 * whose positive callback takes no action.
	 */
	public static void exitGame()
	{
		if(U8User.getInstance().isSupport("exit") && U8SDK.getInstance().getCurrChannel() != 0)
		{
			U8SDK.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					U8User.getInstance().exit();
				}
			});
		}
		else
		{
			SCDialog.create(SuperTools.getInstance().getCurActivity(), SuperTools.getInstance().getApplicationName() , "Confirm to exit the game\u951b\ufffd", "Confirm", "Cancel", new OnMyClickedListener(){
				@Override
				public void onNegative(JSONObject data) {
					SuperTools.getInstance().releaseGameRes();
				}

				@Override
				public void onPositive(JSONObject data) {
				}
			}).show();

		}

	}

	/**
	 * Back is always consumed (the method returns true) and routed to exitGame; every other key
	 * goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exitGame();
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
