/*
 * Walks the pay flow end to end. It covers the game's order request, the pay dialog listing the
 * configured ways, the SDK each way opens, server verification, and what the listener and
 * analytics records receive. setUp starts the local server, launches MainActivity until a token
 * exists, and installs a listener that collects results, the cart and pay results. tearDown clears
 * the static paid switches that the payment classes read, so a paid run can't carry into the next
 * test. Helpers open the dialog, pick a way by position, and hand asked activities and their
 * results back.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.adyen.core.PaymentRequest;
import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.stripe.android.Stripe;
import com.u8.sdk.verify.UToken;
import com.u8.sdk.view.CreditCardDialog;
import com.u8.sdk.view.PayDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdPay;
import standin.server.GameServers;
import testsupport.Host;
import tw.com.mycard.paymentsdk.PayActivity;

/** The pay job (J6): the game's order, the pay dialog, each pay way's SDK, verification and the pay result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayFlowTest {
	/**
	 * The dialog lists ways in this order, so a way's index here is its row: choose(6) clicks row
	 * 4.
	 */
	private static final List<Integer> WAYS = Arrays.asList(1, 3, 4, 5, 6, 8, 9); // payWays of sdk_params

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServers server;
	private MainActivity main;
	private UToken token;
	private PayParams cart;
	/**
	 * Code and message of each onResult call, in arrival order, e.g. "11 error purchasing ...".
	 */
	private final List<String> results = new ArrayList<>();
	/**
	 * One entry for each onPayResult call, so tests can check that none or exactly one arrived.
	 */
	private final List<PayResult> paid = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppsFlyerLib.asked.clear();
		AppEventsLogger.logged.clear();
		server = Host.startProcess(tmp.newFolder());
		main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		token = Host.verified(main);
		U8SDK.getInstance().setSDKListener(new DefaultU8SDKListener() {
			@Override
			public void onResult(int code, String msg) {
				results.add(code + " " + msg);
			}

			@Override
			public void onAddedToCart(PayParams params) {
				cart = params;
			}

			@Override
			public void onPayResult(PayResult result) {
				paid.add(result);
			}
		});
	}

	@After
	public void tearDown() {
		InAppBillingService.paid = false;
		PaymentActivity.paid = false;
		Stripe.paid = false;
		PaymentRequest.paid = false;
		PayActivity.paid = false;
	}

	/** The game's call: 60 Gems for 4.99 on server 7 by role r42. */
	private void gameBuys() {
		// The price 499 is in hundredths, which shows up as 4.99 in the added-to-cart event.
		ThirdPay.create().run("7", "s7", "r42", "Hero", 30, "gem_60", "60 Gems", 499, 1, "p", "pn", "pd");
	}

	private PayDialog openPayDialog() {
		gameBuys();
		assertTrue(Host.waitFor(() -> shown(PayDialog.class) != null, 5000));
		return shown(PayDialog.class);
	}

	private static <T extends Dialog> T shown(Class<T> cls) {
		// Returns the first showing dialog of the class. Dismissed ones are passed over, so null
		// means none is open.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (cls.isInstance(d) && d.isShowing())
				return cls.cast(d);
		return null;
	}

	private static LinearLayout wayList(PayDialog dialog) {
		return (LinearLayout) ((ViewGroup) dialog.findViewById(R.id.scrollView_Pay)).getChildAt(0);
	}

	private void choose(int way) {
		PayDialog dialog = openPayDialog();
		// Picking a way must also close the pay dialog.
		wayList(dialog).getChildAt(WAYS.indexOf(way)).performClick();
		assertFalse(dialog.isShowing());
	}

	private boolean asked(String path) {
		// Matches by prefix for either method, so a query string or a body after the path still
		// counts.
		for (String r : server.requests())
			if (r.startsWith("POST " + path) || r.startsWith("GET " + path))
				return true;
		return false;
	}

	private String order() {
		// Only valid once onAddedToCart has set cart, which happens when the game's order opens
		// the dialog.
		return cart.getOrderID();
	}

	/** The next activity the game asks for (the host has started all before). */
	private ShadowActivity.IntentForResult nextAsked() {
		// Peeks without consuming, so answerAsked can still hand the same request to the host.
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000));
		return shadowOf(main).peekNextStartedActivityForResult();
	}

	/** The host starts the activity the game asked for and hands its result back. */
	private Activity answerAsked(Class<? extends Activity> cls, int requestCode) {
		ShadowActivity.IntentForResult asked = nextAsked();
		// The started class and the request code must both match before the host starts the screen
		// and returns its result.
		assertEquals(cls.getName(), asked.intent.getComponent().getClassName());
		assertEquals(requestCode, asked.requestCode);
		Activity screen = Host.startAsked(main);
		assertTrue(Host.handBack());
		return screen;
	}

	/** Google Play's purchase screen, opened through the buy intent the billing service gave. */
	private void answerGooglePlay() {
		assertTrue(Host.waitFor(() -> shadowOf(main).getLastIntentSenderRequest() != null, 5000));
		ShadowActivity.IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
		// Consumes the buy intent so that later looks at started activities see only newer ones.
		Intent buy = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
		// The purchase screen's result code and intent go back under the intent sender's request
		// code.
		shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.pump(300);
	}

	private CreditCardDialog typeCard(String number, String expiry, String cvc) {
		CreditCardDialog dialog = shown(CreditCardDialog.class);
		ViewGroup widget = dialog.findViewById(R.id.card_input_widget);
		((EditText) widget.getChildAt(0)).setText(number);
		((EditText) widget.getChildAt(1)).setText(expiry);
		((EditText) widget.getChildAt(2)).setText(cvc);
		dialog.findViewById(R.id.btn_confirm).performClick();
		Host.pump(300);
		return dialog;
	}

	@Test
	public void gameOrderOpensPayDialogWithConfiguredWays() {
		PayDialog dialog = openPayDialog();
		// The order request carries user id, money 499, role, goods, server 7 and union 1001, and
		// productID has no value.
		assertTrue(server.requests().contains("POST /info/order_id/dragonxjp/xjp userID=" + token.getUserID()
				+ "&productID&money=499&roleID=r42&goodsId=gem_60&serverID=7&unionID=1001"));
		// Order ids are union-server-role-number, e.g. 1001-7-r42 followed by digits.
		assertTrue(order(), order().matches("1001-7-r42-\\d+"));
		assertEquals("gem_60", cart.getProductId());
		assertEquals(499, cart.getPrice());
		// One row per configured way, seven here.
		assertEquals(WAYS.size(), wayList(dialog).getChildCount());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.pay_scrollbar).getVisibility());
		String addedToCart = AppEventsLogger.logged.get(AppEventsLogger.logged.size() - 1);
		// The added-to-cart event carries 4.99 from the price of 499, plus the product id.
		assertTrue(addedToCart, addedToCart.startsWith(AppEventsConstants.EVENT_NAME_ADDED_TO_CART + " 4.99 ")
				&& addedToCart.contains("=gem_60"));
		Host.png(dialog, "pay_dialog");
	}

	@Test
	public void googlePlayPurchaseCancelledOrUnsignedNeverPays() {
		assertTrue(GooglePaySDK.getInstance().isSDKInit());
		choose(1);
		answerGooglePlay();
		// Cancelling the store screen reports code 11 with the store's cancel text.
		assertTrue(results.toString(), results.get(results.size() - 1).startsWith("11 error purchasing"));
		assertTrue(results.get(results.size() - 1).contains("User canceled"));

		// paid in the store, but the stand-in cannot sign as Google Play: the purchase check refuses it
		InAppBillingService.paid = true;
		choose(1);
		answerGooglePlay();
		assertTrue(results.get(results.size() - 1).contains("Signature verification failed"));
		// Waits so a late notify request would show up before asserting that none was sent.
		Host.pump(500);
		assertFalse(asked("/sdk/notifyServerUrl_google"));
		assertTrue(paid.isEmpty());
	}

	@Test
	public void googlePlayPayAskedWhileAQueryRunsIsReportedFailed() {
		choose(1);
		// A second pay asked for straight away, while the first is still querying, is reported as
		// the same error.
		GooglePaySDK.getInstance().pay(main, cart); // before the first pay's inventory query is back
		assertTrue(results.toString(), results.toString().contains("11 error purchasing"));
	}

	@Test
	public void molOrderOpensTheServersPaymentPage() {
		choose(3);
		Intent page = nextAsked().intent;
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// This way opens a server page in a browser, with the order id in its title, after the
		// order was sent to the server.
		assertTrue(page.getDataString(), page.getDataString().startsWith(GameServers.BASE + "/sdk/page?title=MOL+payment+of+order+" + order()));
		assertTrue(server.requests().toString().contains("orderID=" + order()));
	}

	@Test
	public void myCardUnpaidTradeIsNotVerified() {
		choose(4);
		// Request code 9999. The unpaid trade gets an auth code but is never sent for callback
		// verification.
		answerAsked(PayActivity.class, 9999);
		assertTrue(asked("/sdk/mycard_authCodeUrl"));
		Host.pump(500);
		assertFalse(asked("/sdk/mycard_callBackUrl"));
		assertTrue(paid.isEmpty());
	}

	@Test
	public void payPalCancelledPaymentIsNotVerified() {
		choose(5);
		// With PaymentActivity.paid false the screen answers as cancelled, so nothing is verified.
		answerAsked(PaymentActivity.class, 0);
		Host.pump(500);
		assertFalse(asked("/sdk/paypal_callBackUrl"));
		assertTrue(paid.isEmpty());
	}

	@Test
	public void payPalConfirmationTheServerCouldNotReadIsVerifiedLaterForItsOwnOrder() {
		PaymentActivity.paid = true;
		server.set("maintenance", "Down for maintenance"); // the callback answers an HTML page
		choose(5);
		answerAsked(PaymentActivity.class, 0);
		// Kept now because the next pay replaces cart and its order id.
		String first = order();
		assertTrue(Host.waitFor(() -> asked("/sdk/paypal_callBackUrl"), 5000));
		Host.pump(300);
		assertTrue(paid.isEmpty());

		// the next pay, cancelled, sends the kept confirmation again
		server.set("maintenance", "");
		PaymentActivity.paid = false;
		choose(5);
		answerAsked(PaymentActivity.class, 0);
		// The cancelled second pay still yields exactly one result, and it belongs to the first
		// order.
		assertTrue(Host.waitFor(() -> !paid.isEmpty(), 5000));
		Host.pump(300);
		assertEquals(1, paid.size());
		assertEquals(first, new Gson().fromJson(paid.get(0).getExtension(), PayParams.class).getOrderID());
	}

	@Test
	public void stripeCardDialogRefusesBadCardsAndDeclines() {
		choose(6);
		assertTrue(Host.waitFor(() -> shown(CreditCardDialog.class) != null, 5000));
		Host.png(shown(CreditCardDialog.class), "pay_card_dialog");
		// This number differs from the valid one only in its last digit, and it is refused on the
		// device before any request.
		typeCard("4242424242424241", "12/40", "123");
		assertEquals(main.getString(R.string.invalid_card_data), ShadowToast.getTextOfLatestToast());
		// Spaces in the number are accepted. With Stripe.paid false the card is declined, the
		// dialog stays open and no charge is requested.
		CreditCardDialog dialog = typeCard("4242 4242 4242 4242", "12/40", "123");
		assertEquals("Your card was declined.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(asked("/sdk/stripe_charge_url"));
	}

	@Test
	public void apkPayWithoutThePayAppOffersItsDownload() {
		// With activity checks on, starting an activity that nothing resolves fails, and the game
		// then offers the download.
		shadowOf(main.getApplication()).checkActivities(true); // the pay app is not installed
		choose(8);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Install the pay app to pay", shadowOf(dialog).getMessage().toString());
		shadowOf(main.getApplication()).checkActivities(false); // a browser takes the download
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = nextAsked().intent;
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download URL points at the local server.
		assertEquals("http://127.0.0.1:30009/update/pay.apk", download.getDataString());
	}

	@Test
	public void adyenUnpaidResultIsNotReported() {
		choose(9);
		// The session is requested, but an unpaid result never reaches the callback request.
		assertTrue(Host.waitFor(() -> asked("/sdk/AdyenSessionURL"), 5000));
		Host.pump(500);
		assertFalse(asked("/sdk/AdyenCallBackURL"));
		assertTrue(paid.isEmpty());
	}

	@Test
	public void paidCardGoesThroughServerChargeToPayResultAndPurchaseEvents() {
		// Tracking must already have started for the purchase event to be recorded.
		assertTrue(Host.waitFor(() -> AppsFlyerLib.asked.contains("startTracking(local-appsflyer-key)"), 5000));
		Stripe.paid = true;
		choose(6);
		// Set after choosing but before typing the card, so it governs the charge request.
		server.set("payVerify", "fail"); // the server refuses the charge: nothing is paid
		CreditCardDialog dialog = typeCard("4242424242424242", "12/40", "123");
		assertTrue(Host.waitFor(() -> asked("/sdk/stripe_charge_url"), 5000));
		Host.pump(500);
		// A refused charge keeps the card dialog open for another try.
		assertTrue(paid.isEmpty() && dialog.isShowing());

		server.set("payVerify", "ok");
		typeCard("4242424242424242", "12/40", "123");
		assertTrue(Host.waitFor(() -> !paid.isEmpty(), 5000));
		assertFalse(dialog.isShowing());
		// The charge request carries a token id starting with tok_ and the order id.
		assertTrue(server.requests().toString().matches("(?s).*POST /sdk/stripe_charge_url [^,]*tokenID=tok_.*")
				&& server.requests().toString().contains("orderID=" + order()));
		PayResult result = paid.get(0);
		assertEquals("gem_60", result.getProductID());
		// The pay result's extension is the cart serialized with Gson.
		assertEquals(new Gson().toJson(cart), result.getExtension());
		// Both analytics records get the purchase: 4.99 USD in one, and af_revenue 4.99 in the
		// other with level 30, server 7 and role r42 from gameBuys.
		assertTrue(AppEventsLogger.logged.contains("purchase 4.99 USD"));
		assertTrue(AppsFlyerLib.asked.toString(), AppsFlyerLib.asked.contains("trackEvent(af_purchase, {af_content_id=gem_60, "
				+ "af_content_type=60 Gems, af_currency=null, af_customer_user_id=" + token.getUserID()
				+ ", af_level=30, af_param_1=7, af_param_2=r42, af_revenue=4.99})"));
	}

	@Test
	public void apkPayAppIsAskedAndItsBroadcastReportsThePayResult() {
		choose(8);
		Intent payApp = nextAsked().intent;
		assertEquals("proj.unions.apkpay.PayActivity", payApp.getComponent().getClassName());
		// The pay app receives the cart as JSON, the user id and the server's notify URL. Nothing
		// is paid until its broadcast arrives.
		assertEquals(new Gson().toJson(cart), payApp.getStringExtra("payparams"));
		assertEquals(token.getUserID(), payApp.getIntExtra("userID", 0));
		assertEquals(GameServers.BASE + "/sdk/notifyServerUrl_google", payApp.getStringExtra("notifyUrl"));
		Host.pump(300);
		assertTrue(paid.isEmpty());

		// the pay app reports the paid order to ApkPayReceiver
		main.sendBroadcast(new Intent("proj.unions.game.APK_PAY_RESULT").putExtra("payparams", payApp.getStringExtra("payparams")));
		assertTrue(Host.waitFor(() -> !paid.isEmpty(), 2000));
		assertEquals("gem_60", paid.get(0).getProductID());
		assertEquals(new Gson().toJson(cart), paid.get(0).getExtension());
	}

	@Test
	public void singleConfiguredWaySkipsTheDialog() {
		// Re-initialises the SDK with params whose payWays is only "5", so the order goes straight
		// to PaymentActivity with request code 0 and no pay dialog is shown.
		MainSDK.getInstance().init(new SDKParams(main) {
			@Override
			public String getString(String key) {
				return "payWays".equals(key) ? "5" : super.getString(key);
			}
		});
		gameBuys();
		answerAsked(PaymentActivity.class, 0);
		assertNull(shown(PayDialog.class));
	}
}
