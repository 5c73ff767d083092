package proj.unions.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.game.NativeGame;
import standin.server.GameServers;
import testsupport.Host;

/**
 * The start (README): runs the game as a phone would, in Robolectric, against the stand-in server: U8Application,
 * MainActivity, and the host's part only (Host starts the activities the app asks for and hands their results
 * back). The update server offers nothing new. Prints each screen it passes and writes a PNG of it to target/;
 * ends on the Game page once the login notice has reached the game.
 * Not a test of the suite: run it with mvn -q -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static final String[] PAGES = {"", "splash", "update", "game"};

	@Test
	public void start() throws Exception {
		File data = Files.createTempDirectory("servers").toFile();
		Host.nothingNew(data);
		GameServers.start(data);
		System.out.println("server: stand-in servers on 127.0.0.1:30009, data " + data);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		final MainActivity main = controller.get();
		final String[] last = {"", ""};
		final int[] shots = {0};
		shot(main, last, shots);
		controller.start().postCreate(null).resume().visible();
		boolean inGame = Host.waitFor(() -> {
			shot(main, last, shots);
			for (Activity asked : Host.step(main)) {
				String name = asked.getClass().getSimpleName();
				System.out.println("screen: " + name + " (" + Host.png(asked, "start-" + (++shots[0]) + "-" + name) + ")");
			}
			return MainActivity.getCurPageIndex() == MainActivity.S_Game
					&& NativeGame.notices().toString().contains("noticeLoginGame");
		}, 120000);
		System.out.println("game got: " + NativeGame.notices());
		assertTrue("the game page with the login notice", inGame);
	}

	/** Prints the screen on top and writes a PNG of it, and of a dialog that has come up, when they changed. */
	private static void shot(MainActivity main, String[] last, int[] shots) {
		List<Activity> open = Host.activities(main);
		Activity top = open.get(open.size() - 1);
		String screen = top != main ? top.getClass().getSimpleName() : PAGES[Math.max(0, MainActivity.getCurPageIndex())];
		if (screen.equals("update") && Host.loginShown())
			screen = "login";
		if (!screen.isEmpty() && !screen.equals(last[0])) {
			last[0] = screen;
			System.out.println("screen: " + screen + " (" + Host.png(top, "start-" + (++shots[0]) + "-" + screen) + ")");
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && !String.valueOf(dialog.hashCode()).equals(last[1])) {
			last[1] = String.valueOf(dialog.hashCode());
			String name = dialog.getClass().getSimpleName();
			System.out.println("dialog: " + name + " (" + Host.png(dialog, "start-" + (++shots[0]) + "-" + name) + ")");
		}
	}
}
