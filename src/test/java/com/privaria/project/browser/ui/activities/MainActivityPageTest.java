/*
 * Tests what MainActivity does with its page: downloads, voice search, history from titles and
 * icons, ad blocking, JavaScript dialogs and volume keys. setUp binds the download service, builds
 * the activity and polls for up to ten seconds until the update check's dialog shows, so each test
 * starts with that dialog open. Download tests read rows through GameDB, while page tests call the
 * web view shadow's WebChromeClient and WebViewClient directly. The volume test puts a
 * RecordingWebView in place of the current page to log what each key asks for.
 */
package com.privaria.project.browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ListView;

import com.privaria.project.browser.ShadowWebIconDatabase;
import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.download.DownloadServiceTest;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.components.CustomWebView;
import com.privaria.project.browser_speed.R;
import com.privaria.project.browser_speed.providers.SiteProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What MainActivity does with a page: page downloads, voice search, page events, volume keys, the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebIconDatabase.class)
public class MainActivityPageTest {

	private MainActivity main;
	private CustomWebView web;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		DownloadServiceTest.bindService();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Captured once at setup; tests that switch or reload the page read
		// main.getCurrentWebView() again instead.
		web = main.getCurrentWebView();
		// the update check MainActivity starts ends in its offer (the stand-in has a newer version)
		for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestDialog() == null
				&& System.currentTimeMillis() < end; ) {
			// idleFor advances the main looper's clock while the sleep gives background threads
			// real time. The loop stops at the first dialog or at the deadline, and a timeout only
			// shows up later as a missing dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/**
	 * Linear search over the finished downloads, returning the first row with that name or null if
	 * none has finished yet.
	 */
	private static GameObject downloaded(Context context, String name) {
		for (GameObject row : new GameDB(context).getAllDownloaded()) {
			if (row.getName().equals(name)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void updateOfferAtStartDownloadsTheNewVersionThroughTheBoundService() throws Exception {
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
		// The positive button starts the download of the offered package, which the next line
		// waits for.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DownloadServiceTest.await(() -> downloaded(main, "browser_speed.apk") != null);
		assertEquals("http://files.example/browser/update/browser_speed.apk", downloaded(main, "browser_speed.apk").getUrl());
	}

	@Test
	public void webViewAndLinkMenuDownloadsAreAddedFetchedAndTracked() throws Exception {
		// The arguments are address, user agent, a null content disposition, MIME type and a
		// length of 0.
		shadowOf(web).getDownloadListener().onDownloadStart(DownloadServiceTest.URL, "ua", null, "application/octet-stream", 0);
		assertEquals("已添加到下载列表", ShadowToast.getTextOfLatestToast());
		// A menu item with id 13 carrying the address in EXTRA_ID_URL, as the link menu's download
		// entry is expected to; true means MainActivity handled it.
		RoboMenuItem item = new RoboMenuItem(13);
		item.setIntent(new Intent().putExtra("EXTRA_ID_URL", "http://files.example/browser/update/browser_speed.apk"));
		assertTrue(main.onContextItemSelected(item));

		DownloadServiceTest.await(() -> new GameDB(main).getAllDownloaded().size() == 2);
		for (String name : new String[] { "1002", "browser_speed.apk" }) {
			GameObject row = downloaded(main, name);
			// Each finished row's id must fall in 8000 to 8999, and each must have a nonzero size.
			assertTrue(name, row.getId() >= 8000 && row.getId() < 9000);
			assertTrue(row.getSize() > 0);
		}
		// The first download's size must equal the bytes the test server sends.
		assertEquals(DownloadServiceTest.DATA.length, downloaded(main, "1002").getSize());
	}

	@Test
	public void aPageDownloadTakesItsNameFromTheWholeUrlWithoutALastSegment() throws Exception {
		// The address ends in a slash, so it has no last path segment to name the file after; the
		// whole address becomes the name.
		String dir = "http://203.0.113.10/download/";
		shadowOf(web).getDownloadListener().onDownloadStart(dir, "ua", null, null, 0);
		boolean found = false;
		// Unfinished rows are searched so the check needs only the row to be added, not the
		// download to complete.
		for (GameObject row : new GameDB(main).queryUnfinish()) {
			found |= row.getName().equals(dir);
		}
		assertTrue(found);
	}

	@Test
	public void voiceSearchInstallsTheBundledPackageOrLoadsAPickedResult() throws Exception {
		ShadowActivity shadow = shadowOf(main);
		// the copy goes to the phone's data folder by its absolute path: a host that lets it write there gets it removed
		File data = new File("/data");
		// Remembered so the cleanup below removes only folders this test created on the host.
		boolean hostHadData = data.exists();
		try {
			main.findViewById(R.id.browser_voiceBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// the installer reads the package: no other app may write it or its folder (chmod runs as its own process)
			Thread.sleep(300);
			for (String path : new String[] {"/data/data/com.privaria.project.browser_speed", "/data/data/com.privaria.project.browser_speed/voice.apk"}) {
				assertFalse(path, Files.getPosixFilePermissions(Paths.get(path)).contains(PosixFilePermission.OTHERS_WRITE));
			}
		} finally {
			// Deleted child first, since File.delete only removes empty folders.
			if (!hostHadData) {
				new File("/data/data/com.privaria.project.browser_speed/voice.apk").delete();
				new File("/data/data/com.privaria.project.browser_speed").delete();
				new File("/data/data").delete();
				data.delete();
			}
		}
		ShadowActivity.IntentForResult install = shadow.getNextStartedActivityForResult();
		// With no voice package present, the installer for the copied package is started with
		// request code 1001.
		assertEquals(1001, install.requestCode);
		assertEquals("application/vnd.android.package-archive", install.intent.getType());
		assertEquals("/data/data/com.privaria.project.browser_speed/voice.apk", install.intent.getData().getPath());

		// the package without a recogniser: a toast
		PackageInfo voice = new PackageInfo();
		voice.packageName = "com.google.android.voicesearch";
		shadowOf(main.getPackageManager()).installPackage(voice);
		// The package now exists but has no activity that handles speech recognition, so a toast
		// appears and nothing is started.
		main.startVoiceSearch();
		assertEquals("当前语音识别设备不可用...", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());

		ComponentName recogniser = new ComponentName(voice.packageName, voice.packageName + ".Recognizer");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(recogniser);
		IntentFilter filter = new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Implicit intents only resolve to activities whose filter has the DEFAULT category, so
		// the recogniser would not be found without it.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(recogniser, filter);
		main.findViewById(R.id.browser_voiceBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ShadowActivity.IntentForResult speech = shadow.getNextStartedActivityForResult();
		// With a recogniser available, speech recognition starts with request code 1000.
		assertEquals(1000, speech.requestCode);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

		// The recogniser's two results come back, and MainActivity offers them in a list dialog.
		shadow.receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("news", "weather"))));
		AlertDialog picks = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(picks).getView();
		assertEquals(2, list.getAdapter().getCount());
		// Picking the second result must close the dialog and load a page whose address contains
		// the picked word.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertFalse(picks.isShowing());
		assertTrue(shadowOf(main.getCurrentWebView()).getLastLoadedUrl(),
				shadowOf(main.getCurrentWebView()).getLastLoadedUrl().contains("weather"));
	}

	@Test
	public void aTitleAndAFaviconGoToHistory() throws Exception {
		main.loadUrl("http://m.news.example/", false);
		WebChromeClient chrome = shadowOf(main.getCurrentWebView()).getWebChromeClient();
		chrome.onReceivedTitle(main.getCurrentWebView(), "News");
		DownloadServiceTest.await(() -> history().equals("News http://m.news.example/ false;"));
		chrome.onReceivedIcon(main.getCurrentWebView(), Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		DownloadServiceTest.await(() -> history().equals("News http://m.news.example/ true;"));
	}

	/** title, url and whether a favicon is kept, of each history row */
	private String history() {
		StringBuilder rows = new StringBuilder();
		try (Cursor c = SiteProvider.getHistory(main.getContentResolver())) {
			while (c.moveToNext()) {
				rows.append(c.getString(1)).append(' ').append(c.getString(2)).append(' ').append(c.getBlob(4) != null).append(';');
			}
		}
		return rows.toString();
	}

	/**
	 * Simulates a finished load. Blocking is expected to load a javascript: address afterwards, so
	 * a last loaded address starting with it means the blocker ran.
	 */
	private boolean blocked(String url) {
		main.loadUrl(url, false);
		shadowOf(main.getCurrentWebView()).getWebViewClient().onPageFinished(main.getCurrentWebView(), url);
		return shadowOf(main.getCurrentWebView()).getLastLoadedUrl().startsWith("javascript:");
	}

	@Test
	public void aFinishedPageHasItsAdsBlockedUnlessBlockingIsOff() throws Exception {
		// BrowserManager is a singleton, so its exception cache is cleared before the test and
		// again at the end to keep decisions from carrying across tests.
		BrowserManager.getInstance().clearAdblockExceptionCache();
		assertTrue(blocked("http://m.shop.example/"));
		// commit writes synchronously, so the next load already sees blocking turned off.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("AdBlockerEnable", false).commit();
		assertFalse(blocked("http://m.shop.example/"));
		BrowserManager.getInstance().clearAdblockExceptionCache();
	}

	@Test
	public void javaScriptAlertConfirmAndPromptAnswerThePage() {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		List<Object> answers = new ArrayList<Object>();
		// Each JsResult gets a callback that appends its answer, so the list shows what the page
		// was told, in order.
		assertTrue(chrome.onJsAlert(web, "http://m.news.example/", "Hello", new JsResult(r -> answers.add(r.getResult()))));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Robolectric's JsResult shadow records a cancel instead of answering
		JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
		assertTrue(chrome.onJsConfirm(web, "http://m.news.example/", "Sure?", confirm));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		JsPromptResult prompt = new JsPromptResult(r -> answers.add(((JsPromptResult) r).getStringResult()));
		assertTrue(chrome.onJsPrompt(web, "http://m.news.example/", "Name?", "Bob", prompt));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.browser_JavaScriptPromptInput);
		assertEquals("Bob", input.getText().toString());
		input.setText("Ann");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted dialog work run before the answers are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The alert answered true and the prompt answered the edited text; the confirm appears
		// only as the shadow's cancel flag.
		assertEquals(Arrays.asList(true, "Ann"), answers);
		assertTrue(shadowOf(confirm).wasCancelled());
	}

	/** Records what the volume keys ask of the page. */
	static class RecordingWebView extends CustomWebView {
		/**
		 * Logged in call order so the test can check which key mapped to which action.
		 */
		final List<String> calls = new ArrayList<String>();

		RecordingWebView(Context context) {
			super(context);
		}

		public boolean pageUp(boolean top) {
			// Returns the result of calls.add, which is true for a list, so the key handlers see
			// each call as successful.
			return calls.add("pageUp");
		}

		public boolean pageDown(boolean bottom) {
			return calls.add("pageDown");
		}

		public boolean zoomIn() {
			return calls.add("zoomIn");
		}

		public boolean zoomOut() {
			return calls.add("zoomOut");
		}

		public void goBack() {
			calls.add("goBack");
		}

		public void goForward() {
			calls.add("goForward");
		}
	}

	/**
	 * Sets the behaviour preference, then sends a down and an up for the key; the up must report
	 * the same handling as the down.
	 */
	private boolean volume(String behaviour, int key) {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("GeneralVolumeKeysBehaviour", behaviour).commit();
		boolean down = main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		assertEquals(down, main.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key)));
		return down;
	}

	@Test
	public void volumeKeysSwitchTabsScrollGoThroughHistoryOrZoomAndDefaultLeavesThemToTheSystem() {
		int shown = main.getTabFlipper().getDisplayedChild();
		assertTrue(volume("SWITCH_TABS", KeyEvent.KEYCODE_VOLUME_UP));
		// Tabs wrap around modulo the child count: with two tabs, showing 0 moves to 1; with a
		// single tab it stays at 0.
		assertEquals((shown + 1) % main.getTabFlipper().getChildCount(), main.getTabFlipper().getDisplayedChild());
		assertTrue(volume("SWITCH_TABS", KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(shown, main.getTabFlipper().getDisplayedChild());

		RecordingWebView page = new RecordingWebView(main);
		// From here on the keys act on the recording view instead of a real page.
		main.setCurrentWebView(page);
		for (String behaviour : new String[] { "SCROLL", "HISTORY", "ZOOM" }) {
			assertTrue(volume(behaviour, KeyEvent.KEYCODE_VOLUME_UP));
			assertTrue(volume(behaviour, KeyEvent.KEYCODE_VOLUME_DOWN));
		}
		// Volume up maps to pageUp, goBack and zoomOut in turn, and volume down to pageDown,
		// goForward and zoomIn.
		assertEquals(Arrays.asList("pageUp", "pageDown", "goBack", "goForward", "zoomOut", "zoomIn"), page.calls);
		assertFalse(volume("DEFAULT", KeyEvent.KEYCODE_VOLUME_UP));
		// DEFAULT leaves the key unhandled (false) and adds no call.
		assertEquals(6, page.calls.size());
	}
}
