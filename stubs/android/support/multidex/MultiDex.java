/*
 * Stand-in for the Android support library's multidex (android.support.multidex.MultiDex), which no registry
 * here serves. From API 21 the platform loads every dex file itself, as the real install does there too.
 */
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
	private MultiDex() {
	}

	public static void install(Context context) {
	}
}
