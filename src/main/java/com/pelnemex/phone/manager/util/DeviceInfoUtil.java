package com.pelnemex.phone.manager.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Who this device is: [0] its model, [1] its Android id. */
public class DeviceInfoUtil {
	public static String[] getUserInfo(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new String[] { String.valueOf(Build.MODEL), String.valueOf(id) };
	}
}
