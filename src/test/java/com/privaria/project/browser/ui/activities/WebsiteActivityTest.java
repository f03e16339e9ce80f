/*
 * Exercises the add-site screen under Robolectric: setUp copies the bundled add-link list into the
 * app's files and loads the home page's links into Constants.linkMap before building the activity,
 * so sites already on the home page count as existing. Helpers read the category and site lists
 * after idling the main looper, pick a category by item click, and press the add-all area with raw
 * touch events. Icon downloads run on AsyncTask's serial executor; idleTasks waits for them by
 * queueing a latch behind them. network points the http.proxyPort property at a local socket that
 * gives every request the same answer, and counts icon requests.
 */
package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser.xml.PageListWriter;
import com.privaria.project.browser_speed.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebsiteActivityTest {

	/**
	 * Built in setUp; tests that build a new activity assign it here so the helpers read that
	 * activity's views.
	 */
	private WebsiteActivity activity;
	/**
	 * Written by the network helper's server thread and read by the test thread, hence atomic;
	 * counts only requests whose request line contains /linkicons/.
	 */
	private final AtomicInteger iconRequests = new AtomicInteger();

	/** What MainActivity does first: the bundled add-site list copied to files, the home page's links read. */
	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		Context app = RuntimeEnvironment.getApplication();
		// The activity reads this copy in the files directory, not the asset, which is why one
		// test can edit or delete it before building a new activity.
		try (InputStream in = app.getAssets().open("addlinklist.xml"); OutputStream out = app.openFileOutput("addlinklist.xml", 0)) {
			in.transferTo(out);
		}
		// Must be set before the activity is built, because a site whose entry is in this map
		// shows no add button and a tap on it reports that it exists.
		Constants.linkMap = PageListWriter.parseLinkMap(app.getAssets().open("linklist.xml"));
		activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
	}

	private ListView list(int id) {
		ListView list = activity.findViewById(id);
		// Idling after the lookup lets pending main-thread work, such as adapter refills and
		// finished icon downloads, run before the caller reads the list.
		ShadowLooper.idleMainLooper();
		return list;
	}

	private View site(int position) {
		ListView sites = list(R.id.listViewWeb);
		// A null convertView makes the adapter build a fresh row, so the checks do not depend on
		// which rows the ListView has laid out.
		return sites.getAdapter().getView(position, null, sites);
	}

	private void chooseCategory(int position) {
		ListView categories = list(R.id.listViewClass);
		// Needs the row at this position to be laid out, since getChildAt returns null otherwise;
		// the position is passed as the id too.
		categories.performItemClick(categories.getChildAt(position), position, position);
	}

	private void tapAddAll() {
		View addAll = activity.findViewById(R.id.rlButAddAll);
		// A DOWN then an UP at the same time and at (1,1), a point inside the view, make one
		// press.
		long t = SystemClock.uptimeMillis();
		addAll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		addAll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits for the icon downloads started so far (they run one after another). */
	private static void idleTasks() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one after another, so the countDown runs only after every
		// task queued before it has finished; after 10 s the assert fails instead.
		CountDownLatch ended = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		assertTrue(ended.await(10, TimeUnit.SECONDS));
	}

	/** Runs steps on a network where every icon request gets this answer (the downloads started before end first). */
	private void network(String answer, Callable<?> steps) throws Exception {
		// Reading the list starts the downloads for the first category, and idleTasks ends them
		// before the port is switched, so they neither reach the local server nor add to
		// iconRequests.
		list(R.id.listViewWeb);
		idleTasks();
		// Port 0 takes any free port; a backlog of 50 on the loopback address only.
		try (ServerSocket net = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				// Connections are served one at a time; once the try below closes the server
				// socket, accept throws and the thread ends through the return.
				while (true) {
					try (Socket s = net.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// String.valueOf turns a null first line, from a client that closed at
						// once, into "null" instead of throwing.
						if (String.valueOf(in.readLine()).contains("/linkicons/")) {
							iconRequests.incrementAndGet();
						}
						// Reads the headers up to the blank line before answering, so the whole
						// request has been taken in.
						for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
						}
						s.getOutputStream().write(answer.getBytes("ISO-8859-1"));
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			String port = System.getProperty("http.proxyPort");
			System.setProperty("http.proxyPort", String.valueOf(net.getLocalPort()));
			try {
				steps.call();
			} finally {
				// The earlier port is put back even when the steps throw.
				System.setProperty("http.proxyPort", port);
			}
		}
	}

	@Test
	public void categoriesAndTheirSitesTapAddsNewSiteOnly() {
		ListView categories = list(R.id.listViewClass);
		String[] names = {"常用网站", "社区论坛", "生活旅行", "生活常用", "男性频道", "女性频道", "购物频道"};
		assertEquals(names.length, categories.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View label = ((android.view.ViewGroup) categories.getAdapter().getView(i, null, categories)).getChildAt(0);
			assertEquals(names[i], ((TextView) label).getText().toString());
		}
		// The first category is selected when the screen opens and lists four sites.
		assertEquals(4, list(R.id.listViewWeb).getAdapter().getCount());
		View baidu = site(0);
		assertEquals("百度", ((TextView) baidu.findViewById(R.id.websiteItemName)).getText().toString());
		// Baidu is in Constants.linkMap, so its add button is hidden and a tap only toasts,
		// leaving the activity open.
		assertEquals(View.INVISIBLE, baidu.findViewById(R.id.websiteButAdd).getVisibility());
		baidu.performClick();
		assertEquals("已存在，不需重复添加", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second category's first site, tianya, is not in the map, so its button shows and a
		// tap adds it to Constants.addedLinks and finishes the activity.
		chooseCategory(1);
		assertEquals(3, list(R.id.listViewWeb).getAdapter().getCount());
		View tianya = site(0);
		assertEquals(View.VISIBLE, tianya.findViewById(R.id.websiteButAdd).getVisibility());
		tianya.performClick();
		assertEquals(1, Constants.addedLinks.size());
		assertEquals("tianya", Constants.addedLinks.get(0).getTitle());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addAllAddsTheNewSitesOrSaysAllExist() {
		// Every site of the first category exists, so add-all adds nothing and the activity stays
		// open.
		tapAddAll();
		assertEquals("所有链接已存在 , 不需要重复添加", ShadowToast.getTextOfLatestToast());
		assertTrue(Constants.addedLinks.isEmpty());
		assertFalse(activity.isFinishing());

		// Position 6, the last of seven categories, holds a single new site, dangdang.
		chooseCategory(6);
		tapAddAll();
		assertEquals(1, Constants.addedLinks.size());
		assertEquals("dangdang", Constants.addedLinks.get(0).getTitle());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void siteWithoutBundledIconShowsFoxThenTheDownloadedIcon() throws Exception {
		File file = new File(Constants.linkIconsDirPath, "browser_bg_tianya.png");
		// With no cached icon the row shows the fox drawable and a download starts.
		file.delete();
		chooseCategory(1);
		ListView sites = activity.findViewById(R.id.listViewWeb);
		ImageView icon = sites.getAdapter().getView(0, null, sites).findViewById(R.id.websiteItem);
		assertEquals(R.drawable.browser_bg_fox, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Polls for up to 10 s, every 20 ms, rebuilding the row through list() until its drawable
		// is no longer the fox resource.
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(20);
			icon = list(R.id.listViewWeb).getChildAt(0).findViewById(R.id.websiteItem);
		} while (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.browser_bg_fox && System.currentTimeMillis() < end);
		// The saved icon must match StubServer's copy byte for byte, and the bitmap must be
		// decoded from the saved file's path.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.dataDir, "files/browser/linkicons/browser_bg_tianya.png").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(file.getPath(), shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());
	}

	@Test
	public void aCategoryWithoutSitesIsLeftOutAndNoListShowsNone() throws Exception {
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("addlinklist.xml");
		List<String> lines = Files.readAllLines(file.toPath());
		// Dropping every line that names the second category leaves it without sites, so the list
		// has six entries and the third category moves up to position 1.
		lines.removeIf(line -> line.contains("社区论坛"));
		Files.write(file.toPath(), lines);
		activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
		ListView categories = list(R.id.listViewClass);
		assertEquals(6, categories.getAdapter().getCount());
		View label = ((ViewGroup) categories.getAdapter().getView(1, null, categories)).getChildAt(0);
		assertEquals("生活旅行", ((TextView) label).getText().toString());

		// With no add-link file both lists are empty, and add-all reports that all links exist.
		file.delete();
		activity = Robolectric.buildActivity(WebsiteActivity.class).setup().get();
		assertEquals(0, list(R.id.listViewClass).getAdapter().getCount());
		assertEquals(0, list(R.id.listViewWeb).getAdapter().getCount());
		tapAddAll();
		assertEquals("所有链接已存在 , 不需要重复添加", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIconDownloadCutOffLeavesNoFileBehind() throws Exception {
		File file = new File(Constants.linkIconsDirPath, "browser_bg_tianya.png");
		file.delete();
		// The answer promises a chunk of 0x400 = 1024 bytes but sends only four before the socket
		// closes, so the download is cut off mid-body and must leave no file behind.
		network("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n\u0089PNG", () -> {
			chooseCategory(1);
			list(R.id.listViewWeb);
			idleTasks();
			return null;
		});
		assertFalse(file.exists());
	}

	@Test
	public void anIconTheServerLacksIsNotAskedForAgainAndAgain() throws Exception {
		// Every icon request gets a 404; after the first round ends, idling again must send no
		// further requests, so the count stays where it was.
		network("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n", () -> {
			chooseCategory(2);
			list(R.id.listViewWeb);
			idleTasks();
			int asked = iconRequests.get();
			assertTrue(asked > 0);
			ShadowLooper.idleMainLooper();
			idleTasks();
			assertEquals(asked, iconRequests.get());
			return null;
		});
	}
}
