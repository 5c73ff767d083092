/*
 * Wraps an in-app billing helper in a singleton that buys products and settles them with a game
 * server. initSDK must run first: it reads the public key and notify URL, starts the helper's
 * async setup, and hooks login and activity callbacks. Once setup has succeeded, each pay request
 * and each login auth result first queries the owned purchases. Unconsumed purchases are posted to
 * the server on a worker thread, and a nonzero server state gets them consumed on the UI thread. A
 * new purchase flow starts only when the requested product is not already owned; otherwise a
 * successful consume of that product re-queries and starts it.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.u8.sdk.gpay.IabHelper;
import com.u8.sdk.gpay.IabResult;
import com.u8.sdk.gpay.Inventory;
import com.u8.sdk.gpay.Purchase;
import com.u8.sdk.gpay.SkuDetails;
import com.u8.sdk.log.Log;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePaySDK {
	private static GooglePaySDK googleSDK;

	private IabHelper mHelper;
	private Activity context;
	private String publicKey;
	private String notifyServerUrl;

	/**
	 * Set only when the helper's setup succeeds; while it is false, inventory queries, and so
	 * pay(), do nothing.
	 */
	private boolean isInit;

	public static GooglePaySDK getInstance() {
		if (googleSDK == null) {
			googleSDK = new GooglePaySDK();
		}
		return googleSDK;
	}

	private GooglePaySDK() {

	}

	/**
	 * Parameters are parsed before setup because the helper is built with publicKey.
	 */
	public void initSDK(SDKParams params) {
		parseSDKParams(params);
		initSDK(U8SDK.getInstance().getContext());

	}

	private void initSDK(Activity context) {
		logDebug("start init");
		this.context = context;
		mHelper = new IabHelper(context, publicKey);
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				logDebug(result.getMessage());
				if (result.isFailure()) {
					logDebug("init failed！");
					U8SDK.getInstance().onResult(22,
							"there was a problem" + result);
				} else {
					logDebug("init suc！");
					U8SDK.getInstance().onResult(1,
							"init success" + result);
					isInit = true;

				}
			}
		});

		// After each login auth result, this re-queries without pay params so that purchases left
		// unconsumed earlier are posted to the server and consumed.
		U8SDK.getInstance().setSDKListener(new DefaultU8SDKListener() {

			@Override
			public void onAuthResult(UToken authResult) {
				if (isSDKInit()){
					queryInventoryAsync(null);
				}
			}
		});

		U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

			@Override
			public void onStart() {
				logDebug("start called");
				super.onStart();
			}

			@Override
			public void onDestroy() {

				logDebug("destroy called");
				dispose();
			}

			// Hands activity results to the helper so the purchase flow launched with request code
			// 2048 can finish.
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				if (mHelper != null) {
					if (!mHelper.handleActivityResult(requestCode, resultCode,
							data)) {
						super.onActivityResult(requestCode, resultCode, data);
					}
					logDebug("onActivityResult(" + requestCode + "," + resultCode
							+ "," + data);
					super.onActivityResult(requestCode, resultCode, data);
				}
			}

		});

	}

	private void parseSDKParams(SDKParams params) {
		this.notifyServerUrl = params.getString("notifyServerUrl_google");
		this.publicKey = params.getString("publicKey");
	}

	void logDebug(String msg) {
		Log.d("GoogleSDK", msg);
	}

	/**
	 * Goes through the inventory query instead of buying directly, so an owned, unconsumed copy of
	 * the product is settled before a new purchase starts.
	 */
	public void pay(Activity context, final PayParams data) {
		queryInventoryAsync(data);
	}

	/**
	 * The HTTP post runs synchronously, so callers invoke this off the UI thread. infos and
	 * detailses are parallel lists: entry i of both describes the same product.
	 */
	private void notifyServerPayment(final List<Purchase> infos,
			final List<SkuDetails> detailses, final PayParams data) {
		JSONArray objs = new JSONArray();
		try {
			for (int i = 0; i < infos.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("title", detailses.get(i).getTitle());
				obj.put("description", detailses.get(i).getDescription());
				obj.put("currency_code", detailses.get(i).getCurrency_code());
				obj.put("amount_micros", detailses.get(i).getAmount_micros());
				obj.put("price", detailses.get(i).getPrice());

				obj.put("developerPayload", infos.get(i).getDeveloperPayload());
				obj.put("orderId", infos.get(i).getOrderId());
				obj.put("packageName", infos.get(i).getPackageName());
				obj.put("productId", infos.get(i).getSku());
				obj.put("purchaseState", infos.get(i).getPurchaseState());
				obj.put("purchaseTime", infos.get(i).getPurchaseTime());
				obj.put("purchaseToken", infos.get(i).getToken());
				objs.put(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelID", "" + U8SDK.getInstance().getCurrChannel());
		params.put("purchaseJsonData", objs.toString());
		params.put("userID", "" + U8SDK.getInstance().getUToken().getUserID() );

		String result = U8HttpUtils.httpPost(notifyServerUrl, params);
		Log.e("GooGlePaySDK", "---------------------------------" + params);
		Log.e("GooGlePaySDK", "---------------------------------" + result);
		logDebug(result);
		logDebug("vertify response:" + result);

		// resultCode stays 0 when the response has no parsable state, which leaves the purchases
		// unconsumed for the next query to resend. State 5 also reports each purchase to the game,
		// and any other nonzero state only consumes: state 3 consumes silently, while state 0
		// keeps the purchases.
		int resultCode = 0;
		try {
			JSONObject resultJson = new JSONObject(result);
			resultCode = resultJson.getInt("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultCode != 0) {
			if (resultCode == 5) {
				// report each purchase using the pay params stored under its order id
				try {
					for (Purchase purchase : infos) {
						try {
							PayResult payResult = new PayResult();
							// The developer payload is the order ID that startPay stored these pay
							// params under, so this recovers the original request; a missing entry
							// gives an empty string, Gson returns null, and nothing is reported.
							PayParams d = new Gson().fromJson((String) SharedPreferencesUtils.getParam(U8SDK.getInstance().getContext(), purchase.getDeveloperPayload(), ""), PayParams.class);
							if (d != null) {
								payResult.setProductID(d.getProductId());
								payResult.setProductName(d.getProductName());
								payResult.setExtension(new Gson().toJson(d));
								U8SDK.getInstance().onPayResult(payResult);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Consuming is posted to the UI thread because this method runs on a worker thread.
			U8SDK.getInstance()
					.getContext()
					.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							consumeAsync(infos, detailses, data);
						}
					});
		}
	}

	private void queryInventoryAsync(final PayParams data) {
		// Does nothing before setup succeeds, and a failed query is dropped without any callback.
		if (isSDKInit()) {
			try {
				mHelper.queryInventoryAsync(true, null, null,
				        new IabHelper.QueryInventoryFinishedListener() {
				            @Override
				            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				                if (!result.isFailure()) {
				                    final List<Purchase> purchases = inv.getAllPurchases();
									logDebug("all products counts:"+purchases.size());
									final List<SkuDetails> skudetailses = new ArrayList<SkuDetails>();
									boolean isContain = false;
									for (int i = 0 ; i < purchases.size() ; i++) {
										Purchase purchase = purchases.get(i);
										// Details are fetched per SKU and added at the same index
										// i, keeping the list aligned with purchases for
										// notifyServerPayment.
										SkuDetails details = inv.getSkuDetails(purchase.getSku());
										logDebug(details.getSku());
										skudetailses.add(i, details);
										if (data != null) {
											// isContain becomes true if the requested product is
											// already owned; buying then waits until that
											// product's consume succeeds.
											isContain = isContain || data.getProductId().equals(purchase.getSku());
										}
									}
									if (purchases.size() > 0) {
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												notifyServerPayment(purchases, skudetailses, data);
											}
										}).start();
									}
									if (data != null && isContain == false) {
										startPay(data);
									}
				                }
				            }
				        });
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
				// Only pay requests report this error; background queries fail silently.
				if (data != null) {
					U8SDK.getInstance().onResult(11, "error purchasing" + e);
				}
			}
		}
	}

	public void startPay(final PayParams data) {
		// The pay params are saved under the order ID, which is also passed as the developer
		// payload, so notifyServerPayment can recover them from the purchase.
		SharedPreferencesUtils.setParam(U8SDK.getInstance().getContext(), data.getOrderID(), new Gson().toJson(data));
		try {
			mHelper.launchPurchaseFlow(context, data.getProductId(), 2048,
					new IabHelper.OnIabPurchaseFinishedListener() {

						@Override
						public void onIabPurchaseFinished(IabResult result,
								Purchase info) {
							if (result.isFailure()) {
								logDebug("pay failed！");
								U8SDK.getInstance().onResult(11,
										"error purchasing" + result);
							} else {
								logDebug("pay suc！");
								U8SDK.getInstance().onResult(10,
										"success purchasing" + result);
								// Re-queries so the new purchase is posted to the server and
								// consumed.
								queryInventoryAsync(null);
							}
						}

					}, data.getOrderID());
		} catch (Exception e) {
			e.printStackTrace();
			U8SDK.getInstance().onResult(11, "error purchasing" + e);
		}
	}

	private void consumeAsync(final List<Purchase> infos, final List<SkuDetails> detailses, final PayParams data) {
		if (mHelper != null && infos != null) {

			try {
				mHelper.consumeAsync(infos, new IabHelper.OnConsumeMultiFinishedListener() {

					
					@Override
					public void onConsumeMultiFinished(List<Purchase> purchases,
							List<IabResult> results) {
						if (mHelper != null) {
							for (IabResult iabResult : results) {
								if (data != null) {
									// Results are matched to purchases by index. Only the product
									// of the pending pay request matters: once it is consumed,
									// querying again with data finds it no longer owned and starts
									// its purchase flow.
									if (data.getProductId().equals(purchases.get(results.indexOf(iabResult)).getSku())) {
										if (iabResult.isSuccess()){
											logDebug("consume suc！");
											queryInventoryAsync(data);
										}else {
											logDebug("consume failed！");
										}
									}
								}
							}
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called on activity destroy; mHelper keeps its reference afterwards.
	 */
	private void dispose() {
		logDebug("dipose called");
		if (mHelper != null)
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
	}

	public boolean isSDKInit(){
		return this.isInit;
	}
}
