package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.u8.sdk.AppsFlyerSDK;
import com.u8.sdk.GoogleGameSDK;
import com.u8.sdk.U8SDK;
import com.u8.sdk.ui.U8LoginActivity;
import com.u8.sdk.verify.UToken;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import proj.unions.game.MainActivity;
import standin.game.NativeGame;
import standin.server.GameServers;

/**
 * The phone's and the host's part for the tests and the start: the stand-in server, the main looper, the
 * activities an app asks for and the results it gets back, and pictures of windows.
 */
public final class Host {

	/** Activities started for an app, with who asked and the request code. */
	private static final List<Object[]> started = new ArrayList<>();
	/** What reached the game before this start of the process. */
	private static int noticesBefore;

	private Host() {
	}

	/**
	 * A new start of the app's process on this phone: U8SDK, GoogleGameSDK and AppsFlyerSDK live as long as the
	 * process and Robolectric keeps them from test to test, so they start afresh; the update server offers nothing new.
	 */
	public static GameServers startProcess(File data) throws Exception {
		for (Class<?> c : new Class<?>[] {U8SDK.class, GoogleGameSDK.class, AppsFlyerSDK.class}) {
			Field f = c.getDeclaredField(c == GoogleGameSDK.class ? "gameSDK" : "instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		AppsFlyerSDK.isOpen = false;
		U8LoginActivity.currentLoginType = 0;
		Application app = RuntimeEnvironment.getApplication();
		U8SDK.getInstance().onAppAttachBaseContext(app, app);
		U8SDK.getInstance().onAppCreate(app);
		reset();
		noticesBefore = NativeGame.notices().size();
		nothingNew(data);
		return GameServers.start(data);
	}

	/**
	 * Lays out the update server's answers for a client that is up to date (the shipped lib and res), and the
	 * share pictures on the CDN.
	 */
	public static void nothingNew(File data) throws IOException {
		String host = GameServers.BASE;
		new File(data, "share").mkdirs();
		for (String picture : new String[] {"like.png", "share.png", "invite.png"})
			try (InputStream in = Host.class.getResourceAsStream("/share/" + picture)) {
				Files.copy(in, new File(data, "share/" + picture).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		Files.write(new File(data, "check_apk.xml").toPath(), "<update newestVersion=\"100\"/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(data, "check_res.xml").toPath(), ("<update newestVersion=\"1712010000,1712010000\" needUpdate=\"false\" cdn=\""
				+ host + "/cdn/\"><file type=\"lib\" url=\"" + host + "/update/libgame_1712010000.zip\"/><andcheck type=\"md5\"/></update>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Launches the game; the host answers what it asks for until `until` holds. */
	public static MainActivity launch(BooleanSupplier until) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(play(main, until, 20000));
		return main;
	}

	/** The game calls into Java from its own thread (the engine's), not the UI thread. */
	public static void fromGame(Runnable call) throws InterruptedException {
		Thread game = new Thread(call);
		game.start();
		game.join();
	}

	/** The login result is verified by the server and the game is told "userID#token". */
	public static UToken verified(MainActivity main) {
		assertTrue(play(main, () -> U8SDK.getInstance().getUToken() != null, 15000));
		UToken token = U8SDK.getInstance().getUToken();
		assertTrue(token.isSuc());
		String notice = "noticeLoginGame(" + token.getUserID() + "#" + token.getToken() + ")";
		assertTrue(play(main, () -> NativeGame.notices().lastIndexOf(notice) >= noticesBefore, 5000));
		return token;
	}

	/** The newest showing dialog of a type, or null. */
	public static <T extends Dialog> T showing(Class<T> type) {
		List<Dialog> all = ShadowDialog.getShownDialogs();
		for (int i = all.size() - 1; i >= 0; i--)
			if (type.isInstance(all.get(i)) && all.get(i).isShowing())
				return type.cast(all.get(i));
		return null;
	}

	/** The newest showing dialog of a type, once it shows. */
	public static <T extends Dialog> T shown(Class<T> type) {
		assertTrue(waitFor(() -> showing(type) != null, 5000));
		return showing(type);
	}

	/** The login page (ThirdLogin's button) is on the update page: the update is through. */
	public static boolean loginShown() {
		ViewGroup page = MainActivity.getCurLayout();
		View last = page.getChildAt(page.getChildCount() - 1);
		return last instanceof ImageView && last.hasOnClickListeners();
	}

	/** Runs the main looper until cond holds or ms pass; worker threads go on meanwhile. */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for ms. */
	public static void pump(long ms) {
		waitFor(() -> false, ms);
	}

	/** Starts the activity that `from` asked for (or null when none is asked), as the system would. */
	public static Activity startAsked(Activity from) {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		if (asked == null || asked.intent.getComponent() == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName());
			Activity child = Robolectric.buildActivity(cls, asked.intent).setup().get();
			started.add(new Object[] {child, from, asked.requestCode});
			return child;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands the result of every finished started activity back to the activity that asked for it. */
	public static boolean handBack() {
		boolean any = false;
		for (Object[] s : new ArrayList<>(started)) {
			Activity child = (Activity) s[0];
			if (!child.isFinishing())
				continue;
			started.remove(s);
			ShadowActivity sc = shadowOf(child);
			shadowOf((Activity) s[1]).callOnActivityResult((Integer) s[2], sc.getResultCode(), sc.getResultIntent());
			any = true;
		}
		return any;
	}

	/**
	 * One turn of the host: starts what the apps ask for and hands results back; returns the activities it started.
	 * Robolectric keeps one queue of asked activities for all; the newest open activity is the one that asks.
	 */
	public static List<Activity> step(Activity main) {
		List<Activity> open = activities(main);
		List<Activity> now = new ArrayList<>();
		for (int i = open.size() - 1; i >= 0; i--) {
			Activity asked = startAsked(open.get(i));
			if (asked != null)
				now.add(asked);
		}
		handBack();
		return now;
	}

	/** The host's loop: starts what the apps ask for and hands results back, until `until` holds or ms pass. */
	public static boolean play(Activity main, BooleanSupplier until, long ms) {
		return waitFor(() -> {
			step(main);
			return until.getAsBoolean();
		}, ms);
	}

	/** The main activity and the started ones that are still open, the newest last. */
	public static List<Activity> activities(Activity main) {
		List<Activity> list = new ArrayList<>();
		list.add(main);
		for (Object[] s : started)
			if (!((Activity) s[0]).isFinishing())
				list.add((Activity) s[0]);
		return list;
	}

	/** The started activity of a class that is open now, or null. */
	public static <T extends Activity> T open(Class<T> cls) {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = (Activity) started.get(i)[0];
			if (cls.isInstance(a) && !a.isFinishing())
				return cls.cast(a);
		}
		return null;
	}

	/** Forgets the started activities (between tests). */
	public static void reset() {
		started.clear();
	}

	/** Writes a PNG of an activity's window (its content while the window isn't up yet) and returns it. */
	public static File png(Activity a, String name) {
		View decor = a.getWindow().getDecorView();
		return png(decor.isAttachedToWindow() ? decor : a.findViewById(android.R.id.content), name);
	}

	/** Writes a PNG of a dialog's window into the build folder and returns it. */
	public static File png(Dialog d, String name) {
		return png(d.getWindow().getDecorView(), name);
	}

	/** Lays out a view at the screen's size, draws it and writes it as PNG into the build folder. */
	public static File png(View root, String name) {
		int w = root.getResources().getDisplayMetrics().widthPixels;
		int h = root.getResources().getDisplayMetrics().heightPixels;
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			w = root.getWidth();
			h = root.getHeight();
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("pngDir", "target"), name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/**
	 * Makes System.exit throw a SecurityException instead of ending the test JVM, until {@link #allowExit()}
	 * (call it in a finally block: surefire ends its JVM with System.exit).
	 */
	public static void noExit() {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
	}

	/** Lets System.exit end the JVM again. */
	public static void allowExit() {
		System.setSecurityManager(null);
	}
}
