package com.pelnemex.phone.manager.util;

import com.google.zxing.Result;

/**
 * Shared flags of the older screens: the media library changed and a screen must reload, the
 * selection mode of the video grid, and the last QR code the scanner decoded.
 */
public class ScanState {
	public static boolean dataChanged;
	public static boolean pending;
	public static boolean needRescan;
	public static boolean needReload;
	public static boolean mediaChanged;
	public static boolean selectMode;
	/** Written by the scanner, read and cleared by the screen that started it. */
	public static Result lastResult;
	public static String webUrl = "http://www.forum.example/";

	/** Files were deleted, copied or moved: each list screen reloads when it next resumes. */
	public static void changed() {
		dataChanged = pending = needRescan = needReload = mediaChanged = true;
	}
}
