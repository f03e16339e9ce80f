/*
 * Builds a home-page list of top sites and four tabbed groups of categories from a JSON link list.
 * loadCachedUrls must fill the lists through parseCategories before createView runs. createView
 * reads the first four titles as tab labels, and initAdapter hands the current lists to
 * HomePageAdapter. Tab clicks toggle the static selectedTab, notify the adapter and restyle the
 * tabs, so every instance shares that selection. After parsing, a background task compares a
 * remote version number with the stored one. If the remote one is newer, it stores the downloaded
 * JSON in preferences for the next load, without re-parsing it now.
 */
package com.privaria.project.browser.jisu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.jisu.adapter.HomePageAdapter;
import com.privaria.project.browser.jisu.model.KeywordGroup;
import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser_speed.R;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebsitePageController {

	private Context context;
	private View rootView;
	private ListView listView;
	private HomePageAdapter adapter;
	// top sites
	private List<BrowserItem> topSites = new ArrayList<BrowserItem>();
	// four groups
	private List<KeywordGroup> categories1 = new ArrayList<KeywordGroup>();

	private List<KeywordGroup> categories2 = new ArrayList<KeywordGroup>();

	private List<KeywordGroup> categories3 = new ArrayList<KeywordGroup>();

	private List<KeywordGroup> categories4 = new ArrayList<KeywordGroup>();
	
	/**
	 * Holds the titles of top-level entries from index 1 onward, in JSON order.
	 */
	private List<String> categoryTitles = new ArrayList<String>();
	
	private LinearLayout titleLayout1, titleLayout2;
	private TextView tab1, tab2, tab3, tab4;
	/**
	 * A preferences file that keeps the downloaded link JSON under urlcache and its version under
	 * urlsVersion.
	 */
	private SharedPreferences cachePrefs;
	// 1-4: selected tab; -1: no selection
	public static int selectedTab = -1;

	public WebsitePageController(Context context) {
		this.context = context;
		cachePrefs = context.getSharedPreferences("cache_url", Context.MODE_PRIVATE);
	}

	/**
	 * Needs categoryTitles to hold at least four entries, so parseCategories must have succeeded
	 * first; otherwise get(0..3) throws IndexOutOfBoundsException.
	 */
	public View createView() {
		rootView = View.inflate(context, R.layout.mylistview_website, null);
		titleLayout1 = (LinearLayout) rootView.findViewById(R.id.ll_title_fake);
		titleLayout2 = (LinearLayout) rootView
				.findViewById(R.id.ll_title_fake2);
		tab1 = (TextView) rootView.findViewById(R.id.tv_item_fake1);
		tab2 = (TextView) rootView.findViewById(R.id.tv_item_fake2);
		tab3 = (TextView) rootView.findViewById(R.id.tv_item_fake3);
		tab4 = (TextView) rootView.findViewById(R.id.tv_item_fake4);
		tab1.setText(categoryTitles.get(0));
		tab2.setText(categoryTitles.get(1));
		tab3.setText(categoryTitles.get(2));
		tab4.setText(categoryTitles.get(3));

		tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the selected tab again clears the selection to -1; tapping any other tab
				// moves the selection there.
				selectedTab = (selectedTab == 1) ? -1 : 1;
				adapter.notifyDataSetChanged();
				refreshTabs();
			}
		});

		tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = (selectedTab == 2) ? -1 : 2;
				adapter.notifyDataSetChanged();
				refreshTabs();
			}
		});

		tab3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = (selectedTab == 3) ? -1 : 3;
				adapter.notifyDataSetChanged();
				refreshTabs();
			}
		});

		tab4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedTab = (selectedTab == 4) ? -1 : 4;
				adapter.notifyDataSetChanged();
				refreshTabs();
			}
		});

		// initAdapter runs last because it needs rootView, both title layouts and the parsed
		// lists.
		initAdapter();
		return rootView;
	}

	public void refreshTabs() {
		// A value of -1 matches no case, so the tabs keep their earlier selected flags;
		// highlightTab is still called for every value.
		switch (selectedTab) {
		case 1:
			tab1.setSelected(true);
			tab2.setSelected(false);
			tab3.setSelected(false);
			tab4.setSelected(false);
			break;
		case 2:
			tab1.setSelected(false);
			tab2.setSelected(true);
			tab3.setSelected(false);
			tab4.setSelected(false);
			break;
		case 3:
			tab1.setSelected(false);
			tab2.setSelected(false);
			tab3.setSelected(true);
			tab4.setSelected(false);
			break;
		case 4:
			tab1.setSelected(false);
			tab2.setSelected(false);
			tab3.setSelected(false);
			tab4.setSelected(true);
			break;
		default:
			break;
		}
		HomePageAdapter.highlightTab(context, selectedTab, tab1, tab2, tab3,
				tab4);
	}

	public void initAdapter() {
		listView = (ListView) rootView.findViewById(R.id.myListView);
		// The adapter gets the list objects held at this moment. Each parse replaces topSites with
		// a new list, so a parse made after this call would leave the adapter with the earlier
		// topSites.
		adapter = new HomePageAdapter(this, context, listView, titleLayout1, titleLayout2,
				topSites, categories1, categories2, categories3, categories4, categoryTitles);
		listView.setAdapter(adapter);
	}

	/**
	 * Prefers the downloaded copy, falls back to the bundled asset, and starts the update check
	 * only when some text was found.
	 */
	public void loadCachedUrls() {
		String linksCache = cachePrefs
				.getString("urlcache", null);
		// isEmpty covers both a missing key and an empty stored string. If the asset also cannot
		// be read, nothing is parsed and no update check starts.
		if (TextUtils.isEmpty(linksCache)) {
			// load bundled asset
			linksCache = readAssetFile("links.json", context);
		}
		// parse list
		if (linksCache != null && !"".equals(linksCache.trim())) {
			// A failed parse has already cleared the titles and the four category lists, so the
			// retry with the asset starts from empty lists.
			if (!parseCategories(linksCache)) {
				// a broken cached list gives way to the bundled one
				parseCategories(readAssetFile("links.json", context));
			}

			// start update task
			checkRemoteUpdate();
		}
	}

	public void checkRemoteUpdate() {
		if (ConnectionFactory.isNetworkAvailable(context, true)) {
			new AsyncTask<Context, Integer, Boolean>() {

				private String linksJson = null;
				int remoteVersion = 0;

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected Boolean doInBackground(Context... params) {
					// The body of version.json must be a bare integer for parseInt to accept it.
					String versionJson = ConnectionFactory.fetchString(
							"http://platform.browserhost.example:8080/jisu_broswer/json/version.json", context);
					if (!TextUtils.isEmpty(versionJson)) {
						remoteVersion = Integer.parseInt(versionJson);
						int localVersion = cachePrefs.getInt("urlsVersion", 0);
						// A missing stored version counts as 1, so the first download needs a
						// remote version of at least 2. For example, with nothing stored and a
						// remote version of 3: 3 > 1, so the links are fetched and version 3 is
						// saved on success. The next run compares 3 against 3 and skips the
						// download.
						if (localVersion == 0)
							localVersion = 1;

						// update links
						if (remoteVersion > localVersion) {
							linksJson = ConnectionFactory.fetchString(
									"http://platform.browserhost.example:8080/jisu_broswer/json/links.json", context);
							// An empty links response returns false, so the version is not saved
							// and the next check tries again.
							if (!TextUtils.isEmpty(linksJson)) {
								return true;
							}
						}
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// onPostExecute runs on the UI thread. The JSON is only stored here and takes
					// effect the next time loadCachedUrls reads it.
					if (result) {
						saveUrlCache(linksJson);
						saveUrlsVersion(remoteVersion);
					}
				}
			}.execute(context);
		}
	}

	public void saveUrlCache(String content) {
		SharedPreferences.Editor editor = cachePrefs.edit();
		editor.putString("urlcache", content);
		// commit writes synchronously, so the value is on disk before this method returns.
		editor.commit();
	}

	public void saveUrlsVersion(int ver) {
		SharedPreferences.Editor editor = cachePrefs.edit();
		editor.putInt("urlsVersion", ver);
		editor.commit();
	}

	/**
	 * Lines are joined without separators; this is harmless for JSON, where newlines only appear
	 * as whitespace between tokens. For example, "[" and "{\"a\":1}]" become "[{\"a\":1}]". Any
	 * failure, including a missing asset, returns null.
	 */
	public static String readAssetFile(String file, Context context) {
		StringBuilder sb = null;
		BufferedReader reader = null;
		try {
			InputStreamReader in = new InputStreamReader(context.getResources()
					.getAssets().open(file));
			reader = new BufferedReader(in);
			String line;
			sb = new StringBuilder("");
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			sb = null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb == null ? null : sb.toString();
	}
	
	/**
	 * Entry 0 supplies topSites from the first item in its categoryList. Each later entry adds a
	 * title, and entries 1 to 4 fill categories1 to categories4 with one KeywordGroup per child.
	 * Entries after index 4 add a title but no groups. A successful parse appends to the existing
	 * lists rather than replacing them.
	 */
	public boolean parseCategories(String json){

		try {
			JSONArray bigCategories = new JSONArray(json);
			
			topSites = parseUrlList(bigCategories.getJSONObject(0)
					.getJSONArray("categoryList").getJSONObject(0)
					.getJSONArray("urlList"));

			for (int i = 1; i < bigCategories.length(); i++) {
				JSONObject bigCategory = bigCategories.getJSONObject(i);
				categoryTitles.add(bigCategory.getString("BigcategoryName"));
				JSONArray children = bigCategory.getJSONArray("categoryList");
				for (int j = 0; j < children.length(); j++) {
					KeywordGroup group = new KeywordGroup();
					JSONObject child = children.getJSONObject(j);
					group.name = child.getString("categoryName");
					group.items = parseUrlList(child.getJSONArray("urlList"));
					if(i==1)
					categories1.add(group);
					if(i==2)
					categories2.add(group);
					if(i==3)
					categories3.add(group);
					if(i==4)
					categories4.add(group);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any structural error empties the titles and the four category lists so no
			// half-filled tab data remains; topSites keeps whatever this parse had already
			// assigned.
			categoryTitles.clear();
			categories1.clear();
			categories2.clear();
			categories3.clear();
			categories4.clear();
			return false;
		}
		return true;
	}

	/**
	 * Each entry needs id, name, url, icon, isURL and isHigh. An entry that lacks one of these, or
	 * has it with the wrong type, is logged and skipped, and the remaining entries keep their
	 * order.
	 */
	private List<BrowserItem> parseUrlList(JSONArray urlArray) {
		List<BrowserItem> list = new ArrayList<BrowserItem>();
		for (int k = 0; k < urlArray.length(); k++) {
			BrowserItem item = new BrowserItem();
			try {
				JSONObject singleUrl = urlArray.getJSONObject(k);
				item.id = singleUrl.getInt("id");
				item.title = singleUrl.getString("name");
				item.url = singleUrl.getString("url");
				item.icon = singleUrl.getString("icon");
				item.isUrl = singleUrl.getBoolean("isURL");
				item.isHighlighted = singleUrl.getBoolean("isHigh");
				list.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
