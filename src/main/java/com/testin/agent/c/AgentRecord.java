/*
 * Holds one record with a time, an account, a type and fixed protocol and SDK version labels, and
 * turns it into a JSON string with short keys, adding the app key read from
 * com.testin.agent.a.h.a.
 */
package com.testin.agent.c;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentRecord {
	
	protected long time;
	private String protocolVersion;
	private String account;
	private int type;
	private String sdkVersion;
	
	public AgentRecord(String account, long time) {
		this.time = 0;
		protocolVersion = "NA";
		this.account = "NA";
		type = 0;
		sdkVersion = "NA";
		
		this.time = time;
		this.account = account;
		
		protocolVersion = "5.2.0";//SDK's protocol version
		sdkVersion = "2.1.0";//SDK version.
	}
	
	public String toJson() {
		JSONObject json = new JSONObject();
		
		// When that field is null the result is the empty object {}; a JSONException ends the puts
		// early and keeps the keys already added.
		if(com.testin.agent.a.h.a != null){
			try {
				json.put("ak", com.testin.agent.a.h.a.getAppKey());
				json.put("tm", time);
				json.put("pro", protocolVersion);
				json.put("ac", account);
				json.put("ty", type);
				json.put("sv", sdkVersion);
			} catch (JSONException e) {}
		}
		
		return json.toString();
	}
}
