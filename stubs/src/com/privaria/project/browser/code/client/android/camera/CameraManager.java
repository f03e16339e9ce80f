/*
 * Stand-in for the camera device (outside code and hardware): "opening" the camera reads the
 * preview frame from the image file named by the system property camera.frame; without a readable
 * file the camera fails to open. init(Application) sets it up, get() is the instance, openDriver(holder)
 * opens it, closeDriver() closes it.
 */
package com.privaria.project.browser.code.client.android.camera;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {

	private static CameraManager instance;
	private Bitmap frame;

	public static void init(Application application) {
		if (instance == null) {
			instance = new CameraManager();
		}
	}

	public static CameraManager get() {
		return instance;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		String path = System.getProperty("camera.frame");
		Bitmap bitmap = null;
		if (path != null) {
			// the frame file is read through a plain stream and decoded from it
			try (InputStream in = new FileInputStream(path)) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		}
		if (bitmap == null) {
			throw new IOException("camera could not be opened");
		}
		frame = bitmap;
	}

	public void closeDriver() {
		frame = null;
	}

	/** The current preview frame, null while the camera is closed. */
	public Bitmap getFrame() {
		return frame;
	}
}
