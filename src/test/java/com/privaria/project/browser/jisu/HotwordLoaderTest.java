/*
 * Robolectric tests of HotwordLoader. A fetch from the hot-key server must return five products
 * and save a cache file in the app's files folder, and loadHotwords must then return the same
 * entries. A second test covers the proxy decision, which must be true for the starting network
 * and false for an active Wi-Fi network or after TestHost.mobileNetwork(false).
 */
package com.privaria.project.browser.jisu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privaria.project.browser.TestHost;
import com.privaria.project.browser.jisu.model.Product;
import com.privaria.project.browser.jisu.util.HotwordLoader;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HotwordLoaderTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		TestHost.phone();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theServersWordsAreCachedAndUsedOnTheNextLoad() {
		List<Product> fetched = HotwordLoader.fetchHotwords(
				"http://203.0.113.10/HotKeysDisplay/upload/hotkeydisplay.php", context);
		assertEquals(5, fetched.size());
		assertEquals("小说", fetched.get(2).name);
		assertEquals("http://203.0.113.52/HotKeysDisplay/upload/images/novel.png", fetched.get(2).imageUrl);
		// The saved copy must exist before the next load is expected to return the same five
		// entries.
		assertTrue(new File(context.getFilesDir(), "cache.tmp").isFile());

		List<Product> next = HotwordLoader.loadHotwords(context);
		assertEquals(5, next.size());
		assertEquals("小说", next.get(2).name);
		assertEquals("游戏", next.get(3).keywords);
	}

	@Test
	public void onlyAnActiveMobileNetworkTakesTheProxyRoute() {
		// Starts from the network that TestHost.phone leaves active, which must need the proxy.
		assertTrue(HotwordLoader.isProxyNeeded(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The factory takes only the type number, so the type name is set by reflection. Code that
		// reads getTypeName then sees WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		assertFalse(HotwordLoader.isProxyNeeded(context));
		// TestHost.mobileNetwork(false) must also turn the answer off.
		TestHost.mobileNetwork(false);
		assertFalse(HotwordLoader.isProxyNeeded(context));
	}
}
