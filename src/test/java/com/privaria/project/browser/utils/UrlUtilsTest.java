package com.privaria.project.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.privaria.project.browser.gamelist.MobileViewStore;
import com.privaria.project.browser.manager.BrowserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void urlsGetASchemeAndWordsAreNotUrls() {
		String[][] cases = { { "news.example", "http://news.example" },
				{ "news.example/a/b?c=1", "http://news.example/a/b?c=1" },
				{ "news.example/?u=http://x.example", "http://news.example/?u=http://x.example" },
				{ "192.168.102.6:2080/game", "http://192.168.102.6:2080/game" },
				{ "https://news.example/a", "https://news.example/a" }, { "about:blank", "about:blank" } };
		for (String[] c : cases) {
			assertTrue(c[0], UrlUtils.isUrl(c[0]));
			assertEquals(c[1], UrlUtils.toUrl(c[0]));
		}
		assertFalse(UrlUtils.isUrl("weather today"));
		assertFalse(UrlUtils.isUrl("天气"));
		assertFalse(UrlUtils.isUrl("3.14"));
	}

	@Test
	public void wordsGoIntoTheChosenEnginesPatternEncoded() {
		UrlUtils.init(context);
		assertEquals(Constants.baiduSearchUrl, Constants.defaultSearchUrl);
		assertEquals("http://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94+a%26b", UrlUtils.toSearchUrl(context, "天气 a&b"));

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("GeneralSearchUrl", Constants.easouSearchUrl).commit();
		assertEquals("http://i.easou.com/s.m?q=a%26b", UrlUtils.toSearchUrl(context, "a&b"));
	}

	@Test
	public void aHostInTheMobileViewListNeedsTheMobileProxy() {
		MobileViewStore store = new MobileViewStore(context).open();
		store.insertMobileView("m.example");
		store.insertMobileView("http://wap.example/index");
		store.close();
		BrowserManager.getInstance().clearFavoriteCache();

		assertTrue(UrlUtils.needsGwt(context, "http://m.example/news?id=1"));
		assertTrue(UrlUtils.needsGwt(context, "http://WAP.example/"));
		assertFalse(UrlUtils.needsGwt(context, "http://www.example/m.example"));
		assertFalse(UrlUtils.needsGwt(context, "about:blank"));
	}
}
