/*
 * Round-trips link lists through the XML readers and writers. PageListWriter writes pages of
 * HistoryItem to a file and reads it back either as pages or as one map keyed by id;
 * LinkListParser reads add-link XML whose links carry a category; SkinListParser reads skin lists.
 * Every input here is built in the test or taken from the bundled skin asset.
 */
package com.privaria.project.browser.xml;

import static org.junit.Assert.assertEquals;

import com.privaria.project.browser.adapters.SkinInfo;
import com.privaria.record.data.model.HistoryItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkListsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The id is stored through setTitle after construction; the readers are expected to give it
	 * back from getTitle and the display title from getDescription.
	 */
	private static HistoryItem link(String id, String title, String img, String url) {
		HistoryItem item = new HistoryItem(url, img, title);
		item.setTitle(id);
		return item;
	}

	@Test
	public void writtenPagesReadBackAsPagesAndAsOneMap() throws Exception {
		ArrayList<ArrayList<HistoryItem>> pages = new ArrayList<ArrayList<HistoryItem>>();
		// The ampersands in the first URL check that the written XML escapes them and the reader
		// restores them.
		pages.add(new ArrayList<HistoryItem>(Arrays.asList(link("sina", "新浪", "sina", "http://sina.example/a?b=1&c=2"),
				link("qq", "腾讯", "qq", "http://qq.example/"))));
		pages.add(new ArrayList<HistoryItem>(Arrays.asList(link("news", "新闻", "news", "http://news.example/"))));
		File file = tmp.newFile("linklist.xml");
		PageListWriter.writePages(pages, file.getPath());

		ArrayList<ArrayList<HistoryItem>> read = PageListWriter.parsePages(new FileInputStream(file));
		assertEquals(2, read.get(0).size());
		assertEquals(1, read.get(1).size());
		HistoryItem first = read.get(0).get(0);
		assertEquals("sina", first.getTitle());
		assertEquals("新浪", first.getDescription());
		assertEquals("sina", first.getImagePath());
		assertEquals("http://sina.example/a?b=1&c=2", first.getUrl());
		assertEquals("http://news.example/", read.get(1).get(0).getUrl());

		// Links of both pages end up in one map, 2 + 1 = 3 entries keyed by id.
		HashMap<String, HistoryItem> map = PageListWriter.parseLinkMap(new FileInputStream(file));
		assertEquals(3, map.size());
		assertEquals("腾讯", map.get("qq").getDescription());
	}

	@Test
	public void addlinkFileGivesLinksWithTheirCategories() {
		// Each str element's attri value names the field it fills.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><addlinks><addlink>"
				+ "<link><str attri=\"id\">sohu</str><str attri=\"title\">搜狐</str><str attri=\"img\">sohu</str>"
				+ "<str attri=\"category\">新闻</str><str attri=\"url\">http://sohu.example/</str></link>"
				+ "<link><str attri=\"id\">taobao</str><str attri=\"title\">淘宝</str><str attri=\"img\">taobao</str>"
				+ "<str attri=\"category\">购物</str><str attri=\"url\">http://taobao.example/</str></link>"
				+ "</addlink></addlinks>";
		ArrayList<HistoryItem> links = LinkListParser.parseLinks(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, links.size());
		assertEquals("新闻", links.get(0).getCategory());
		assertEquals("购物", links.get(1).getCategory());
		assertEquals("http://taobao.example/", links.get(1).getUrl());
		// Read a second time from a new stream, as a map keyed by id.
		HashMap<String, HistoryItem> map = LinkListParser.parseLinkMap(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("搜狐", map.get("sohu").getDescription());
	}

	@Test
	public void skinListGivesTheSkinsAndStopsAtABadId() throws Exception {
		// The bundled asset holds three skins, the first one internal and named default.
		ArrayList<SkinInfo> skins = SkinListParser.parseSkins(RuntimeEnvironment.getApplication().getAssets().open("skinlist.xml"));
		assertEquals("default", skins.get(0).getName());
		assertEquals("internal", skins.get(0).getType());
		assertEquals(3, skins.size());

		// The second skin's id x is not a number; parsing stops there, so only the first skin, of
		// type sd, is returned.
		String xml = "<skins><skin><str attri=\"id\">1</str><str attri=\"name\">red</str><str attri=\"type\">sd</str></skin>"
				+ "<skin><str attri=\"id\">x</str><str attri=\"name\">bad</str></skin></skins>";
		skins = SkinListParser.parseSkins(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(1, skins.size());
		assertEquals("sd", skins.get(0).getType());
	}
}
