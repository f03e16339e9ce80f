package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.StartupTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Properties;

/** The update check MainActivity starts with the values loadConfig reads from assets/config.xml. */
@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Properties config = new Properties();
		try (InputStream in = activity.getAssets().open("config.xml")) {
			config.loadFromXML(in);
		}
		Common.updateServer = config.getProperty("update_server");
		Common.updateJson = config.getProperty("update_json");
		Common.updateFile = config.getProperty("update_file");
		Common.updatePackageName = config.getProperty("update_packagename");
	}

	private AlertDialog check() throws Exception {
		StartupTask task = new StartupTask(activity);
		task.execute(activity);
		for (long end = System.currentTimeMillis() + 10000; task.getStatus() != android.os.AsyncTask.Status.FINISHED
				&& System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAndAcceptingQueuesItsDownload() throws Exception {
		// the stand-in's version.json says 4; the installed app is versionCode 3
		AlertDialog offer = check();
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<GameObject> queued = new GameDB(activity).queryUnfinish();
		assertEquals(1, queued.size());
		assertEquals("http://files.example/browser/update/browser_speed.apk", queued.get(0).getUrl());
		assertEquals("browser_speed.apk", queued.get(0).getName());
		assertTrue(queued.get(0).getId() >= 8000);
	}

	@Test
	public void noOfferWhenInstalledIsAsNewOrTheVersionCannotBeRead() throws Exception {
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(Common.updatePackageName).versionCode = 4;
		assertNull(check());
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(Common.updatePackageName).versionCode = 1;
		Common.updateJson = "missing.json";
		assertNull(check());
	}
}
