/*
 * Binds Google Play's billing service in startSetup, then uses the bound IInAppBillingService in
 * mService for purchases, inventory queries and consumption. mAsyncOperation lets one operation
 * run at a time: flagStartAsync sets it, and each operation's end clears it. Queries and consumes
 * do their remote calls on worker threads and post back through mHandler. A purchase finishes only
 * when the host activity passes its onActivityResult to handleActivityResult, which matches the
 * stored request code and listener. dispose unbinds the service, and afterwards connection
 * callbacks and posted results no longer reach listeners.
 */
package com.u8.sdk.gpay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.u8.sdk.log.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (Google Play billing API 3) over the billing service that Google Play offers as a bound
 * service. Every purchase must carry Google Play's signature, checked against the app's base64 public key:
 * a purchase that fails the check is refused, and left out of the inventory. Results reach the listeners
 * on the main thread; one asynchronous operation runs at a time.
 */
public class IabHelper {
	/**
	 * 0 is the service's success code. The negative codes are set by this helper when a remote
	 * call throws, a reply is malformed, a signature fails, the buy intent cannot be sent, the
	 * user cancels, or no billing service can be bound.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	static final int IABHELPER_BILLING_UNAVAILABLE = -1009;

	/**
	 * startSetup resolves this action through the package manager to find the billing service.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Passed on every service call, and isBillingSupported must answer OK for it.
	 */
	static final int API_VERSION = 3;

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Posts worker-thread results to the main looper, so query and consume listeners run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	/**
	 * Set by dispose. Later connection callbacks and posted results check it and return without
	 * calling listeners.
	 */
	private boolean mDisposed;
	/**
	 * Name of the running operation, or null when idle. It is read and written only under this
	 * object's lock.
	 */
	private String mAsyncOperation;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * The request code and listener of the purchase in flight. handleActivityResult takes only a
	 * result with this code, and only while the listener is set.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Binds through the application context when there is one, so the binding is not tied to a
		// single activity.
		mContext = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds Google Play's billing service and tells whether it sells in-app products to this app. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		Intent serviceIntent = new Intent(BIND_ACTION);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		// No package answers the bind action. Setup then fails at once, on the caller's thread.
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		// Makes the intent explicit with the first match's package and class, since bindService
		// rejects implicit intents on newer Android.
		serviceIntent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name));
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, and the listener is not
				// called.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// Any exception from the remote call becomes IABHELPER_REMOTE_EXCEPTION, so
					// this callback always reports a result.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (Exception e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("billing supported: " + response);
				listener.onIabSetupFinished(response == BILLING_RESPONSE_RESULT_OK
						? new IabResult(response, "Setup successful.")
						: new IabResult(response, "Error checking for billing v3 support."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only mService is cleared. Afterwards launchPurchaseFlow reports billing
				// unavailable, and queries and consumes fail with IABHELPER_REMOTE_EXCEPTION when
				// they call the null service.
				mService = null;
			}
		};
		// When bindService returns false, no connection will come, so the listener is told right
		// away.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service could not be bound."));
		}
	}

	public void dispose() throws IabAsyncInProgressException {
		synchronized (this) {
			// Checked under the same lock flagStartAsync uses. If an operation is running, dispose
			// throws and changes nothing.
			if (mAsyncOperation != null) {
				throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
			}
		}
		// Set before unbinding, so a connection callback that arrives later returns early.
		mDisposed = true;
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		// With no listener, a later handleActivityResult returns false.
		mPurchaseListener = null;
	}

	/** Opens Google Play's purchase screen for the SKU; the result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) throws IabAsyncInProgressException {
		// With no bound service, the listener is called at once on the caller's thread, and no
		// operation is flagged.
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing is not set up."), null);
			return;
		}
		// Every failure path below clears the flag. On success it stays set until
		// handleActivityResult runs.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen opens, so the returning result can be matched.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The three zeros are flagsMask, flagsValues and extraFlags. The result comes back to
			// the activity's onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			flagEndAsync();
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e), null);
		}
	}

	/** Takes the purchase screen's result; false when the request code is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another request code, or results that arrive when no purchase is pending,
		// are left for the caller to handle.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so each purchase is reported once.
		mPurchaseListener = null;
		flagEndAsync();
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, leaving the outcome to resultCode and the
		// extras.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// For example, RESULT_OK with code 0 and signed data gives Success and a parsed Purchase.
		// RESULT_OK with a non-zero code gives that code. Any other resultCode gives
		// IABHELPER_USER_CANCELLED, whatever the code.
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			if (purchaseData == null) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData"), null);
			} else if (!verifyPurchase(purchaseData, signature)) {
				// A purchase that fails verification is never handed to the listener.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
			} else {
				try {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
				} catch (Exception e) {
					// Purchase parsing throws on malformed purchase JSON, which is reported as a
					// bad response.
					listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				}
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		}
		return true;
	}

	/** Reads the verified purchases (and, asked for, their products' details) on a worker thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// If another operation is running, this throws on the caller's thread and no thread
		// starts.
		flagStartAsync("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
					// Details are fetched only after purchases are read successfully, because the
					// owned SKUs go into the details query. moreSubsSkus is not used.
					if (result.isSuccess() && querySkuDetails) {
						result = querySkuDetails(inv, moreItemSkus);
					}
				} catch (Exception e) {
					// Also catches a null service and unparseable purchase or detail JSON.
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory: " + e);
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared before the listener runs, so the listener may start
						// the next operation, such as consumeAsync, from its callback.
						flagEndAsync();
						if (!mDisposed) {
							// On failure the listener gets null instead of the partly filled
							// inventory.
							listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
						}
					}
				});
			}
		}).start();
	}

	/** Consumes the purchases on a worker thread; results.get(i) belongs to purchases.get(i). */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Each purchase adds exactly one result, even when its call fails, which keeps
				// results.get(i) paired with purchases.get(i).
				for (Purchase purchase : purchases) {
					int response;
					try {
						// An empty token gives IABHELPER_BAD_RESPONSE without a remote call.
						// Otherwise the service's answer is the code, and 0 means consumed.
						response = TextUtils.isEmpty(purchase.getToken()) ? IABHELPER_BAD_RESPONSE
								: mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					} catch (Exception e) {
						response = IABHELPER_REMOTE_EXCEPTION;
					}
					results.add(new IabResult(response, "Consume " + purchase.getSku()));
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// As in queryInventoryAsync, the flag is cleared before the listener can
						// start another operation.
						flagEndAsync();
						if (!mDisposed) {
							listener.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv) throws Exception {
		String continueToken = null;
		// Reads owned items page by page. A non-empty INAPP_CONTINUATION_TOKEN is passed to the
		// next call, and an empty or absent one ends the loop.
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt("RESPONSE_CODE");
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// A non-OK code is passed on. An OK reply missing either list becomes
			// IABHELPER_BAD_RESPONSE.
			if (response != BILLING_RESPONSE_RESULT_OK || dataList == null || signatureList == null) {
				return new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory (querying owned items).");
			}
			// The two lists are parallel, with signature i belonging to data i. A failed check
			// skips only that purchase, and the query still succeeds.
			for (int i = 0; i < dataList.size(); i++) {
				if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(dataList.get(i)));
				} else {
					logDebug("purchase signature verification FAILED, not adding item: " + dataList.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(Inventory inv, List<String> moreSkus) throws Exception {
		ArrayList<String> skus = new ArrayList<String>();
		// Asks about every owned SKU plus the extra ones, each once. For example, owned A and B
		// with moreSkus [B, C] query A, B and C.
		for (Purchase p : inv.getAllPurchases()) {
			skus.add(p.getSku());
		}
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skus.contains(sku)) {
					skus.add(sku);
				}
			}
		}
		// An empty SKU list counts as success and makes no remote call.
		if (skus.isEmpty()) {
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "No SKUs to query.");
		}
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skus);
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK || list == null) {
			return new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response, "Error refreshing inventory (querying prices of items).");
		}
		// Each entry is one SKU's JSON, and SkuDetails parsing may throw, which reaches the
		// caller's catch.
		for (String json : list) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Google Play signs the purchase data with the app's key (SHA1withRSA); no key or no signature fails. */
	private boolean verifyPurchase(String signedData, String signature) {
		// An empty key, data or signature fails at once, so an unset key rejects every purchase.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The key is decoded and parsed on every check. A malformed key throws, and that
			// counts as a failed check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			// The signature is base64 as well. It matches only the exact UTF-8 bytes of the
			// purchase data.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("signature check failed: " + e);
			return false;
		}
	}

	/**
	 * Synchronized, so two threads cannot both see null and start.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = null;
	}

	private void logDebug(String msg) {
		// Logs only after enableDebugLogging(true).
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	/**
	 * Called from onServiceConnected, or on the caller's thread when setup fails before binding.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		/**
		 * inv is null unless result is a success.
		 */
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		/**
		 * info is null unless result is a success.
		 */
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeMultiFinishedListener {
		/**
		 * results has one entry per purchase, in the same order.
		 */
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Thrown by flagStartAsync and dispose while an operation is running.
	 */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}
}
