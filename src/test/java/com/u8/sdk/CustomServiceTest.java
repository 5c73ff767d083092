/*
 * Exercises the login screen's customer-service button against the two help desks the server's
 * config chooses between. It also checks the identity and tags the game passes for the current
 * role. Each test starts the local server, launches MainActivity and waits for the update page and
 * the APK check. ZendeskConfig.asked and ELvaChatServiceSdk.asked are static call records cleared
 * first, so the asserts can read their last entries.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.ljoy.chatbot.sdk.ELvaServiceActivity;
import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.ui.U8LoginActivity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdPay;
import standin.server.GameServers;
import testsupport.Host;

/** Customer service (J10) from the login screen's service button, and the Zendesk identity of a role (J7). */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServers server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		ZendeskConfig.asked.clear();
		ELvaChatServiceSdk.asked.clear();
		server = Host.startProcess(tmp.newFolder());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the splash's delayed switch and the update check are through before the test goes on
		assertTrue(Host.waitFor(() -> MainActivity.getCurPageIndex() == MainActivity.S_UpdateRes
				&& server.requests().stream().anyMatch(r -> r.startsWith("GET /update/check_apk")), 10000));
		Host.pump(200);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the login screen of a player who has bound an account before, and taps its service button. */
	private void tapServiceButton() {
		// isFirstTime is stored as the string "false", not a boolean. Both flags are set before
		// the login activity is built, so they are in place when it starts.
		SharedPreferencesUtils.setParam(main, "isBindAccount", true);
		SharedPreferencesUtils.setParam(main, "isFirstTime", "false");
		U8LoginActivity login = Robolectric.buildActivity(U8LoginActivity.class).setup().get();
		View service = login.findViewById(R.id.serviceBtn);
		// The button may only become visible later, so the test waits for it instead of clicking
		// at once.
		assertTrue(Host.waitFor(() -> service.getVisibility() == View.VISIBLE, 10000));
		service.performClick();
		Host.pump(100);
	}

	/** The activities started since the last look (the game's own login screen among them). */
	private List<Class<?>> startedFromGame() {
		Intent next;
		List<Class<?>> started = new ArrayList<>();
		// Drains MainActivity's queue of started activities, so a second call sees only newer
		// ones. Intents with no component are skipped.
		while ((next = shadowOf(main).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				try {
					started.add(Class.forName(next.getComponent().getClassName()));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return started;
	}

	private static String last(List<String> asked) {
		// Returning null on an empty record lets assertEquals fail with a message instead of
		// throwing.
		return asked.isEmpty() ? null : asked.get(asked.size() - 1);
	}

	private static void role() {
		// as the game sets it: role id, name, level, vip, party, server id, time
		ThirdPay.create().updateRole("r7", "Hero", 30, 5, "Guild", 2, 1712000000);
	}

	@Test
	public void zendeskHelpCentreWithTheConfiguredCategoriesAndTheRolesTags() {
		// A value of 1 picks the Zendesk help centre over the chat service.
		server.set("showDeskOrAl", "1");
		role();
		tapServiceButton();

		// The categories come from the server's config, and the tags from role()'s vip 5 and level
		// 30.
		assertEquals("show(categories=[360001, 360002], tags=[VIP:5, Level:30])", last(ZendeskConfig.asked));
		assertTrue(startedFromGame().contains(SupportActivity.class));
		assertTrue(ELvaChatServiceSdk.asked.stream().noneMatch(s -> s.startsWith("show")));
	}

	@Test
	public void elvaFaqListForTheRoleWithoutManualService() {
		// With manual service off, the FAQ list opens, and the expected call still carries
		// showConversationFlag=1.
		server.set("showManualService", "0");
		role();
		tapServiceButton();

		List<String> asked = ELvaChatServiceSdk.asked;
		assertTrue(asked.toString(), asked.contains("setUserName(Hero)"));
		assertTrue(asked.contains("setUserId(r7)"));
		assertTrue(asked.contains("setServerId(2)"));
		String faq = last(asked);
		// Name, role id and server id from role() appear in this order.
		assertTrue(faq, faq.startsWith("showFAQList(user=Hero, id=r7, server=2, "));
		assertTrue(faq, faq.contains("hs-tags=[vip:5, lv:30]"));
		assertTrue(faq, faq.contains("showConversationFlag=1"));
		assertTrue(startedFromGame().contains(ELvaServiceActivity.class));
	}

	@Test
	public void elvaChatBeforeAnyRoleNamesTheDevice() {
		server.set("showFAQ", "0");
		tapServiceButton();

		// With no role set, the device id serves as both user name and id, the server is "unknown"
		// and there are no tags.
		String device = DeviceUtil.getMD5UniqueId(main);
		assertEquals("showElvaChatService(user=" + device + ", id=" + device
				+ ", server=unknown, manual=1, config={hs-custom-metadata={hs-tags=[]}})", last(ELvaChatServiceSdk.asked));
		assertTrue(startedFromGame().contains(ELvaServiceActivity.class));
	}

	@Test
	public void zendeskIsSetUpAtStartAndItsIdentityCarriesTheRole() {
		// The first recorded Zendesk call is init, made while MainActivity started, with the desk
		// URL on the local server.
		assertEquals("init(http://127.0.0.1:30009/desk, local-desk-app, local-desk-client)", ZendeskConfig.asked.get(0));

		ThirdPay.create().updateRole("r1", "Hero", 12, 3, "Guild", 5, 100);

		assertEquals("setIdentity(name=Hero, email=r1@5.com)", last(ZendeskConfig.asked));
	}
}
