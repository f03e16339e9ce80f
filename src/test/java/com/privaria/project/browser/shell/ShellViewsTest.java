package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privaria.project.browser.ui.components.CustomWebView;
import com.privaria.project.browser.ui.view.CoverFlow;
import com.privaria.project.browser.ui.view.MyImageButton;
import com.privaria.project.browser_speed.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellViewsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View inflate(int layout) {
		return LayoutInflater.from(activity).inflate(layout, null);
	}

	private static void has(View root, int id, Class<?> type) {
		View view = root.findViewById(id);
		assertNotNull(root.getResources().getResourceEntryName(id), view);
		assertTrue(root.getResources().getResourceEntryName(id), type.isInstance(view));
	}

	/** The views MainActivity, WindowsDialog and DownloadsAdapter look up, of the types they cast to. */
	@Test
	public void layoutsHoldTheViewsTheShellCastsTo() {
		View main = inflate(R.layout.browser_main);
		has(main, R.id.browser_ViewFlipper, ViewFlipper.class);
		has(main, R.id.browser_UrlText, AutoCompleteTextView.class);
		has(main, R.id.browser_BottomBarLayout, LinearLayout.class);
		has(main, R.id.browser_WindowsBtnLayout, RelativeLayout.class);
		has(main, R.id.browser_WebViewProgress2, ProgressBar.class);
		has(main, R.id.browser_WindowsBtn, MyImageButton.class);
		// the windows button takes its icon from android:src
		ImageView icon = (ImageView) ((MyImageButton) main.findViewById(R.id.browser_WindowsBtn)).getChildAt(0);
		assertEquals(R.drawable.browser_windowspage, shadowOf(icon.getDrawable()).getCreatedFromResId());
		((MyImageButton) main.findViewById(R.id.browser_WindowsBtn)).setLabel("3");
		assertEquals("3", ((TextView) ((MyImageButton) main.findViewById(R.id.browser_WindowsBtn)).getChildAt(1)).getText().toString());

		has(inflate(R.layout.browser_webview), R.id.browser_webview, CustomWebView.class);
		has(inflate(R.layout.browser_windowsdialog), R.id.browser_home_recommend, CoverFlow.class);
		has(inflate(R.layout.browser_windowsdialog), R.id.browser_count, MyImageButton.class);
		has(inflate(R.layout.browser_menu), R.id.browser_menu_exit, LinearLayout.class);
		has(inflate(R.layout.browser_menu), R.id.browser_text_time, TextView.class);
		has(inflate(R.layout.browser_javascript_prompt_dialog), R.id.browser_JavaScriptPromptInput, EditText.class);
		has(inflate(R.layout.browser_download_row), R.id.browser_DownloadRow_StopBtn, ImageView.class);
		assertTrue(inflate(R.layout.browser_recommend_item) instanceof ImageView);
		assertTrue(inflate(R.layout.browser_voiceresult) instanceof TextView);
	}

	@Test
	public void webViewLoadsFromPageStartUntilDoneAndComparesUrls() {
		CustomWebView webView = new CustomWebView(activity);
		assertFalse(webView.isLoading());
		webView.loadUrl("http://m.news.example/");
		webView.setLoadProgress(0);
		assertTrue(webView.isLoading());
		webView.setLoadProgress(60);
		assertEquals(60, webView.getProgress());
		assertTrue(webView.isLoading());
		webView.setLoadProgress(100);
		assertFalse(webView.isLoading());

		assertTrue(webView.isSameUrl("http://m.news.example"));
		assertFalse(webView.isSameUrl("http://m.news.example/a"));
		assertFalse(webView.isSameUrl(null));

		webView.blockAds();
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
		assertFalse(webView.isLoading());
	}
}
