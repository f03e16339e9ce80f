/*
 * Shows a two-pane picker of website links read from the app-private file addlinklist.xml: a left
 * list of categories and a right list of the links in the chosen category. loadLinks sorts the
 * parsed HistoryItems into fixed category buckets kept in groups, and selectedIndex, read by both
 * adapters, decides which group the right list shows. Choosing a link whose title is not yet a key
 * in Constants.linkMap appends it to Constants.addedLinks and finishes the activity, and the
 * add-all button does the same for the whole group. Link icons come from a bundled drawable, a
 * previously downloaded file, or a LinkImageTask download that refreshes both lists when it
 * succeeds.
 */
package com.privaria.project.browser.ui.activities;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.record.data.model.HistoryItem;
import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.BgImageDownloadTask;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser.xml.LinkListParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class WebsiteActivity extends BaseActivity {
	/**
	 * Set in onCreate and used as the toast context in row clicks; onDestroy clears it only while
	 * it still points to this activity, so destroying an older instance does not clear a newer
	 * one.
	 */
	public static  WebsiteActivity instance = null;

	private BaseAdapter categoryAdapter;
	private BaseAdapter websiteAdapter;

	/**
	 * Stays the empty list built in the constructor if parsing throws, which leaves every bucket
	 * and groups empty.
	 */
	private ArrayList<HistoryItem> linkList;
	/**
	 * Non-empty category buckets in fixed order; the first item of each entry supplies that
	 * category's label.
	 */
	private ArrayList<ArrayList<HistoryItem>> groups;

	/**
	 * One bucket per category name matched in loadLinks; an item whose category matches none of
	 * those names lands in no group.
	 */
	private ArrayList<HistoryItem> commonLinks;
	private ArrayList<HistoryItem> communityLinks;
	private ArrayList<HistoryItem> travelLinks;
	private ArrayList<HistoryItem> lifeLinks;
	private ArrayList<HistoryItem> maleLinks;
	private ArrayList<HistoryItem> femaleLinks;
	private ArrayList<HistoryItem> shoppingLinks;
	private ArrayList<HistoryItem> miscLinks;
	private ArrayList<HistoryItem> spareLinks;

	private ListView categoryList;
	private ListView websiteList;
	private String packageName;
	/**
	 * Index into groups of the highlighted category; starts at 0 and changes only when a category
	 * row is clicked.
	 */
	private int selectedIndex;

	/**
	 * All lists start empty so loadLinks can add to them, and an unreadable file still gives valid
	 * empty lists.
	 */
	public WebsiteActivity() {
		groups = new ArrayList<ArrayList<HistoryItem>>();
		linkList = new ArrayList<HistoryItem>();

		commonLinks = new ArrayList<HistoryItem>();
		communityLinks = new ArrayList<HistoryItem>();
		travelLinks = new ArrayList<HistoryItem>();
		lifeLinks = new ArrayList<HistoryItem>();
		maleLinks = new ArrayList<HistoryItem>();
		femaleLinks = new ArrayList<HistoryItem>();
		shoppingLinks = new ArrayList<HistoryItem>();
		miscLinks = new ArrayList<HistoryItem>();
		spareLinks = new ArrayList<HistoryItem>();

	}

	private static String TAG = "BROWSERWEB";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		packageName = getPackageName();
		instance = this;
		selectedIndex =0;
		// Must run before the adapters are built, because both adapters read groups. It also
		// resets Constants.addedLinks to a new empty list.
		loadLinks();
		setContentView(ApplicationUtils.getResId("layout", "browser_website", packageName));

		categoryList = (ListView) findViewById(ApplicationUtils.getResId("id", "listViewClass", packageName));

		categoryAdapter = new BaseAdapter() {
			public int getCount() {
				return groups.size();
			}

			public Object getItem(int position) {
				return groups.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			// Builds a fresh row on every call and ignores convertView; the background marks
			// whether this row is the selected category.
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout linear = new LinearLayout(WebsiteActivity.this);
				linear.setOrientation(LinearLayout.VERTICAL);
				if (position == selectedIndex) {
					linear.setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_leftitem_yes", packageName));
				} else {
					linear.setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_leftitem_no", packageName));
				}
				linear.setPadding(0,0,0,0);
				TextView label = new TextView(WebsiteActivity.this);
				// Never reads an empty group, because loadLinks removed empty buckets.
				label.setText(groups.get(position).get(0).getCategory());
				label.setTextColor(getResources().getColor(ApplicationUtils.getResId("color", "browser_black", packageName)));
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Text size is chosen by the exact screen height in pixels: a height of 1280 gives
				// 24, while 720 matches no case and keeps the TextView default.
				switch (dm.heightPixels) {
				case 400:
					label.setTextSize(18);
					break;
				case 800:
					label.setTextSize(18);
					break;
				case 960:
					label.setTextSize(20);
					break;
				case 1280:
					label.setTextSize(24);
					break;
				}
				label.setGravity(Gravity.CENTER_VERTICAL  | Gravity.CENTER_HORIZONTAL);
				linear.addView(label);
				return linear;
			}
		};
		categoryList.setAdapter(categoryAdapter);
		// Both notifications are needed: the left list redraws its highlight and the right list
		// switches to the new group's links.
		categoryList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedIndex = position;
				categoryAdapter.notifyDataSetChanged();
				websiteAdapter.notifyDataSetChanged();
			}
		});
		websiteList = (ListView) findViewById(ApplicationUtils.getResId("id", "listViewWeb", packageName));
		websiteAdapter = new WebsiteItemAdapter(this);
		websiteList.setAdapter(websiteAdapter);
		final ImageView addAllButton = (ImageView) findViewById(ApplicationUtils.getResId("id", "rlButAddAll", packageName));
		// Swaps the button image on press and release as feedback, and returns true so the gesture
		// is consumed.
		addAllButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					addAllButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_website_addall_no", packageName));
					break;
				case MotionEvent.ACTION_UP:
					addAllButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_website_addall_yes", packageName));
					// Adds only the items of the current group whose title is not already a key in
					// Constants.linkMap.
					for (int i=0; i< websiteAdapter.getCount(); i++) {
						if (!Constants.linkMap.containsKey(groups.get(selectedIndex).get(i).getTitle())) {
							Constants.addedLinks.add(groups.get(selectedIndex).get(i));
						}
					}
					// addedLinks starts empty in loadLinks, so a size of zero here means
					// nothing new was added.
					if(Constants.addedLinks.size()==0){
						Toast.makeText(WebsiteActivity.this, "所有链接已存在 , 不需要重复添加", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(WebsiteActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						// Closing right away hands the filled addedLinks back to whatever reads
						// Constants after this screen.
						WebsiteActivity.this.finish();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Category matching uses exact string equality, and each parsed item must have a non-null
	 * category.
	 */
	private void loadLinks() {
		try {
			// openFileInput reads from the app's private files directory; a missing file throws
			// FileNotFoundException, which is an IOException and is caught here.
			linkList = LinkListParser.parseLinks(openFileInput("addlinklist.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int count = 0; count < linkList.size(); count++) {
			HistoryItem item = linkList.get(count);
			if(item.getCategory().equals("常用网站")){
				commonLinks.add(item);
			}else if(item.getCategory().equals("社区论坛")){
				communityLinks.add(item);
			}else if(item.getCategory().equals("生活旅行")){
				travelLinks.add(item);
			}else if(item.getCategory().equals("生活常用")){
				lifeLinks.add(item);
			}else if(item.getCategory().equals("男性频道")){
				maleLinks.add(item);
			}else if(item.getCategory().equals("女性频道")){
				femaleLinks.add(item);
			}else if(item.getCategory().equals("购物频道")){
				shoppingLinks.add(item);
			}
		}
		// The order of these adds fixes the categories' order, and index 0 is selected first.
		groups.add(commonLinks);
		groups.add(communityLinks);
		groups.add(travelLinks);
		groups.add(lifeLinks);
		groups.add(maleLinks);
		groups.add(femaleLinks);
		groups.add(shoppingLinks);
		// A category without items is left out, since its label comes from its first item.
		groups.removeAll(Collections.singleton(new ArrayList<HistoryItem>()));
		Constants.addedLinks = new ArrayList<HistoryItem>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Downloads one link icon given its image path; the Boolean result reports whether an image
	 * was found.
	 */
	class LinkImageTask extends BgImageDownloadTask {

		public LinkImageTask(Context context) {
			super(context);
		}

		/**
		 * Once the icon is there, refreshing both lists re-runs getView, which then finds the
		 * downloaded icon file. A failed download leaves the lists as they are.
		 */
		protected void onPostExecute(Boolean result) {
			refreshLists(result);
		}

		protected void refreshLists(Boolean imageToLoadFound) {
			if (imageToLoadFound) {
				categoryAdapter.notifyDataSetChanged();
				websiteAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Caches a row's three child views on its tag so a recycled row skips the findViewById
	 * lookups.
	 */
	public final class ViewHolder {
		public ImageView itemImage;
		public ImageView addButton;
		public TextView nameText;
	}

	/**
	 * Lists the links of groups.get(selectedIndex), so it must be notified whenever selectedIndex
	 * changes.
	 */
	public class WebsiteItemAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WebsiteItemAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Returns 0 when no category had items, so an empty file does not index into an empty
			// groups.
			return groups.isEmpty() ? 0 : groups.get(selectedIndex).size();
		}

		public Object getItem(int position) {
			return groups.get(selectedIndex).get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a new row only when no recycled view is offered; otherwise the
			// cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(ApplicationUtils.getResId("layout", "browser_website_item", packageName), null);
				holder.itemImage = (ImageView) convertView.findViewById(ApplicationUtils.getResId("id", "websiteItem", packageName));
				holder.addButton = (ImageView) convertView.findViewById(ApplicationUtils.getResId("id", "websiteButAdd", packageName));
				holder.nameText = (TextView) convertView.findViewById(ApplicationUtils.getResId("id", "websiteItemName", packageName));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tries the bundled drawable named browser_bg_ plus the image path first; if that
			// throws NullPointerException, the row shows the default fox icon and then looks for a
			// downloaded file.
			try {
				holder.itemImage.setImageResource(ApplicationUtils.getResId("drawable","browser_bg_"+ groups.get(selectedIndex).get(position).getImagePath(), packageName));
			} catch (NullPointerException e) {
				e.printStackTrace();
				holder.itemImage.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_fox", packageName));
				// For an image path of abc this is linkIconsDirPath/browser_bg_abc.png, the same
				// name the download is looked for under.
				File imgFile = new File(Constants.linkIconsDirPath + File.separator + "browser_bg" + "_" + groups.get(selectedIndex).get(position).getImagePath() + ".png");
				if (imgFile.exists()) {
					holder.itemImage.setImageBitmap(BitmapFactory.decodeFile(Constants.linkIconsDirPath + File.separator + "browser_bg" + "_" + groups.get(selectedIndex).get(position).getImagePath() + ".png"));
				} else {
					// Starts a download; on success both lists are notified, and the next getView
					// finds the file here.
					new LinkImageTask(WebsiteActivity.this).execute(new String[]{groups.get(selectedIndex).get(position).getImagePath()});
				}
			}
			// 存在就不显示添加图标
			if(Constants.linkMap.containsKey(groups.get(selectedIndex).get(position).getTitle())){
				holder.addButton.setVisibility(View.INVISIBLE);
				// Listeners are set again on every bind because recycled rows may carry a listener
				// from another link.
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(instance, "已存在，不需重复添加", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				holder.addButton.setVisibility(View.VISIBLE);
				// position is captured and selectedIndex is read at click time, so the link added
				// is the one in the group shown when the row is clicked.
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Constants.addedLinks.add(groups.get(selectedIndex).get(position));
						Toast.makeText(instance, "添加成功", Toast.LENGTH_LONG).show();
						WebsiteActivity.this.finish();
					}
				});
			}
			// The row shows the link's description, while titles are what linkMap is checked
			// against.
			holder.nameText.setText(groups.get(selectedIndex).get(position).getDescription());
			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
