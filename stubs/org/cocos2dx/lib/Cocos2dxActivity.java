/*
 * Stand-in for the engine's activity (org.cocos2dx.lib.Cocos2dxActivity of the game's customised Cocos2d-x),
 * with the members MainActivity uses. A plain view stands where the engine's GL view would be; the
 * game itself is the stand-in standin.game.NativeGame, started when the engine start is completed.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import standin.game.NativeGame;

public class Cocos2dxActivity extends Activity {
	// the "reason" of the system's close-system-dialogs broadcast
	protected static final String SYSTEM_HOME_KEY = "homekey";
	protected static final String SYSTEM_HOME_KEY_LONG = "recentapps";

	private FrameLayout mFrameLayout = null;

	private final BroadcastReceiver mHomeKeyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveHomeKeyEvent(intent.getStringExtra("reason"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mHomeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mHomeKeyReceiver);
		super.onDestroy();
	}

	protected void onReceiveHomeKeyEvent(String reason) {
	}

	// the deferred part of the engine's start: the frame layout with the engine's view, then the game
	public void continuteOnCreate() {
		mFrameLayout = new FrameLayout(this);
		TextView glView = new TextView(this);
		glView.setText("Game (engine stand-in)");
		glView.setTextColor(Color.WHITE);
		glView.setTextSize(32);
		glView.setGravity(Gravity.CENTER);
		glView.setBackgroundColor(0xFF3D2352);
		mFrameLayout.addView(glView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mFrameLayout);
		NativeGame.start();
	}

	// a Java view laid over the engine's view
	public void addViewToFrameLayout(View view) {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		mFrameLayout.addView(view);
	}

	// closes the Java views laid over the engine's view
	public void closeOverUI() {
		if (mFrameLayout != null && mFrameLayout.getChildCount() > 1)
			mFrameLayout.removeViews(1, mFrameLayout.getChildCount() - 1);
	}
}
