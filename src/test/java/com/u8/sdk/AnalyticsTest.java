/*
 * Checks that purchase tracking starts only when the local game server's config switches it on,
 * and that a pay-result broadcast becomes one purchase event. Each test starts the server in a
 * fresh temporary folder and launches MainActivity. It then waits for the update page and for both
 * the APK check and SDK config requests. AppsFlyerLib.asked records every call and is static, so
 * it is cleared first.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.u8.sdk.ui.UserResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import proj.unions.game.MainActivity;
import standin.server.GameServers;
import testsupport.Host;

/** AppsFlyer (J13): switched on by the server's config, a purchase event for each pay result. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServers server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppsFlyerLib.asked.clear();
		server = Host.startProcess(tmp.newFolder());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void launch() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the config is asked, the splash's delayed switch and the update check are through
		assertTrue(Host.waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_UpdateRes
				&& server.requests().stream().anyMatch(r -> r.startsWith("GET /update/check_apk"))
				&& server.requests().stream().anyMatch(r -> r.startsWith("GET /sdk/allInOneConfigUrl?")), 10000));
		// Gives work queued after the config answer time to finish before the asserts.
		Host.pump(300);
	}

	@Test
	public void staysOffUnlessTheServerSwitchesItOn() {
		// Set before launch, so the config the game asks for already carries the switch off.
		server.set("appsflyer_open", "0");
		launch();
		assertFalse(AppsFlyerSDK.isOpen);
		assertTrue(AppsFlyerLib.asked.toString(), AppsFlyerLib.asked.isEmpty());
	}

	@Test
	public void startsWhenSwitchedOnAndRecordsEachPurchase() {
		launch();
		assertTrue(Host.waitFor(() -> AppsFlyerLib.asked.contains("startTracking(local-appsflyer-key)"), 5000));
		assertTrue(AppsFlyerLib.asked.contains("sendDeepLinkData(MainActivity)"));
		assertTrue(AppsFlyerLib.asked.contains("setCollectIMEI(false)"));

		// a verified guest, then the pay APK reports a purchase
		Intent login = new Intent().putExtra("userResult", new UserResult(9, "d", "d", "d"));
		// Hands MainActivity a login result for request 1 with code 12315 and a user extra. The
		// test then waits for the token that this sign-in produces.
		shadowOf(main).callOnActivityResult(1, 12315, login);
		assertTrue(Host.waitFor(() -> U8SDK.getInstance().getUToken() != null, 10000));
		int userID = U8SDK.getInstance().getUToken().getUserID();
		PayParams order = new PayParams();
		order.setProductId("gem_6");
		order.setProductName("Gems");
		order.setPrice(600);
		order.setServerId("s1");
		order.setRoleId("r1");
		order.setRoleLevel(9);
		order.setOrderID("u1-s1-r1-1");
		// setPackage limits the broadcast to this app's receivers.
		main.sendBroadcast(new Intent("proj.unions.game.APK_PAY_RESULT").setPackage(main.getPackageName())
				.putExtra("payparams", new Gson().toJson(order)));
		Host.pump(100);

		// Price 600 becomes af_revenue 6.0, i.e. divided by 100. The order sets no currency, so it
		// shows as null. The event must be the last recorded call, and any change in key order
		// breaks the match.
		assertEquals("trackEvent(af_purchase, {af_content_id=gem_6, af_content_type=Gems, af_currency=null, af_customer_user_id="
				+ userID + ", af_level=9, af_param_1=s1, af_param_2=r1, af_revenue=6.0})",
				AppsFlyerLib.asked.get(AppsFlyerLib.asked.size() - 1));
	}
}
