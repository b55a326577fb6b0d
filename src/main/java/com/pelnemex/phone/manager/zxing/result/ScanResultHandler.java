/*
 * Keeps only the decoded text of one result. handle picks an action from the text's prefix: a view
 * intent when the text starts with a web scheme, or else a clipboard copy followed by a long
 * toast.
 */
package com.pelnemex.phone.manager.zxing.result;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.zxing.Result;

/**
 * What a scanned code does: a web address opens in the browser; any other text is copied to
 * the clipboard and shown.
 */
public class ScanResultHandler {
	private final Activity activity;
	private final String text;

	private ScanResultHandler(Activity activity, Result result) {
		this.activity = activity;
		this.text = result.getText();
	}

	public static ScanResultHandler create(Activity activity, Result result) {
		return new ScanResultHandler(activity, result);
	}

	public void handle() {
		String lower = text.toLowerCase(java.util.Locale.US);
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		} else {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// QR is the clip's label; the scanned text is its content.
			clipboard.setPrimaryClip(ClipData.newPlainText("QR", text));
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
		}
	}
}
