/*
 * Runs the browser's main screen. A ViewFlipper shows a scrollable home page of link grids as
 * child 0, and each later child holds one tab's CustomWebView; toolbars, a popup menu, full-screen
 * modes and voice search sit around it. The webViews list mirrors the flipper children and holds a
 * placeholder at index 0, so tab n is at index n + 1 in both. Per-tab state lives in the shared
 * static Common.currentTabIndex, Common.tabPageIndexes, Common.titleMap and Common.tabFullscreen.
 * Input and WebView callbacks move that state through loadUrl, showMainPage, addTab and removeTab,
 * and then syncWithCurrentTab, onPageFinished and updateToolbar redraw the bars from the current
 * WebView. Home-page links come from private XML copies of assets, which a background task
 * refreshes from a remote service when that service reports a higher version.
 */
package com.privaria.project.browser.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CacheManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter.CursorToStringConverter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.caucho.hessian.client.HessianProxyFactory;
import com.privaria.record.data.model.HistoryItem;
import com.privaria.record.provider.RecordProvider;
import com.privaria.project.browser.db.GameDataInitializer;
import com.privaria.project.browser.download.DownloadService;
import com.privaria.project.browser.download.GameDB;
import com.privaria.project.browser.download.GameObject;
import com.privaria.project.browser.download.Utils;
import com.privaria.project.browser.events.ServiceEventListener;
import com.privaria.project.browser.events.ServiceEventManager;
import com.privaria.project.browser.gamelist.BitmapHolder;
import com.privaria.project.browser.gamelist.adapters.UrlSuggestionAdapter;
import com.privaria.project.browser.adapters.WordAdapter;
import com.privaria.project.browser.gamelist.items.BrowserTab;
import com.privaria.project.browser.games.ClearCacheService;
import com.privaria.project.browser.games.download.DownloadActivity;
import com.privaria.project.browser.jisu.WebsitePageController;
import com.privaria.project.browser.manager.BrowserManager;
import com.privaria.project.browser.ui.activities.base.BaseActivity;
import com.privaria.project.browser.ui.activities.preferences.PreferencesActivity;
import com.privaria.project.browser.ui.components.BrowserWebViewClient;
import com.privaria.project.browser.ui.components.CustomWebView;
import com.privaria.project.browser.ui.tasks.BarsHideTimer;
import com.privaria.project.browser.ui.tasks.IconSaver;
import com.privaria.project.browser.ui.tasks.TitleSaver;
import com.privaria.project.browser.ui.view.AdapterLayout;
import com.privaria.project.browser.ui.view.MyImageButton;
import com.privaria.project.browser.ui.view.ScreenCapture;
import com.privaria.project.browser.ui.view.ScrollLayout;
import com.privaria.project.browser.ui.view.WindowsDialog;
import com.privaria.project.browser.utils.AnimationProvider;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;
import com.privaria.project.browser.utils.Constants;
import com.privaria.project.browser.utils.DefaultDataFlag;
import com.privaria.project.browser.utils.StartupTask;
import com.privaria.project.browser.utils.UrlUtils;
import com.privaria.project.browser.utils.UserStatistics;
import com.privaria.project.browser.xml.LinkListParser;
import com.privaria.project.browser.xml.PageListWriter;
import com.privaria.project.browser_speed.providers.SiteProvider;
import com.privaria.project.gamecenter.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class MainActivity extends BaseActivity implements ServiceEventListener, ActivityCallback {
    private static String TAG = "BROWSER";
    /**
     * Set in onCreate to the running activity and never cleared in this class. Listeners and the
     * ServiceEventManager registration reach the activity through it.
     */
    public static MainActivity instance = null;
    /**
     * Match-parent width and wrap-content height. Used both for the full-screen video view inside
     * its container and for that container inside the window decor.
     */
    protected static final FrameLayout.LayoutParams fullWidthParams
            = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
    protected LayoutInflater layoutInflater = null;
    private String packageName;
    private boolean initialized;
    private int sessionCounter = 0;
    private int tabCounter = 0;
    private TextWatcher urlTextWatcher;
    private int lastTabIndex = 0;
    private int lastPageIndex = 0;
    private int lastOffset = 0;
    private boolean suppressAutoStop = false;
    private boolean skipAnimation = false;
    private SwitchTabMethod switchTabMethod = SwitchTabMethod.BOTH;
    private GestureDetector gestureDetector;
    private ViewFlipper tabFlipper;
    /**
     * Pending file-chooser callback, answered in onActivityResult for request code 2 and then
     * cleared so it is answered at most once.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and a
     * listener held only locally could be collected and stop firing. onDestroy unregisters it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Non-null while a WebChromeClient custom view is shown full screen. The back key hides that
     * view before doing anything else.
     */
    private View fullscreenView;
    private FrameLayout fullscreenContainer;
    private CustomViewCallback fullscreenCallback;
    /**
     * Built lazily by the chrome client on first request and reused afterwards.
     */
    private Bitmap defaultVideoPoster = null;
    private View videoLoadingView = null;
    /**
     * Bars-hide timer currently running, or null; restartBarsTimer cancels it before replacing it.
     */
    private BarsHideTimer barsTimer;
    ArrayList<Intent> intentHistory = new ArrayList<Intent>();
    /**
     * Pages parsed from the private linklist.xml; index 0 feeds firstLinks and index 1 feeds
     * secondLinks.
     */
    private ArrayList<ArrayList<HistoryItem>> linkLists = new ArrayList<ArrayList<HistoryItem>>();
    /**
     * Filled on the background thread of fetchLinkListsFromServer and read on the main thread by
     * saveLinkLists. Only a list of exactly 23 items is merged into the saved file.
     */
    private ArrayList<HistoryItem> serverFirstLinks = new ArrayList<HistoryItem>();
    private ArrayList<HistoryItem> serverSecondLinks = new ArrayList<HistoryItem>();
    /**
     * Home-page grid lists, each ending in an "add" sentinel item that must stay last.
     */
    private ArrayList<HistoryItem> firstLinks = new ArrayList<HistoryItem>();
    private ArrayList<HistoryItem> secondLinks = new ArrayList<HistoryItem>();
    private boolean startupDone = false;
    private String[] ignoredActivities = {"com.privaria.easyGame.activity.LogoActivity"};
    private String[] newsActivities = {"com.privaria.project.gamenews.ui.GameNewsActivity"};
    private AlertDialog voiceResultDialog;

    /**
     * The receiver is registered here and unregistered in onStop, so download status updates reach
     * the activity only while it is visible. The two calls must stay paired, or unregisterReceiver
     * throws IllegalArgumentException.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("status_change");
        registerReceiver(downloadStatusReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(downloadStatusReceiver);
    }

    /**
     * Copies download status broadcasts into the tracked GameObject and into the Common progress
     * and status maps, which are keyed by the object's position id.
     */
    private BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose track id is not a key of Common.downloadObjects are ignored. A
            // missing extra is read as -1.
            int id = intent.getIntExtra("track_id", -1);
            if (!Common.downloadObjects.containsKey(id)) {
                return;
            }

            // Missing extras default to in-progress status, progress -1 and file size 0.
            int status = intent.getIntExtra("download_status", DownloadService.DOWNLOAD_ING);
            int progress = intent.getIntExtra("download_percent", -1);
            long fileSize = intent.getLongExtra("download_file_size", 0);

            if (status != DownloadService.DOWNLOAD_ERROR) {

                // Status, size and progress are copied onto the tracked object first and then
                // mirrored into the maps under its position id.
                Common.downloadObjects.get(id).setStatus(status);
                Common.downloadObjects.get(id).setFileSize(fileSize);
                Common.downloadObjects.get(id).setProgress(progress);

                Integer index = Common.downloadObjects.get(id).getPositionId();

                // Only values from 0 to 100 are stored, so the -1 default leaves the last known
                // progress in place. For example, progress 42 stores 42, and a broadcast with no
                // percent keeps the old value.
                if (progress >= 0 && progress <= 100)
                    Common.downloadProgress.put(index, progress);

                Common.downloadStatus.put(index, status);
                if ((id >= 2000 || id < 1100) && (index >= 4000 || index < 2000) && (index >= 6000 || index < 4000) && index < 8000) {
                    index.intValue();
                }
            } else if (status == DownloadService.DOWNLOAD_ERROR) {
                // On error only the status map changes, set to 5 for the position; the object's
                // own fields keep their last values.
                Integer position = Common.downloadObjects.get(id).getPositionId();
                Common.downloadStatus.put(position, 5);
            }

        }
    };

    /**
     * Runs on the main looper after showMainPage posts an empty message. It replaces the current
     * tab's WebView with a freshly inflated one, so a tab returning to the home page starts with
     * an empty history.
     */
    private Handler webViewRecreateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // WebView timers are shared by all WebViews, so they are paused around stopLoading and
            // resumed straight away. This leaves the other tabs' timers running.
            if (currentWebView.isLoading()) {
                currentWebView.pauseTimers();
                currentWebView.stopLoading();
            }
            currentWebView.resumeTimers();
            // The flipper child for tab n is n + 1, because child 0 is the home page.
            tabFlipper.removeViewAt(Common.currentTabIndex + 1);
            currentWebView = null;
            currentWebViewContainer = (RelativeLayout) layoutInflater.inflate(ApplicationUtils.getResId("layout", "browser_webview", packageName), tabFlipper, false);
            currentWebView = (CustomWebView) currentWebViewContainer.findViewById(ApplicationUtils.getResId("id", "browser_webview", packageName));
            // The new view needs its clients and listeners before it is shown; setupWebView
            // configures whatever currentWebView holds.
            setupWebView();
            synchronized (tabFlipper) {
                Log.d("$$$$$$$$$$$$", "----" + Common.currentTabIndex);
                // The new view goes back into the same slot in both webViews and the flipper, so
                // the two lists stay index-aligned.
                webViews.set(Common.currentTabIndex + 1, currentWebView);
                tabFlipper.addView(currentWebViewContainer, Common.currentTabIndex + 1);
            }
            urlText.clearFocus();
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化config.xml配置文件
     */
    private void loadConfig() {
        try {
            // Reads five keys from the bundled config.xml in order, and the values map by
            // position, so the keys array and the assignments below must change together. For
            // example, values[4], read from gameid, becomes Common.currentTitle, which onCreate
            // then passes to UserStatistics.start.
            InputStream stream = getResources().getAssets().open("config.xml");
            String[] keys = new String[] {"update_server", "update_json",
                    "update_file", "update_packagename", "gameid"};
            try {
                String[] values = readConfigValues(stream, keys);
                Common.updateServer = values[0];
                Common.updateJson = values[1];
                Common.updateFile = values[2];
                Common.updatePackageName = values[3];
                Common.currentTitle = values[4];
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Overwrites each entry of keys in place with its property value, or with an empty string when
     * the key is absent, and returns that same array. The stream is closed only when loadFromXML
     * succeeds.
     */
    public String[] readConfigValues(InputStream stream, String[] keys) throws Exception {
        Properties props = new Properties();
        props.loadFromXML(stream);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = props.getProperty(keys[i], "");
        }
        stream.close();
        return keys;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The steps below must keep their order: window features before setContentView, link files
        // copied before they are parsed, config loaded before statistics start, and layoutInflater
        // and initViews ready before the home page and tabs are built.
        super.onCreate(savedInstanceState);

        packageName = getPackageName();
        // 记录当前Activity实例
        instance = this;

        // BrowserManager must hold the preferences before the reads below, and before
        // restartBarsTimer and showTabSwitchToast use them.
        BrowserManager.getInstance().setPreferences(PreferenceManager.getDefaultSharedPreferences(this));

        boolean fullScreen = BrowserManager.getInstance().getPreferences().getBoolean("GeneralFullScreen", false);
        if (fullScreen)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        boolean hideTitleBars = BrowserManager.getInstance().getPreferences().getBoolean("GeneralHideTitleBars", true);
        // requestWindowFeature must be called before setContentView, or Android throws an
        // AndroidRuntimeException.
        if (hideTitleBars) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setProgressBarVisibility(true);

        setContentView(ApplicationUtils.getResId("layout", "browser_main", packageName));

        // Seeds the private copies of both link lists from assets on first run. loadLinkLists and
        // saveLinkLists work on these copies, not on the assets.
        copyAssetIfMissing("linklist");
        copyAssetIfMissing("addlinklist");

        loadConfig();

        // Relies on loadConfig having just set Common.currentTitle.
        UserStatistics.start(this, null, Common.currentTitle);

        // The startup task runs only when the home page is enabled.
        if (Common.MainPageVisble) {
            new StartupTask(MainActivity.this).execute(MainActivity.this);
        }
        // Starts the background version check and link fetch; its result is written to the private
        // linklist.xml after onCreate has already parsed that file.
        fetchLinkListsFromServer(this);

        UrlUtils.init(this);
        // 初始化默认数据
        initDefaultData();

        // The per-tab full-screen flags are static, so they are cleared before any tab is created.
        resetFullscreenFlags();

        ServiceEventManager.getInstance().register(MainActivity.instance);

        barsTimer = null;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sets mainPageCount to 3 and mainPageIndex to 0, which initViews needs to build the page
        // indicator dots.
        loadLinkLists();

        // initViews replaces webViews with a new empty list, so it must run before anything adds a
        // WebView.
        initViews();

        // 初始化首页内容
        tabFlipper.removeAllViews();
        // Flipper child 0 becomes the home page, and every tab view is added after it.
        mainPageScroll = new ScrollLayout(instance);
        homePage = new WebsitePageController(this);
        homePage.loadCachedUrls();
        mainPageView = homePage.createView();
        mainPageScroll.addView(mainPageView);
        tabFlipper.addView(mainPageScroll);

        // This placeholder at webViews index 0 pairs with the home page, so webViews.get(i) is the
        // WebView of flipper child i.
        webViews.add(new CustomWebView(instance));

        loadSwitchTabMethod();
        loadBookmarksDatabase();
        registerPrefsListener();

        Intent startIntent = getIntent();

        // A launch URL opens in a new last tab and is marked as opened from an intent.
        // pendingIntent is set only by onNewIntent, so it is null on a fresh launch.
        if (startIntent.getData() != null) {
            // 存在Url转向的处理
            if (pendingIntent == null) {
                addTabAtEnd(false);
                loadUrl(startIntent.getDataString(), true);
            }
        } else {
            int versionCode = ApplicationUtils.getApplicationVersionCode(
                    MainActivity.this);
            int lastVersionCode = PreferenceManager.getDefaultSharedPreferences(
                    MainActivity.this).getInt("LastVersionCode", -1);
            // Stores the installed version code whenever it differs from the stored one.
            if (versionCode != lastVersionCode) {
                SharedPreferences.Editor prefsEditor =
                        PreferenceManager.getDefaultSharedPreferences(
                                MainActivity.this).edit();
                prefsEditor.putInt("LastVersionCode", versionCode);
                prefsEditor.commit();
            }

            boolean hasRestoredPage = false;

            boolean restoreLastPage = PreferenceManager.getDefaultSharedPreferences(
                    MainActivity.this).getBoolean(
                    "PREFERENCES_BROWSER_RESTORE_LAST_PAGE", false);
            // Restores a page only when the preference is on and the saved state carries the URL
            // written by onSaveInstanceState.
            if (restoreLastPage) {
                if (savedInstanceState != null) {
                    String savedUrl = savedInstanceState.getString("EXTRA_SAVED_URL");
                    if (savedUrl != null) {
                        addTabAtEnd(false);
                        loadUrl(savedUrl, false);
                        hasRestoredPage = true;
                    }
                }
            }

            // With no restored page, one tab is inserted right after the home page (childCount - 1
            // is 0 here). The home page is then shown with strategy 2, which adds that tab's page
            // entry.
            if (!hasRestoredPage) {
                addTab(false, getTabFlipper().getChildCount() - 1);
                showMainPage(2);
            }
        }
        // The icon database stays open until onDestroy closes it. The skin is applied last because
        // it needs the views found by initViews.
        openIconDatabase();
        applySkin();
    }

    private void resetFullscreenFlags() {
        for (int i = 0; i < Common.tabFullscreen.length; i++)
            Common.tabFullscreen[i] = false;
    }

    /**
     * id 0 redraws the back icon from canGoBack and id 1 the forward icon from canGoForward; any
     * other id does nothing. The cached flags must be updated first, as syncWithCurrentTab and
     * onPageFinished do.
     */
    protected void updateNavButton(int id) {
        switch (id) {
            case 0:
                if (canGoBack) {
                    previousButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_goleft_normal", packageName));
                } else {
                    previousButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_goleft_disabled", packageName));
                }
                break;

            case 1:
                if (canGoForward) {
                    nextButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_goright_normal", packageName));
                } else {
                    nextButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_goright_disabled", packageName));
                }
                break;
            default:
                break;
        }
    }

    private void initDefaultData() {
        // Inserts the default game data only while the stored flag asks for it, and clears the
        // flag right after, so later launches skip the insert.
        boolean needsInit = DefaultDataFlag.needsInit(getApplicationContext());
        if (needsInit) {
            // 插入默认数据
            GameDataInitializer.initialize(getApplicationContext());
            // 设置不插入默认数据的标志
            DefaultDataFlag.setNeedsInit(getApplicationContext(), false);
            Log.e("XXXXXXXX", "默认数据插入完毕");
        }
    }

    /**
     * 加载首页连接数据
     */
    private void loadLinkLists() {
        // Reads the skin default and resets the home page to three pages, starting at page 0,
        // before any list is parsed.
        Constants.defaultSkin = PreferenceManager.getDefaultSharedPreferences(this).getString("SkinColor", "yellow");
        mainPageCount = 3;
        mainPageIndex = 0;
        try {
            // The private linklist.xml is opened twice, once for the page lists and once for the
            // title map. The assets supply the default map and the list of addable links.
            // linkLists must contain at least two pages for get(1).
            linkLists = PageListWriter.parsePages(openFileInput("linklist.xml"));
            Constants.linkMap = PageListWriter.parseLinkMap(openFileInput("linklist.xml"));
            Constants.defaultLinkMap = PageListWriter.parseLinkMap(getAssets().open("linklist.xml"));
            Constants.addLinkMap = LinkListParser.parseLinkMap(getAssets().open("addlinklist.xml"));
            // A sentinel item titled "add" is appended to both grids and must stay last. Request
            // code 4 removes it before appending links and then re-adds it, and saveLinkLists
            // strips it before writing.
            firstLinks = linkLists.get(0);
            firstLinks.add(new HistoryItem("add", "add", "添加"));
            secondLinks = linkLists.get(1);
            secondLinks.add(new HistoryItem("add", "add", "添加"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when it copied assets/<name>.xml into the private files directory. An
     * existing file or any IOException returns false. For example, "linklist" copies linklist.xml
     * on the first call and returns false on every later call.
     */
    public Boolean copyAssetIfMissing(String newFileName) {
        File file = new File(getFilesDir() + File.separator + newFileName + ".xml");
        if (file.exists()) {
            return false;
        } else {
            try {
                String fileName = newFileName + ".xml";
                InputStream inputStream = getAssets().open(fileName);
                file.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks until read returns no more bytes.
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, len);
                }
                fileOutputStream.close();
                inputStream.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Favicons delivered to onReceivedIcon are kept in a private "icons" directory. onPageFinished
     * retains the icon for each finished page.
     */
    private void openIconDatabase() {
        // start the WebIconDatabase so to get the favicons
        WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
    }

    @Override
    public void onDestroy() {
        // 关闭WebIconDatabase实例
        WebIconDatabase.getInstance().close();

        // 如果有设置, 在浏览器关闭时清除缓存
        boolean clearCacheOnExit = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("PrivacyClearCacheOnExit", false);
        if (clearCacheOnExit)
            currentWebView.clearCache(true);

        ServiceEventManager.getInstance().unregister(this);
        PreferenceManager.getDefaultSharedPreferences(this).
                unregisterOnSharedPreferenceChangeListener(prefsListener);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("EXTRA_SAVED_URL", currentWebView.getUrl());
        super.onSaveInstanceState(outState);
    }

    // 退出全屏的弹出按钮
    protected void createMorePopup() {
        // Builds the small popup that holds the exit-full-screen button, sized to the intrinsic
        // size of the full-screen drawable. Its button calls toggleFullscreen(true), which
        // dismisses the popup and sets the field back to null.
        LayoutInflater layoutInflater = this.getLayoutInflater();
        View layout = layoutInflater.inflate(ApplicationUtils.getResId("layout", "browser_pop_morebutton", packageName), null, false);
        ImageButton fullScreen = (ImageButton) layout.findViewById(ApplicationUtils.getResId("id", "browser_fullScreen", packageName));

        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullscreen(true);
            }
        });

        fullscreenPopup = new PopupWindow(layout, this.getResources()
                .getDrawable(ApplicationUtils.getResId("drawable", "browser_fullscreen2", packageName)).getIntrinsicWidth(), this.getResources()
                .getDrawable(ApplicationUtils.getResId("drawable", "browser_fullscreen2", packageName)).getIntrinsicHeight(), true);

        fullscreenPopup.setAnimationStyle(ApplicationUtils.getResId("style", "browser_AnimationFade", packageName));
        fullscreenPopup.setOutsideTouchable(true);
        // The popup is not focusable, so the page under it still receives key and touch input.
        fullscreenPopup.setFocusable(false);
    }

    /**
     * Dismisses an existing popup, or creates a new one without showing it. showFullscreenPopup
     * calls it only when the field is null, so from there it always creates.
     */
    private void toggleMorePopup() {
        if (fullscreenPopup != null) {
            fullscreenPopup.dismiss();
        } else {
            createMorePopup();
        }
    }

    private void initViews() {
        // 背景布局控件
        mainBackground = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_bg_main", packageName));
        // 手势监听器
        gestureDetector = new GestureDetector(this, new SwipeGestureListener());
        // Activity初始化控制字段
        initialized = true;
        // 窗口列表
        webViews = new ArrayList<CustomWebView>();
        // BrowserManager receives this list as soon as it is created; addTab and removeTab then
        // change it in place.
        BrowserManager.getInstance().setWebViews(webViews);
        // 获取WebViewLayout父组件类
        tabFlipper = (ViewFlipper) findViewById(ApplicationUtils.getResId("id", "browser_ViewFlipper", packageName));
        // 顶部工具栏布局
        topBar = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_topbar", packageName));
        logoBar = (FrameLayout) findViewById(ApplicationUtils.getResId("id", "browser_logobar", packageName));
        logoImage = (ImageView) findViewById(ApplicationUtils.getResId("id", "browser_logobar_image", packageName));

        // 点指示器布局控件
        pointBar = (LinearLayout) findViewById(ApplicationUtils.getResId("id", "browser_PointBar", packageName));
        // 底部控制面板布局控件
        bottomBar = (LinearLayout) findViewById(ApplicationUtils.getResId("id", "browser_BottomBarLayout", packageName));

        // Consumes every touch on the bottom bar, so taps between its buttons do not reach views
        // underneath.
        bottomBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // URL联想适配器
        String[] from = new String[]{"URL_SUGGESTION_TITLE", "URL_SUGGESTION_URL"};
        int[] to = new int[]{ApplicationUtils.getResId("id", "browser_AutocompleteTitle", packageName), ApplicationUtils.getResId("id", "browser_AutocompleteUrl", packageName)};
        UrlSuggestionAdapter uriAdapter = new UrlSuggestionAdapter(this, ApplicationUtils.getResId("layout", "browser_url_autocomplete_line", packageName), null, from, to);
        // Choosing a suggestion writes its URL column into the box, not its title.
        uriAdapter.setCursorToStringConverter(new CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                final int columnIndex = cursor.getColumnIndex("URL_SUGGESTION_URL");
                return cursor.getString(columnIndex);
            }
        });

        uriAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // A null or empty constraint queries with null; the Weave preference is passed
                // through in both cases.
                if (constraint != null && constraint.length() > 0) {
                    return SiteProvider.query(getContentResolver(), constraint.toString(),
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("PREFERENCE_USE_WEAVE", false));
                } else {
                    return SiteProvider.query(getContentResolver(), null,
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("PREFERENCE_USE_WEAVE", false));
                }
            }
        });
        // URL输入框控件
        urlText = (AutoCompleteTextView) findViewById(ApplicationUtils.getResId("id", "browser_UrlText", packageName));
        // Suggestions start after one typed character.
        urlText.setThreshold(1);
        urlText.setAdapter(uriAdapter);

        urlText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter loads the typed text on key down. Both down and up are consumed, so the
                // key never reaches the text field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                        loadUrl(urlText.getText().toString(), false);

                    return true;
                }
                return false;
            }
        });
        // OnFocus下,URL输入框的全选效果
        urlText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch after focus is gained focuses the box, selects all and opens the
                // keyboard, and the gesture is consumed while the count is 1, so the touch cannot
                // move the cursor and undo the selection. For example, count 0 selects all and
                // becomes 1; the next down makes it 2 and is passed on for normal editing. Losing
                // focus resets the count to 0.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 第一下点击时全选并弹出键盘
                        if (v.getId() == ApplicationUtils.getResId("id", "browser_UrlText", packageName)) {
                            if (urlTouchCount == 0) {
                                urlText.requestFocus();
                                selectUrlText();
                                showKeyboard();
                                urlTouchCount++;
                            } else {
                                urlTouchCount++;
                                return false;
                            }
                        }
                        break;
                }
                if (urlTouchCount == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        urlText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Every change to the URL box, typed or set in code, refreshes the Go icon and the
        // progress bars through updateToolbar.
        urlTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateToolbar();
            }
        };

        urlText.addTextChangedListener(urlTextWatcher);
        urlText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box on a web page swaps the shown title for the full URL and sets
                // urlEdited, so Go then loads the box text instead of reloading.
                if (hasFocus) {
                    if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
                        urlText.setText(currentWebView.getUrl());
                        urlEdited = true;
                    }

                } else {
                    urlTouchCount = 0;
                }
            }
        });

        urlText.setCompoundDrawablePadding(5);
        // 书签按钮
        bookmarkButton = (ImageView) findViewById(ApplicationUtils.getResId("id", "browser_bookmarkBtn", packageName));
        bookmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openBookmarks();
            }
        });
        // 语音按钮
        voiceButton = (ImageView) findViewById(ApplicationUtils.getResId("id", "browser_voiceBtn", packageName));

        // Starts voice search on finger down and consumes the whole gesture.
        voiceButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        instance.startVoiceSearch();
                        break;
                }
                return true;
            }
        });
        // Go按钮
        goButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_GoBtn", packageName));

        // On the home page Go loads the box text. On a web page it offers to stop while loading,
        // loads the box text once it has been edited, and otherwise reloads.
        goButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前为首页
                if (tabFlipper.getDisplayedChild() == tabFlipper.indexOfChild(mainPageScroll)) {
                    // Go进入url输入框输入的Web地址
                    loadUrl(urlText.getText().toString(), false);
                } else if (currentWebView.isLoading()) {
                    confirmStopLoading();
                } else if (urlEdited) {
                    // URL输入框被编辑过
                    loadUrl(urlText.getText().toString(), false);
                } else {
                    currentWebView.reload();
                }
            }
        });
        webProgressBar = (ProgressBar) findViewById(ApplicationUtils.getResId("id", "browser_WebViewProgress", packageName));
        // Both bars use a maximum of 100 to match WebView progress values.
        webProgressBar.setMax(100);
        fullscreenProgressBar = (ProgressBar) findViewById(ApplicationUtils.getResId("id", "browser_WebViewProgress2", packageName));
        // The full-screen bar stays hidden until a page loads while the current tab is in full
        // screen.
        fullscreenProgressBar.setVisibility(View.GONE);
        fullscreenProgressBar.setMax(100);
        // 后退按钮
        previousButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_PreviousBtn", packageName));
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // canGoBack is a cached flag set by syncWithCurrentTab, onPageFinished and
                // showMainPage, not a live query of the WebView.
                if (canGoBack)
                    goBack();
            }
        });
        // 前进按钮
        nextButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_NextBtn", packageName));
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canGoForward)
                    goForward();
            }
        });
        // 首页按钮布局控件
        RelativeLayout mainPageButtonLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_MainPageLayout", packageName));
        // 首页按钮控件
        mainPageButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_MainPageBtn", packageName));
        mainPageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the dots to page 0, then showMainPage(0) snaps to Common.DISPLAYINDEX - 1
                // and sets mainPageIndex from the page actually shown.
                mainPageIndex = 0;
                updatePageIndicators();
                showMainPage(0);
            }
        });
        // 多窗口控制布局控件
        RelativeLayout windowsButtonLayout = (RelativeLayout) findViewById(ApplicationUtils.getResId("id", "browser_WindowsBtnLayout", packageName));
        // 窗口数量
        windowsButton = (MyImageButton) findViewById(ApplicationUtils.getResId("id", "browser_WindowsBtn", packageName));
        // With no thumbnails yet the count shows 1 for the first tab; otherwise it shows the
        // number of thumbnails.
        if (Common.tabList.size() == 0) {
            updateWindowCount(Common.tabList.size() + 1); // 初始化标签数量
        } else {
            updateWindowCount(Common.tabList.size()); // 初始化标签数量
        }
        // Without the home page, the bottom bar drops two of its six weighted buttons: home and
        // windows.
        if (!Common.MainPageVisble) {
            bottomBar.setWeightSum(4.0f);
            mainPageButtonLayout.setVisibility(View.GONE);
            windowsButtonLayout.setVisibility(View.GONE);
        } else {
            bottomBar.setWeightSum(6.0f);
            mainPageButtonLayout.setVisibility(View.VISIBLE);
            windowsButtonLayout.setVisibility(View.VISIBLE);
        }

        windowsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the tab switcher opens, the screen is captured as the current tab's
                // thumbnail in Common.tabList.
                Bitmap bitmap = ScreenCapture.capture(MainActivity.this);
                screenshot = bitmap;
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

                // Pads tabList with empty holders up to the current index, then inserts the
                // capture. For example, with size 1 and currentTabIndex 3, two empty holders bring
                // the size to 3, and the capture is inserted at index 3.
                if (Common.tabList.size() <= Common.currentTabIndex) {
                    BitmapHolder bitmapHolder = new BitmapHolder();
                    bitmapHolder.setBitmap(bitmapDrawable);
                    // 未截图的窗口（在切换界面外打开的）先占位
                    while (Common.tabList.size() < Common.currentTabIndex) {
                        Common.tabList.add(new BitmapHolder());
                    }
                    Common.tabList.add(Common.currentTabIndex, bitmapHolder);
                } else {
                    BitmapHolder bitmapHolder = Common.tabList.get(Common.currentTabIndex);
                    bitmapHolder.setBitmap(bitmapDrawable);
                    Common.tabList.set(Common.currentTabIndex, bitmapHolder);
                }
                // A positive entry means the tab is showing the home page. It is updated to the
                // visible page + 1, the same offset that showMainPage subtracts.
                if (Common.tabPageIndexes.get(Common.currentTabIndex) > 0)
                    Common.tabPageIndexes.set(Common.currentTabIndex, mainPageScroll.getCurrentPage() + 1);
                // The dialog is built once and only refreshed on later opens.
                if (windowsDialog == null) {
                    windowsDialog = new WindowsDialog(MainActivity.this);
                } else {
                    windowsDialog.refreshCoverFlow();
                }
                windowsDialog.show();
            }
        });
        // 全屏/用户中心按钮
        screenButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_ScreenBtn", packageName));

        pageIndicators = (LinearLayout) findViewById(ApplicationUtils.getResId("id", "browser_PointBarChild", packageName));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);// 定义每个点的大小
        ImageView[] ivs = new ImageView[mainPageCount];
        // Builds mainPageCount dots and gives the one at mainPageIndex the selected drawable.
        // updatePageIndicators later reuses these children by index.
        for (int n = 0; n < mainPageCount; n++) {
            if (n != mainPageIndex) {
                ivs[n] = new ImageView(this);
                ivs[n].setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_mainpage_scroll_no", packageName));
                ivs[n].setLayoutParams(lp);
                pageIndicators.addView(ivs[n]);
            } else {
                ivs[n] = new ImageView(this);
                ivs[n].setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_mainpage_scroll_yes", packageName));
                ivs[n].setLayoutParams(lp);
                pageIndicators.addView(ivs[n]);
            }
        }

        // 菜单项
        menuInflater = LayoutInflater.from(this);
        menuView = menuInflater.inflate(ApplicationUtils.getResId("layout", "browser_menu", packageName), null);
        menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background drawable is what lets this PopupWindow close on outside touches and
        // on the back key.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        menuPopup.update();
        // Focusable in touch mode, so the menu view receives the MENU key and can close itself.
        menuView.setFocusableInTouchMode(true);
        // 监听MENU键
        menuView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU)) {
                    menuPopup.dismiss();
                    return true;
                } else
                    return false;
            }
        });
        // 菜单选项按钮
        settingButton = (ImageButton) findViewById(ApplicationUtils.getResId("id", "browser_SettingBtn", packageName));
        // Opens the menu on finger down only when it is not already showing; the whole gesture is
        // consumed.
        settingButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!menuPopup.isShowing()) {
                            showMenu();
                        }
                        break;
                }
                return true;
            }
        });
        // 书签
        bookmarkMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_bookmark", packageName));
        // Each menu entry dismisses the popup before acting, so the popup never stays open over
        // the activity or dialog it launches.
        bookmarkMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 收藏书签
                menuPopup.dismiss();
                openBookmarks();
            }
        });

        // 添加书签
        addBookmarkMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_bmadd", packageName));
        addBookmarkMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加书签
                menuPopup.dismiss();
                openAddBookmark();
            }
        });
        // 下载
        downloadMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_download", packageName));
        downloadMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开下载页面
                menuPopup.dismiss();
                openDownloads();
            }
        });

        // 夜间模式
        timeModeItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_time", packageName));
        timeModeIcon = (ImageView) menuView.findViewById(ApplicationUtils.getResId("id", "browser_bg_src_time", packageName));
        timeModeLabel = (TextView) menuView.findViewById(ApplicationUtils.getResId("id", "browser_text_time", packageName));
        // 初始化不同时间的状态.
        if (getNightFlag()) {
            timeModeIcon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_src_day", packageName));
            timeModeLabel.setText(ApplicationUtils.getResId("string", "browser_text_day", packageName));
        } else {
            timeModeIcon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_src_evening", packageName));
            timeModeLabel.setText(ApplicationUtils.getResId("string", "browser_text_evening", packageName));
        }
        // 响应点击事件
        timeModeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                // 更换当前模式并记录
                if (getNightFlag()) {
                    // 转化为早上状态.
                    timeModeIcon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_src_evening", packageName));
                    timeModeLabel.setText(ApplicationUtils.getResId("string", "browser_text_evening", packageName));
                    // 隐藏
                    removeWm();
                    saveStatus();
                } else {
                    // 转化为夜晚状态.
                    timeModeIcon.setImageResource(ApplicationUtils.getResId("drawable", "browser_bg_src_day", packageName));
                    timeModeLabel.setText(ApplicationUtils.getResId("string", "browser_text_day", packageName));
                    // 显示
                    initWm();
                    saveStatus();
                }
            }
        });
        // 设置
        settingsMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_setting", packageName));
        settingsMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开设置页面
                menuPopup.dismiss();
                openSettings();
            }
        });
        // 换肤
        skinMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_skin", packageName));
        skinMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开皮肤更换页面
                menuPopup.dismiss();
                openSkinChooser();
            }
        });
        // 刷新
        refreshMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_refresh", packageName));
        refreshMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                currentWebView.reload();
            }
        });
        // 退出
        exitMenuItem = (LinearLayout) menuView.findViewById(ApplicationUtils.getResId("id", "browser_menu_exit", packageName));
        exitMenuItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出
                menuPopup.dismiss();
                // 启动清理缓存服务
                Intent serviceIntent = new Intent(getApplicationContext(), ClearCacheService.class);
                startService(serviceIntent);
                unbindDownloadService();
                clearBrowserData();
                finish();
            }
        });

    }

    /**
     * 选中所有URL输入框中的字符串
     */
    protected void selectUrlText() {
        urlText.selectAll();
    }

    /**
     * 当正在加载网页时按stop键弹框确认
     */
    protected void confirmStopLoading() {
        // On confirm, the load is stopped. On a web page the tab then goes back one step, or
        // returns to the home page when it has no history. Continue leaves the load running.
        new AlertDialog.Builder(this).setMessage("确定不再加载该页面吗？").setTitle("提示").setPositiveButton(ApplicationUtils.getResId("string", "browser_Ensure", packageName),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        currentWebView.stopLoading();
                        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
                            if (!currentWebView.canGoBack()) {
                                showMainPage(0);
                            } else {
                                currentWebView.goBack();
                            }
                        }

                    }
                }).setNegativeButton(ApplicationUtils.getResId("string", "browser_Continue", packageName),

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    public boolean handleGestureTouch(MotionEvent ev) {
        // Every touch is fed to the swipe detector from dispatchTouchEvent, which ignores the
        // result, so gestures never block normal dispatch.
        return gestureDetector.onTouchEvent(ev);
    }

    public void updateWindowCount(int count) {
        // postInvalidate lets the label redraw even when this is called off the main thread.
        windowsButton.setLabel(String.valueOf(count));
        windowsButton.postInvalidate();
    }

    /**
     * 添加下载
     */
    public void addDownload(GameObject object) {
        // A new GameDB is opened on every call. The object is stored before Utils.downloadTrack
        // starts tracking its id and URL, with 0 as the third argument.
        gameDb = new GameDB(this);
        gameDb.insert(object);
        Utils.downloadTrack(object.getId(), object.getUrl(), 0);
    }

    public void dismissWindowsDialog() {
        // Expects the dialog to exist, which happens only after the windows button has been
        // pressed once.
        windowsDialog.dismiss();
    }

    public ViewFlipper getTabFlipper() {
        return tabFlipper;
    }

    /**
     * Replaced by a new instance on each addDownload call.
     */
    private GameDB gameDb;
    private LinearLayout timeModeItem;
    private ImageView timeModeIcon;
    private TextView timeModeLabel;
    private WebsitePageController homePage;
    private LayoutInflater menuInflater;
    private ProgressBar fullscreenProgressBar;
    private Intent downloadServiceIntent;
    private ScrollLayout mainPageScroll;
    private ImageView bookmarkButton;
    private RelativeLayout currentWebViewContainer;
    private LinearLayout pageIndicators;
    private ImageButton mainPageButton;
    protected PopupWindow fullscreenPopup;
    private LinearLayout downloadMenuItem;
    private ImageView voiceButton;
    private AdapterLayout secondLinkGrid;
    /**
     * Number of home pages, 3 after loadLinkLists; it sizes the indicator dots.
     */
    private int mainPageCount;

    private MyImageButton windowsButton;
    private ImageView logoImage;
    private FrameLayout logoBar;
    private View mainPageView;
    private ImageButton nextButton;
    private ImageButton goButton;
    /**
     * Home page currently marked by the dots. Request code 4 uses it to pick which link list
     * grows: 0 picks the first list, 2 the second.
     */
    private int mainPageIndex;
    private PopupWindow menuPopup;
    private View menuView;
    private WindowsDialog windowsDialog;
    /**
     * The back key is ignored while paused, or within 200 ms of resumedAt.
     */
    private boolean paused;
    private long resumedAt;
    private AdapterLayout firstLinkGrid;
    private ImageButton previousButton;
    private ImageButton screenButton;
    /**
     * Cached navigation flags that drive the back and forward icons; refreshed after each page
     * change.
     */
    private boolean canGoForward;
    private ImageButton settingButton;
    private boolean canGoBack;
    private Random random = null;
    private LinearLayout bookmarkMenuItem;
    private LinearLayout skinMenuItem;
    private LinearLayout bottomBar;
    private Intent pendingIntent;
    /**
     * WebView of the displayed tab. loadUrl, addTab, removeTab and the tab-switch methods keep it
     * in step with the flipper.
     */
    private CustomWebView currentWebView;
    private RelativeLayout mainBackground;
    private RelativeLayout topBar;
    private Utils.DownloadServiceToken downloadServiceToken;
    private LinearLayout addBookmarkMenuItem;
    private LinearLayout exitMenuItem;
    private LinearLayout refreshMenuItem;
    private LinearLayout settingsMenuItem;
    private ProgressBar webProgressBar;
    private LinearLayout pointBar;
    /**
     * Index-aligned with the tabFlipper children: index 0 is a placeholder paired with the home
     * page.
     */
    private List<CustomWebView> webViews;
    private Bitmap screenshot;
    /**
     * True after the URL box gains focus on a web page; onPageFinished clears it. It decides
     * between load and reload for Go.
     */
    protected boolean urlEdited;
    private AutoCompleteTextView urlText;
    /**
     * Counts touches since the URL box gained focus; 1 means the select-all touch is in progress.
     */
    protected int urlTouchCount;

    /**
     * 切换标签的方式
     */
    private enum SwitchTabMethod {
        BUTTONS,
        FLING,
        BOTH
    }

    /**
     * Reports a fling as handled when it lasts at most 1200 ms and moves more than 60 px sideways
     * in either direction; it does not switch tabs itself. For example, x moving from 100 to 170
     * in 500 ms returns true, while 100 to 150 falls through to the default.
     */
    private class SwipeGestureListener extends SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean rc = false;
            if (e2.getEventTime() - e1.getEventTime() <= 1200) {
                if (e2.getX() > e1.getX() + 60) {
                    rc = true;
                } else if (e2.getX() < e1.getX() - 60) {
                    rc = true;
                    System.out.println("going right");
                }
            }
            return rc || super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Changes only the field; callers must keep the flipper and Common.currentTabIndex in step.
     */
    public void setCurrentWebView(CustomWebView currentWebView) {
        this.currentWebView = currentWebView;
    }

    public CustomWebView getCurrentWebView() {
        return currentWebView;
    }

    public List<CustomWebView> getWebViews() {
        return webViews;
    }

    private void registerPrefsListener() {
        // Only the bookmarks-database key triggers a reload of the suggestion source.
        prefsListener = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("PREFERENCE_BOOKMARKS_DATABASE"))
                    loadBookmarksDatabase();
            }
        };

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsListener);
    }

    public void refreshWebViews() {
        // Reapplies settings to every WebView in the list, including the placeholder at index 0.
        loadSwitchTabMethod();
        for (CustomWebView webView : webViews)
            webView.applySettings();
    }

    private void loadSwitchTabMethod() {
        String method = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                getString("GeneralSwitchTabMethod", "buttons");
        // Unknown stored values fall back to BUTTONS, the same as the default "buttons".
        if (method.equals("buttons"))
            switchTabMethod = SwitchTabMethod.BUTTONS;
        else if (method.equals("fling"))
            switchTabMethod = SwitchTabMethod.FLING;
        else if (method.equals("both"))
            switchTabMethod = SwitchTabMethod.BOTH;
        else
            switchTabMethod = SwitchTabMethod.BUTTONS; // Just in case something weird is in there...
    }

    private void loadBookmarksDatabase() {
        String database = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).
                getString("PREFERENCE_BOOKMARKS_DATABASE", "INTERNAL");

        // Values other than STOCK and INTERNAL leave the current source unchanged.
        if (database.equals("STOCK"))
            SiteProvider.setSource(SiteProvider.BookmarkSource.STOCK);
        else if (database.equals("INTERNAL"))
            SiteProvider.setSource(SiteProvider.BookmarkSource.INTERNAL);
    }

    private void setStatusBarVisible(boolean visible) {
        // FLAG_FULLSCREEN is passed as the mask, so only that bit changes, and a value of 0 clears
        // it to show the status bar.
        int value = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showFullscreenPopup() {
        // Creates and shows the popup only when none exists. toggleFullscreen(true) resets the
        // field to null, which lets the next call show it again.
        if (fullscreenPopup == null) {
            toggleMorePopup();
            fullscreenPopup.showAtLocation(tabFlipper, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        }
    }

    private void setupWebView() {
        // Configures whichever view currentWebView holds, so callers must assign currentWebView
        // first, as addTab and the recreate handler do.
        currentWebView.setWebViewClient(new BrowserWebViewClient(this));
        currentWebView.setFocusable(true);

        currentWebView.requestFocus();
        currentWebView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        currentWebView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
                // Builds item ids 11 (open), 12 (open in new tab), 13 (download), 14 (copy), 15
                // (send email) and 16 (share). onContextItemSelected dispatches on these ids and
                // reads the URL from the item's intent under EXTRA_ID_URL.
                HitTestResult result = ((WebView) v).getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.ANCHOR_TYPE ||
                        type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                        type == WebView.HitTestResult.SRC_ANCHOR_TYPE ||
                        type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(Menu.NONE, 11, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuOpen", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 12, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuOpenNewTab", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 14, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuCopyLinkUrl", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 13, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuDownload", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 16, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuShareLinkUrl", packageName)).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                } else if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(Menu.NONE, 11, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuViewImage", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 14, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuCopyImageUrl", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 13, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuDownloadImage", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 16, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuShareImageUrl", packageName)).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                } else if (type == WebView.HitTestResult.EMAIL_TYPE) {
                    // Id 15 carries a mailto view intent that onContextItemSelected starts
                    // directly; copy and share use the bare address.
                    Intent sendEmail = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mailto:" + result.getExtra()));
                    menu.add(Menu.NONE, 15, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuSendEmail", packageName)).setIntent(sendEmail);
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_ID_URL", result.getExtra());
                    menu.add(Menu.NONE, 14, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuCopyEmailUrl", packageName)).setIntent(intent);
                    menu.add(Menu.NONE, 16, Menu.NONE,
                            ApplicationUtils.getResId("string", "browser_Main_MenuShareEmailUrl", packageName)).setIntent(intent);
                    menu.setHeaderTitle(result.getExtra());
                }
            }
        });

        // Created here so it exists before any download started from a WebView needs an id.
        if (random == null) {
            random = new Random();
        }

        currentWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                startDownload(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });

        final Activity activity = this;
        currentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                if (defaultVideoPoster == null) {
                    defaultVideoPoster = BitmapFactory.decodeResource(
                            getResources(), ApplicationUtils.getResId("drawable", "browser_default_video_poster", packageName));
                }
                return defaultVideoPoster;
            }

            @Override
            public View getVideoLoadingProgressView() {
                if (videoLoadingView == null) {
                    LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                    videoLoadingView = inflater.inflate(ApplicationUtils.getResId("layout", "browser_video_loading_progress", packageName), null);
                }
                return videoLoadingView;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                hideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // 进度条更新效果
                ((CustomWebView) view).setLoadProgress(progress);
                if (Common.tabFullscreen[Common.currentTabIndex]) {
                    webProgressBar.setVisibility(View.GONE);
                    if (currentWebView.getProgress() > 0 && currentWebView.getProgress() < 100) {
                        fullscreenProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        fullscreenProgressBar.setVisibility(View.GONE);
                    }
                    fullscreenProgressBar.setProgress(currentWebView.getProgress());
                } else {
                    fullscreenProgressBar.setVisibility(View.GONE);
                    if (currentWebView.getProgress() > 0 && currentWebView.getProgress() < 100) {
                        webProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        webProgressBar.setVisibility(View.GONE);
                    }
                    webProgressBar.setProgress(currentWebView.getProgress());

                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // Icons are saved on a separate thread, so the callback returns at once.
                new Thread(new IconSaver(MainActivity.this, view.getUrl(), view.getOriginalUrl(), icon)).start();

                super.onReceivedIcon(view, icon);

            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // A page's request for a new window opens a new last tab and makes it current with
                // a page entry of 0, meaning a web page. Its WebView goes back through the
                // transport before sendToTarget, and returning true reports that the window was
                // created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                addCurrentTabAtEnd();
                Common.tabPageIndexes.add(Common.currentTabIndex, 0);
                transport.setWebView(currentWebView);
                resultMsg.sendToTarget();

                return true;
            }

            // Sets the window title, then records history from currentWebView's URLs rather than
            // from the view argument.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Set application title
                MainActivity.this.setTitle(String.format(getResources().getString(
                        ApplicationUtils.getResId("string", "browser_ApplicationNameUrl", packageName)),
                        title));

                // Update history database
                recordHistory(title, currentWebView.getUrl(), currentWebView.getOriginalUrl());
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog cannot be cancelled, so the only way out is OK, which confirms the
                // JsResult.
                new AlertDialog.Builder(activity).setTitle(
                        ApplicationUtils.getResId("string", "browser_Commons_JavaScriptDialog",
                        packageName)).setMessage(message).setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms and Cancel cancels the page's JsResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(ApplicationUtils.getResId("string", "browser_Commons_JavaScriptDialog", packageName))
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }})
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }});
                builder.create().show();
                return true;
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                // OK returns the edited text to the page, starting from defaultValue. Cancel and
                // the back key both cancel, so every way out answers the result.
                LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                final View promptView = factory.inflate(ApplicationUtils.getResId("layout", "browser_javascript_prompt_dialog", packageName), null);

                ((TextView) promptView.findViewById(ApplicationUtils.getResId("id", "browser_JavaScriptPromptMessage", packageName))).setText(message);
                ((EditText) promptView.findViewById(ApplicationUtils.getResId("id", "browser_JavaScriptPromptInput", packageName))).setText(defaultValue);

                new AlertDialog.Builder(MainActivity.this).setTitle(ApplicationUtils.getResId("string", "browser_Commons_JavaScriptDialog", packageName))
                        .setView(promptView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String value = ((EditText) promptView.findViewById(ApplicationUtils
                                        .getResId("id", "browser_JavaScriptPromptInput", packageName)))
                                        .getText().toString();
                                result.confirm(value);
                            }
                        }).setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                result.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.cancel();
                            }
                        }).show();

                return true;
            }

        });
    }

    private void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The id is picked at random from 8000 to 8999. The name is the text after the last slash,
        // or the whole URL when there is no slash or the URL ends in one. For example, .../a/b.apk
        // gives b.apk and .../a/ gives the whole URL.
        Toast.makeText(MainActivity.this, "已添加到下载列表", Toast.LENGTH_LONG).show();
        GameObject object = new GameObject();
        object.setUrl(url);
        int id = 8000 + random.nextInt(1000);
        object.setId(id);

        if (!url.contains("/") || url.lastIndexOf("/") >= url.length() - 1) {
            object.setName(url);
        } else {
            object.setName(url.substring(url.lastIndexOf("/") + 1));

        }

        addDownload(object);
    }

    private void addTabAtEnd(boolean setDisplayed) {
        // -1 makes addTab append after the last tab.
        addTab(setDisplayed, -1);
    }

    /** 在末尾新开一个窗口, 设为当前窗口并更新窗口数量 (同切换界面的 "+") */
    private void addCurrentTabAtEnd() {
        // After the append, webViews holds the placeholder plus every tab, so size - 2 is the new
        // tab's index and size - 1 is the tab count. For example, with a placeholder and two tabs
        // the size becomes 4, the tab index 2 and the count 3.
        addTabAtEnd(false);
        Common.currentTabIndex = webViews.size() - 2;
        updateWindowCount(webViews.size() - 1);
    }

    public void addTab(boolean setDisplayed, int tabIndex) {
        // 增加一个显示区
        currentWebViewContainer = (RelativeLayout) layoutInflater.inflate(ApplicationUtils.getResId("layout", "browser_webview", packageName), tabFlipper, false);

        currentWebView = (CustomWebView) currentWebViewContainer.findViewById(ApplicationUtils.getResId("id", "browser_webview", packageName));

        // 窗口参数初始化
        setupWebView();

        // 同步处理
        synchronized (tabFlipper) {
            if (tabIndex != -1) {
                webViews.add(tabIndex + 1, currentWebView);
                tabFlipper.addView(currentWebViewContainer, tabIndex + 1);
            } else {
                webViews.add(currentWebView);
                tabFlipper.addView(currentWebViewContainer);
            }

            // 加载TabFlipper的ChildView
            tabFlipper.setDisplayedChild(tabFlipper.indexOfChild(currentWebViewContainer));
        }
        urlText.clearFocus();
    }

    public void removeTab(int tabIndex) {
        // tabIndex is a flipper child index. When the last child is removed, the previous tab,
        // with tab index tabIndex - 2, is shown. Otherwise the next tab slides into the slot; its
        // entry at the old index tabIndex is read, and Common.currentTabIndex becomes tabIndex -
        // 1. For example, with children home, t0, t1, t2, removing child 2 shows t2 at child 2
        // with current tab 1.
        currentWebView.pauseWebView();
        synchronized (tabFlipper) {
            tabFlipper.removeViewAt(tabIndex);
            if (tabFlipper.getChildCount() == tabIndex) {
                // An entry of 0 means the tab was on a web page; any other entry shows the home
                // page at entry - 1.
                if (Common.tabPageIndexes.get(tabIndex - 2) == 0)
                    tabFlipper.setDisplayedChild(tabIndex - 1);
                else {
                    mainPageScroll.snapToPage(Common.tabPageIndexes.get(tabIndex - 2));
                    tabFlipper.setDisplayedChild(tabFlipper.indexOfChild(mainPageScroll));
                }
                Common.currentTabIndex = tabIndex - 2;
            } else {
                if (Common.tabPageIndexes.get(tabIndex) == 0)
                    tabFlipper.setDisplayedChild(tabIndex);
                else {
                    mainPageScroll.snapToPage(Common.tabPageIndexes.get(tabIndex));
                    tabFlipper.setDisplayedChild(tabFlipper.indexOfChild(mainPageScroll));
                }
                Common.currentTabIndex = tabIndex - 1;
            }
            // 移除对应的WebView
            webViews.remove(tabIndex);
        }
        // currentWebView is switched only when a web page is displayed; on the home page it is
        // left as it was.
        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {

            currentWebView = webViews.get(tabFlipper.getDisplayedChild());
        }
        syncWithCurrentTab();
        urlText.clearFocus();
    }

    private void toggleFullscreen(boolean exit) {
        // exit true leaves full screen: the popup is dismissed and set to null, the window flags
        // are cleared and both bars animate back in; this needs fullscreenPopup to be non-null.
        // exit false sets FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and hides the bars. The
        // per-tab flag written here decides which progress bar updateToolbar and onProgressChanged
        // use.
        updateWm();
        if (exit) {
            fullscreenPopup.dismiss();
            fullscreenPopup = null;
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            topBar.startAnimation(AnimationProvider.getInstance().getTopBarShowAnimation());
            bottomBar.startAnimation(AnimationProvider.getInstance().getBottomBarShowAnimation());
            topBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            Common.tabFullscreen[Common.currentTabIndex] = false;
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            topBar.startAnimation(AnimationProvider.getInstance().getTopBarHideAnimation());
            bottomBar.startAnimation(AnimationProvider.getInstance().getBottomBarHideAnimation());
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            Common.tabFullscreen[Common.currentTabIndex] = true;
        }
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(urlText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(urlText.getWindowToken(), 0);
    }

    private void restartBarsTimer() {
        // Cancels any running timer before starting a new one on its own thread. A stored duration
        // of 0 or less becomes 3000 ms, and a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (barsTimer != null)
            barsTimer.cancel();

        int barsDuration = Integer.parseInt(BrowserManager.getInstance().getPreferences().getString("GeneralBarsDuration", "3000"));
        if (barsDuration <= 0)
            barsDuration = 3000;

        barsTimer = new BarsHideTimer(this, barsDuration);
        new Thread(barsTimer).start();
    }

    @Override
    public void onDataReady() {
        if (initialized && !urlText.hasFocus() && !suppressAutoStop) {
            currentWebView.isLoading();
        }
        // Drops the timer reference once the timer reports back.
        barsTimer = null;

    }

    private void recordHistory(String title,
                               String url,
                               String originalUrl) {
        // Null or empty URLs are not recorded; TitleSaver runs on its own thread.
        if (url != null && url.length() > 0)
            new Thread(new TitleSaver(this, title, url, originalUrl)).start();
    }

    private void unbindDownloadService() {
        // Unbinds only when onResume has bound the service.
        if (downloadServiceToken != null)
            Utils.unbindFromDownloadService(downloadServiceToken);
    }

    public void loadUrl(String url, boolean openedFromIntent) {
        // Null or empty input is ignored. Text that UrlUtils accepts as a URL is normalised, and
        // anything else, such as a bare word, becomes a search URL.
        if (url == null || url.length() <= 0) return;

        // 对URL解析
        String newUrl;

        if (UrlUtils.isUrl(url))
            newUrl = UrlUtils.toUrl(url);
        else
            newUrl = UrlUtils.toSearchUrl(this, url);

        // URLs containing this fixed host and port open Html5GameActivity instead of loading in a
        // tab.
        if (newUrl.contains("192.168.102.6:2080")) {
            Intent h5game = new Intent();
            h5game.setClassName(this, "com.privaria.project.browser.ui.activities.Html5GameActivity");
            startActivity(h5game);
            return;
        }

        // Pages that UrlUtils.needsGwt selects are wrapped in the proxy URL; the startsWith check
        // prevents wrapping twice.
        if (!newUrl.startsWith("http://www.google.com/gwt/x?u=") && UrlUtils.needsGwt(this, newUrl))
            newUrl = String.format("http://www.google.com/gwt/x?u=%s", newUrl);

        // The tab at Common.currentTabIndex is at webViews index + 1; it is made current and
        // displayed before loading.
        if (getCurrentWebView() != webViews.get(Common.currentTabIndex + 1)) {
            setCurrentWebView(webViews.get(Common.currentTabIndex + 1));
        }
        tabFlipper.setDisplayedChild(Common.currentTabIndex + 1);
        showUrl(newUrl);
        // titleMap holds the URL until onPageFinished replaces it with the page title.
        saveTabUrl(newUrl);
        currentWebView.loadUrl(newUrl);
        // Entry 0 marks the tab as showing a web page. When the list is one short, the entry is
        // appended at that index.
        if (Common.tabPageIndexes.size() <= Common.currentTabIndex)
            Common.tabPageIndexes.add(Common.currentTabIndex, 0);
        else
            Common.tabPageIndexes.set(Common.currentTabIndex, 0);
        // On a web page the screen button becomes the full-screen toggle instead of opening
        // LoginActivity.
        screenButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_fullscreen", packageName));
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFullscreenPopup();
                toggleFullscreen(false);
            }
        });
        // Read by the back key: when the home page is disabled, a tab opened from an intent exits
        // instead of going home.
        Common.tabOpenedFromIntent[Common.currentTabIndex] = openedFromIntent;
    }

    public void showUrl(String url) {
        logoBar.setVisibility(View.GONE);
        // Setting the text fires the watcher, so the toolbar refreshes too.
        urlText.setText(url);
        pageIndicators.setVisibility(View.GONE);
    }

    public void showMainPage(int strategy) {
        // 重建WebView
        webViewRecreateHandler.sendEmptyMessage(0);
        fullscreenProgressBar.setVisibility(View.GONE);
        webProgressBar.setVisibility(View.GONE);
        // The home page has no history, so both nav icons are drawn disabled.
        canGoBack = false;
        canGoForward = false;
        updateNavButton(0);
        updateNavButton(1);
        // URL框置空
        urlText.setText("");
        urlText.clearFocus();
        // Enable the indicators
        pageIndicators.setVisibility(View.VISIBLE);
        // Go button has a different behaviour
        goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_go", packageName));
        screenButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_usercenter", packageName));
        screenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                MainActivity.instance.startActivity(intent);
            }
        });
        // 隐藏logo栏
        logoBar.setVisibility(View.GONE);

        // 此处主要为控制首页显示哪一页的代码
        switch (strategy) {
            case 0:
                Common.tabPageIndexes.set(Common.currentTabIndex, Common.DISPLAYINDEX);
                mainPageScroll.snapToPage(Common.tabPageIndexes.get(Common.currentTabIndex) - 1);
                break;
            case 1:
                mainPageScroll.snapToPage(Common.tabPageIndexes.get(Common.currentTabIndex) - 1);
                break;
            case 2:
                Common.tabPageIndexes.add(Common.currentTabIndex, Common.DISPLAYINDEX);
                mainPageScroll.snapToPage(Common.tabPageIndexes.get(Common.currentTabIndex) - 1);
                break;
            default:
                break;
        }

        // mainPageIndex is taken from the page actually shown, so the dots match it.
        tabFlipper.setDisplayedChild(tabFlipper.indexOfChild(mainPageScroll));
        mainPageIndex = mainPageScroll.getCurrentPage();
        updatePageIndicators();

        // A tab left in full screen is brought out of it when going home.
        if (fullscreenPopup != null && fullscreenPopup.isShowing())
            toggleFullscreen(true);
        goButton.setVisibility(View.VISIBLE);

    }

    private void goBack() {
        urlText.clearFocus();
        hideKeyboard();
        currentWebView.goBack();
    }

    private void goForward() {
        urlText.clearFocus();
        hideKeyboard();
        currentWebView.goForward();
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long back press is consumed so it never reaches the system; other keys get the default
        // handling.
        boolean rc = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                rc = true;
                break;

            default:
                rc = super.onKeyLongPress(keyCode, event);
                break;
        }

        return rc;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 软按键按键监听方法，在此添加按键编号和对应的事件
        boolean rc = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is dropped while paused or within 200 ms of onResume. Otherwise the order
                // is: hide a custom video view; ask to exit on the home page; go back in history;
                // or else go to the home page, except that a tab opened from an intent while the
                // home page is disabled asks to exit.
                if (!paused && System.currentTimeMillis() - resumedAt >= 200) {
                    if (fullscreenView != null) {
                        hideCustomView();
                    } else if (tabFlipper.getDisplayedChild() == tabFlipper.indexOfChild(mainPageScroll)) {
                        showExitDialog();
                    } else if (currentWebView.canGoBack()) {
                        currentWebView.goBack();
                    } else {
                        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
                            if (!Common.MainPageVisble) {
                                if (Common.tabOpenedFromIntent[Common.currentTabIndex]) {
                                    showExitDialog();
                                } else {
                                    showMainPage(0);
                                }
                            } else {
                                showMainPage(0);
                            }
                        } else {
                            showExitDialog();
                        }
                    }
                } else {
                    rc = false;
                }
                break;

            // The search key is consumed and does nothing.
            case KeyEvent.KEYCODE_SEARCH:
                break;
            // 音量键
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                String behaviour = PreferenceManager.getDefaultSharedPreferences(
                        MainActivity.this).getString("GeneralVolumeKeysBehaviour", "DEFAULT");
                // If behaviour is "default", let the system handle it
                if (behaviour.equals("DEFAULT")) {
                    rc = super.onKeyUp(keyCode, event);
                }
                break;

            default:
                rc = super.onKeyUp(keyCode, event);
                break;
        }

        return rc;
    }

    /**
     * 退出
     */
    private void showExitDialog() {
        // Confirming starts ClearCacheService, unbinds the download service, clears WebView data
        // and tab state, then finishes.
        new AlertDialog.Builder(MainActivity.this).setMessage("确定退出浏览器？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 启动清理缓存服务
                        Intent serviceIntent = new Intent(getApplicationContext(), ClearCacheService.class);
                        startService(serviceIntent);
                        dialog.dismiss();
                        unbindDownloadService();
                        clearBrowserData();
                        finish();
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    protected void clearBrowserData() {
        // Deletes each file directly inside the WebView cache directory and then the directory
        // itself. It also removes the two WebView databases and resets the shared tab index and
        // thumbnails.
        File dir = CacheManager.getCacheFileBaseDir();
        if (dir != null && dir.exists() && dir.isDirectory()) {
            for (File item : dir.listFiles()) {
                item.delete();
            }
            dir.delete();
        }

        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");

        // reset the current tab index and the tab thumbnails
        resetTabState();
    }

    private void resetTabState() {
        // Only the index and the thumbnails are reset; the other Common per-tab collections keep
        // their contents.
        Common.currentTabIndex = 0;
        Common.tabList.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = true;
        // With DEFAULT every key goes to the system. Otherwise volume up and down map to next and
        // previous tab, page up and down, or back and forward, and any other value means zoom out
        // and in. Other keys still go to the system.
        String keyAction = PreferenceManager.getDefaultSharedPreferences(this).getString("GeneralVolumeKeysBehaviour", "DEFAULT");

        if (keyAction.equals("DEFAULT")) {
            rc = super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (keyAction.equals("SWITCH_TABS"))
                        showNextTab(false);
                    else if (keyAction.equals("SCROLL"))
                        currentWebView.pageUp(false);
                    else if (keyAction.equals("HISTORY"))
                        currentWebView.goBack();
                    else
                        // ZOOM
                        currentWebView.zoomOut();
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (keyAction.equals("SWITCH_TABS"))
                        showPreviousTab(false);
                    else if (keyAction.equals("SCROLL"))
                        currentWebView.pageDown(false);
                    else if (keyAction.equals("HISTORY"))
                        currentWebView.goForward();
                    else
                        // ZOOM
                        currentWebView.zoomIn();
                    break;

                default:
                    rc = super.onKeyDown(keyCode, event);
                    break;
            }
        }

        return rc;
    }

    // 显示菜单选项
    private void showMenu() {
        // Anchored to the bottom and lifted by the bottom bar's height, so the menu sits just
        // above it.
        menuPopup.showAtLocation(settingButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, bottomBar.getHeight());
    }

    private void setDefaultTitle() {
        setTitle(getResources().getString(ApplicationUtils.getResId("string", "browser_ApplicationName", packageName)));
    }

    private void updateTitle() {
        // Uses the page title in the formatted name, or the plain application name when the title
        // is null or empty.
        String title = currentWebView.getTitle();
        if (title != null && title.length() > 0)
            setTitle(String.format(getResources().getString(ApplicationUtils.getResId("string", "browser_ApplicationNameUrl", packageName)), title));
        else
            setDefaultTitle();
    }

    // 更新上部分工具栏--------------------------------------------------------
    private void updateToolbar() {
        // The Go icon shows stop while loading, go on the home page, reload when the box text
        // matches the current URL, and go otherwise. Each progress bar is visible only strictly
        // between 0 and 100, and only the bar matching the current tab's full-screen state shows.
        if (currentWebView.isLoading()) {
            goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_stop", packageName));
            if (Common.tabFullscreen[Common.currentTabIndex]) {
                fullscreenProgressBar.setVisibility(View.VISIBLE);
            } else {
                webProgressBar.setVisibility(View.VISIBLE);
            }

        } else {
            if (tabFlipper.getDisplayedChild() == tabFlipper.indexOfChild(mainPageScroll)) {
                goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_go", packageName));
            } else {
                boolean sameUrl = currentWebView.isSameUrl(urlText.getText().toString());
                if (sameUrl) {
                    goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_reload", packageName));
                } else
                    goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_go", packageName));
            }
            urlText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (Common.tabFullscreen[Common.currentTabIndex]) {
                fullscreenProgressBar.setVisibility(View.GONE);
            } else {
                webProgressBar.setVisibility(View.GONE);
            }
        }
        if (Common.tabFullscreen[Common.currentTabIndex]) {
            webProgressBar.setVisibility(View.GONE);
            if (currentWebView.getProgress() > 0 && currentWebView.getProgress() < 100) {
                fullscreenProgressBar.setVisibility(View.VISIBLE);
            } else {
                fullscreenProgressBar.setVisibility(View.GONE);
            }
            fullscreenProgressBar.setProgress(currentWebView.getProgress());
        } else {
            fullscreenProgressBar.setVisibility(View.GONE);
            if (currentWebView.getProgress() > 0 && currentWebView.getProgress() < 100) {
                webProgressBar.setVisibility(View.VISIBLE);
            } else {
                webProgressBar.setVisibility(View.GONE);
            }
            webProgressBar.setProgress(currentWebView.getProgress());

        }
        // The screen button is rebound on every call: the full-screen toggle on a web page,
        // LoginActivity on the home page.
        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
            screenButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_fullscreen", packageName));
            screenButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showFullscreenPopup();
                    toggleFullscreen(false);
                }
            });
        } else {
            screenButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_btn_usercenter", packageName));
            screenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.instance.startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // An item is added so the system treats the options menu as non-empty and calls
        // onMenuOpened. That shows the popup instead and returns false, so the system menu stays
        // closed.
        menu.add("menu");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        showMenu();
        return false;
    }

    public void syncWithCurrentTab() {
        // Does nothing on the home page. On a web page it restores the tab's text from titleMap
        // with the watcher removed, so this setText does not run updateToolbar before the nav
        // flags are refreshed; updateToolbar then runs once explicitly.
        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
            pageIndicators.setVisibility(View.GONE);
            urlText.removeTextChangedListener(urlTextWatcher);
            if (Common.titleMap != null && Common.titleMap.get(Common.currentTabIndex) != null) {
                urlText.setText(Common.titleMap.get(Integer.valueOf(Common.currentTabIndex)).toString());
            }
            urlText.addTextChangedListener(urlTextWatcher);
            urlText.clearFocus();
            canGoBack = currentWebView.canGoBack();
            canGoForward = currentWebView.canGoForward();
            previousButton.setEnabled(canGoBack);
            nextButton.setEnabled(canGoForward);
            updateNavButton(0);
            updateNavButton(1);
            updateToolbar();
            updateTitle();
            hideKeyboard();
        }
    }

    private void openAddBookmark() {

        // Passes -1 as the bookmark id, together with the current page's title and URL.
        Intent intent = new Intent(MainActivity.this, EditBookmarkActivity.class);
        intent.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        intent.putExtra("EXTRA_ID_BOOKMARK_TITLE", currentWebView.getTitle());
        intent.putExtra("EXTRA_ID_BOOKMARK_URL", currentWebView.getUrl());
        startActivity(intent);
    }

    private void openBookmarks() {
        // 我的收藏构建书签页面
        startActivityForResult(
                new Intent(MainActivity.this, BookmarksHistoryActivity.class),
                0);
    }

    public void openDownloads() {
        Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
        startActivity(intent);
    }

    private void openSettings() {
        // 设置
        startActivity(new Intent(MainActivity.this, PreferencesActivity.class));
    }

    private void openSkinChooser() {
        // Request code 3; RESULT_OK reapplies the skin.
        startActivityForResult(new Intent(MainActivity.this, ChangeSkinActivity.class), 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 根据返回码确定返回的信息
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes: 0 is a bookmark choice, 2 a file-chooser result, 1000 voice results, 3 a
        // skin change, 4 link edits and 7 a URL picked from the add screen.
        if (requestCode == 0) {
            if (intent == null)
                return;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // EXTRA_ID_NEW_TAB opens a new last tab first; the URL then loads into whichever
                // tab is current.
                if (extras.getBoolean("EXTRA_ID_NEW_TAB")) {
                    addCurrentTabAtEnd();
                }

                loadUrl(extras.getString("EXTRA_ID_URL"), false);
            }


        } else if (requestCode == 2) {
            if (uploadCallback != null) {
                Uri result;

                if (intent != null && resultCode == Activity.RESULT_OK)
                    result = intent.getData();
                else
                    result = null;

                // Answered with null on cancel or failure, then cleared so the callback gets
                // exactly one answer.
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        } else if (requestCode == 1000) {  //语音搜索完成，搜索内容返回
            if (resultCode == Activity.RESULT_OK) {
                // Shows the recognizer's candidates in a list. Picking one fills the box, loads it
                // and dismisses the dialog kept in voiceResultDialog.
                final ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                LayoutInflater.from(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("选择结果").setCancelable(true);

                ListView listView = new ListView(this);
                listView.setBackgroundColor(Color.GRAY);

                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        String url = results.get(pos);
                        urlText.setText(url);
                        loadUrl(url, false);
                        voiceResultDialog.dismiss();

                    }
                });

                listView.setAdapter(new WordAdapter(this, results));

                builder.setView(listView);
                voiceResultDialog = builder.create();
                voiceResultDialog.show();
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                applySkin();
            }
        } else if (requestCode == 4) {
            // 地址编辑
            switch (mainPageIndex) {

                case 0:
                    // The "add" sentinel is removed, each link in Constants.addedLinks is appended
                    // and indexed by title in linkMap (a repeated title replaces the earlier
                    // entry), and the sentinel is re-added last. For example, [a, b, add] plus [c]
                    // becomes [a, b, c, add].
                    firstLinks.remove(firstLinks.size() - 1);
                    for (int i = 0; i < Constants.addedLinks.size(); i++) {
                        firstLinks.add(Constants.addedLinks.get(i));
                        Constants.linkMap.put(Constants.addedLinks.get(i).getTitle(), Constants.addedLinks.get(i));
                    }
                    firstLinks.add(new HistoryItem("add", "add", "添加"));
                    if (firstLinkGrid != null) firstLinkGrid.refresh();
                    break;
                case 2:
                    secondLinks.remove(secondLinks.size() - 1);
                    for (int i = 0; i < Constants.addedLinks.size(); i++) {
                        secondLinks.add(Constants.addedLinks.get(i));
                        Constants.linkMap.put(Constants.addedLinks.get(i).getTitle(), Constants.addedLinks.get(i));
                    }
                    secondLinks.add(new HistoryItem("add", "add", "添加"));
                    if (secondLinkGrid != null) secondLinkGrid.refresh();
                    break;
                default:
                    break;
            }
            // The lists are saved even when mainPageIndex matched neither editable page.
            saveLinkLists(mainPageIndex);
        } else if (requestCode == 7) {
            // 点击添加
            if (resultCode == RESULT_OK) {
                String url = intent.getStringExtra("urlText");
                loadUrl(url, false);
            }
        }
    }

    public void saveLinkLists(int mainPageIndex) {
        // Writes both link lists to the private linklist.xml without their trailing sentinels;
        // firstLinks and secondLinks themselves are not changed. A server page of exactly 23 items
        // overwrites the first 23 saved entries, and any entries after them are kept. For example,
        // 24 links plus the sentinel merged with 23 server links gives server links at positions 0
        // to 22, the old position 23, and no sentinel.
        ArrayList<ArrayList<HistoryItem>> linkListsSave = new ArrayList<ArrayList<HistoryItem>>();
        ArrayList<HistoryItem> firstLinksSave = new ArrayList<HistoryItem>();
        firstLinksSave.addAll(firstLinks);
        if (serverFirstLinks.size() == 23) {
            for (int i = 0; i < serverFirstLinks.size(); i++) {
                firstLinksSave.set(i, serverFirstLinks.get(i));
            }
        }
        firstLinksSave.remove(firstLinksSave.size() - 1);
        linkListsSave.add(firstLinksSave);
        ArrayList<HistoryItem> secondLinksSave = new ArrayList<HistoryItem>();
        secondLinksSave.addAll(secondLinks);
        if (serverSecondLinks.size() == 23) {
            for (int i = 0; i < serverSecondLinks.size(); i++) {
                secondLinksSave.set(i, serverSecondLinks.get(i));
            }
        }
        secondLinksSave.remove(secondLinksSave.size() - 1);
        linkListsSave.add(secondLinksSave);
        // Write failures are only printed.
        try {
            PageListWriter.writePages(linkListsSave, getFilesDir() + File.separator + "linklist.xml");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the current WebView and sets paused, which makes the back key inactive until
        // onResume.
        currentWebView.pauseWebView();
        paused = true;
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // An intent with data opens a new last tab and loads its URL as opened from an intent; an
        // intent without data only updates pendingIntent.
        pendingIntent = intent;
        if (pendingIntent.getData() != null) {
            addTabAtEnd(false);
            loadUrl(pendingIntent.getDataString(), true);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume(){
        // 恢复当前WebView
        currentWebView.resumeWebView();
        paused = false;
        resumedAt = System.currentTimeMillis();
        sessionCounter = 0;

        if (downloadServiceToken == null)
            downloadServiceToken = Utils.bindToDownloadService(this.getApplicationContext());
        if (downloadServiceIntent == null) {
            downloadServiceIntent = new Intent(MainActivity.this, DownloadService.class);
            downloadServiceIntent.setAction("download_cmd_puase_all");
            startService(downloadServiceIntent);
        }
        super.onResume();
    }

    private void showTabSwitchToast() {
        // Numbers the tab as displayed child + 1, adding the title when there is one. The toast
        // shows unless the preference is false.
        if (BrowserManager.getInstance().getPreferences().getBoolean("GeneralShowToastOnTabSwitch", true))
            Toast.makeText(this,
                    currentWebView.getTitle() != null ?
                            String.format(getString(ApplicationUtils.getResId("string", "browser_Main_ToastTabSwitchFullMessage", packageName)),
                                    tabFlipper.getDisplayedChild() + 1, currentWebView.getTitle()) :
                            String.format(getString(ApplicationUtils.getResId("string", "browser_Main_ToastTabSwitchMessage", packageName)),
                                    tabFlipper.getDisplayedChild() + 1),
                    Toast.LENGTH_SHORT).show();
    }

    private void showPreviousTab(boolean restartBars) {
        // Needs more than one flipper child. It pauses the old view, animates, then takes the
        // WebView at the new displayed child, which is the placeholder if child 0 is reached.
        // Common.currentTabIndex is not changed here.
        if (tabFlipper.getChildCount() > 1) {
            currentWebView.pauseWebView();

            tabFlipper.setInAnimation(AnimationProvider.getInstance().getPreviousTabInAnimation());
            tabFlipper.setOutAnimation(AnimationProvider.getInstance().getPreviousTabOutAnimation());
            tabFlipper.showPrevious();

            currentWebView = webViews.get(tabFlipper.getDisplayedChild());
            currentWebView.resumeWebView();

            if (restartBars)
                restartBarsTimer();

            showTabSwitchToast();

            syncWithCurrentTab();
        }
    }

    private void showCustomView(View view, CustomViewCallback callback) {
        // A second request while a view is showing is turned down at once through its callback.
        // Otherwise the view goes into a black container that absorbs touches, on the window
        // decor; the status bar is hidden and the callback kept for hideCustomView.
        if (fullscreenView != null) {
            callback.onCustomViewHidden();
        } else {
            getWindow().getDecorView();
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            fullscreenContainer = new CustomViewContainer(this);
            fullscreenContainer.addView(view, fullWidthParams);
            decor.addView(fullscreenContainer, fullWidthParams);
            fullscreenView = view;
            setStatusBarVisible(false);
            fullscreenCallback = callback;
        }
    }

    private void hideCustomView() {
        // Restores the status bar, removes the container and notifies the stored callback; does
        // nothing when no view is shown.
        if (fullscreenView != null) {
            setStatusBarVisible(true);
            ((FrameLayout) getWindow().getDecorView()).removeView(fullscreenContainer);
            fullscreenContainer = null;
            fullscreenView = null;
            fullscreenCallback.onCustomViewHidden();
        }
    }

    /**
     * Black full-window frame whose onTouchEvent returns true, so touches its child does not
     * handle are not passed to the browser underneath.
     */
    static class CustomViewContainer extends FrameLayout {
        public CustomViewContainer(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void showNextTab(boolean restartBars) {
        // Mirror of showPreviousTab in the other direction, with the same checks and side effects.
        if (tabFlipper.getChildCount() > 1) {
            currentWebView.pauseWebView();

            tabFlipper.setInAnimation(AnimationProvider.getInstance().getNextTabInAnimation());
            tabFlipper.setOutAnimation(AnimationProvider.getInstance().getNextTabOutAnimation());
            tabFlipper.showNext();

            currentWebView = webViews.get(tabFlipper.getDisplayedChild());
            currentWebView.resumeWebView();

            if (restartBars)
                restartBarsTimer();

            showTabSwitchToast();

            syncWithCurrentTab();
        }
    }

    private boolean matchesAdFilter(String url) {
        // True when the URL contains any exception entry as a substring; a null URL gives false.
        boolean rc = false;

        if (url != null) {
            for (String filterUrl : BrowserManager.getInstance().getAdblockExceptionUrls(this)) {
                if (url.contains(filterUrl)) {
                    rc = true;
                    break;
                }
            }
        }

        return rc;
    }

    public void onPageFinished(String url) {
        // On a web page the box shows the page title and Go shows reload; on the home page the box
        // is emptied.
        if (tabFlipper.getDisplayedChild() != tabFlipper.indexOfChild(mainPageScroll)) {
            urlText.setText(currentWebView.getTitle());
            goButton.setImageResource(ApplicationUtils.getResId("drawable", "browser_ic_btn_reload", packageName));
        } else {
            urlText.setText("");
        }
        // The shown text is stored under the current tab index so syncWithCurrentTab can restore
        // it.
        Common.titleMap.put(Common.currentTabIndex, urlText.getText().toString());

        urlEdited = false;
        urlText.clearFocus();
        canGoBack = currentWebView.canGoBack();
        canGoForward = currentWebView.canGoForward();
        previousButton.setEnabled(canGoBack);
        nextButton.setEnabled(canGoForward);
        updateNavButton(0);
        updateNavButton(1);
        currentWebView.requestFocus();
        currentWebView.setFocusable(true);
        // Ad blocking defaults to on and skips URLs that match an exception entry.
        if (BrowserManager.getInstance().getPreferences().getBoolean("AdBlockerEnable", true)) {
            // ---是否为不需要删除广告---
            if (!matchesAdFilter(currentWebView.getUrl()))
                currentWebView.blockAds();
        }

        WebIconDatabase.getInstance().retainIconForPageUrl(currentWebView.getUrl());

        // The bars timer starts only after initViews has set initialized.
        if (initialized)
            restartBarsTimer();
    }

    public void onPageStarted(String url) {
        // Refreshes the bars as soon as loading begins, so the stop icon and progress appear.
        syncWithCurrentTab();
    }

    public void saveTabUrl(String url) {

        // Stores the URL under the current tab until onPageFinished replaces it with the title.
        Common.titleMap.put(Common.currentTabIndex, url);

    }

    public void onLoadResource(String url) {
    }

    public void openExternalUri(String uri) {
        // Any failure to start the view intent, such as no handler for the scheme, shows an error
        // dialog naming the URI.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setTitle(ApplicationUtils.getResId("string", "browser_Main_VndErrorTitle", packageName))
                    .setMessage(String.format(getString(ApplicationUtils.getResId("string", "browser_Main_VndErrorMessage", packageName)), uri))
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            }).setCancelable(true).create().show();
        }
    }

    public void setHttpAuth(String host, String realm, String username, String password) {
        currentWebView.setHttpAuthUsernamePassword(host, realm, username, password);
    }

    /**
     * Null or empty names give false. Otherwise the result is true when PackageManager finds the
     * package with GET_UNINSTALLED_PACKAGES, and false on NameNotFoundException.
     */
    public boolean isPackageInstalled(Context context, String packageName) {
        boolean rc = false;

        if (packageName != null && !"".equals(packageName)) {
            try {
                PackageManager pm = context.getPackageManager();
                pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                rc = true;
            } catch (NameNotFoundException e) {
                rc = false;
            }
        }

        return rc;
    }

    /**
     * Runs chmod as a separate process and returns without waiting for it to finish; only an
     * IOException from starting the process is caught.
     */
    public static void chmodFile(String mode, String path) {
        try {
            String command = "chmod " + mode + " " + path;
            Runtime.getRuntime().exec(command);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies assets/<name>.wav into the app's data directory as <name>.apk, setting the directory
     * to 711 when it creates it and the file to 644. It then asks the system installer to open the
     * file under requestId. An IOException during the copy returns before the installer is
     * launched.
     */
    private void installApkFromAssets(Context ctx, String name, int requestId) {
        String dirPath = null;
        try {
            InputStream is = ctx.getAssets().open(name + ".wav");
            dirPath = "/data/data/" + ctx.getPackageName() + "/";
            File fileDir = new File(dirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
                chmodFile("711", dirPath);
            }
            File file = new File(dirPath + name + ".apk");
            if (!file.exists()) {
                file.createNewFile();
            }
            chmodFile("644", dirPath + name + ".apk");
            FileOutputStream fos = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        String filename = dirPath + name + ".apk";
        File file = new File(filename);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivityForResult(intent, requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchSpeechRecognizer() {
        // Launches free-form recognition for request 1000 only when some activity handles the
        // recognizer intent; otherwise a toast says none is available.
        PackageManager pm = getPackageManager();

        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "请说出要搜的单词");
            startActivityForResult(intent, 1000);
        } else {
            Toast.makeText(this, "当前语音识别设备不可用...", 5).show();
        }
    }

    public void startVoiceSearch() {
        // When the voice search package is missing, the bundled installer copy is opened with
        // request 1001 instead of starting recognition.
        if (!isPackageInstalled(this, "com.google.android.voicesearch")) {
            installApkFromAssets(this, "voice", 1001);
        } else {
            launchSpeechRecognizer();
        }
    }

    @Override
    public void onServiceEvent(String eventName, Object data) {
        // Only download-finished events are handled; a null error means success.
        if (eventName.equals("EVT_DOWNLOAD_ON_FINISHED")) {

            final BrowserTab item = (BrowserTab) data;

            if (item.getError() == null) {
                Toast.makeText(this, getString(ApplicationUtils.getResId("string", "browser_Main_DownloadFinishedMsg", packageName)),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(ApplicationUtils.getResId("string", "browser_Main_DownloadErrorMsg", packageName), item.getError()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setMainPageIndex(int pageIndex) {
        // Lets the home page report which page is visible, so the dots follow scrolling.
        mainPageIndex = pageIndex;
        updatePageIndicators();
    }

    private void updatePageIndicators() {
        // Relies on pageIndicators holding mainPageCount children, as built in initViews.
        for (int i = 0; i < mainPageCount; i++) {
            if (i == mainPageIndex)
                pageIndicators.getChildAt(i).setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_mainpage_scroll_yes", packageName));
            else
                pageIndicators.getChildAt(i).setBackgroundResource(ApplicationUtils.getResId("drawable", "browser_mainpage_scroll_no", packageName));
        }
    }

    private void onSkinChanged() {
    }

    private int getSkinDrawableId(String drawablePrefixName) {
        // 获取当前的皮肤存储的SP
        String skinName = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("SkinName", "default");
        Integer drawableId = ApplicationUtils.getResId("drawable", drawablePrefixName + skinName, packageName);
        // 资源存在时直接返回
        if (drawableId != null && drawableId > 0)
            return drawableId;

        // 取默认值
        return ApplicationUtils.getResId("drawable", drawablePrefixName + "default", packageName);
    }

    // 应用皮肤管理
    private void applySkin() {
        // Only the internal skin type is applied, by looking up per-skin drawables for the
        // background, the logo and the two bars.
        String type = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("SkinType", "internal");
        if (type.equals("internal")) {
            // 背景设置
            mainBackground.setBackgroundResource(getSkinDrawableId("browser_bg_mainpage_"));
            logoBar.setBackgroundResource(getSkinDrawableId("browser_tb_background_logobar_"));
            logoImage.setBackgroundResource(getSkinDrawableId("browser_tb_src_logobar_"));
            topBar.setBackgroundResource(getSkinDrawableId("browser_tb_background_topbar_"));
            bottomBar.setBackgroundResource(getSkinDrawableId("browser_tb_background_bottom_"));
            onSkinChanged();
        }
    }

    // 屏幕点击事件重写
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through the gesture detector first; normal dispatch always follows.
        handleGestureTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Checks the remote list version in the background and, when it is newer, fetches pages 1 and
     * 3 into the server lists, then saves and records the version on the main thread.
     */
    public void fetchLinkListsFromServer(Context context) {

        new AsyncTask() {
            private Context prefsContext;
            private int serverVersion = -1;

            @Override
            protected Object doInBackground(Object... params) {
                return loadServerLinks((Context[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                applyResult((Boolean) o);
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread inside execute. The stored version is reset to 0 only
                // when this call itself copies the asset.
                this.prefsContext = context;
                boolean result = copyAssetIfMissing("linklist");
                if (result) {
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(prefsContext).edit();
                    prefsEditor.putInt("PREFERENCE_LINKLIST_FILEVERSION", 0);
                    prefsEditor.commit();
                }
                super.onPreExecute();
            }

            protected Boolean loadServerLinks(Context... ctx) {
                boolean continueLoad = true;
                // The remote count is used as the list version; pages are fetched only when it is
                // above the stored version.
                int currentVersion = PreferenceManager.getDefaultSharedPreferences(prefsContext).getInt("PREFERENCE_LINKLIST_FILEVERSION", 0);

                HessianProxyFactory factory = new HessianProxyFactory();
                RecordProvider browserService = null;
                try {
                    // 获取远程服务器的代理客户端
                    browserService = (RecordProvider) factory.create(RecordProvider.class, "http://api.vendor.example:8080/platform-guide/hessian/browserService");
                    serverVersion = browserService.count();
                    System.out.println("serverVersion : " + serverVersion);
                    if (currentVersion < serverVersion) {

                        serverFirstLinks = browserService.getPage(1);
                        System.out.println("SSSSSSSSSSSSSSSSSSSSSSSS  1size" + serverFirstLinks.size());
                        for (int i = 0; i < serverFirstLinks.size(); i++) {
                            System.out.println("SSSSSSSSSSSSSSSSSSSSSSSS  " + serverFirstLinks.get(i).getTitle());
                        }
                        serverSecondLinks = browserService.getPage(3);
                        serverSecondLinks.size();
                        System.out.println("SSSSSSSSSSSSSSSSSSSSSSSS  3size" + serverSecondLinks.size());
                        for (int i = 0; i < serverSecondLinks.size(); i++) {
                            System.out.println("SSSSSSSSSSSSSSSSSSSSSSSS  " + serverSecondLinks.get(i).getTitle());
                        }

                    } else {
                        continueLoad = false;
                    }

                } catch (Exception e) {
                    // Any failure makes the result false, so nothing is saved and the stored
                    // version stays as it was.
                    continueLoad = false;
                    e.printStackTrace();
                }

                return continueLoad;

            }

            protected void applyResult(Boolean o) {
                // A true result saves the lists merged with the fetched server pages, then stores
                // the server version so the same version is not fetched again.
                super.onPostExecute(o);
                if (o) {
                    saveLinkLists(mainPageIndex);
                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(prefsContext).edit();
                    prefsEditor.putInt("PREFERENCE_LINKLIST_FILEVERSION", serverVersion);
                    prefsEditor.commit();
                }
            }
        }.execute(new Context[] {context});
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items without an intent get the default handling. Ids 11 and 12 load in the current tab
        // or in a new last tab, 13 downloads, 14 copies, 15 starts the mailto intent and 16
        // shares. These ids return true even when the extras are missing.
        boolean rc;

        if (item == null || item.getIntent() == null) {
            rc = super.onContextItemSelected(item);

        } else {
            // Here we need to extract menu data from item's intent
            Bundle extras = item.getIntent().getExtras();
            switch (item.getItemId()) {
                case 11:
                    if (extras != null)
                        loadUrl(extras.getString("EXTRA_ID_URL"), false);

                    rc = true;
                    break;

                case 12:
                    if (extras != null) {
                        addCurrentTabAtEnd();
                        loadUrl(extras.getString("EXTRA_ID_URL"), false);
                    }

                    rc = true;
                    break;

                case 13:
                    if (extras != null)
                        startDownload(extras.getString("EXTRA_ID_URL"), null, null, null, 0);

                    rc = true;
                    break;

                case 14:
                    if (extras != null) {
                        ApplicationUtils.copyTextToClipboard(this, extras.getString("EXTRA_ID_URL"),
                                getString(ApplicationUtils.getResId("string", "browser_Commons_UrlCopyToastMessage", packageName)));
                    }

                    rc = true;
                    break;

                case 15:
                    startActivity(item.getIntent());

                    rc = true;
                    break;

                case 16:
                    if (extras != null) {
                        ApplicationUtils.sharePage(this, "", extras.getString("EXTRA_ID_URL"));
                    }
                    rc = true;
                    break;

                default:
                    rc = super.onContextItemSelected(item);
                    break;
            }
        }

        return rc;
    }
}
