/*
 * Calls U8HttpUtils.httpGet and httpPost directly against a game server started without the app,
 * and checks both the request the server logged and the body returned. It also checks that a
 * missing path, a null URL and a closed port each give null instead of an exception.
 */
package com.u8.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class U8HttpUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServers server;
	private final Map<String, String> params = new HashMap<>();

	@Before
	public void setUp() throws Exception {
		// Starts only the server, without a process, so the log holds just this test's requests.
		server = GameServers.start(tmp.newFolder());
		params.put("appID", "1");
		// The é, the spaces and the & test the encoding: UTF-8 percent escapes give H%C3%A9,
		// spaces become '+', and '&' becomes %26.
		params.put("roleName", "Hé & co");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getSendsTheQueryAndPostTheFormAndBothReturnTheBody() throws Exception {
		String got = U8HttpUtils.httpGet(GameServers.BASE + "/sdk/allInOneConfigUrl", params);
		assertEquals("1", new JSONObject(got).getJSONObject("data").getString("appsflyer_open"));
		params.put("roleID", "r9");
		params.put("serverID", "4");
		String posted = U8HttpUtils.httpPost(GameServers.BASE + "/sdk/getSecondNoticeUrl", params);
		assertEquals(1, new JSONObject(posted).getInt("state"));

		// The log keeps arrival order, so index 0 is the GET and index 1 is the POST.
		String get = server.requests().get(0), post = server.requests().get(1);
		assertTrue(get, get.startsWith("GET /sdk/allInOneConfigUrl?") && get.contains("roleName=H%C3%A9+%26+co"));
		// The POST's path is followed by a space, not '?', so its parameters are in the form body,
		// which its log entry also holds.
		assertTrue(post, post.startsWith("POST /sdk/getSecondNoticeUrl ") && post.contains("roleID=r9"));
	}

	@Test
	public void failuresGiveNullWithoutThrowing() throws Exception {
		assertNull(U8HttpUtils.httpGet(GameServers.BASE + "/cdn/missing.zip", params));
		assertNull(U8HttpUtils.httpPost(null, params));
		int closed;
		// Binding port 0 picks a free port; the socket closes when the try ends, so nothing
		// listens there and the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertNull(U8HttpUtils.httpPost("http://127.0.0.1:" + closed + "/sdk/loginVerifyUrl", params));
	}
}
