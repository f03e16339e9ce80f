package com.privaria.project.browser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The phone's part that a test sets up: an active MOBILE network, the stand-in server (TestMainApplication
 * mounts the storage before the app starts).
 */
public final class TestHost {

	private TestHost() {
	}

	/** The network and the stand-in server, as the app finds them on a phone. */
	public static void phone() throws Exception {
		mobileNetwork(true);
		// Started in the JVM's own class loader, outside Robolectric's, also as the context class loader that its
		// threads inherit: Hessian checks the serializers it finds there against its own classes
		ClassLoader system = ClassLoader.getSystemClassLoader();
		ClassLoader before = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(system);
		try {
			system.loadClass(StubServer.class.getName()).getMethod("ensureStarted").invoke(null);
		} finally {
			Thread.currentThread().setContextClassLoader(before);
		}
	}

	public static void mobileNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// NetworkInfo's own constructor fails under Robolectric (its shadow skips the static state map)
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
	}
}
