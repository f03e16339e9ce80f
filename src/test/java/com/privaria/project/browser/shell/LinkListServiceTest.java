package com.privaria.project.browser.shell;

import static org.junit.Assert.assertEquals;

import com.privaria.record.data.model.HistoryItem;
import com.privaria.record.provider.RecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.StubServer;

/** The link-list service as MainActivity.fetchLinkListsFromServer calls it; saveLinkLists takes a page of exactly 23. */
@RunWith(RobolectricTestRunner.class)
public class LinkListServiceTest {

	@Test
	public void pagesOneAndThreeComeThroughHessianWithTheLinkFields() throws Exception {
		StubServer.ensureStarted();
		RecordProvider service = (RecordProvider) new com.b.a.a.c().a(RecordProvider.class,
				"http://api.vendor.example:8080/platform-guide/hessian/browserService");
		assertEquals(46, service.count());
		ArrayList<HistoryItem> first = service.getPage(1);
		ArrayList<HistoryItem> third = service.getPage(3);
		assertEquals(23, first.size());
		assertEquals(23, third.size());
		assertEquals(0, service.getPage(2).size());

		HistoryItem last = third.get(22);
		assertEquals("wallpaper", last.getTitle());
		assertEquals("壁纸", last.getDescription());
		assertEquals("wallpaper.png", last.getImagePath());
		assertEquals("http://m.wallpaper.example/", last.getUrl());
	}
}
