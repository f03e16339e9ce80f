/*
 * Runs AddLinkFileUpdater as an AsyncTask and checks what it leaves in addlinklist.xml, the
 * PREFERENCE_ADDLINK_FILEVERSION preference, the GameDB download table and browser_oldcode in
 * browser_settings. setUp clears the updater's static prefs field so each test's settings are read
 * anew. run blocks on the task's result and then idles the main looper so work posted to the main
 * thread has also run.
 */
package com.privaria.project.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddLinkFileUpdaterTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		app = RuntimeEnvironment.getApplication();
		// a new process: the updater has not cached an earlier test's settings yet
		Field prefs = AddLinkFileUpdater.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		// A null target is used because the field is static.
		prefs.set(null, null);
	}

	private void run() throws Exception {
		// Fails with a TimeoutException if the task takes longer than 10 s.
		new AddLinkFileUpdater(app).execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GameObject download(int id) {
		GameObject game = new GameObject();
		game.setId(id);
		game.setName("game" + id);
		game.setUrl("http://files.example/download/" + id);
		return game;
	}

	@Test
	public void anEqualServerListKeepsTheFileAndOnlyAnAppUpgradeClearsDownloads() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// Version 2 is taken as the server's current list, so the file must stay untouched.
		settings.edit().putInt("PREFERENCE_ADDLINK_FILEVERSION", 2).commit();
		File file = new File(app.getFilesDir(), "addlinklist.xml");
		Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		GameDB db = new GameDB(app);
		db.insert(download(7));

		run();
		assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(2, settings.getInt("PREFERENCE_ADDLINK_FILEVERSION", 0));
		// The first run records 3 as the old app code and clears download 7; a second run with the
		// same code must keep download 8.
		assertNull(db.queryById(7));
		assertEquals(3, app.getSharedPreferences("browser_settings", Context.MODE_PRIVATE).getInt("browser_oldcode", 0));

		// the same app version again: the downloads stay
		db.insert(download(8));
		run();
		assertEquals("game8", db.queryById(8).getName());
	}

	@Test
	public void unreachableServerLeavesFileAndVersion() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		settings.edit().putInt("PREFERENCE_ADDLINK_FILEVERSION", 1).commit();
		File file = new File(app.getFilesDir(), "addlinklist.xml");
		Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes the connection fail; the earlier port is restored in finally even if run
		// throws.
		System.setProperty("http.proxyPort", "1");
		try {
			run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("old", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, settings.getInt("PREFERENCE_ADDLINK_FILEVERSION", 0));
	}
}
