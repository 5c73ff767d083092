package proj.unions.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.u8.sdk.U8SDK;
import com.u8.sdk.verify.UToken;

import proj.unions.general.L;
import proj.unions.general.SuperTools;
import proj.unions.general.Text;
import standin.game.NativeGame;
import standin.server.GameServers;
import testsupport.Host;

/** The game shell's exit (back key or the game's exitGame, SCDialog), a new login when the game asks, and its log files. */
@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The key goes through dispatchKeyEvent, so MainActivity's own back handling opens the exit
	 * dialog; the test fails at once if that dialog does not show.
	 */
	private static AlertDialog pressBack(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backKeyAndTheGameAskAndConfirmReleasesTheGame() throws Exception {
		// an update server with nothing new
		File data = tmp.newFolder("server");
		Host.nothingNew(data);
		GameServers.start(data);
		// Robolectric keeps the killed pids across tests, so clearing them first lets the
		// wasKilled check at the end see only this test's kill.
		ShadowProcess.clearKilledProcesses();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Host.waitFor(Host::loginShown, 15000));

		AlertDialog dialog = pressBack(main);
		// The negative button is the one labelled Confirm, so pressing the positive one must leave
		// the game running.
		assertEquals("Confirm", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(50);
		assertFalse(main.isFinishing());

		// exitGame runs on a thread that is joined, as the engine would call it, so the dialog
		// comes up only once the main looper runs; the wait therefore looks for a showing dialog
		// other than the first one.
		Host.fromGame(MainActivity::exitGame);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 2000));
		// Confirm both finishes the activity and kills this process.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.pump(50);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void gameLosingTheLoginGetsANewLoginOnTheGamePage() throws Exception {
		// Clears the SDK singletons and lays out a server with nothing new.
		Host.startProcess(tmp.newFolder());
		MainActivity main = Host.launch(() -> U8SDK.getInstance().getUToken() != null);
		Host.verified(main);
		assertEquals(MainActivity.S_Game, MainActivity.getCurPageIndex());
		// New notices are counted from here, so the one the new login causes lands at index
		// before.
		int before = NativeGame.notices().size();
		Host.pump(3100); // GoogleGameSDK drops a login asked within 3 s of the last one
		// the update page (with the login button) is gone from under the game's page
		assertEquals(1, ((ViewGroup) MainActivity.getCurLayout().getParent()).getChildCount());

		// Reports the login as lost.
		ThirdLogin.fromLoginStatus(false);

		assertTrue(Host.play(main, () -> NativeGame.notices().size() > before, 15000));
		UToken again = U8SDK.getInstance().getUToken();
		assertEquals("noticeLoginGame(" + again.getUserID() + "#" + again.getToken() + ")",
				NativeGame.notices().get(before));
		assertEquals(Text.getKey("Local_EntryGame"), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Writes the text as UTF-8, replacing any earlier content, and returns the same file.
	 */
	private static File write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void logLinesGoToRotatedFiles() throws IOException {
		// A current activity is set before L.getLogPath and L.init are used.
		SuperTools.getInstance().setCurActivity(Robolectric.buildActivity(Activity.class).setup().get());
		File dir = new File(L.getLogPath());
		dir.mkdirs();
		write(new File(dir, "log_1"), "last start\n");
		write(new File(dir, "log_49"), "old");
		write(new File(dir, "log_50"), "oldest");

		L.init();
		L.d("this start");

		// Rotation shifts each log up by one and drops what would pass 50: log_1 becomes log_2,
		// log_49 ("old") overwrites log_50 ("oldest"), and log_49 is left empty of a file because
		// no log_48 existed.
		assertEquals("this start\n", read(new File(dir, "log_1")));
		assertEquals("last start\n", read(new File(dir, "log_2")));
		assertEquals("old", read(new File(dir, "log_50")));
		assertFalse(new File(dir, "log_49").exists());
	}
}
