/*
 * Drives the QR scan from the home page to the loaded page: the sixth top-site cell of
 * MainActivity starts CaptureActivity for result with request code 7, the camera.frame system
 * property supplies a generated QR picture, and the scanned text comes back as the urlText extra,
 * which MainActivity loads in the current web view. surfaceCreated calls the preview's surface
 * callbacks by hand so the activity's camera start runs. The second test runs without camera.frame
 * and expects the camera error dialog, whose positive button finishes the activity. The @After
 * method clears the property so later tests see no frame.
 */
package com.privaria.project.capture.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The QR scan, from the home page's erweima site to MainActivity's request 7. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWebIconDatabase.class)
public class CaptureActivityTest {

	@After
	public void noCamera() {
		System.clearProperty("camera.frame");
	}

	private static void surfaceCreated(CaptureActivity capture) {
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
	}

	/** A picture of a QR code holding text, as the camera would see it. */
	private static File qrPicture(String text) throws Exception {
		// 240 by 240 pixels; a set module becomes black (0), an unset one white (0xFFFFFF).
		BitMatrix matrix = new QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// The temporary file is removed when the JVM exits.
		File png = File.createTempFile("qrframe", ".png");
		png.deleteOnExit();
		ImageIO.write(image, "png", png);
		return png;
	}

	@Test
	public void aScannedUrlComesBackWithAVibrationAndMainActivityLoadsIt() throws Exception {
		TestHost.phone();
		// Static tab state left by earlier tests is reset so the loaded URL ends up in tab 0.
		Common.currentTabIndex = 0;
		Common.tabPageIndexes.clear();
		System.setProperty("camera.frame", qrPicture("http://m.news.example/qr").getPath());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView topSites = main.findViewById(R.id.browser_myGrid);
		topSites.performItemClick(topSites.getChildAt(5), 5, 5);
		// Idling for a second lets delayed main-thread work run before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(7, scan.requestCode);

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		surfaceCreated(capture);
		// Decoding finishes on its own time, so the loop sleeps 50 ms and idles the main looper
		// each pass, for up to 10 s, until the capture activity is finishing.
		for (long end = System.currentTimeMillis() + 10000; !capture.isFinishing() && System.currentTimeMillis() < end; ) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(capture.isFinishing());
		// A successful scan vibrates for 200 ms before returning the result.
		assertEquals(200, shadowOf((Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		Intent result = shadowOf(capture).getResultIntent();
		assertEquals("http://m.news.example/qr", result.getStringExtra("urlText"));

		// The result goes back under the same intent and RESULT_OK, as if CaptureActivity had
		// returned it.
		shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://m.news.example/qr", shadowOf(main.getCurrentWebView()).getLastLoadedUrl());
	}

	@Test
	public void aCameraThatFailsToOpenShowsTheErrorDialogWhichCloses() {
		CaptureActivity capture = Robolectric.setupActivity(CaptureActivity.class);
		surfaceCreated(capture);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The error text is compared with the string resource, not a literal.
		assertEquals(capture.getString(R.string.msg_camera_framework_bug), shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
	}
}
