/*
 * Checks two stores the login screen depends on, using only the Application and a plain Activity.
 * The first is the guest device id from DeviceUtil.getMD5UniqueId, which is kept in the file
 * FileUtil saves under "device". The second is the set of preferences that SharedPreferencesUtils
 * reads through different Context objects.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.u8.sdk.ui.DeviceUtil;
import com.u8.sdk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the login screen keeps: the guest device id with its counter, and the shared preferences. */
@RunWith(RobolectricTestRunner.class)
public class SdkStoreTest {

	@Test
	public void guestDeviceIdIsMadeOnceAndKeepsTheNewGuestCounter() {
		Application app = RuntimeEnvironment.getApplication();
		String id = DeviceUtil.getMD5UniqueId(app);
		// 32 lowercase hex digits is the form of an MD5 hex digest; the id is also the failure
		// message, so a bad value shows up in the report.
		assertTrue(id, id.matches("[0-9a-f]{32}"));
		// A second call returns the same id, so the first result is kept and not made again.
		assertEquals(id, DeviceUtil.getMD5UniqueId(app));
		// a new guest, as U8LoginActivity counts it
		FileUtil.save(id + "1", "device");
		assertEquals(id + "1", DeviceUtil.getMD5UniqueId(app));
	}

	@Test
	public void preferencesAreOneFileForEveryContextAndKeepTheirType() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// With nothing saved, each default comes back with its own type: the boolean false and the
		// empty string.
		assertEquals(false, SharedPreferencesUtils.getParam(screen, "isBindAccount", false));
		assertEquals("", SharedPreferencesUtils.getParam(screen, "isFirstTime", ""));
		SharedPreferencesUtils.setParam(screen, "isBindAccount", true);
		SharedPreferencesUtils.setParam(screen, "isFirstTime", "false");
		// Values written through an Activity are read back through the Application, so both
		// contexts use one preferences file.
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(true, SharedPreferencesUtils.getParam(app, "isBindAccount", false));
		assertEquals("false", SharedPreferencesUtils.getParam(app, "isFirstTime", ""));
	}
}
