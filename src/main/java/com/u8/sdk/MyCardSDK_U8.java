/*
 * Runs a MyCard purchase in three server round trips driven from U8SDK. pay() posts the order to
 * the auth-code URL, GetAuthCode opens the MyCard pay activity with the returned code, and the
 * activity-result callback registered by init() posts the trade sequence to the verify URL through
 * TradeResult, which reports success to U8SDK. init() must run before pay(), because it fills the
 * service ID, URLs, currency and sandbox flag that both requests read. The two AsyncTasks read the
 * singleton's fields, and TradeResult builds its result from payParams as last set by pay().
 */
package com.u8.sdk;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.u8.sdk.log.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;
import tw.com.mycard.paymentsdk.https.CustomHttpURLConnection;

public class MyCardSDK_U8 {
	/**
	 * Created on the first getInstance() call; every caller shares this one object and its
	 * configuration.
	 */
	private static MyCardSDK_U8 instance;
	private String facServiceId;
	private String authCodeUrl;
	private String verifyUrl;
	private String currency;
	private boolean isTest;
	/**
	 * Order from the most recent pay() call. TradeResult reads it for the result, so when
	 * purchases overlap, the latest one's product is reported.
	 */
	private PayParams payParams;
	private MyCardSDK_U8(){};
	public static MyCardSDK_U8 getInstance(){
		if(instance == null){
			instance = new MyCardSDK_U8();
		}
		return instance;
	}
	public void init(){
		paseParams(U8SDK.getInstance().getSDKParams());
		
		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data){
				// Only request code 9999 with RESULT_OK (-1) is handled; cancelled or other
				// results are dropped without a log.
				if(requestCode == 9999 && -1 == resultCode){
					JSONObject js;
					try {
						js = new JSONObject(data.getStringExtra(Config.PaySDK_Result));
						// Verification starts only when returnCode is 1 and payResult is 3;
						// anything else is logged as a failure. The verify body is a single DATA
						// field holding the JSON built below, with TotalNum 1 and a one-element
						// FacTradeSeq array.
						if (js.optInt("returnCode") == 1 && js.optInt("payResult") == 3 ) {				
							JSONObject obj = new JSONObject();
							obj.put("ReturnCode", js.optString("returnCode"));
							obj.put("ReturnMsg", js.optString("returnMsg"));
							obj.put("FacServiceId", facServiceId);
							obj.put("TotalNum", 1);
							obj.put("FacTradeSeq", new JSONArray().put(js.optString("facTradeSeq")));

							ContentValues contentValues = new ContentValues();
							contentValues.put("DATA", obj.toString());

							TradeResult tradeTask = new TradeResult(contentValues);
							tradeTask.execute();
						} else {
							Log.e("MyCard", "purchase failed!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Copies the mycard_ SDK params into fields; mycard_callBackUrl becomes verifyUrl, the target
	 * of TradeResult.
	 */
	private void paseParams(SDKParams params) {
		isTest = params.getBoolean("mycard_isTest");
		facServiceId = params.getString("mycard_facServiceId");
		authCodeUrl = params.getString("mycard_authCodeUrl");
		verifyUrl = params.getString("mycard_callBackUrl");
		currency = params.getString("mycard_currency");
	}
	public void pay(PayParams params){
		ContentValues contentValues = new ContentValues();
		contentValues.put("Code_FacServiceId", facServiceId);
		contentValues.put("Code_FacTradeSeq", params.getOrderID());
		contentValues.put("Code_CustomerId", String.valueOf(U8SDK.getInstance().getUToken().getUserID()));
		contentValues.put("Code_ProductName", params.getProductName());
		// Price is in cents: 150 becomes "1.5" and 100 becomes "1.0".
		contentValues.put("Code_Amount", String.valueOf(params.getPrice() / 100.0));
		contentValues.put("Code_ServerId", params.getServerId());
		// A missing mycard_currency falls back to TWD.
		contentValues.put("Code_Currency", currency == null ? "TWD" : currency);
		contentValues.put("Code_TradeType", "1");
		contentValues.put("Code_SandBoxMode", String.valueOf(isTest));
		contentValues.put("Code_PaymentType", "");
		contentValues.put("Code_ItemCode", "");

		GetAuthCode getCodeTask = new GetAuthCode(contentValues, authCodeUrl);
		getCodeTask.execute();

		this.payParams = params;
	}
	/**
	 * Posts the verification body to verifyUrl off the main thread. Any exception leaves the
	 * result null, which onPostExecute shows as a network dialog.
	 */
	class TradeResult extends AsyncTask<String, Integer, String> {

		ContentValues contentValues;

		public TradeResult(ContentValues contentValues) {
			this.contentValues = contentValues;
		}

		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
			try {
				strResult = CustomHttpURLConnection.postByHttpURLConnection(verifyUrl, contentValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				ShowAlertDialog("TradeResult API error：network：" + verifyUrl);
				return;
			}
			try {
				JSONObject js = new JSONObject(result);
				// state 1 reports success to U8SDK with the product and the whole PayParams as
				// JSON in the extension; if pay() was never called, nothing is reported.
				if (js.optInt("state") == 1) {
					if(payParams != null){
						PayResult payResult = new PayResult();
						payResult.setProductID(payParams.getProductId());
						payResult.setProductName(payParams.getProductName());
						payResult.setExtension(new Gson().toJson(payParams));
						U8SDK.getInstance().onPayResult(payResult);
					}
				} else {
					Log.e("MyCard", "purchase verify failed!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Posts the order fields to the auth-code URL and, on success, hands the code to the MyCard
	 * SDK on the main thread.
	 */
	class GetAuthCode extends  AsyncTask<String, Integer, String>{
		ContentValues contentValues;
		String url;
		public GetAuthCode(ContentValues contentValues,String url){
			this.contentValues = contentValues;
			this.url = url;
		}
		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
			try {
				strResult = CustomHttpURLConnection.postByHttpURLConnection(url, contentValues);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					Log.d("MyCard_result", result);
					// Both the outer state and data.ReturnCode must be 1 to start payment; when
					// state is not 1, nothing is shown.
					if (js.optInt("state") == 1) {
						JSONObject json = js.optJSONObject("data");
						Log.d("MyCard_data", json.toString());
						if (json.optInt("ReturnCode") == 1) {
							String authCode = json.optString("AuthCode");
							Log.d("MyCard_AuthCode", authCode);
							MyCardSDK sdk = new MyCardSDK(U8SDK.getInstance().getContext());
							Log.d("MyCardSDK newInstance", sdk.toString());
							sdk.StartPayActivityForResult(isTest,authCode);
							Log.d("MyCardSDK startPay", isTest + "");
						}else{
							ShowAlertDialog("get AuthCode failed："+js.optString("ReturnMsg"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();					
				}
			}else{
				// A null result means the POST threw, so the dialog names the URL that failed.
				ShowAlertDialog("get AuthCode failed：network:"+authCodeUrl);
			}
		}
		
	}

	/**
	 * Shows a one-button dialog; the button's empty listener leaves closing to AlertDialog's
	 * default behaviour.
	 */
	private void ShowAlertDialog(String msg) {
		new AlertDialog.Builder(U8SDK.getInstance().getContext()).setTitle("MyCard S2S API").setMessage(msg)
				.setPositiveButton(R.string.apk_pay_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
