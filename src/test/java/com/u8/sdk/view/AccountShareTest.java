/*
 * Checks the account centre (BindDialog), the share dialog and the notice dialogs for a player who
 * has already logged in. setUp starts a process, lets Google Play Games sign a new player in
 * without a screen, and keeps the verified UToken. Each screen is opened from the game side
 * through U8User after waiting out the pause that follows a login. Server checks poll the request
 * log for a request that contains every given part. LoadingWebView, which LoginFlowTest also uses,
 * finishes each page load at once and records its URL, so tests can read which document or notice
 * was loaded.
 */
package com.u8.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.u8.sdk.R;
import com.u8.sdk.SharedPreferencesUtils;
import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.util.FileUtil;
import com.u8.sdk.utils.U8HttpUtils;
import com.u8.sdk.verify.UToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdPay;
import standin.server.GameServers;
import testsupport.Host;

/** The account centre, the share dialog and the notices, on a game that has logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccountShareTest.LoadingWebView.class)
public class AccountShareTest {

	/** The phone's web view: each page it is asked for loads at once. */
	@Implements(WebView.class)
	public static class LoadingWebView extends ShadowWebView {
		/**
		 * The list is static, so URLs from every web view collect in one list; last() throws
		 * IndexOutOfBoundsException while the list is empty.
		 */
		private static final List<String> loaded = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			// Runs the page-loaded client callbacks before the URL is recorded and loaded, so a
			// page counts as finished the moment loadUrl is called.
			performSuccessfulPageLoadClientCallbacks();
			loaded.add(url);
			super.loadUrl(url);
		}

		public static String last() {
			return loaded.get(loaded.size() - 1);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GameServers server;
	private MainActivity main;
	private UToken user;

	@Before
	public void setUp() throws Exception {
		server = Host.startProcess(tmp.newFolder());
		// a new player: Google Play Games signs the stand-in player in without a screen
		main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		user = Host.verified(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A request that holds every part reaches the server. */
	private boolean asked(String... parts) {
		// Polls through Host.play, with 5000 as the limit, for any logged request that contains
		// all the parts.
		return Host.play(main, () -> server.requests().stream().anyMatch(r -> java.util.Arrays.stream(parts).allMatch(r::contains)), 5000);
	}

	/** Account centre and share screens refuse to open within 3 s of the login. */
	private void afterLoginPause() {
		Host.play(main, () -> false, 3100);
	}

	@Test
	public void accountCentreBindsAnotherProviderAndItsLogoutClearsTheAccount() throws Exception {
		// A Google login gives an sdkUserID that starts with "g".
		assertTrue(user.getSdkUserID().startsWith("g"));
		afterLoginPause();
		assertTrue(U8User.getInstance().isSupport("showAccountCenter"));
		Host.fromGame(() -> U8User.getInstance().showAccountCenter());
		BindDialog bind = Host.shown(BindDialog.class);
		assertNotNull(bind);
		// bindBtn_1 starts disabled and logout starts hidden, because no second account has been
		// bound yet.
		assertFalse(bind.findViewById(R.id.bindBtn_1).isEnabled());
		assertEquals(View.GONE, bind.findViewById(R.id.logoutBtn).getVisibility());
		Host.png(bind, "bind_dialog");

		// the fourth offered type is Naver's
		bind.findViewById(R.id.bindBtn_4).performClick();
		// Binding Naver sends targetUserType 5 with Naver's account id as targetOpenID.
		assertTrue(asked("/sdk/bindAccountUrl?", "targetUserType=5", "targetOpenID=30000000001"));
		assertTrue(Host.play(main, () -> bind.findViewById(R.id.logoutBtn).getVisibility() == View.VISIBLE, 5000));
		// Once bound, Naver's button is disabled, the "account" file holds its id and
		// isBindAccount turns true.
		assertFalse(bind.findViewById(R.id.bindBtn_4).isEnabled());
		assertTrue(FileUtil.read("account").contains("30000000001"));
		assertEquals(true, SharedPreferencesUtils.getParam(main, "isBindAccount", false));
		Host.png(bind, "bind_dialog_bound");

		bind.findViewById(R.id.logoutBtn).performClick();
		TipsDialog confirm = Host.shown(TipsDialog.class);
		Host.png(confirm, "logout_confirm");
		// After noExit, System.exit throws a SecurityException whose message names the call, so
		// the logout's exit comes back to this test.
		Host.noExit();
		try {
			confirm.findViewById(R.id.btn_pos).performClick();
			fail("logout restarts the app");
		} catch (SecurityException exit) {
			assertEquals("System.exit(0)", exit.getMessage());
		} finally {
			// The security manager is removed even if the click does not throw, so later tests can
			// exit normally.
			System.setSecurityManager(null);
		}
		// Logout leaves the "account" file empty.
		assertEquals("", FileUtil.read("account"));
	}

	@Test
	public void anAccountThatBelongsToAnotherPlayerIsNotBound() throws Exception {
		// another player logged in with this Naver account before
		U8HttpUtils.httpGet(GameServers.BASE + "/sdk/loginVerifyUrl", Map.of("loginType", "5", "openID", "30000000001"));
		afterLoginPause();
		Host.fromGame(() -> U8User.getInstance().showAccountCenter());
		BindDialog bind = Host.shown(BindDialog.class);
		bind.findViewById(R.id.bindBtn_4).performClick();
		assertTrue(Host.play(main, () -> "your Naver account is binded.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, bind.findViewById(R.id.logoutBtn).getVisibility());
		assertFalse(FileUtil.read("account").contains("30000000001"));
	}

	private void click(ShareDialog share, int id) {
		share.findViewById(id).performClick();
	}

	@Test
	public void shareShowsTheServersDataAndItsActionsReachTheServer() throws Exception {
		// Role r42 on server 7: the share texts, the request receipts and the Kakao link all carry
		// these values.
		ThirdPay.create().updateRole("r42", "Hero", 12, 3, "Guild", 7, 1712000000);
		afterLoginPause();
		Host.fromGame(() -> U8User.getInstance().showShareUI());
		ShareDialog share = Host.shown(ShareDialog.class);
		// the server's like and share pictures show
		assertTrue(Host.waitFor(() -> ((ImageView) share.findViewById(R.id.ivLike)).getDrawable() != null, 5000));
		TextView desc = share.findViewById(R.id.tvDescContent);
		assertEquals("Like our page: a gift for r42", desc.getText().toString());
		Host.png(share, "share_like");
		click(share, R.id.btnRemark);
		Host.png(share, "share_description");
		click(share, R.id.btnCloseSmall);

		click(share, R.id.btnDianZan);
		Intent like = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		// Like opens the page with ACTION_VIEW; the URL is decoded before the check because the
		// page name travels encoded.
		assertTrue(URLDecoder.decode(like.getDataString(), StandardCharsets.UTF_8).contains("Our page"));
		// Like, share and invite are reported with type 1, 2 and 3; an invite's receiptId is the
		// friend's id.
		assertTrue(asked("/sdk/likePostUrl", "type=1", "receiptId=r42", "serverID=7"));

		click(share, R.id.btnShare);
		assertEquals("Share the game: a gift for r42", desc.getText().toString());
		assertTrue(Host.waitFor(() -> ((ImageView) share.findViewById(R.id.ivShare)).getDrawable() != null, 5000));
		Host.png(share, "share_share");
		click(share, R.id.btnFbFenXiang);
		assertTrue(asked("/sdk/sharePostUrl", "type=2", "receiptId=r42"));
		assertTrue(FacebookActivity.requests.stream().anyMatch(r -> r.startsWith("share ") && r.contains("store")));

		click(share, R.id.btnInvite);
		assertEquals(View.VISIBLE, share.findViewById(R.id.rycInvite).getVisibility());
		assertEquals("0", ((TextView) share.findViewById(R.id.tvInviteCount)).getText().toString());
		Host.png(share, "share_invite");
		click(share, R.id.btnYaoQing);
		assertTrue(asked("/sdk/invitePostUrl", "type=3", "receiptId=" + FacebookActivity.FRIEND_ID));

		click(share, R.id.btnKkFenXiang);
		// A Kakao share reports "kakao" followed by the role id, for example kakaor42, and the
		// link it sends ends with the role and server.
		assertTrue(asked("/sdk/sharePostUrl", "receiptId=kakaor42"));
		assertTrue(KakaoLinkService.sent.get(KakaoLinkService.sent.size() - 1).endsWith("roleID=r42&serverID=7"));
	}

	@Test
	public void invitesTheServerClosedAreRefusedFromTheRewardListToo() throws Exception {
		// With invites closed by the server, even the invite button in the reward list shows a
		// toast and makes no Facebook request.
		server.set("inviteEnable", "false");
		ThirdPay.create().updateRole("r42", "Hero", 12, 3, "Guild", 7, 1712000000);
		afterLoginPause();
		Host.fromGame(() -> U8User.getInstance().showShareUI());
		ShareDialog share = Host.shown(ShareDialog.class);
		click(share, R.id.btnInvite);
		int asked = FacebookActivity.requests.size();
		click(share, R.id.invite); // the first reward's invite button
		// Lets 500 pass so the toast can appear before it is read.
		Host.play(main, () -> false, 500);
		assertEquals("Invitations are closed for now", ShadowToast.getTextOfLatestToast());
		assertEquals(asked, FacebookActivity.requests.size());
	}

	private AlertDialog notice(String says) {
		// Waits for a showing AlertDialog whose web view last loaded a URL that, decoded, contains
		// the given text.
		assertTrue(Host.play(main, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && URLDecoder.decode(LoadingWebView.last(), StandardCharsets.UTF_8).contains(says);
		}, 5000));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theFirstAndSecondNoticesShow() {
		// The first notice shows after login with no role set; the second comes only after
		// updateRole asks getSecondNoticeUrl.
		AlertDialog first = notice("News for app 1");
		Host.png(first, "notice_first");
		// The negative button closes the first notice so the second can be told apart from it.
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(Host.waitFor(() -> !first.isShowing(), 2000));

		ThirdPay.create().updateRole("r42", "Hero", 12, 3, "Guild", 7, 1712000000);
		assertTrue(asked("/sdk/getSecondNoticeUrl"));
		notice("Welcome back Hero (level 12) on server 7");
	}
}
