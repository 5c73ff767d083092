/*
 * Runs the login path from MainActivity's launch to a verified UToken. Each test gives a process
 * its own data folder and sets the server's answers before launch. Screens are driven by clicking
 * views by id and answering the dialogs that Host finds showing, while the Facebook, Kakao and
 * Google sign-in classes keep request lists that the tests read. Saved state decides which screens
 * appear: boundPlayer writes preferences before launch, and the guest and Facebook tests restart
 * the process on the same folder so the first login's saved account drives the next start.
 * Host.png is called at each screen along the way.
 */
package com.u8.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.kakao.auth.KakaoLoginActivity;
import com.u8.sdk.R;
import com.u8.sdk.SharedPreferencesUtils;
import com.u8.sdk.U8SDK;
import com.u8.sdk.util.FileUtil;
import com.u8.sdk.verify.UToken;
import com.u8.sdk.view.AccountShareTest;
import com.u8.sdk.view.AgreementDialog;
import com.u8.sdk.view.FullScreenDialog;
import com.u8.sdk.view.TipsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;

import proj.unions.game.MainActivity;
import standin.server.GameServers;
import testsupport.Host;

/** The login screen (U8LoginActivity) as the game opens it, against the stand-in server and sign-in pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountShareTest.LoadingWebView.class)
public class LoginFlowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so a restarted process can reuse the folder and find what the previous login saved.
	 */
	private File data;
	private GameServers server;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		data = tmp.newFolder();
		server = Host.startProcess(data);
	}

	@After
	public void tearDown() {
		// offline is a static flag, so it is reset here to keep one test's Google failure out of
		// the tests that run after it.
		GoogleApiClient.offline = false;
		server.stop();
	}

	/** A player who bound an account before; agreed: whether the agreement was accepted. */
	private static void boundPlayer(boolean agreed) {
		Application app = RuntimeEnvironment.getApplication();
		// isBindAccount true marks a returning player; isFirstTime "false" is the value the
		// agreement's Confirm stores, and without it the agreement shows.
		SharedPreferencesUtils.setParam(app, "isBindAccount", true);
		if (agreed)
			SharedPreferencesUtils.setParam(app, "isFirstTime", "false");
	}

	private U8LoginActivity openLogin() {
		// Launches the game until a U8LoginActivity is open, then fetches that same screen.
		main = Host.launch(() -> Host.open(U8LoginActivity.class) != null);
		return Host.open(U8LoginActivity.class);
	}

	private U8LoginActivity openButtons() {
		U8LoginActivity login = openLogin();
		// The guest button turning visible is the sign that the login types have been applied to
		// the buttons.
		assertTrue(Host.waitFor(() -> visible(login, R.id.loginBtn_guest), 10000));
		return login;
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String message(TipsDialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void loginScreenShowsTheServersLoginTypes() {
		// Types are separated by '&': 3 is Facebook on the first button and 5 is Naver on the
		// second, while x matches nothing, so buttons 3 and 4 stay hidden.
		server.set("type", "3&x&5");
		boundPlayer(true);
		U8LoginActivity login = openButtons();

		assertTrue(visible(login, R.id.loginBtn_1));
		assertTrue(visible(login, R.id.loginBtn_2));
		assertFalse(visible(login, R.id.loginBtn_3));
		assertFalse(visible(login, R.id.loginBtn_4));
		assertTrue(visible(login, R.id.serviceBtn));
		// The spinner stays hidden until a login button is clicked, and the click below shows it.
		assertFalse(login.hud.isShowing());
		// The login types are requested with the app's package name sent as appVersion.
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /sdk/getLoginTypeUrl") && r.contains("appVersion=proj.unions.game")));
		Host.png(login, "login_screen");

		// the second button is Naver's
		login.findViewById(R.id.loginBtn_2).performClick();
		assertTrue(login.hud.isShowing());
		// Naver's account id 30000000001 becomes the token's sdkUserID with no prefix.
		Host.verified(main);
		assertEquals("30000000001", U8SDK.getInstance().getUToken().getSdkUserID());
	}

	@Test
	public void newPlayerWhoseGoogleSignInCannotConnectPlaysAsAGuest() {
		// With Google unable to connect and nothing saved, the new player is logged in as a guest
		// without any screen, so the sdkUserID is the text of the "device" file.
		GoogleApiClient.offline = true;
		main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		assertEquals(FileUtil.read("device"), Host.verified(main).getSdkUserID());
	}

	@Test
	public void firstLaunchShowsTheAgreementWhoseConfirmNeedsBothBoxes() {
		// A bound player who never agreed gets the agreement over the login buttons.
		boundPlayer(false);
		U8LoginActivity login = openButtons();
		AgreementDialog agreement = Host.shown(AgreementDialog.class);
		View confirm = agreement.findViewById(R.id.btn_agreementConfirm);
		assertEquals("Privacy Policy", ((TextView) agreement.findViewById(R.id.tv_privateTitleName)).getText().toString());
		// Confirm is clickable only while both boxes are ticked, and each click toggles one box:
		// privacy only gives no, both gives yes, privacy off gives no, privacy on again gives yes.
		assertFalse(confirm.isClickable());
		Host.png(agreement, "agreement_unticked");

		agreement.findViewById(R.id.iv_agreePrivacy).performClick();
		assertFalse(confirm.isClickable());
		agreement.findViewById(R.id.iv_agreeOperation).performClick();
		assertTrue(confirm.isClickable());
		agreement.findViewById(R.id.iv_agreePrivacy).performClick();
		assertFalse(confirm.isClickable());
		agreement.findViewById(R.id.iv_agreePrivacy).performClick();
		assertTrue(confirm.isClickable());
		Host.png(agreement, "agreement_ticked");

		// the arrow opens the document the server names
		agreement.findViewById(R.id.rl_operation_next).performClick();
		FullScreenDialog page = Host.shown(FullScreenDialog.class);
		// The web view shadow records each requested URL; the URL is decoded before the title
		// check because the title travels encoded in it.
		assertTrue(java.net.URLDecoder.decode(AccountShareTest.LoadingWebView.last(), StandardCharsets.UTF_8).contains("Terms of Service"));
		Host.png(page, "agreement_page");
		page.dismiss();

		confirm.performClick();
		assertFalse(agreement.isShowing());
		// Confirming stores isFirstTime as "false", the same value boundPlayer(true) writes, so
		// the agreement does not show again.
		assertEquals("false", SharedPreferencesUtils.getParam(login, "isFirstTime", ""));
	}

	@Test
	public void singleFacebookTypeLogsInAndTheSavedAccountLogsInAgain() throws Exception {
		// With a single login type no buttons are needed, and its login starts by itself.
		server.set("type", "3");
		boundPlayer(true);
		// one login type: its button is clicked for the player
		main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		UToken first = Host.verified(main);
		assertTrue(FacebookActivity.requests.contains("login [public_profile]"));
		// A Facebook login's sdkUserID is "b" followed by the Facebook user id.
		assertEquals("b" + FacebookActivity.USER_ID, first.getSdkUserID());

		// the next start logs the saved account in again, with no button
		int asked = FacebookActivity.requests.size();
		server.stop();
		// The new process uses the same data folder, so the account saved by the first login is
		// found.
		server = Host.startProcess(data);
		main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		assertEquals(first.getUserID(), Host.verified(main).getUserID());
		assertEquals(asked, FacebookActivity.requests.size());
	}

	@Test
	public void kakaoAsksHowToLogInAndACancelOnlyStopsTheSpinner() {
		// Naver takes the first button and Kakao the second.
		server.set("type", "5&4");
		boundPlayer(true);
		U8LoginActivity login = openButtons();
		login.findViewById(R.id.loginBtn_2).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Kakao offers a choice of how to log in: item 0 is KakaoTalk, and item 1, picked later,
		// gives a KAKAO_ACCOUNT login.
		assertEquals("KakaoTalk", shadowOf(choice).getItems()[0].toString());
		Host.png(choice, "kakao_choice");
		choice.cancel();
		// A condition that never holds makes waitFor just let 300 pass, so the cancel's handlers
		// run before the checks.
		Host.waitFor(() -> false, 300);
		assertFalse(login.hud.isShowing());
		assertFalse(login.isFinishing());
		// A cancelled choice shows no failure dialog and leaves the login screen open.
		assertNull(Host.showing(TipsDialog.class));

		login.findViewById(R.id.loginBtn_2).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(String.valueOf(KakaoLoginActivity.USER_ID), Host.verified(main).getSdkUserID());
		assertTrue(KakaoLoginActivity.requests.contains("login KAKAO_ACCOUNT"));
	}

	@Test
	public void guestLogsInAsTheNewOrThePreviousGuest() throws Exception {
		boundPlayer(true);
		U8LoginActivity login = openButtons();
		// A first guest login shows the guest notice, and its Confirm continues the login.
		login.findViewById(R.id.loginBtn_guest).performClick();
		TipsDialog notice = Host.shown(TipsDialog.class);
		assertEquals(login.getString(R.string.guest_notice_msg), message(notice));
		Host.png(notice, "guest_notice");
		notice.findViewById(R.id.btn_pos).performClick();
		UToken guest = Host.verified(main);
		String device = FileUtil.read("device");
		// A guest's sdkUserID is the text of the "device" file.
		assertEquals(device, guest.getSdkUserID());

		// next start: the saved guest asks first; Cancel shows the buttons, and the guest button offers the previous guest
		login = nextStartShowsButtons();
		login.findViewById(R.id.loginBtn_guest).performClick();
		TipsDialog previous = Host.shown(TipsDialog.class);
		assertEquals("Are you sure log in with previous account?", message(previous));
		previous.findViewById(R.id.btn_pos).performClick();
		assertEquals(guest.getUserID(), Host.verified(main).getUserID());

		// or, declined, a new guest on the same device
		login = nextStartShowsButtons();
		login.findViewById(R.id.loginBtn_guest).performClick();
		// Declining the previous guest takes three dialogs: Cancel on the previous-account
		// question, then Confirm on each of the next two.
		Host.shown(TipsDialog.class).findViewById(R.id.btn_nav).performClick();
		Host.shown(TipsDialog.class).findViewById(R.id.btn_pos).performClick();
		Host.shown(TipsDialog.class).findViewById(R.id.btn_pos).performClick();
		UToken fresh = Host.verified(main);
		// The new guest's id is the device id followed by "1", for example abc…1 after abc…, and
		// the server gives it a different userID.
		assertEquals(device + "1", fresh.getSdkUserID());
		assertNotEquals(guest.getUserID(), fresh.getUserID());
	}

	private U8LoginActivity nextStartShowsButtons() throws Exception {
		server.stop();
		server = Host.startProcess(data);
		U8LoginActivity login = openLogin();
		// On a start after a saved guest, a TipsDialog asks first, and its Cancel (btn_nav) brings
		// the login buttons.
		assertTrue(Host.waitFor(() -> Host.shown(TipsDialog.class) != null, 10000));
		Host.shown(TipsDialog.class).findViewById(R.id.btn_nav).performClick();
		assertTrue(Host.waitFor(() -> visible(login, R.id.loginBtn_guest), 5000));
		return login;
	}

	/** Facebook's page answers the login screen as given, in place of the host. */
	private void facebookAnswers(U8LoginActivity login, int resultCode) {
		login.findViewById(R.id.loginBtn_1).performClick();
		// The Facebook button starts FacebookActivity for a result; the test answers that request
		// itself with receiveResult instead of running the activity.
		ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(FacebookActivity.class.getName(), asked.intent.getComponent().getClassName());
		shadowOf(login).receiveResult(asked.intent, resultCode, new Intent());
		// Lets 300 pass so the screen handles the result before the checks.
		Host.waitFor(() -> false, 300);
	}

	@Test
	public void failedProviderLoginOffersTheSavedAccountElseTheGuest() {
		server.set("type", "3&5");
		// The server's errorMsg is the text the guest offer shows when a login fails with nothing
		// saved.
		server.set("errorMsg", "Facebook is down. Tap Confirm to play as a guest");
		boundPlayer(true);
		U8LoginActivity login = openButtons();

		// a cancel offers nothing
		facebookAnswers(login, Activity.RESULT_CANCELED);
		assertFalse(login.hud.isShowing());
		assertNull(Host.showing(TipsDialog.class));

		// a failure with nothing saved offers the guest, in the server's words
		facebookAnswers(login, Activity.RESULT_OK);
		TipsDialog offer = Host.shown(TipsDialog.class);
		assertEquals("Facebook is down. Tap Confirm to play as a guest", message(offer));
		offer.findViewById(R.id.btn_nav).performClick();

		// with an earlier Facebook account saved, that account
		UserResult earlier = new UserResult(3, "Earlier", "Earlier", "b-earlier", "token");
		// A UserResult saved as JSON under the file named by its login type, "3", counts as an
		// earlier Facebook account, and a failure then offers that account instead of the guest.
		FileUtil.save(new Gson().toJson(earlier), "3");
		facebookAnswers(login, Activity.RESULT_OK);
		offer = Host.shown(TipsDialog.class);
		assertEquals("Login failed, are you sure login with previous account?", message(offer));
		offer.findViewById(R.id.btn_pos).performClick();
		assertEquals("b-earlier", Host.verified(main).getSdkUserID());
	}
}
