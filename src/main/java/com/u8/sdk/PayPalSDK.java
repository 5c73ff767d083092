/*
 * Takes a PayPal payment through the PayPal Android SDK and confirms it with the game server.
 * initSDK() reads the paypal_ params, starts PayPalService and registers a callback that runs
 * NotifyServer with currentOrderID when PaymentActivity returns a confirmation. pay() stores the
 * order, first resends every queued unverified confirmation, then opens PaymentActivity.
 * NotifyServer posts orderID and payment to callBackUrl: a network or parse failure or state 0
 * queues the confirmation, and state 1 dispatches the pay result and drops it from the queue.
 * initSDK() and then pay() must run first, since NotifyServer reads the preferences field that
 * only pay() assigns.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.u8.sdk.log.Log;
import com.u8.sdk.utils.U8HttpUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for PayPal payments. Confirmations that could not be verified are kept in the
 * "CoolWin" preferences under "payment" as a JSON array of {payment, orderID}. Each one is resent
 * on the next pay() call. Each order's PayParams are kept under its order ID in
 * SharedPreferencesUtils, as GooglePaySDK does, for its pay result.
 */
public class PayPalSDK {
	private static PayPalSDK instance;
	/**
	 * Static and built only on the first initSDK() call; later calls update the other fields but
	 * keep the first environment and client ID.
	 */
	private static PayPalConfiguration config;
	/**
	 * Order whose PaymentActivity is open; set by pay() and sent with the next confirmation.
	 */
	private String currentOrderID;
	private JSONObject currentPayment;
	private String clientID;
	private String callBackUrl;
	private String currencyCode;
	private Boolean isTest;
	/**
	 * The "CoolWin" preferences holding the retry queue; assigned only in pay() and dereferenced
	 * by NotifyServer.
	 */
	private SharedPreferences preferences;
	private PayPalSDK(){
		
	}
	
	public static PayPalSDK getInstance(){
		if(instance == null){
			instance = new PayPalSDK();
		}
		return instance;
	}
	
	public void initSDK(SDKParams params){
		//公用paypal 配置信息
		isTest = params.getBoolean("paypal_sandBoxModel");
		clientID = params.getString("paypal_clientID");
		callBackUrl = params.getString("paypal_callBackUrl");
		currencyCode = params.getString("paypal_currencyCode");
		if(config == null) {
			config = new PayPalConfiguration()
					.environment(isTest ? PayPalConfiguration.ENVIRONMENT_SANDBOX : PayPalConfiguration.ENVIRONMENT_PRODUCTION)
					.clientId(clientID);
		}
		
		// PayPalService is started with the configuration here and stopped again in the registered
		// callback's onDestroy.
		Intent intent = new Intent(U8SDK.getInstance().getContext(), PayPalService.class);
        intent.putExtra(com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        U8SDK.getInstance().getContext().startService(intent);
        
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
        	@Override
        	public void onDestroy(){
        		U8SDK.getInstance().getContext().stopService(new Intent(U8SDK.getInstance().getContext(), PayPalService.class));
        	}
        	
        	@Override
        	public void onActivityResult(int requestCode, int resultCode, Intent data){
        		// The request code is not compared, so any RESULT_OK result that carries a
        		// confirmation extra is sent to the server.
        		if (resultCode == Activity.RESULT_OK) {
        			if (data != null) {
		                PaymentConfirmation confirm =
		                    data.getParcelableExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_RESULT_CONFIRMATION);

		                if (confirm != null) {
		                    try {
		                        Log.d("paymentExample", confirm.toJSONObject().toString(4));
		                        // Posted with currentOrderID, so the confirmation is matched to
		                        // the last order started by pay().
		                        currentPayment = confirm.toJSONObject();
		                        
		                        (new NotifyServer()).execute(currentOrderID,currentPayment.toString());

		                    } catch (JSONException e) {
		                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
		                    }
		                }
        			}
	            }
	            else if (resultCode == Activity.RESULT_CANCELED) {
	                Log.i("paymentExample", "The user canceled.");
	            }
	            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
	                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
	            }
        	}
		});
	}
	/**
	 * Builds one retry-queue entry in the shape that pay() reads back and that NotifyServer
	 * matches by orderID.
	 */
	private JSONObject toJSON(JSONObject payment,String orderID) throws JSONException{
		JSONObject obj = new JSONObject();
		obj.put("payment", payment);
		obj.put("orderID", orderID);
		return obj;
	}
	public void pay(PayParams params){
		// Saved first so that NotifyServer can rebuild this order's PayParams by order ID once the
		// server confirms it.
		SharedPreferencesUtils.setParam(U8SDK.getInstance().getContext(), params.getOrderID(), new Gson().toJson(params));

		try {
			Log.d("PayPal", "Paypal start");
			preferences = U8SDK.getInstance().getContext().getSharedPreferences("CoolWin", Context.MODE_PRIVATE);
			String sharedData = preferences.getString("payment", null);
			Log.d("sharedData", sharedData);
			if (sharedData != null) {
				// Each stored entry is resent as its own task. Entries are not removed here, only
				// when a state 1 reply for that order arrives, so an order is posted again on
				// every pay() until then.
				JSONArray arr = new JSONArray(sharedData);
				if (arr.length() > 0) {
					Log.d("PayPal", "have nocomplete datas");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject object = arr.getJSONObject(i);
						String item_orderID = object.optString("orderID");
						String item_paymentObj = object.optJSONObject("payment").toString();
						(new NotifyServer()).execute(item_orderID, item_paymentObj);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading the queue is only printed, and the new payment still
			// starts.
			e.printStackTrace();
		}

		currentOrderID = params.getOrderID();
        // Price is in cents, so 500 gives 5.0. The order's currency is used when set, otherwise
        // paypal_currencyCode.
        PayPalPayment payment = new PayPalPayment(new BigDecimal(params.getPrice() / 100.0), 
        		params.getCurrencyCode() == null ? currencyCode: params.getCurrencyCode(), 
				params.getProductName(),
				PayPalPayment.PAYMENT_INTENT_SALE);
        
        Intent intent = new Intent(U8SDK.getInstance().getContext(), com.paypal.android.sdk.payments.PaymentActivity.class);
        
        intent.putExtra(com.paypal.android.sdk.payments.PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        
        intent.putExtra(com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT, payment);
        
        // The outcome arrives in the onActivityResult callback registered by initSDK().
        U8SDK.getInstance().getContext().startActivityForResult(intent, 0);
	}

	/**
	 * Each task carries one (orderID, payment) pair, passed as execute arguments in that order.
	 */
	private class NotifyServer extends AsyncTask<String, Void, String>{

		private String flow_orderID;
		private String flow_payment;
		@Override
		protected String doInBackground(String... params) {
			flow_orderID = params[0];
			flow_payment = params[1];
			String result = null;
			try {
				Map<String,String> map = new HashMap<String,String>();
				map.put("orderID", flow_orderID);
				map.put("payment", flow_payment);
				result = U8HttpUtils.httpPost(callBackUrl, map);
			} catch (Exception e) {
				e.printStackTrace();
				// A thrown POST queues the entry here on the background thread and returns null,
				// so onPostExecute calls save() again; the orderID check makes that second call
				// add nothing.
				save();
			}
			return result;
		}
		/**
		 * Appends the current pair to the queue unless an entry with the same orderID is already
		 * there. A stored value that is not a JSON array is printed and left unchanged.
		 */
		private void save(){
			try {
				Log.d("PayPal", "verify failed network");
				String payment = preferences.getString("payment", null);
				JSONArray arr;
				if (payment == null) {
					arr  = new JSONArray();
				} else {
					arr = new JSONArray(payment);
				}
				boolean contain = false;
				for (int i = 0, len = arr.length(); i < len; i++) {
					JSONObject object = arr.getJSONObject(i);
					if (object.optString("orderID").equals(flow_orderID)) {
						contain = true;
						break;
					}
				}
				if (!contain) {
					Log.d("PayPal", "verify failed,first");
					arr.put(toJSON(new JSONObject(flow_payment), flow_orderID));

					Editor editor = preferences.edit();
					editor.putString("payment", arr.toString());
					editor.apply();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute(String result) {

			try {
				if (result != null) {
					// A response without a state counts as 0, a failed verification; one that is not
					// JSON is queued like a network failure (see the JSONException catch).
					int state = (new JSONObject(result)).optInt("state", 0);
					String payment = preferences.getString("payment", null);
					JSONArray arr;
					if (payment == null) {
						arr  = new JSONArray();
					} else {
						arr = new JSONArray(payment);
					}
					boolean contain = false;
					int containIndex = 0;
					for (int i = 0, len = arr.length(); i < len; i++) {
						JSONObject object = arr.getJSONObject(i);
						if (object.optString("orderID").equals(flow_orderID)) {
							contain = true;
							containIndex = i;
							break;
						}
					}
					
					// state 0 queues the payment once; a state other than 0 or 1 changes nothing
					// and reports no result.
					if (state == 0) {
						//save
						Log.d("PayPal", "verify failed");
						
						if (!contain) {
							Log.d("PayPal", "first,save data");
							arr.put(toJSON(new JSONObject(flow_payment), flow_orderID));

							Editor editor = preferences.edit();
							editor.putString("payment", arr.toString());
							editor.apply();
						}

						return;
					} else if (state == 1) {
						Log.d("PayPal", "verify suc");
						
						// The result is built from the params kept for the verified order, which
						// for a stored retry is not the current order's.
						PayParams params = new Gson().fromJson((String) SharedPreferencesUtils.getParam(U8SDK.getInstance().getContext(), flow_orderID, ""), PayParams.class);
						// With no kept params the lookup returns the empty default, Gson yields
						// null and no result is dispatched, though a queued entry is still removed
						// below.
						if (params != null) {
							PayResult payResult = new PayResult();
							payResult.setProductID(params.getProductId());
							payResult.setProductName(params.getProductName());
							payResult.setExtension(new Gson().toJson(params));
							U8SDK.getInstance().onPayResult(payResult);
						}
						
						if (contain) {
							// The queue is rebuilt without the matched index: with three entries
							// and containIndex 1, entries 0 and 2 are kept.
							JSONArray arrNew = new JSONArray();
							for (int i = 0, len = arr.length(); i < len; i++) {
								if (containIndex != i) {
									arrNew.put(arr.get(i));
								}
							}
							Editor editor = preferences.edit();
							editor.putString("payment", arrNew.toString());
							editor.apply();
							return;
						}
					}
				} else {
					//save
					save();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				save();
			} catch (Exception e) {
				// Any other exception is only printed, so the confirmation is neither queued nor
				// reported.
				e.printStackTrace();
			}			
		}
		
	}
}
