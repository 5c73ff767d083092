/*
 * Stand-in for the game's native side (the game's C++ code in libgame.so that the engine runs). Started by the
 * engine stand-in, it makes the calls the game makes into Java once its first scene is up: it asks for the
 * login (ThirdLogin.fromOpenLoginUI(true)) and closes the Java views laid over the engine's view
 * (MainActivity.closeOverUi()). It records every notice that CPPManager hands it (what, argument) and prints
 * it, so a run and a test can show what reached the game.
 */
package standin.game;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import proj.unions.game.MainActivity;
import proj.unions.game.ThirdLogin;

public final class NativeGame {
	private static final List<String> notices = new ArrayList<String>();

	private NativeGame() {
	}

	/** The engine has started the game: its first scene comes up after the current UI work. */
	public static void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ThirdLogin.fromOpenLoginUI(true);
				MainActivity.closeOverUi();
			}
		});
	}

	public static synchronized void notice(String what, String arg) {
		notices.add(what + "(" + arg + ")");
		System.out.println("game <- " + what + "(" + arg + ")");
	}

	/** The notices so far, as "what(argument)", the oldest first. */
	public static synchronized List<String> notices() {
		return new ArrayList<String>(notices);
	}
}
