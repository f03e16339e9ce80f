/*
 * Runs a camera preview for scanning a code and returns the decoded text to the activity that
 * started it. onCreate binds the views and initializes CameraManager. onResume opens the camera at
 * once if the preview surface already exists, and otherwise waits for surfaceCreated; both paths
 * go through initCamera, which creates the CaptureActivityHandler once the driver is open. The
 * handler calls back into handleDecode, which vibrates, sets the result and finishes. onPause
 * tears the handler down and closes the driver, so each resume must reopen both.
 */
package com.privaria.project.capture.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.privaria.project.browser.code.BarcodeFormat;
import com.privaria.project.browser.code.client.android.ViewfinderView;
import com.privaria.project.browser.code.client.android.camera.CameraManager;
import com.privaria.project.browser.code.client.android.CaptureActivityHandler;
import com.privaria.project.browser.code.client.android.FinishListener;
import com.privaria.project.browser.code.client.android.InactivityTimer;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.ApplicationUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	private String className = this.getClass().getSimpleName();

	/**
	 * Null until initCamera opens the driver, and null again after onPause, so getHandler can
	 * return null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;

	/**
	 * Tracks whether the preview surface currently exists, which decides in onResume whether the
	 * camera can open immediately or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private static final Set<BarcodeFormat> formats;
	static {
		formats = new HashSet<BarcodeFormat>(5);
		formats.add(BarcodeFormat.e);
		formats.add(BarcodeFormat.f);
		formats.add(BarcodeFormat.d);
		formats.add(BarcodeFormat.g);
	}
	private String packageName;
	private TextView resultView;
	private Button goBackButton;

	/**
	 * Passed, together with characterSet, to the CaptureActivityHandler constructor when the
	 * handler is created.
	 */
	private Vector<ResultPoint> decodeSources;

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		packageName = this.getPackageName();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(ApplicationUtils.getResId("layout", "browser_capture", packageName));
		// Must run before onResume, because initCamera and onPause reach the camera through
		// CameraManager.get().
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(ApplicationUtils.getResId("id", "viewfinder_view", packageName));
		goBackButton = (Button) findViewById(ApplicationUtils.getResId("id", "buttonGoBack", packageName));
		handler = null;
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		resultView = (TextView) findViewById(ApplicationUtils.getResId("id", "textViewResult", packageName));
		goBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inactivityTimer.shutdown();
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		showViewfinder();
		SurfaceView surfaceView = (SurfaceView) findViewById(ApplicationUtils.getResId("id", "preview_view", packageName));
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause the surface may still be alive, so surfaceCreated will not fire again;
		// opening the camera here is then the only path to it.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			// The surface is not ready yet, so this activity is registered and surfaceCreated
			// opens the camera once the surface exists.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeSources = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver is closed, and the field is nulled so the next
		// initCamera builds a fresh handler.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated from opening the driver twice while hasSurface
		// is still true.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback again instead of using a surface
		// that is gone.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Every call resets the inactivity timer. When barcode is null, nothing else happens here;
	 * otherwise the text goes back to the caller under the extra "urlText" with RESULT_OK.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		if (barcode != null) {
			vibrate();
			// Hand the decoded text back to the caller.
			Intent intent = new Intent(CaptureActivity.this, MainActivity.class);
			intent.putExtra("urlText", rawResult.getText());
			this.setResult(RESULT_OK, intent);
			finish();
		}
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200);
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Either exception type means the camera could not be opened: an error dialog is shown, no
		// handler is created, and so no decoding starts.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			showCameraError();
			return;
		} catch (RuntimeException e) {
			showCameraError();
			return;
		}
		// An existing handler is kept. A new one is built only when onCreate or onPause has left
		// the field null.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeSources, characterSet);
		}
	}

	/**
	 * Pressing OK and cancelling the dialog both go to a FinishListener bound to this activity.
	 */
	private void showCameraError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(ApplicationUtils.getResId("string", "browser_ApplicationName", packageName)));
		builder.setMessage(getString(ApplicationUtils.getResId("string", "msg_camera_framework_bug", packageName)));
		builder.setPositiveButton(ApplicationUtils.getResId("string", "browser_Commons_Ok", packageName), new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	private void showViewfinder() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
}
