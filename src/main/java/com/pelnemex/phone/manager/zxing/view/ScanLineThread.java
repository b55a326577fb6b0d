/*
 * A background loop that locks the surface, lets ScanLineView paint one frame and posts it. It
 * sleeps 16 ms between frames until running is cleared or the thread is interrupted.
 */
package com.pelnemex.phone.manager.zxing.view;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/** Redraws the moving scan line about 60 times a second while running is set. */
class ScanLineThread extends Thread {
	private final ScanLineView view;
	private final SurfaceHolder holder;
	volatile boolean running;

	ScanLineThread(ScanLineView view, SurfaceHolder holder) {
		this.view = view;
		this.holder = holder;
	}

	@Override
	public void run() {
		while (running) {
			Canvas canvas = holder.lockCanvas();
			// lockCanvas returns null while the surface is not ready; that frame is skipped but
			// the loop keeps going.
			if (canvas != null) {
				try {
					view.drawScanLine(canvas);
				} finally {
					// The canvas is posted and unlocked even if drawing throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
