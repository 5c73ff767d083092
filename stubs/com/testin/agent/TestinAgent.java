/*
 * Stand-in for Testin's crash-reporting agent (com.testin.agent.TestinAgent): the calls the game makes. It
 * records what it was asked and keeps the app key where the project's AgentRecord reads it (h.a).
 */
package com.testin.agent;

import android.content.Context;
import android.util.Log;

import com.testin.agent.a.h;

public class TestinAgent {
	public static String channel = null;
	public static boolean localDebug = false;

	public static void init(Context context, String appKey, String channel) {
		h.a = new h(appKey);
		TestinAgent.channel = channel;
		Log.d("Testin", "init appKey=" + appKey + " channel=" + channel);
	}

	public static void setLocalDebug(boolean debug) {
		localDebug = debug;
	}
}
