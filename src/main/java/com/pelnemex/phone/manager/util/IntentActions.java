package com.pelnemex.phone.manager.util;

/** Broadcast actions and version labels of the older screens. */
public class IntentActions {
	/** Sent by FileInfoHelper.loadData when a part of the media library is read; extra "type". */
	public static final String dataLoadAction = "com.pelnemex.phone.manager.action.DATA_LOADED";
	public static String buildData;
	public static String VERSION_NAME = "1.0";
	public static String VERSION_SUFFIX = "";
}
