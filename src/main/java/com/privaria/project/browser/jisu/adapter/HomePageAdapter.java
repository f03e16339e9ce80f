/*
 * Builds a home page as a list of four prebuilt rows and keeps four collapsible tab sections in
 * step with the list's scroll position. The constructor builds every row once through buildPages,
 * so getView never inflates and only returns the stored view after calling refreshTabs. The shared
 * state is the static WebsitePageController.selectedTab. Tab clicks write it, refreshTabs turns it
 * into section visibility and title colors, and showContent and onScroll use it to show or hide
 * the two outside content layouts. Taps on sites and hot words open pages through the hosting
 * MainActivity, which the context must be.
 */
package com.privaria.project.browser.jisu.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.project.browser.jisu.WebsitePageController;
import com.privaria.project.browser.jisu.util.HotwordLoader;
import com.privaria.project.browser.jisu.model.BrowserItem;
import com.privaria.project.browser.jisu.model.KeywordGroup;
import com.privaria.project.browser.jisu.model.Product;
import com.privaria.project.browser.jisu.view.DashedLine;
import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser_speed.R;
import com.privaria.project.capture.activity.CaptureActivity;
import com.privaria.project.gamecenter.util.ConnectionFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Each adapter position is a whole row, not an item: 0 is the shortcut grid, 1 holds tabs one and
 * two, 2 holds tabs three and four, and 3 holds the hot words. The setSelection(1) and
 * setSelection(2) calls in the tab listeners and the row numbers in showContent depend on this
 * order.
 */
public class HomePageAdapter extends BaseAdapter
		implements AbsListView.OnScrollListener {
	
	private WebsitePageController tabListener;
	
	private List<BrowserItem> shortcuts;
	private List<KeywordGroup> famousSites1;
	private List<KeywordGroup> famousSites2;
	private List<KeywordGroup> gridSites;
	private List<KeywordGroup> famousSites3;
	
	private Context context;
	private LayoutInflater inflater;
	private List<String> tabLabels;
	
	/**
	 * Filled in row order by buildPages; getCount, getItem and getView read it by position.
	 */
	private List<View> pageViews = new ArrayList<View>();
	
	private HotwordGridAdapter shortcutAdapter;
	private TextView tabTitle1;
	private TextView tabTitle2;
	private TextView tabTitle3;
	private TextView tabTitle4;
	
	private LinearLayout firstSection;
	private LinearLayout secondSection;
	private GridView thirdSection;
	private LinearLayout fourthSection;
	
	private ListView listView;
	private LinearLayout contentFirst;
	private LinearLayout contentSecond;
	
	private List<Product> hotWords = null;
	
	/**
	 * Static, so it is shared by all instances and is filled from the first context passed in. It
	 * is read only for the "uuid" value added to shortcut links.
	 */
	private static SharedPreferences prefs;
	
	public HomePageAdapter(WebsitePageController tabListener,Context context, ListView listView,
			LinearLayout contentFirst, LinearLayout contentSecond,
			List<BrowserItem> shortcuts, List<KeywordGroup> famousSites1, List<KeywordGroup> famousSites2, List<KeywordGroup> gridSites, List<KeywordGroup> famousSites3, List<String> tabLabels) {
		this.context = context;
		if(prefs == null){
			prefs = context.getSharedPreferences("systemsetting", Context.MODE_PRIVATE);
		}
		this.tabListener = tabListener;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.shortcuts = shortcuts;
		this.famousSites1 = famousSites1;
		this.famousSites2 = famousSites2;
		this.gridSites = gridSites;
		this.famousSites3 = famousSites3;
		this.tabLabels = tabLabels;
		this.listView = listView;
		this.contentFirst = contentFirst;
		this.contentSecond = contentSecond;
		// buildPages reads every list set above. tabLabels needs at least four entries, and the
		// three famous-site lists must be non-null because their size() is called. gridSites may
		// be null or empty.
		buildPages();
		// Registered after buildPages, so onScroll can drive showContent with row positions as
		// soon as the list scrolls.
		this.listView.setOnScrollListener(this);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each row is a single prebuilt view. Refreshing here
		// reapplies the selected tab's visibility whenever a row is drawn.
		refreshTabs();
		return pageViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return pageViews.get(position);
	}

	@Override
	public int getCount() {
		return pageViews == null ? 0 : pageViews.size();
	}
	
	public void buildPages(){
		View layout1 = inflater.inflate(R.layout.browser_gamebody, null);
		
		GridView gameGrid = (GridView)layout1.findViewById(R.id.browser_myGrid);
		shortcutAdapter = new HotwordGridAdapter(gameGrid, context, shortcuts);
		gameGrid.setAdapter(shortcutAdapter);
		gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView,
					final int position, long rowId) {
				Animation animation = AnimationUtils.loadAnimation(context, ApplicationUtils.getResId("anim", "browser_wave_scale", context.getPackageName()));//获得动画的对象,并引用相应的动画。
				itemView.startAnimation(animation);
				animation.setAnimationListener(new Animation.AnimationListener(){//给动画设定监听器
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						String url = null;
						if(shortcuts.get(position).isUrl){
							String siteUrl = shortcuts.get(position).url;
							if(!TextUtils.isEmpty(siteUrl) && !TextUtils.isEmpty(siteUrl.trim())){
								url = "http://stats.example/browerstat/login.php?gameid="+Common.currentTitle+"&uuid="+prefs.getString("uuid", null)+"&key="+siteUrl;
								Log.d("*************","uuid="+prefs.getString("uuid", null));
								((MainActivity)context).loadUrl(url, false);
							}
						} else if("erweima".equals(shortcuts.get(position).icon)) {
							Intent intent = new Intent();
							intent.setClass(context, CaptureActivity.class);
							((MainActivity)context).startActivityForResult(intent, 7);
						}
					}
				});
			}
			
		});
		pageViews.add(layout1);
		
		View layout2 = inflater.inflate(R.layout.mylistitem_website_row1, null);
		firstSection = (LinearLayout) layout2.findViewById(R.id.ll_first_title);
		fillFirstSection();
		secondSection = (LinearLayout) layout2.findViewById(R.id.ll_second_title);
		fillSecondSection();
		
		tabTitle1 = (TextView) layout2.findViewById(R.id.tv_item1);
		tabTitle2 = (TextView) layout2.findViewById(R.id.tv_item2);

		tabTitle1.setText(tabLabels.get(0));
		tabTitle2.setText(tabLabels.get(1));
		// Toggles tab 1: a hidden section becomes selected, and a shown one clears the selection
		// to -1. Both ifs test the same visibility because only refreshTabs changes the sections,
		// so they act as an if/else. The last check sets contentFirst visible again after
		// refreshTabs when tab 1 stayed selected.
		tabTitle1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scrolls row 1 to the top first, which matches the row number passed to
				// showContent below.
				listView.setSelection(1);

				if (firstSection.getVisibility() == View.GONE) {
					WebsitePageController.selectedTab = 1;
					showContent(1);
				}
				if (firstSection.getVisibility() == View.VISIBLE) {
					WebsitePageController.selectedTab = -1;
					contentFirst.setVisibility(View.GONE);
					contentSecond.setVisibility(View.GONE);
				}
				refreshTabs();
				if (WebsitePageController.selectedTab == 1)
					contentFirst.setVisibility(View.VISIBLE);
			}
		});
		// Same toggle as tab 1, for the second section. Both content layouts are hidden before
		// showContent(1), which then shows contentFirst because tab 2 falls in the 1 to 2 range.
		tabTitle2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(1);

				if (secondSection.getVisibility() == View.GONE) {
					WebsitePageController.selectedTab = 2;
					contentFirst.setVisibility(View.GONE);
					contentSecond.setVisibility(View.GONE);
					showContent(1);
				}
				if (secondSection.getVisibility() == View.VISIBLE) {
					WebsitePageController.selectedTab = -1;
					contentFirst.setVisibility(View.GONE);
					contentSecond.setVisibility(View.GONE);
				}
				refreshTabs();
			}
		});
		pageViews.add(layout2);
		
		View layout3 = inflater.inflate(R.layout.mylistitem_website_row2, null);
		thirdSection = (GridView) layout3.findViewById(R.id.gridView4);
		// The third section shows only the first group's items, without the cube background. If
		// gridSites is null or empty, the grid gets no adapter and stays empty.
		if(gridSites != null && gridSites.size() > 0){
			ItemGridAdapter thirdSectionAdapter = new ItemGridAdapter(thirdSection, context, gridSites.get(0).items,false);
			thirdSection.setAdapter(thirdSectionAdapter);
		}
		fourthSection = (LinearLayout) layout3.findViewById(R.id.ll_forth_title);
		fillFourthSection();
		
		tabTitle3 = (TextView) layout3.findViewById(R.id.tv_item3);
		tabTitle4 = (TextView) layout3.findViewById(R.id.tv_item4);

		tabTitle3.setText(tabLabels.get(2));
		tabTitle4.setText(tabLabels.get(3));
		// Tabs 3 and 4 toggle the same way as tabs 1 and 2. They scroll to row 2 and call
		// showContent(2), which shows contentSecond for any selected tab above 2.
		tabTitle3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(2);

				if (thirdSection.getVisibility() == View.GONE) {
					WebsitePageController.selectedTab = 3;
					showContent(2);
				}
				if (thirdSection.getVisibility() == View.VISIBLE) {
					WebsitePageController.selectedTab = -1;
					contentSecond.setVisibility(View.GONE);
					contentFirst.setVisibility(View.GONE);
				}
				refreshTabs();
			}
		});
		tabTitle4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setSelection(2);

				if (fourthSection.getVisibility() == View.GONE) {
					WebsitePageController.selectedTab = 4;
					showContent(2);
				}
				if (fourthSection.getVisibility() == View.VISIBLE) {
					WebsitePageController.selectedTab = -1;
					contentSecond.setVisibility(View.GONE);
					contentFirst.setVisibility(View.GONE);
				}
				refreshTabs();
			}
		});
		pageViews.add(layout3);
		// Added last, so the hot words row is position 3.
		pageViews.add(createHotWordsView());
	}
	
	/**
	 * Shows the locally loaded hot words at indices 2 and 3, then replaces them with a server list
	 * in the background when a connection is reported. The loaded list must hold at least four
	 * entries, since indices 2 and 3 are read directly.
	 */
	public View createHotWordsView(){
		View hotLayout = View.inflate(context, R.layout.jisu_hotwords, null);
		final TextView hotword1 = (TextView)hotLayout.findViewById(R.id.tv_hotword1);
		final TextView hotword2 = (TextView)hotLayout.findViewById(R.id.tv_hotword2);
		hotWords = HotwordLoader.loadHotwords(context);
		hotword1.setText(hotWords.get(2).name);
		hotword2.setText(hotWords.get(3).name);
		if(ConnectionFactory.isConnected(context, true)){
			// refresh the hot words from the server in the background
			new AsyncTask(){
				private List<Product> products = null;
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected Boolean doInBackground(Object... params) {
					return fetchProducts((Context[]) params);
				}
				@Override
				protected void onPostExecute(Object result) {
					showResult((Boolean)result);
				}
				protected Boolean fetchProducts(Context... contexts){
					String requestURL = "http://203.0.113.10/HotKeysDisplay/upload/hotkeydisplay.php";
					products = HotwordLoader.fetchHotwords(requestURL, context);
					Boolean success;
					// Success needs more than three products, the minimum that reading indices 2
					// and 3 in showResult and the click listeners relies on. A null or shorter
					// result keeps the local words.
					if(products != null && products.size() > 3){
						success = true;
					}else{
						success = false;
					}
					return success;
				}
				protected void showResult(Boolean success){
					if(success){
						// the shared list changes on the UI thread, where the taps read it
						hotWords.clear();
						hotWords.addAll(products);
						hotword1.setText(hotWords.get(2).name);
						hotword2.setText(hotWords.get(3).name);
					}
				}
			}.execute(new Context[] { context });
		}

		// The listeners read hotWords at click time instead of capturing an entry, so after a
		// successful refresh they open the server's keywords.
		hotword1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)context).loadUrl(hotWords.get(2).keywords, false);
			}
		});
		hotword2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				((MainActivity)context).loadUrl(hotWords.get(3).keywords, false);
			}
		});
		return hotLayout;
	}
	
	/**
	 * Appends one titled grid per group to firstSection, so buildPages must assign firstSection
	 * first. A group with an empty name hides its title with GONE but keeps the dashed line's
	 * space with INVISIBLE. Grids here use five columns.
	 */
	public void fillFirstSection(){
		for(int i = 0; i < famousSites1.size(); i++){
			KeywordGroup group = famousSites1.get(i);
			View groupLayout = inflater.inflate(R.layout.famous_site_item, null);
			GridView groupGridView = (GridView) groupLayout.findViewById(R.id.gridview_famous);
			final TextView tv_title = (TextView) groupLayout.findViewById(R.id.tv_title);
			final DashedLine dashedLine = (DashedLine) groupLayout.findViewById(R.id.dashedLine);
			if(TextUtils.isEmpty(group.name)){
				tv_title.setVisibility(View.GONE);
				dashedLine.setVisibility(View.INVISIBLE);
			}else{
				tv_title.setVisibility(View.VISIBLE);
				dashedLine.setVisibility(View.VISIBLE);
				tv_title.setText(group.name);
			}
			SiteGridAdapter groupGridAdapter = new SiteGridAdapter(groupGridView, context, group.items, 5);
			groupGridView.setAdapter(groupGridAdapter);
			firstSection.addView(groupLayout);
		}
	}
	
	/**
	 * Same as fillFirstSection but for secondSection, with three columns per grid.
	 */
	public void fillSecondSection(){
		for(int i = 0; i < famousSites2.size(); i++){
			KeywordGroup group = famousSites2.get(i);
			View groupLayout = inflater.inflate(R.layout.famous_site_item, null);
			GridView groupGridView = (GridView) groupLayout.findViewById(R.id.gridview_famous);
			final TextView tv_title = (TextView) groupLayout.findViewById(R.id.tv_title);
			final DashedLine dashedLine = (DashedLine) groupLayout.findViewById(R.id.dashedLine);
			if(TextUtils.isEmpty(group.name)){
				tv_title.setVisibility(View.GONE);
				dashedLine.setVisibility(View.INVISIBLE);
			}else{
				tv_title.setVisibility(View.VISIBLE);
				dashedLine.setVisibility(View.VISIBLE);
				tv_title.setText(group.name);
			}
			SiteGridAdapter groupGridAdapter = new SiteGridAdapter(groupGridView, context, group.items, 3);
			groupGridView.setAdapter(groupGridAdapter);
			secondSection.addView(groupLayout);
		}
	}
	/**
	 * Same as fillFirstSection but for fourthSection, with five columns per grid.
	 */
	public void fillFourthSection(){
		for(int i = 0; i < famousSites3.size(); i++){
			KeywordGroup group = famousSites3.get(i);
			View groupLayout = inflater.inflate(R.layout.famous_site_item, null);
			GridView groupGridView = (GridView) groupLayout.findViewById(R.id.gridview_famous);
			final TextView tv_title = (TextView) groupLayout.findViewById(R.id.tv_title);
			final DashedLine dashedLine = (DashedLine) groupLayout.findViewById(R.id.dashedLine);
			if(TextUtils.isEmpty(group.name)){
				tv_title.setVisibility(View.GONE);
				dashedLine.setVisibility(View.INVISIBLE);
			}else{
				tv_title.setVisibility(View.VISIBLE);
				dashedLine.setVisibility(View.VISIBLE);
				tv_title.setText(group.name);
			}
			SiteGridAdapter groupGridAdapter = new SiteGridAdapter(groupGridView, context, group.items, 5);
			groupGridView.setAdapter(groupGridAdapter);
			fourthSection.addView(groupLayout);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Each scroll event rechecks content visibility from the first visible row and asks the
		// controller to redraw its tabs.
		showContent(firstVisibleItem);
		tabListener.refreshTabs();
	}
	
	/**
	 * A selectedTab outside -1 to 4, such as 0, matches no case and leaves visibility and
	 * selection as they were. highlightTab still sets every title to the normal color in that
	 * case.
	 */
	public void refreshTabs(){
		// show only the section of the selected tab; -1 collapses all of them
		switch (WebsitePageController.selectedTab) {
		case -1:
			firstSection.setVisibility(View.GONE);
			secondSection.setVisibility(View.GONE);
			thirdSection.setVisibility(View.GONE);
			fourthSection.setVisibility(View.GONE);
			tabTitle1.setSelected(false);
			tabTitle2.setSelected(false);
			tabTitle3.setSelected(false);
			tabTitle4.setSelected(false);
			break;
		case 1:
			firstSection.setVisibility(View.VISIBLE);
			secondSection.setVisibility(View.GONE);
			thirdSection.setVisibility(View.GONE);
			fourthSection.setVisibility(View.GONE);
			tabTitle1.setSelected(true);
			tabTitle2.setSelected(false);
			tabTitle3.setSelected(false);
			tabTitle4.setSelected(false);
			break;
		case 2:
			firstSection.setVisibility(View.GONE);
			secondSection.setVisibility(View.VISIBLE);
			thirdSection.setVisibility(View.GONE);
			fourthSection.setVisibility(View.GONE);
			tabTitle1.setSelected(false);
			tabTitle2.setSelected(true);
			tabTitle3.setSelected(false);
			tabTitle4.setSelected(false);
			break;
		case 3:
			firstSection.setVisibility(View.GONE);
			secondSection.setVisibility(View.GONE);
			thirdSection.setVisibility(View.VISIBLE);
			fourthSection.setVisibility(View.GONE);
			tabTitle1.setSelected(false);
			tabTitle2.setSelected(false);
			tabTitle3.setSelected(true);
			tabTitle4.setSelected(false);
			break;
		case 4:
			firstSection.setVisibility(View.GONE);
			secondSection.setVisibility(View.GONE);
			thirdSection.setVisibility(View.GONE);
			fourthSection.setVisibility(View.VISIBLE);
			tabTitle1.setSelected(false);
			tabTitle2.setSelected(false);
			tabTitle3.setSelected(false);
			tabTitle4.setSelected(true);
			break;
		}
		highlightTab(context, WebsitePageController.selectedTab, tabTitle1, tabTitle2, tabTitle3, tabTitle4);
		tabListener.refreshTabs();
	}
	
	/**
	 * Tabs 1 and 2 pair with contentFirst and row 1; tabs 3 and 4 pair with contentSecond and row
	 * 2. For example, with selectedTab 3, a first visible row of 2 shows contentSecond and hides
	 * contentFirst, and scrolling back to row 0 hides both. With -1 both are hidden; with 0
	 * nothing changes.
	 */
	public void showContent(int firstVisibleItem){
		if (WebsitePageController.selectedTab > 0 && WebsitePageController.selectedTab <= 2) {
			if (firstVisibleItem == 1) {
				contentFirst.setVisibility(View.VISIBLE);
				contentSecond.setVisibility(View.GONE);
			} else {
				contentFirst.setVisibility(View.GONE);
				contentSecond.setVisibility(View.GONE);
			}
		}
		if (WebsitePageController.selectedTab > 2) {
			if (firstVisibleItem == 2) {
				contentSecond.setVisibility(View.VISIBLE);
				contentFirst.setVisibility(View.GONE);
			} else {
				contentFirst.setVisibility(View.GONE);
				contentSecond.setVisibility(View.GONE);
			}
		}
		if(WebsitePageController.selectedTab == -1){
			contentFirst.setVisibility(View.GONE);
			contentSecond.setVisibility(View.GONE);
		}
	}

	/**
	 * Tabs are numbered from 1, so tab i is tabs[i - 1]. With selectedTab 3, only the third view
	 * gets title_textcolor_s; with -1, all tabs get title_textcolor.
	 */
	public static void highlightTab(Context context, int selectedTab, TextView... tabs) {
		for (int i = 1; i <= tabs.length; i++) {
			if (i == selectedTab) {
				tabs[i - 1].setTextColor(context.getResources().getColor(R.color.title_textcolor_s));
			} else {
				tabs[i - 1].setTextColor(context.getResources().getColor(R.color.title_textcolor));
			}
		}
	}
}
