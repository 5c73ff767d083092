/*
 * Drives MainActivity under Robolectric against a local game server that each test starts, and
 * checks what reaches the U8SDK singleton and the objects registered with it. setUp starts the
 * process and the activity, then waits until MainActivity asks for a login screen. From that point
 * each test can feed a login result back through callOnActivityResult. Tests register
 * ActivityCallbackAdapter and IU8SDKListener instances, drive lifecycle steps or role updates, and
 * compare the recorded calls, the UToken U8SDK holds, the native game's notices and the server's
 * request log.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.ui.UserResult;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdPay;
import standin.game.NativeGame;
import standin.server.GameServers;
import testsupport.Host;

/** The SDK core's jobs as MainActivity joins them: lifecycle forwarding, login verification, role data. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

	/**
	 * Gives each test a new empty folder, which setUp hands to Host.startProcess as the process's
	 * data.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The server this test started; tests change its answers with set, read its request log and
	 * stop it.
	 */
	private GameServers server;
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		// a new start of the process, with an update server that offers nothing new
		server = Host.startProcess(tmp.newFolder());
		// setup() runs create, start and resume, so the activity is already resumed when a
		// lifecycle test first pauses it.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// past the splash and the update, the app asks for its login screen
		assertTrue(Host.waitFor(() -> shadowOf(main.get()).getNextStartedActivityForResult() != null, 20000));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The login screen's result for a guest who has bound no account. */
	private void guestLogsIn() {
		// callOnActivityResult hands this intent straight to MainActivity.onActivityResult with no
		// login screen running; MainActivity reads the result under the key userResult.
		Intent data = new Intent();
		data.putExtra("userResult", new UserResult(9, "d", "d", "d"));
		shadowOf(main.get()).callOnActivityResult(1, 12315, data);
	}

	/**
	 * Stores each callback it receives as a string, in arrival order, so a whole sequence can be
	 * compared at once; activity results are stored with their request and result codes, for
	 * example "result 7/3".
	 */
	private static class Recorder extends ActivityCallbackAdapter {
		final List<String> calls = new ArrayList<>();

		@Override public void onStart() { calls.add("start"); }
		@Override public void onResume() { calls.add("resume"); }
		@Override public void onPause() { calls.add("pause"); }
		@Override public void onStop() { calls.add("stop"); }
		@Override public void onRestart() { calls.add("restart"); }
		@Override public void onDestroy() { calls.add("destroy"); }
		@Override public void onNewIntent(Intent intent) { calls.add("newIntent"); }
		@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
			calls.add("result " + requestCode + "/" + resultCode);
		}
	}

	@Test
	public void lifecycleReachesEveryActivityCallbackOnce() {
		// Registers a twice and b once; a.calls holding each event once shows that registering a
		// twice does not double its calls.
		Recorder a = new Recorder(), b = new Recorder();
		U8SDK.getInstance().setActivityCallback(a);
		U8SDK.getInstance().setActivityCallback(b);
		U8SDK.getInstance().setActivityCallback(a);

		// ActivityController.restart runs onRestart and then onStart, which is why "restart" is
		// followed by "start" before "resume" in the expected list.
		main.pause().stop().restart().resume().newIntent(new Intent());
		shadowOf(main.get()).callOnActivityResult(7, 3, null);
		// The activity is paused and stopped again before destroy, which gives the second "pause"
		// and "stop" in the list.
		main.pause().stop().destroy();

		assertEquals(java.util.Arrays.asList("pause", "stop", "restart", "start", "resume", "newIntent", "result 7/3", "pause", "stop", "destroy"), a.calls);
		// b must see the same sequence as a, so registering a again neither removed b nor changed
		// the order b received.
		assertEquals(a.calls, b.calls);
	}

	@Test
	public void verifiedLoginGivesTheGameTheServersUserAndToken() throws Exception {
		guestLogsIn();
		// Verification runs after onActivityResult returns, so the test polls until U8SDK holds a
		// token.
		assertTrue(Host.waitFor(() -> U8SDK.getInstance().getUToken() != null, 10000));
		UToken token = U8SDK.getInstance().getUToken();
		assertTrue(token.isSuc());

		// the server's own answer for the same guest device
		Map<String, String> again = new HashMap<>();
		// Asks the server directly with the same extension JSON holding the MD5 device id; for the
		// same device it must return the userID and token the SDK stored.
		again.put("extension", new JSONObject().put("deviceID", DeviceUtil.getMD5UniqueId(main.get())).toString());
		JSONObject answer = new JSONObject(U8HttpUtils.httpPost(GameServers.BASE + "/sdk/loginVerifyUrl", again)).getJSONObject("data");
		assertEquals(answer.getInt("userID"), token.getUserID());
		assertEquals(answer.getString("token"), token.getToken());

		// The game gets userID and token joined by '#'; for example, user 5 with token abc gives
		// "noticeLoginGame(5#abc)".
		String notice = "noticeLoginGame(" + answer.getInt("userID") + "#" + answer.getString("token") + ")";
		assertTrue(Host.waitFor(() -> NativeGame.notices().contains(notice), 5000));
		assertEquals(MainActivity.S_Game, MainActivity.getCurPageIndex());
	}

	@Test
	public void failedVerificationShowsLoginFailed() {
		// Makes the server answer loginVerify with a failure for the rest of this test.
		server.set("loginVerify", "fail");
		guestLogsIn();
		assertTrue(Host.waitFor(() -> U8SDK.getInstance().getUToken() != null, 10000));
		assertFalse(U8SDK.getInstance().getUToken().isSuc());
		assertEquals("Login Failed, please try again later", ShadowToast.getTextOfLatestToast());

		// the verification server is down
		ShadowToast.reset();
		server.stop();
		// Keeps the failed token so the wait below can notice a new token object by reference;
		// isSuc alone would already read false.
		UToken before = U8SDK.getInstance().getUToken();
		guestLogsIn();
		assertTrue(Host.waitFor(() -> U8SDK.getInstance().getUToken() != before, 10000));
		assertFalse(U8SDK.getInstance().getUToken().isSuc());
		assertEquals("Login Failed, please try again later", ShadowToast.getTextOfLatestToast());
		// Neither failure may move MainActivity to the game page.
		assertNotEquals(MainActivity.S_Game, MainActivity.getCurPageIndex());
	}

	@Test
	public void updateRoleReachesEveryListener() {
		final List<RoleExtraData> a = Collections.synchronizedList(new ArrayList<>()), b = Collections.synchronizedList(new ArrayList<>());
		IU8SDKListener la = new DefaultU8SDKListener() {
			@Override public void onUpdateRole(RoleExtraData role) { a.add(role); }
		};
		// la is registered twice and the second listener once; each list ending with exactly one
		// role shows that each listener is called once per update.
		U8SDK.getInstance().setSDKListener(la);
		U8SDK.getInstance().setSDKListener(new DefaultU8SDKListener() {
			@Override public void onUpdateRole(RoleExtraData role) { b.add(role); }
		});
		U8SDK.getInstance().setSDKListener(la);

		// Passes the role fields as the game would; U8SDK then returns them from getRoleData.
		ThirdPay.create().updateRole("r1", "Hero", 12, 3, "Guild", 5, 100);

		RoleExtraData role = U8SDK.getInstance().getRoleData();
		assertEquals("r1", role.getRoleID());
		assertEquals(Collections.singletonList(role), a);
		assertEquals(Collections.singletonList(role), b);
		// GoogleGameSDK's listener got it too: it asks for the second notice of this role
		assertTrue(Host.waitFor(() -> {
			// The log holds each request as its method and path first, so startsWith selects a
			// POST to getSecondNoticeUrl and contains checks its role.
			for (String r : server.requests())
				if (r.startsWith("POST /sdk/getSecondNoticeUrl") && r.contains("roleID=r1"))
					return true;
			return false;
		}, 5000));
	}
}
