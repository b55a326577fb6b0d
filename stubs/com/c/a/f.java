package com.c.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the obfuscated analytics session SDK that the older MusicActivity calls from
 * onResume (b) and onPause (a). The SDK and its server are not the app's and no served package
 * can be named for it; this stand-in only logs the session start and end.
 */
public class f {
	public static void b(Context context) {
		Log.d("Analytics", "session resume: " + context.getClass().getSimpleName());
	}

	public static void a(Context context) {
		Log.d("Analytics", "session pause: " + context.getClass().getSimpleName());
	}
}
