/*
 * Drives the update page end to end: each test writes the update server's answers into a fresh
 * data folder, launches MainActivity and runs the main looper until the login appears, the process
 * is killed after an APK install is asked for, or an error dialog shows. The test then checks the
 * files written under the app's paths, the stored lib and res versions and the requests the server
 * logged. setUp starts a new server and clears Host's started activities and the killed-process
 * list, so no test sees another test's state.
 */
package proj.unions.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import proj.unions.game.MainActivity;
import proj.unions.general.SuperTools;
import standin.server.GameServers;
import testsupport.Host;

/**
 * The update page (ResManager and its runnables) against the stand-in update server. Server data folder:
 * check_apk.xml, check_res.xml, game_101.apk, libgame_1712020000.zip, zip_pkm/versions.txt and
 * zip_pkm/<resource name>.zip (one file under its bare name).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
	private static final String HOST = "http://127.0.0.1:30009";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File data;
	private GameServers server;

	@Before
	public void setUp() throws IOException {
		data = tmp.newFolder("server");
		server = GameServers.start(data);
		Host.reset();
		ShadowProcess.clearKilledProcesses();
	}

	/**
	 * Creates any missing parent folders, so nested paths such as zip_pkm/data/res can be written
	 * directly.
	 */
	private void put(String path, byte[] bytes) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	private void put(String path, String text) throws IOException {
		put(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A single-entry archive; closing the stream in try-with-resources writes the central
	 * directory before the bytes are taken.
	 */
	private static byte[] zip(String entry, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entry));
			zip.write(content);
		}
		return bytes.toByteArray();
	}

	/**
	 * Every byte is i % 251 + 1, so 1 to 251 and never zero: apk[0] is 1, apk[250] is 251,
	 * apk[251] is 1 again. Any zero byte left in a download must therefore come from a partial
	 * file that was already on disk.
	 */
	private static byte[] apk() {
		byte[] apk = new byte[30000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i % 251 + 1);
		return apk;
	}

	/**
	 * Newest 101 is above client 100 with isUpdate true, which forces the APK download.
	 */
	private void newerForcedApk() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"101\" clientVersion=\"100\" isUpdate=\"true\">"
				+ "<file type=\"apk\" url=\"" + HOST + "/update/game_101.apk\"/></update>");
		put("game_101.apk", apk());
	}

	/** The check_res answer; the shipped assets hold lib and res 1712010000. */
	private void resVersions(String lib, String res, String needUpdate) throws IOException {
		// newestVersion carries "lib,res"; needUpdate is passed through as text, and the cdn base
		// is where resource zips are fetched.
		put("check_res.xml", "<update newestVersion=\"" + lib + "," + res + "\" needUpdate=\"" + needUpdate
				+ "\" cdn=\"" + HOST + "/cdn/\"><file type=\"lib\" url=\"" + HOST + "/update/libgame_" + lib
				+ ".zip\"/><andcheck type=\"md5\"/></update>");
	}

	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Scans from the last child down, so it returns the topmost TextView on the current page, or
	 * null when there is none.
	 */
	private static String tip() {
		ViewGroup page = MainActivity.getCurLayout();
		for (int i = page.getChildCount() - 1; i >= 0; i--) {
			View child = page.getChildAt(i);
			if (child instanceof TextView)
				return ((TextView) child).getText().toString();
		}
		return null;
	}

	/**
	 * Plain string concatenation onto getAPKPath.
	 */
	private static File file(String path) {
		return new File(SuperTools.getInstance().getAPKPath() + path);
	}

	private static String text(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The install is a VIEW intent for the APK's file URI, and asking for it also finishes the
	 * activity.
	 */
	private void assertInstallAsked(MainActivity main, File apk) {
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk.getPath(), install.getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void nothingNewGoesStraightOnToLogin() throws IOException {
		// the same version with its url: CheckAPKVersion has to go on all the same
		put("check_apk.xml", "<update newestVersion=\"100\" clientVersion=\"100\" isUpdate=\"true\">"
				+ "<file type=\"apk\" url=\"" + HOST + "/update/game_100.apk\"/></update>");
		resVersions("1712010000", "1712010000", "false");
		MainActivity main = launch();

		assertTrue(Host.waitFor(() -> Host.loginShown(), 15000));
		// Exactly these two requests, in order; the client sends its APK version, its lib and res
		// versions, and union 1001.
		assertEquals(List.of("GET /update/check_apk?ver=100&union=1001",
				"GET /update/check_res?lib=1712010000&res=1712010000&union=1001"), requests());
		assertEquals("1712010000", SuperTools.getInstance().readLocalFile("clientVersion_lib"));
		assertTrue(new File(SuperTools.getInstance().getSystemPath() + "libgame.so").exists());
	}

	/** What the update server and the CDN were asked. */
	private List<String> requests() {
		List<String> asked = new ArrayList<>();
		for (String r : server.requests())
			if (r.startsWith("GET /update/") || r.startsWith("GET /cdn/"))
				asked.add(r.trim());
		return asked;
	}

	@Test
	public void newerForcedApkIsDownloadedAndInstalled() throws IOException {
		newerForcedApk();
		MainActivity main = launch();

		// The process kill marks the end of the install step, and the checks below wait for it.
		assertTrue(Host.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 15000));
		// The file is named after the newest version, 101.
		File apk = new File(SuperTools.getInstance().getInstallAPKPath() + "101.apk");
		assertArrayEquals(apk(), Files.readAllBytes(apk.toPath()));
		assertInstallAsked(main, apk);
		assertEquals("Downloading the new version:101.apk", tip());
		// The static progress has reached nearly full.
		assertTrue(ResManager.mCountPercent > 0.99f);
		assertFalse(Host.loginShown());
	}

	@Test
	public void partialApkIsResumed() throws IOException {
		newerForcedApk();
		// A 12000-byte partial download of zeros already sits where the APK is written.
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "101.apk");
		Files.write(apk.toPath(), new byte[12000]);
		MainActivity main = launch();

		assertTrue(Host.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 15000));
		byte[] expected = apk();
		// After a ranged resume the 12000 kept zero bytes stay, and only bytes 12000 to 29999 come
		// from the server.
		Arrays.fill(expected, 0, 12000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
		assertInstallAsked(main, apk);
	}

	@Test
	public void newLibAndTwoChangedResourcesAreUnzipped() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		// Lib and res both move from the shipped 1712010000 to 1712020000.
		resVersions("1712020000", "1712020000", "true");
		put("libgame_1712020000.zip", zip("libgame.so", "lib 1712020000".getBytes()));
		// login.wav's line is expected to match the shipped file, since it is never requested from
		// the CDN below; the other two lines differ, so only those two are downloaded.
		String remote = "/data/music/login.wav,a65bdb206112c1474f14c76085df70cf\n"
				+ "/data/other/setting.json,00000000000000000000000000000002\n"
				+ "/data/res/hero.png,00000000000000000000000000000003\n";
		put("zip_pkm/versions.txt", remote);
		put("zip_pkm/data/other/setting.json.zip", zip("setting.json", "{\"volume\":50}".getBytes()));
		put("zip_pkm/data/res/hero.png.zip", zip("hero.png", "hero".getBytes()));
		MainActivity main = launch();

		assertTrue(Host.waitFor(() -> Host.loginShown(), 20000));
		// the assets' data/music and data/other were copied, then the two changed files replaced or added
		assertTrue(file("data/music/login.wav").length() > 400);
		assertEquals("{\"volume\":50}", text(file("data/other/setting.json")));
		assertEquals("hero", text(file("data/res/hero.png")));
		// The downloaded archive is removed once it has been unpacked.
		assertFalse(file("data/res/hero.png.zip").exists());
		assertEquals("lib 1712020000", text(new File(SuperTools.getInstance().getSystemPath() + "libgame.so")));
		assertEquals("1712020000", SuperTools.getInstance().readLocalFile("clientVersion_lib"));
		assertEquals("1712020000", SuperTools.getInstance().readLocalFile("clientVersion_res"));
		// The server's list is stored unchanged as the new local resource list.
		assertEquals(remote, text(new File(SuperTools.getInstance().getDownloadResPath() + "versions.txt")));
		List<String> asked = requests();
		assertTrue(asked.contains("GET /cdn/zip_pkm/data/res/hero.png.zip"));
		assertFalse(asked.contains("GET /cdn/zip_pkm/data/music/login.wav.zip"));
		assertTrue(ResManager.mCountPercent > 0.99f);
	}

	@Test
	public void partialApkIsDownloadedWholeWhenTheServerSendsItWhole() throws IOException {
		newerForcedApk();
		// The server ignores Range and sends the whole file.
		server.set("ranges", "off");
		File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("apk"), "101.apk");
		Files.write(apk.toPath(), new byte[12000]);
		launch();

		assertTrue(Host.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()), 15000));
		// The whole file equals apk(), so the 12000 zeros were replaced rather than kept as a
		// prefix.
		assertArrayEquals(apk(), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void brokenOffResourceDownloadIsDownloadedAgain() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		resVersions("1712010000", "1712020000", "true");
		put("zip_pkm/versions.txt", "/data/res/hero.png,00000000000000000000000000000003\n");
		put("zip_pkm/data/res/hero.png.zip", zip("hero.png", "hero".getBytes()));
		// The first download of this zip is broken off.
		server.set("cut", "zip_pkm/data/res/hero.png.zip");
		launch();

		assertTrue(Host.waitFor(() -> Host.loginShown(), 20000));
		assertEquals("hero", text(file("data/res/hero.png")));
		// Exactly one retry after the cut.
		assertEquals(2, Collections.frequency(requests(), "GET /cdn/zip_pkm/data/res/hero.png.zip"));
	}

	@Test
	public void newLibAloneKeepsTheResourceList() throws IOException {
		// a client updated before: its version file and its resource list
		File game = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game");
		new File(game, "data").mkdirs();
		Files.write(new File(game, "ver").toPath(), "100".getBytes());
		Files.write(new File(game, "data/versions.txt").toPath(), "/data/res/hero.png,3\n".getBytes());
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		// Only the lib is newer; res stays at the shipped version.
		resVersions("1712020000", "1712010000", "true");
		put("libgame_1712020000.zip", zip("libgame.so", "lib 1712020000".getBytes()));
		launch();

		assertTrue(Host.waitFor(() -> Host.loginShown(), 15000));
		assertEquals("lib 1712020000", text(new File(SuperTools.getInstance().getSystemPath() + "libgame.so")));
		// A lib-only update leaves the earlier resource list as it was.
		assertEquals("/data/res/hero.png,3\n", text(file("data/versions.txt")));
	}

	/** The update stops on an error dialog with this message, before the login and with the versions kept. */
	private static void assertStopsWith(String message) {
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Gives a login that should not appear time to show before the check.
		Host.pump(500);
		assertFalse(Host.loginShown());
		// A failed update keeps both stored versions at the shipped 1712010000.
		assertEquals("1712010000", SuperTools.getInstance().readLocalFile("clientVersion_lib"));
		assertEquals("1712010000", SuperTools.getInstance().readLocalFile("clientVersion_res"));
	}

	@Test
	public void missingResourceListStopsTheUpdate() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		// res is newer, but the server has no zip_pkm/versions.txt.
		resVersions("1712010000", "1712020000", "true");
		launch();

		assertStopsWith("The game resources could not be downloaded.");
	}

	@Test
	public void brokenOffLibDownloadStopsTheUpdate() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		resVersions("1712020000", "1712010000", "true");
		put("libgame_1712020000.zip", zip("libgame.so", "lib 1712020000".getBytes()));
		// The lib download is broken off partway, unlike the resource case, where a retry follows.
		server.set("cut", "libgame_1712020000.zip");
		launch();

		assertStopsWith("The game resources could not be downloaded.");
	}

	@Test
	public void libThatIsNoArchiveStopsTheUpdate() throws IOException {
		put("check_apk.xml", "<update newestVersion=\"100\"/>");
		resVersions("1712020000", "1712010000", "true");
		// Plain text served under the archive's name makes unpacking fail instead of downloading.
		put("libgame_1712020000.zip", "not an archive".getBytes());
		launch();

		assertStopsWith("The game resources could not be unpacked.");
	}

	@Test
	public void updateServerDownEndsInErrorDialog() {
		// Stopped before launch, so the very first check request fails.
		server.stop();
		MainActivity main = launch();

		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Cannot reach the update server"));
		assertFalse(Host.loginShown());
		// The dialog's positive button ends the activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump(100);
		assertTrue(main.isFinishing());
	}
}
