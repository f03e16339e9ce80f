package com.privaria.project.browser;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's part: Robolectric's WebView provider throws in WebIconDatabase.getInstance(); this shadow
 * hands out one icon database that keeps no icons. Use with @Config(shadows = ShadowWebIconDatabase.class).
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	private static final WebIconDatabase NONE = new WebIconDatabase() {
		public void open(String path) {
		}

		public void close() {
		}

		public void removeAllIcons() {
		}

		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		public void retainIconForPageUrl(String url) {
		}

		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return NONE;
	}
}
