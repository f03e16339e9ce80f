/*
 * Stand-in for the barcode scanner client's decode loop (outside code): takes the camera's preview
 * frame, decodes it on a worker thread with com.google.zxing:core, and hands a found code to
 * CaptureActivity.handleDecode on the UI thread; without one it tries the next frame. quitSynchronously()
 * stops it.
 */
package com.privaria.project.browser.code.client.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.privaria.project.browser.code.client.android.camera.CameraManager;
import com.privaria.project.capture.activity.CaptureActivity;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {

	private static final long FRAME_INTERVAL_MS = 200;

	private final CaptureActivity activity;
	private final Thread decodeThread;
	private volatile boolean running = true;

	/**
	 * decodeSources and characterSet are ignored in this stub, and the reader runs with its
	 * default hints. The zxing client's handler instead passes its formats and character set on to
	 * its decode thread.
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<ResultPoint> decodeSources, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		activity.drawViewfinder();
		decodeThread = new Thread(new Runnable() {
			public void run() {
				decodeFrames();
			}
		}, "decode");
		decodeThread.start();
	}

	private void decodeFrames() {
		MultiFormatReader reader = new MultiFormatReader();
		while (running) {
			final Bitmap frame = CameraManager.get() == null ? null : CameraManager.get().getFrame();
			if (frame != null) {
				int width = frame.getWidth();
				int height = frame.getHeight();
				int[] pixels = new int[width * height];
				frame.getPixels(pixels, 0, width, 0, 0, width, height);
				try {
					final Result found = reader.decodeWithState(
							new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
					post(new Runnable() {
						public void run() {
							if (running) {
								running = false;
								activity.handleDecode(found, frame);
							}
						}
					});
					return;
				} catch (NotFoundException e) {
					reader.reset();
				}
			}
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Only interrupts the decode thread and returns without waiting for it. The zxing client's
	 * handler joins its decode thread here.
	 */
	public void quitSynchronously() {
		running = false;
		decodeThread.interrupt();
		removeCallbacksAndMessages(null);
	}
}
