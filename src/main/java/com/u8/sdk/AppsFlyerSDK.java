/*
 * Bridges the U8 SDK to AppsFlyer attribution tracking through a lazily created singleton. initSDK
 * copies settings from SDKParams into fields, then queries a remote config endpoint on a
 * background thread and starts AppsFlyer only when that response enables it. Startup happens on
 * the UI thread: it registers a pay listener that turns purchase results into af_purchase events,
 * applies the deep-link and debug settings, then starts tracking with the dev key. login sends an
 * af_login event through the shared trackEvent helper.
 */
package com.u8.sdk;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.u8.sdk.log.Log;
import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.utils.U8HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerSDK {
	
	private static AppsFlyerSDK instance = null;
	private AppsFlyerSDK(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppsFlyerSDK getInstance(){
		if(instance == null){
			instance = new AppsFlyerSDK();
		}
		return instance;
	}
	private String AppsFlyerATDevKey;
	private Boolean AppsFlyerSendDeepLinkData;
	private Boolean DebugLogEnable;
	private Boolean GoogleServiceEnable;
	private DefaultU8SDKListener listener;
	private String configUrl;
	/**
	 * Stays false until the remote config returns appsflyer_open equal to "1"; nothing in this
	 * class sets it back.
	 */
	public static boolean isOpen = false;
	
	   /**
	    * Stops before any network request when parseSDKParams fails. The request runs on its own
	    * thread because U8HttpUtils.httpGet returns the response synchronously, and Android does
	    * not allow network calls on the main thread.
	    */
	   public void initSDK(SDKParams params){
	        if(!parseSDKParams(params)){
	           logDebug("\u521d\u59cb\u5316\u53c2\u6570\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5config\u914d\u7f6e\uff01");
	           return;
	        }
	        // AppsFlyer is only started when the remote config switches it on
	        new Thread(new Runnable(){

				@Override
				public void run() {
					Map<String,String> p = new HashMap<String,String>();
			        p.put("appID", U8SDK.getInstance().getAppID()+"");
			        p.put("channelID", U8SDK.getInstance().getCurrChannel()+"");
			        p.put("platform", "Android");
			        p.put("deviceID", DeviceUtil.getMD5UniqueId(U8SDK.getInstance().getContext()));
			        try{
			        	// Any exception from the request or the JSON parsing is caught below and
			        	// only printed, so AppsFlyer is then never started.
			        	String response = U8HttpUtils.httpGet(configUrl, p);
			        	JSONObject json = new JSONObject(response);
				        JSONObject data =  json.optJSONObject("data");
				        String appsflyerOpen = data.optString("appsflyer_open");
				        // optString gives an empty string for a missing key, so a missing flag or
				        // any value other than "1" leaves AppsFlyer off.
				        if(appsflyerOpen.equals("1")){
				        	isOpen = true;
				        	// Moves the AppsFlyer startup back from the worker thread onto the
				        	// activity's UI thread.
				        	U8SDK.getInstance().getContext().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									initAppsFlyer();
								}
							});
				        }
			        }catch(Exception e){
			        	e.printStackTrace();
			        }
				}
	        	
	        }).start();
	        
	   }
	   
	   private void initAppsFlyer(){
		   U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){

				@Override
				public void onResume() {
				}

				@Override
				public void onPause() {
				}
		    	
		    });
			
	        // The listener is built and registered only on the first call, so a later call does
	        // not create a second purchase listener.
	        if(listener == null){
	            listener = new DefaultU8SDKListener(){

					@Override
					public void onPayResult(PayResult result) {
						String productId = result.getProductID();
			            String productName = result.getProductName();
			            PayParams payParams = null;
			            try{
			            	// The pay result's extension string is parsed as PayParams JSON; if
			            	// parsing fails, payParams stays null and no event is sent.
			            	payParams = new Gson().fromJson(result.getExtension(), PayParams.class);
			            }catch(Exception e){	            	
			            }
			            if(payParams != null){
			            	Map<String, Object> eventValue = new HashMap<String, Object>();
			            	// The price is divided by 100, so a price of 499 is reported as
			            	// revenue 4.99.
			            	eventValue.put("af_revenue", (float)payParams.getPrice()/100.0);
			            	eventValue.put("af_content_type", productName);
			            	eventValue.put("af_content_id", productId);
			            	eventValue.put("af_currency", payParams.getCurrencyCode());
			            	eventValue.put("af_param_1", payParams.getServerId());
			            	eventValue.put("af_param_2", payParams.getRoleId());
			            	eventValue.put("af_customer_user_id", U8SDK.getInstance().getUToken().getUserID());
			            	eventValue.put("af_level", payParams.getRoleLevel());
			            	AppsFlyerLib.getInstance().trackEvent(U8SDK.getInstance().getContext(), "af_purchase", eventValue);
			            	
			            }
					}

	        	};
	        	U8SDK.getInstance().setSDKListener(listener);
	        }
	        
	        try{
	        	// setCollectIMEI(false) is applied only when deep-link data sending is enabled.
	        	if(AppsFlyerSendDeepLinkData){
			        AppsFlyerLib.getInstance().sendDeepLinkData(U8SDK.getInstance().getContext());
		        	AppsFlyerLib.getInstance().setCollectIMEI(false);
		        }
		        AppsFlyerLib.getInstance().setDebugLog(DebugLogEnable);
	        	// Tracking starts against the Application object, not the Activity. Any exception
	        	// is printed and logged through logDebug.
	        	AppsFlyerLib.getInstance().startTracking(U8SDK.getInstance().getContext().getApplication(),AppsFlyerATDevKey);
	        	
	        }catch(Exception e){
	        	e.printStackTrace();
	        	logDebug("\u521d\u59cb\u5316\u5f02\u5e38");
	        }
	   };
	   
	   /**
	    * Returns true only when the dev key is non-null. Any exception while reading the params
	    * returns false, but fields assigned before the failure keep their values.
	    */
	   private boolean parseSDKParams(SDKParams params){
	        try{
	        	DebugLogEnable = params.getBoolean("DebugLogEnable");
	        	AppsFlyerATDevKey = params.getString("AppsFlyerATDevKey");
	        	AppsFlyerSendDeepLinkData = params.getBoolean("AppsFlyerSendDeepLinkData");
	        	GoogleServiceEnable = params.getBoolean("GoogleServiceEnable");
	        	configUrl = params.getString("allInOneConfigUrl");
	        	if(AppsFlyerATDevKey!=null){
	        		return true;
	        	}
	        	
	        	
	        }catch(Exception e){
	        	e.printStackTrace();
	        	
	        }
	        return false;
	   }

	   /**
	    * Writes to the "AppsFlyer" log tag only when DebugLogEnable is true.
	    */
	   private void logDebug(String msg){
	        if(DebugLogEnable){
	           Log.d("AppsFlyer", msg);
	        }
	   }
	   
	   private void trackEvent(String name, Map<String, Object> eventValue) {
	   	
	   	AppsFlyerLib.getInstance().trackEvent(U8SDK.getInstance().getContext(), name, eventValue);
	   	
	   }
	   
	   public void startLevel(String eventName) {
	   	
	   }

	   public void failLevel(String eventName) {
	   	
	   }

	   public void finishLevel(String eventName) {
	   	
	   }

	   public void pay(double money, int coin) {
		   
	   }

	   public void buy(String item, int count, double coin) {
		
	   	
	   	
	   }

	   public void use(String item, int count, double coin) {
	   	
	   	
	   	
	   }

	   public void bonus(String item, int count, double coin, int source) {
	   }

	   /**
	    * A null uid sends no event. Exceptions from tracking are caught and logged through
	    * logDebug.
	    */
	   public void login(String uid) {
		   
		   try{
			   if(uid!=null){
				   Map<String, Object> eventValue = new HashMap<String, Object>();
				   eventValue.put("af_customer_user_id", uid);
				   trackEvent("af_login", eventValue);
			   }
			   
		   }catch(Exception e){
			   e.printStackTrace();
			   logDebug("\u767b\u5f55\u7edf\u8ba1\u5931\u8d25\uff01");
		   }
	   	
	   }

	   public void logout() {
		
	   	
	   	
	   }

	   public void levelup(int level) {
	   }
	   
	   

}
