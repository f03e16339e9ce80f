package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.events.ServiceEventListener;
import com.privaria.project.browser.events.ServiceEventManager;
import com.privaria.project.browser.gamelist.items.BrowserTab;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.DownloadsListActivity;
import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsListActivityTest {

	private final List<BrowserTab> finished = new ArrayList<BrowserTab>();

	private void awaitFinished(int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; finished.size() < count && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	@Test
	public void downloadsFinishWithTheEventAndTheListShowsAndRemovesThem() throws Exception {
		TestHost.phone();
		ServiceEventListener listener = new ServiceEventListener() {
			public void onServiceEvent(String eventName, Object data) {
				if (eventName.equals("EVT_DOWNLOAD_ON_FINISHED")) {
					finished.add((BrowserTab) data);
				}
			}
		};
		ServiceEventManager.getInstance().register(listener);
		List<BrowserTab> tabs = BrowserManager.getInstance().getTabs();
		tabs.clear();
		tabs.add(new BrowserTab(RuntimeEnvironment.getApplication(), 8101, "http://files.example/browser/update/browser_speed.apk"));
		tabs.add(new BrowserTab(RuntimeEnvironment.getApplication(), 8102, "http://files.example/browser/update/none.apk"));
		awaitFinished(2);
		BrowserTab done = tabs.get(0);
		assertTrue(done.isFinished());
		assertNull(done.getError());
		assertEquals(100, done.getProgress());
		assertTrue(new File(done.getFilePath()).length() > 0);
		assertEquals("文件不存在", tabs.get(1).getErrorMessage());

		DownloadsListActivity activity = Robolectric.buildActivity(DownloadsListActivity.class).setup().get();
		ListView list = activity.getListView();
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals(2, list.getChildCount());
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.browser_DownloadRow_FileName);
		assertTrue(name.getText().toString().contains("browser_speed.apk"));

		list.getChildAt(1).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tabs.size());
		assertEquals("browser_speed.apk", tabs.get(0).getFileName());
		ServiceEventManager.getInstance().unregister(listener);
	}
}
