/*
 * Robolectric tests of DownloadService driven by command intents, with the network and download
 * server set up by TestHost.phone and a receiver that records every status broadcast. The static
 * helpers bind the service as the browser does, insert GameDB rows, poll with await and read
 * status from the database; await idles the main looper between polls, which lets broadcasts reach
 * the list. The first test's expectations show status 3 while downloading and 6 when paused.
 */
package com.privaria.project.browser.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.privaria.project.browser.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	/** Served by the stand-in download server (stubs/data/download/1002), reached through the proxy setting. */
	public static final String URL = "http://203.0.113.10/download/1002";
	/**
	 * Read once when the class loads, relative to the working directory; tests compare full and
	 * partial files against it.
	 */
	public static final byte[] DATA = read(new File("stubs/data/download/1002"));

	private Application app;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter(DownloadService.BROADCAST_DOWNLOAD_STATUS_CHANGE));
	}

	/** The service as the system runs it, bound through Utils as the browser binds it. */
	public static DownloadService bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// The shadow hands Utils.bindToDownloadService this service's binder; the idle then
		// delivers the connection callback.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownloadService.class),
				new ComponentName(app, DownloadService.class), service.onBind(null));
		Utils.bindToDownloadService(app);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** A row as MainActivity.addDownload inserts it. */
	public static GameObject addRow(int id) {
		GameObject object = new GameObject();
		object.setUrl(URL);
		object.setId(id);
		object.setName("1002");
		new GameDB(RuntimeEnvironment.getApplication()).insert(object);
		return object;
	}

	/** Hands the intents that were started for the service to it, as the system does. */
	public static void deliver(DownloadService service) {
		Intent intent;
		// Drains the queue of started-service intents, skipping those without an action, and
		// passes each to onStart.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getAction() != null) {
				service.onStart(intent, 0);
			}
		}
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Fails after 60 s; each pass idles the main looper and sleeps 10 ms so the download
		// thread can progress, and a last idle delivers anything posted after the condition became
		// true.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static int status(int id) {
		GameObject row = new GameDB(RuntimeEnvironment.getApplication()).queryById(id);
		return row == null ? -1 : row.getDownloadstatus();
	}

	/** The completion notification is the download thread's last work. */
	public static boolean notified() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications().size() > 0;
	}

	public static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Intent last(int status) {
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (broadcasts.get(i).getIntExtra(DownloadService.BROADCAST_DOWNLOAD_STATUS, -1) == status) {
				return broadcasts.get(i);
			}
		}
		return null;
	}

	@Test
	public void commandsByIntentPauseResumeAndCancelTheDownload() throws Exception {
		DownloadService service = bindService();
		addRow(8124);
		service.onStart(new Intent(DownloadService.DOWNLOAD_CMD_BEGIN).putExtra(DownloadService.DOWNLOAD_TRACK_ID, 8124)
				.putExtra(DownloadService.DOWNLOAD_TRACK_ADDRESS, URL), 0);
		// Waits until a status-3 broadcast reports a positive percent, so the transfer is under
		// way before pausing.
		await(() -> last(3) != null && last(3).getIntExtra(DownloadService.BROADCAST_DOWNLOAD_PERCENT_VALUE, 0) > 0);

		String[] cmds = { DownloadService.DOWNLOAD_CMD_PAUSE_RESUME, DownloadService.DOWNLOAD_CMD_PAUSE_RESUME,
				DownloadService.DOWNLOAD_CMD_PAUSE, DownloadService.DOWNLOAD_CMD_RESUME, DownloadService.DOWNLOAD_CMD_PAUSE_ALL };
		// Each command is checked right after onStart: the two toggles pause then resume, then
		// explicit pause, resume and pause-all, ending paused.
		int[] expected = { 6, 3, 6, 3, 6 };
		for (int i = 0; i < cmds.length; i++) {
			service.onStart(new Intent(cmds[i]).putExtra(DownloadService.DOWNLOAD_TRACK_ID, 8124), 0);
			assertEquals(cmds[i], expected[i], service.getDownloadStatus(8124));
		}
		assertEquals(6, status(8124));
		File file = new File(new GameDB(app).queryById(8124).getDownloadpath());
		// A partial file strictly between empty and full shows the pause stopped mid-transfer.
		assertTrue(file.length() > 0 && file.length() < DATA.length);

		service.onStart(new Intent(DownloadService.DOWNLOAD_CMD_CANCEL).putExtra(DownloadService.DOWNLOAD_TRACK_ID, 8124), 0);
		assertNull(new GameDB(app).queryById(8124));
		assertFalse(file.exists());
		// After cancel the row and file are gone, and the service reports DOWNLOAD_ERROR for the
		// unknown id.
		assertEquals(DownloadService.DOWNLOAD_ERROR, service.getDownloadStatus(8124));
	}

	@Test
	public void onCreationItResumesUnfinishedRowsFromThePartialFile() throws Exception {
		GameObject object = addRow(8125);
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "17VEEBrowser/download");
		dir.mkdirs();
		File file = new File(dir, "1002");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Arrays.copyOf(DATA, 30000));
		out.close();
		// Sets the row to paused with the full size, 30000 bytes done and the partial file's path,
		// as a download interrupted at that point would leave it.
		new GameDB(app).updateGameSizeById(8125, DATA.length, 6, 30000, file.getPath());

		// as the system restarts a killed service: created, then started with no intent
		bindService().onStartCommand(null, 0, 1);
		// Waits for status 1 and the completion notification, after which the file must equal the
		// whole payload.
		await(() -> status(8125) == 1 && notified());
		assertArrayEquals(DATA, read(file));
		// A first report of at least 30 percent shows progress counted from the bytes already on
		// disk, not from zero.
		assertTrue(broadcasts.get(0).getIntExtra(DownloadService.BROADCAST_DOWNLOAD_PERCENT_VALUE, -1) >= 30);
	}

	@Test
	public void aMalformedUrlAndAMissingFileEachEndInAnErrorBroadcast() throws Exception {
		DownloadService service = bindService();
		GameObject bad = addRow(8126);
		GameObject missing = addRow(8127);
		// Three requests, one with a bad scheme, one for a missing resource and one with no row,
		// must yield exactly three broadcasts, all DOWNLOAD_ERROR.
		Utils.downloadTrack(bad.getId(), "htp:/203.0.113.10/download/1002", 0);
		Utils.downloadTrack(missing.getId(), "http://203.0.113.10/download/missing", 0);
		Utils.downloadTrack(8128, "htp:/203.0.113.10/download/1002", 0); // no row for it
		await(() -> broadcasts.size() == 3);
		for (Intent b : broadcasts) {
			assertEquals(DownloadService.DOWNLOAD_ERROR, b.getIntExtra(DownloadService.BROADCAST_DOWNLOAD_STATUS, -1));
		}
		assertEquals(DownloadService.DOWNLOAD_ERROR, service.getDownloadStatus(8127));
		// The service reports an error for the missing resource while its database row keeps
		// status 0.
		assertEquals(0, status(8127));
	}
}
