/*
 * Stand-in for Testin's agent settings (com.testin.agent.a.h): the static `a` holding the app key that the
 * project's com.testin.agent.c.AgentRecord reads. Set by the TestinAgent stand-in's init.
 */
package com.testin.agent.a;

public class h {
	public static h a = null;

	private final String appKey;

	public h(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
