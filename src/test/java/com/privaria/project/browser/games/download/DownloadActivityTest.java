/*
 * Robolectric tests of the download screens, driven through the static helpers of
 * DownloadServiceTest. Rows are added to the download database and a download is started with
 * Utils.downloadTrack. After each action that sends a command, deliver(service) is called before
 * the outcome is checked. The list is measured and laid out on demand so its row views exist.
 * Downloads are then followed through progress text, status codes and GameDB rows during pause,
 * resume, cancel and completion. Further tests cover the browser's own downloads list and the
 * downloaded tab, which opens files by MIME type and deletes them after a confirm dialog.
 */
package com.privaria.project.browser.games.download;

import static com.privaria.project.browser.download.DownloadServiceTest.DATA;
import static com.privaria.project.browser.download.DownloadServiceTest.URL;
import static com.privaria.project.browser.download.DownloadServiceTest.addRow;
import static com.privaria.project.browser.download.DownloadServiceTest.await;
import static com.privaria.project.browser.download.DownloadServiceTest.deliver;
import static com.privaria.project.browser.download.DownloadServiceTest.notified;
import static com.privaria.project.browser.download.DownloadServiceTest.status;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.download.DownloadService;
import com.privaria.project.browser.download.DownloadServiceTest;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.download.Utils;
import com.privaria.project.browser.gamelist.items.BrowserTab;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.DownloadsListActivity;
import com.privaria.project.browser_speed.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/**
	 * Application under test, used for shadow checks of started services and activities and to
	 * open GameDB.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Measures and lays out the list at 480 by 800 pixels before reading a child, because a
	 * ListView creates its row views only during layout. The position is an index among the
	 * laid-out child rows.
	 */
	private static View row(ListView list, int position) {
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	/**
	 * Returns -1 when the list has no first row, so a wait can tell an empty list from a bar at 0.
	 */
	private static int progress(ListView list) {
		View row = row(list, 0);
		return row == null ? -1 : ((ProgressBar) row.findViewById(R.id.browser_download_progressbar)).getProgress();
	}

	/**
	 * Returns an empty string when there is no row, so endsWith and equals checks simply fail and
	 * the await keeps polling.
	 */
	private static String shown(ListView list) {
		View row = row(list, 0);
		return row == null ? "" : ((TextView) row.findViewById(R.id.browser_say)).getText().toString();
	}

	/**
	 * Runs every task queued on the main looper, so posted UI updates and dialog clicks take
	 * effect before the assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadingTabShowsProgressPausesResumesCancelsAndOpensTheDownloadedTab() throws Exception {
		DownloadService service = DownloadServiceTest.bindService();
		addRow(8201);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		Utils.downloadTrack(8201, URL, 0);
		ListView list = activity.findViewById(R.id.browser_download_listview);
		// Waits until the first row's text ends in a percent sign, meaning a progress update for
		// the running download has reached the list.
		await(() -> shown(list).endsWith("%"));
		assertEquals("1002", ((TextView) row(list, 0).findViewById(R.id.browser_title)).getText().toString());

		// a long press and confirm cancels the download and removes the row
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The confirm only sends the cancel command. The database row is checked as gone only
		// after deliver lets the service handle it.
		deliver(service);
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(new GameDB(app).queryById(8201));

		// a failed row with no running task (a malformed link) goes the same way, also after the tab reloads
		addRow(8203);
		// Tapping the downloading tab button reloads the list, so the newly added row appears.
		activity.findViewById(R.id.browser_downloading_btn).performClick();
		// The scheme and slashes of this link are malformed, so the download fails without a
		// running task and its row stays at 0%.
		Utils.downloadTrack(8203, "htp:/203.0.113.10/download/1002", 0);
		await(() -> shown(list).equals("0%"));
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		deliver(service);
		assertNull(new GameDB(app).queryById(8203));
		// Reloading the tab again shows that the removal holds in the database, not only in the
		// adapter.
		activity.findViewById(R.id.browser_downloading_btn).performClick();
		assertEquals(0, list.getAdapter().getCount());

		// the same link again, with the earlier download's whole file on storage: it starts from the first byte
		Files.write(new File(Environment.getExternalStorageDirectory(), "17VEEBrowser/download/1002").toPath(), DATA);
		addRow(8202);
		Utils.downloadTrack(8202, URL, 0);
		activity.findViewById(R.id.browser_downloading_btn).performClick();
		// progress(list) > 0 rules out the 0% shown before any bytes arrive. The text must equal
		// the bar's value, so both come from the same update.
		await(() -> progress(list) > 0 && shown(list).equals(progress(list) + "%"));

		// a tap pauses, a second tap resumes
		list.performItemClick(row(list, 0), 0, 0);
		// The tap only starts the service with the pause action. The stored status becomes 6 only
		// after deliver runs it.
		assertEquals(DownloadService.DOWNLOAD_CMD_PAUSE, shadowOf(app).peekNextStartedService().getAction());
		deliver(service);
		idle();
		assertEquals(6, status(8202));
		list.performItemClick(row(list, 0), 0, 0);
		deliver(service);
		// Status 1 together with the finish notification marks completion. The saved file must
		// then equal DATA byte for byte.
		await(() -> status(8202) == 1 && notified());
		assertArrayEquals(DATA, DownloadServiceTest.read(new File(new GameDB(app).queryById(8202).getDownloadpath())));

		// the last one finished: the downloaded tab opens after 3 s
		assertEquals(0, list.getAdapter().getCount());
		// A zero-length tap at y = 10, where the removed row sat, checks that a stray tap does not
		// disturb the pending switch to the downloaded tab.
		press(list, 10, 0); // a tap meanwhile where the row was
		// After 2,900 ms the downloaded tab must still be hidden, and after 200 ms more (3,100 ms
		// in all) it must be shown, which pins the delay between those two points.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertFalse(list.getAdapter() instanceof DownloadedListAdapter);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(list.getAdapter() instanceof DownloadedListAdapter);
		assertEquals(1, list.getAdapter().getCount());
	}

	/** A finger on the list at height y, lifted after the given time. */
	private static void press(ListView list, float y, long millis) {
		// DOWN at time 0 and UP at the given time, both at x = 10. Idling the looper for that span
		// lets the tap and long-press timeouts fire in between, as on a device.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		list.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
	}

	/**
	 * Presses the positive button of the latest dialog and lets its posted work run.
	 */
	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void rowsKeepTheirOwnDownloadWhenAnotherIsCancelledOrFinishes() throws Exception {
		DownloadService service = DownloadServiceTest.bindService();
		addRow(8211);
		addRow(8212);
		addRow(8213);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.browser_download_listview);
		Utils.downloadTrack(8211, URL, 0);
		await(() -> shown(list).endsWith("%"));
		deliver(service);

		// a long press on the running row only asks to cancel it: no tap pauses it as well
		press(list, row(list, 0).getTop() + 10, ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50);
		confirm();
		assertEquals(DownloadService.DOWNLOAD_CMD_CANCEL, shadowOf(app).peekNextStartedService().getAction());
		deliver(service);
		idle();
		// the cancelled download's last news leaves the row now first alone, so a tap on it cancels nothing
		list.performItemClick(row(list, 0), 0, 0);
		deliver(service);
		assertNotNull(new GameDB(app).queryById(8212));

		// the row asked about is the one removed, though the row above it finished meanwhile
		Utils.downloadTrack(8212, URL, 0);
		// The dialog is opened for row 1, which is 8213, while 8212 above it is still running. The
		// wait lets 8212 finish and leave the list, and the confirm must still remove 8213, the
		// row that was asked about.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 0);
		await(() -> status(8212) == 1 && notified());
		confirm();
		deliver(service);
		assertEquals(0, list.getAdapter().getCount());
		assertNull(new GameDB(app).queryById(8213));
	}

	@Test
	public void browserDownloadsListEnablesTheStopButtonOfARowReboundToAnUnfinishedDownload() throws Exception {
		// This list belongs to the BrowserManager singleton, so it is cleared first to keep
		// entries from earlier tests out.
		List<BrowserTab> tabs = BrowserManager.getInstance().getDownloads();
		tabs.clear();
		tabs.add(new BrowserTab(app, 8231, "htp:/203.0.113.10/download/1002")); // a malformed link: finished at once
		tabs.add(new BrowserTab(app, 8232, URL));
		tabs.get(1).pause();
		ListView list = Robolectric.buildActivity(DownloadsListActivity.class).setup().get().getListView();
		// The first tab failed at once, so its stop button is disabled.
		assertFalse(row(list, 0).findViewById(R.id.browser_DownloadRow_StopBtn).isEnabled());

		// Removing the finished first tab moves the paused tab into row 0. That reused row must
		// enable the stop button again.
		row(list, 0).performLongClick();
		confirm();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).findViewById(R.id.browser_DownloadRow_StopBtn).isEnabled());
	}

	/**
	 * Writes a file under the download folder whose content is its own name, and inserts a
	 * finished GameDB row (status 1) pointing at it, so the downloaded tab lists it.
	 */
	private static File downloaded(int id, String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "17VEEBrowser/download/" + name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(name.getBytes());
		out.close();
		GameObject game = new GameObject();
		game.setId(id);
		game.setName(name);
		game.setUrl("http://203.0.113.10/download/" + name);
		game.setDownloadstatus(1);
		game.setDownloadpath(file.getPath());
		new GameDB(RuntimeEnvironment.getApplication()).insert(game);
		return file;
	}

	/**
	 * Registers a stand-alone viewer activity with a VIEW filter for file URIs of the given MIME
	 * type, so an intent of that type can start. A malformed type fails the test.
	 */
	private static void handles(String type) {
		ComponentName viewer = new ComponentName("viewer.of", "viewer.of." + type.replace('/', '_'));
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("file");
		try {
			filter.addDataType(type);
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		pm.addIntentFilterForActivity(viewer, filter);
	}

	private static void click(ListView list, int position, int id) {
		row(list, position).findViewById(id).performClick();
		idle();
	}

	@Test
	public void downloadedTabOpensFilesByTypeAndDeletesAfterAsking() throws Exception {
		File apk = downloaded(8301, "1002");
		File text = downloaded(8302, "notes.txt");
		downloaded(8303, "data.zzz");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		handles("text/plain");
		handles("application/vnd.android.package-archive");
		// With checking on, an intent that no registered activity matches throws
		// ActivityNotFoundException instead of being recorded. The .zzz file depends on this to
		// reach the toast.
		shadowOf(app).checkActivities(true);
		DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class,
				new Intent().putExtra("DownloadActivity_DOWNLOADSTATUSKEY", 1)).setup().get();
		ListView list = activity.findViewById(R.id.browser_download_listview);
		assertEquals(3, list.getAdapter().getCount());

		// Rows follow insertion order here. Row 1 is the text file, and row 0 is the file with no
		// extension, which must open as a package archive.
		click(list, 1, R.id.browser_install_btn);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("text/plain", opened.getType());
		assertEquals(Uri.fromFile(text), opened.getData());
		click(list, 0, R.id.browser_install_btn);
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", opened.getType());
		assertEquals(Uri.fromFile(apk), opened.getData());
		click(list, 2, R.id.browser_install_btn);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("无法打开该文件", ShadowToast.getTextOfLatestToast());

		// no external storage: install and delete only tell so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(list, 1, R.id.browser_install_btn);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("SD卡不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(list, 1, R.id.browser_delete_btn);
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertEquals("SD卡不可用，请稍后再试", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(list, 1, R.id.browser_delete_btn);
		// The file must survive until the dialog is confirmed.
		assertTrue(text.exists());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(text.exists());
		assertNull(new GameDB(app).queryById(8302));
		assertEquals(2, list.getAdapter().getCount());
		// The remaining rows close up, so the third file now sits in row 1.
		assertEquals("data.zzz", ((TextView) row(list, 1).findViewById(R.id.browser_title)).getText().toString());
	}
}
