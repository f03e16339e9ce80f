package com.privaria.project.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * The README's start command: does the phone's part only (TestHost: the stand-in server, a MOBILE network;
 * TestMainApplication: mounted storage, here target/sdcard, kept from one start to the next as a phone's card
 * is; the WebIconDatabase shadow), launches StartActivity, lets it open MainActivity, prints what the home page
 * shows and saves it as target/browser_home.png. Not a test (its name keeps it out of the suite):
 * mvn -B test -Dtest=BrowserLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowWebIconDatabase.class)
public class BrowserLauncher {

	@BeforeClass
	public static void card() {
		// before Robolectric starts the app, which reads the card's folder once
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
	}

	@Test
	public void start() throws Exception {
		TestHost.phone();
		// by name: the activities compile only with the whole app
		Robolectric.buildActivity(activity("com.privaria.project.browser.ui.activities.StartActivity")).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("StartActivity opened " + next.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(activity(next.getComponent().getClassName()), next).setup().get();
		// the start's background work (link-list sync, update check) ends within a few seconds
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = main.getWindow().getDecorView();
		System.out.println("Home page shows:");
		print(root, "  ");
		if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("Dialog: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/browser_home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	private static Class<? extends Activity> activity(String name) throws ClassNotFoundException {
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** The visible texts of the screen, in layout order. */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			if (!shown.isEmpty()) {
				System.out.println(indent + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
