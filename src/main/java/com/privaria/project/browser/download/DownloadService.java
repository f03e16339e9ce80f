/*
 * Runs game downloads as a background Android service: each task id maps to a DownloadManager kept
 * in a synchronized pool. A DownloadStatusListener per task turns that manager's status changes
 * into broadcasts, database updates and, on completion, a notification. Commands arrive three
 * ways: start intents in onStart, broadcasts to the permission-guarded DownloadOperationReceiver,
 * and binder calls through ServiceStub. All of them lead to the same downloadTrack, pause, resume
 * and cancel methods. Starting a task hops to a new thread that enters the synchronized
 * downloadTrack, so pool entries are created one at a time. onCreate must build the pool, database
 * and handler before startUnfinished restarts stored unfinished records.
 */
package com.privaria.project.browser.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.privaria.project.browser.ui.activities.MainActivity;
import com.privaria.project.browser.utils.ApplicationUtils;
import com.privaria.project.browser.utils.Common;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final boolean DBG = true;
    /**
     * Fixed notification id, so each new completion notification replaces the one shown before it
     * instead of stacking.
     */
    private static final int NOTIFICATIONDOWNLOAD_ID = 1024;
    /**
     * Action of every status broadcast this service sends; the keys below name the extras those
     * broadcasts carry.
     */
    public static final String BROADCAST_DOWNLOAD_STATUS_CHANGE = "status_change";
    public static final String BROADCAST_DOWNLOAD_PERCENT_VALUE = "download_percent";
    public static final String BROADCAST_DOWNLOAD_PROGRESS_VALUE = "download_progress";
    public static final String BROADCAST_DOWNLOAD_FILESIZE = "download_file_size";
    public static final String BROADCAST_DOWNLOAD_STATUS = "download_status";
    public static final String BROADCAST_DOWNLOAD_ERROR = "download.error";

    // for download status
    public static final int DOWNLOAD_COMPLETED = 1;
    /**
     * Status codes shared with DownloadManager.getStatus() and carried in the status extra of
     * broadcasts; they also serve as message codes posted to toastHandler.
     */
    public static final int DOWNLOAD_CANCELED = 2;
    public static final int DOWNLOAD_ING = 3;
    public static final int DOWNLOAD_ERROR = 4;
    public static final int DOWNLOAD_RESUME = 5;
    /**
     * 代表已经暂停正在下载的过程
     */
    public static final int DOWNLOAD_PAUSED = 6;
    public static final int DOWNLOAD_START = 7;
    public static final int UNDOWNLOAD = 8;
    public static final int DOWNLOAD_DEL = 9;

    /**
     * Message code posted to toastHandler after a completed download; 0 keeps it apart from the
     * status codes, which run from 1 to 9.
     */
    private static final int DOWNLOAD_SUCCESS = 0;
    public static final String DOWNLOAD_TRACK_ADDRESS = "track_url";

    public static final String DOWNLOAD_TRACK_ID = "track_id";
    public static final String EASYGAMEID = "easyGameId";

    /**
     * Intent actions understood by onStart; only BEGIN, CANCEL and PAUSE_RESUME are also handled
     * by the broadcast receiver.
     */
    public static final String DOWNLOAD_CMD = "imusic:download_cmd";
    public static final String DOWNLOAD_CMD_BEGIN = "download_cmd_begin_download";
    public static final String DOWNLOAD_CMD_PAUSE_RESUME = "download_cmd_pause_resume_download";
    public static final String DOWNLOAD_CMD_CANCEL = "download_cmd_cancel_download";
    public static final String DOWNLOAD_CMD_PAUSE_ALL = "download_cmd_puase_all";
    public static final String DOWNLOAD_CMD_PAUSE = "download_cmd_pause_download";
    public static final String DOWNLOAD_CMD_RESUME = "download_cmd_resume_download";
    public static final String DOWNLOAD_CMD_RESTARTALL = "download_cmd_check_unfinished";

    /**
     * Monitor held only by loadTasksUnfinished.
     */
    private static final Object LOCK = new Object();

    //超时
    public static final int ERROR_NET_SOCKET_TIME_OUT = 0x01;
    //文件不存在错误
    public static final int ERROR_NET_FILE_NOT_FOUND = 0x02;
    //未知的主机
    public static final int ERROR_NET_UNKNOWN_HOST = 0x03;
    //其它错误
    public static final int ERROR_NET_NORMAL_EXCEPTION = 0x04;

    /**
     * Binder handed to every client in onBind; it holds this service only weakly.
     */
    private final IBinder mBinder = new ServiceStub(this);
    private NotificationManager mNM;

    // key-trackId:value-downloadManager
    private Map<Integer, DownloadManager> downloadPools;
    private DownloadOperationReceiver operationReceiver;
    private BroadcastReceiver mUnmountReceiver;
    private GameDB mGameDB;

    /**
     * Bundle key under which the game name travels in messages posted to toastHandler.
     */
    private static String TOAST_KEY = "toast_key";
    private static final String TAG_HANDLER = "DownloadServiceHandler";
    private boolean isPopupDebugable;
    private static final int POPUP_MESSAGE = 3;
    /**
     * Static so that one handler is shared by all instances; new Handler() binds it to the looper
     * of the thread that first creates it, which is the main thread since onCreate runs there.
     */
    private static Handler toastHandler = null;
    private static final int NO_NETWORKS = 2;

    /**
     * Synchronized and null-checked so that the shared handler is created at most once.
     */
    private synchronized void initToastHandler() {
        if (toastHandler == null) {
            toastHandler = new Handler();
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        operationReceiver = new DownloadOperationReceiver();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Wrapped in a synchronized map because it is read and written from download threads,
        // binder threads and the main thread; entries are added in downloadTrack and removed on
        // completion or cancel.
        downloadPools = Collections
                .synchronizedMap(new HashMap<Integer, DownloadManager>());
        mGameDB = new GameDB(this);
        // One filter carries all the broadcast commands; DownloadOperationReceiver then tells them
        // apart by action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DOWNLOAD_CMD);
        filter.addAction(DOWNLOAD_CMD_BEGIN);
        filter.addAction(DOWNLOAD_CMD_PAUSE_RESUME);
        filter.addAction(DOWNLOAD_CMD_CANCEL);
        // Only senders holding the app's own signature permission reach these commands.
        registerReceiver(operationReceiver, filter, getPackageName() + ".permission.DOWNLOAD", null);
        // The handler must exist before any download thread starts, since downloadTrack posts to
        // it on a bad URL.
        initToastHandler();

        // startUnfinished comes last because the threads it spawns use downloadPools, mGameDB and
        // toastHandler, all of which are set above.
        registerExternalStorageListener();
        // 上次有下载未完成则开启下载
        startUnfinished();
    }
    
    /**
     * Restarts every stored unfinished record by handing its id, URL and game id to the threaded
     * downloadTrack; a null or empty list does nothing.
     */
    public void startUnfinished() {

		GameDB gameDb = new GameDB(
				getApplicationContext());

		ArrayList<GameObject> unfinished = gameDb.queryUnfinish();
		if (unfinished != null && unfinished.size() >= 1) {
			for (GameObject track : unfinished) {
				if (track != null) {

					// Each call starts its own thread; records whose URL is empty are dropped
					// later by the empty check in downloadTrack.
					downloadTrack(
							track.getId(),
							track.getUrl(),
							track.getEasyGameId());
				}
			}
		}
	}

    /**
     * Registers at most once, since the receiver field stays non-null until onDestroy unregisters
     * it.
     */
    public void registerExternalStorageListener() {
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new UnmountReceiver();
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            // An IntentFilter with no data scheme matches only intents without data, and
            // media-eject intents carry a file URI, so this scheme is needed for the filter to
            // match.
            iFilter.addDataScheme("file");
            registerReceiver(mUnmountReceiver, iFilter);
        }
    }

    private class UnmountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On ejection every pooled task is paused rather than cancelled, so it can be resumed
            // later.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {
                pauseAllDownloadTasks();
                if (DBG) {
                    Log.d(TAG, "the sdcard ejected , we'll shut stop download the remote tracks");
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The system restarts a killed service with no intent.
        if (intent == null) {
            return;
        }
        String cmd = intent.getAction();

        // A missing id extra gives -1, which matches no pool entry, so the id-based commands below
        // do nothing for it.
        int trackId = intent.getIntExtra(DOWNLOAD_TRACK_ID, -1);

        // Actions not listed below fall through with no effect; a null intent never gets here
        // because the system passes none when it restarts a killed service.
        if (DOWNLOAD_CMD_BEGIN.equals(cmd)) {
            String trackUrl = intent.getStringExtra(DOWNLOAD_TRACK_ADDRESS);
            int easygameid = intent.getIntExtra(EASYGAMEID, 0);
            downloadTrack(trackId, trackUrl, easygameid);
        } else if (DOWNLOAD_CMD_RESTARTALL.equals(cmd)) {
            if (DBG) {
                Log.i(TAG, "begin to reload tasks unfinished , and will start task to finish it.");
            }
            // Reloading runs first, then every stored unfinished record is started again.
            loadTasksUnfinished();
            startUnfinished();
        } else if (DOWNLOAD_CMD_PAUSE_ALL.equals(cmd)) {
            pauseAllDownloadTasks();
        } else if (DOWNLOAD_CMD_CANCEL.equals(cmd)) {
            cancelDownload(trackId);
        } else if (DOWNLOAD_CMD_PAUSE_RESUME.equals(cmd)) {
            pauseResumeDownload(trackId);
        } else if (DOWNLOAD_CMD_PAUSE.equals(cmd)) {
            pauseDownloading(trackId);
        } else if (DOWNLOAD_CMD_RESUME.equals(cmd)) {
            resumeDownloading(trackId);
        }

        super.onStart(intent, startId);
    }

    /**
     * Keys are copied into a list first so that the loop never iterates the live synchronized map
     * while other threads change it. Returns true if at least one manager was found and told to
     * pause.
     */
    private boolean pauseAllDownloadTasks() {
        boolean hasPaused = false;
        ArrayList<Integer> keys = new ArrayList<Integer>(downloadPools.keySet());
        for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
            Integer key = iterator.next();
            DownloadManager manager = downloadPools.get(key);
            if (manager != null) {
                hasPaused = true;
                manager.pauseDownloading();
            }
        }
        return hasPaused;
    }

    private void loadTasksUnfinished() {
        synchronized (LOCK) {
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(getApplicationContext(), "您的内存过低，建议您关闭其他程序", 10).show();
    }

    /**
     * Every error code maps to -1 here.
     */
    private int getErrorStringResource(int errorCode) {
        switch (errorCode) {
            default:
                return -1;
        }
    }

    @Override
    public void onDestroy() {
        if (DBG) {
            Log.w(TAG, "Download Service is going to be destoried.");
        }
        // Only running tasks are paused on shutdown; completed ones are left alone and other
        // states are not touched.
        unregisterReceiver(operationReceiver);
        // The size check guards the loop, because getCurrentDownloadList returns null for an empty
        // pool.
        if (downloadPools.size() != 0) {
            int[] ids = getCurrentDownloadList();
            for (int i : ids) {
                DownloadManager downloadManager = getCurrDownload(i);
                if (downloadManager != null) {
                    int downloadStatus = getDownloadStatus(i);
                    if (downloadStatus == DOWNLOAD_COMPLETED) {
                        // has been downloaded
                    } else if (downloadStatus == DOWNLOAD_ING) {
                        downloadManager.pauseDownloading();
                    }
                }
            }
        }
        if (mUnmountReceiver != null) {
            unregisterReceiver(mUnmountReceiver);
            mUnmountReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Reads the channel_id property from the bundled confige.xml asset into Common.lastUrl; a read
     * or parse failure is printed and leaves Common.lastUrl as it was.
     */
    private void initConstants() {
        try {
            InputStream xmlStream = getResources().getAssets().open("confige.xml");
            String[] constantKeys = { "channel_id" };
            String[] constantValues = null;
            try {
                constantValues = getPropertiesFromXML(xmlStream, constantKeys);
                Common.lastUrl = constantValues[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("vvvvvvvvvv","vvvvvvvvv"+Common.lastUrl);
    }

    /**
     * Overwrites the keys array in place: each key is replaced by its value, or by "" when the
     * property is absent, and the same array is returned. For example {"channel_id"} comes back as
     * a one-element array holding that property's value. The stream is closed only after a
     * successful load.
     */
    public String[] getPropertiesFromXML(InputStream inStream, String[] keys) throws Exception {
        Properties properties = new Properties();
        properties.loadFromXML(inStream); //加载InputStream的xml数据
        for (int i = 0; i < keys.length; i++) {
            keys[i] = properties.getProperty(keys[i], ""); //取出与key键对应的值
        }
        inStream.close();
        return keys;
    }

    //下载完成后显示通知
    private void showDownloadedNotification(GameObject gameObject) {
		if (gameObject != null) {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			String packageName = getPackageName();
			// The icon and the message text are looked up by resource name at run time rather than
			// through generated R constants.
			int iconId = ApplicationUtils.getResId("drawable", "browser_down_btn_10", packageName);
			String text= String.format(getResources().getString(
					ApplicationUtils.getResId("string", "browser_track_downloaded_successfully", packageName)), gameObject.getName());

			long when = System.currentTimeMillis();
			// The message text has the game name formatted into the downloaded-successfully
			// string.
			Notification notification = new Notification(iconId, text, when);
			// Auto-cancel removes the notification once the user taps it; the tap opens
			// MainActivity.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			notification.setLatestEventInfo(this, "下载提示: ", text,
					PendingIntent.getActivity(this, 0, new Intent(
							this, MainActivity.class),
							PendingIntent.FLAG_UPDATE_CURRENT));
			nm.notify(NOTIFICATIONDOWNLOAD_ID, notification);
		}

	}

    /**
     * Plain pool lookup; returns null for any id that has no running, paused or pending manager.
     */
    public DownloadManager getCurrDownload(int trackId) {
        return downloadPools.get(trackId);
    }

    /**
     * 在后台线程中创建并开始下载任务
     * 
     * @param trackId 下载任务的id号
     * @param trackUrl 下载的url
     */
    public void downloadTrack(int trackId, String trackUrl,int easyGameId) {
    	// Returns at once: the real work runs on a new thread that calls the synchronized
    	// four-argument downloadTrack with doNowDownload set to true.
    	DownloadThread downloadThread = new DownloadThread();
		downloadThread.setDownloadThread(trackId, trackUrl,easyGameId);
		downloadThread.start();
    }

	/**
	 * One-shot thread per start request; setDownloadThread must be called before start() so run()
	 * sees the task values.
	 */
	private class DownloadThread extends Thread {

		private int mytrackId;
		private String myurl;
		private int easyGameId;
		public void setDownloadThread(int mytrackId, String myurl,int easyGameId) {
			this.mytrackId = mytrackId;
			this.myurl = myurl;
			this.easyGameId = easyGameId;
		}

		@Override
		public void run() {
			downloadTrack(mytrackId, myurl, true,easyGameId);
		}

	}

    /**
     * @param trackId 下载任务的id号
     * @param trackUrl 需要下载的文件的路径
     * @param doNowDownload 是否需要立即下载，如果这个值传false则表示只需要创建这个task至线程池里面并不急着开始下载
     */
    public synchronized void downloadTrack(int trackId, String trackUrl, boolean doNowDownload,int easyGameId) {
        if (DBG) {
            Log.d(TAG, "downloadTrack download track for trakcId" + trackId
                    + "  ,the primary url is:" + trackUrl);
        }
        // A null or empty URL is ignored without any broadcast.
        if (TextUtils.isEmpty(trackUrl)) {
            return;
        }
            // An existing entry is reused instead of being replaced. A manager that is already
            // downloading is left alone, a paused one is re-downloaded, and any other status gets
            // startDownload.
            if (downloadPools.containsKey(trackId) || downloadPools.get(trackId) != null) {
                DownloadManager downloadManagerFoundedTmp = downloadPools.get(trackId);
                if (downloadManagerFoundedTmp != null) {
                    int result = downloadManagerFoundedTmp.getStatus();
                    if ((result != DOWNLOAD_ING)) {
                    	if (result == DOWNLOAD_PAUSED) {
                    		downloadManagerFoundedTmp.reDownload();
						} else {
                            downloadManagerFoundedTmp.startDownload();
						}
                    }
                }
                if (DBG) {
                    Log.d(TAG,"The download task for " + trackId + " has been added to the task lists.so just ingorance this.");
                }
            } else {
                URL url;
                try {
                    url = new URL(trackUrl);
                    if (DBG) {
                        Log.d(TAG, "download url: " + url.toString());
                    }
                    // The manager goes into the pool before its listener is built, because the
                    // listener's constructor fetches it from the pool; reversing the order would
                    // leave the listener with a null manager that ignores every status change.
                    DownloadManager manager = new DownloadManager(trackId, url,
                            getApplicationContext());
                    downloadPools.put(trackId, manager);
                    manager.setOnDownloadStatusChangedListener(new DownloadStatusListener(
                            trackId,easyGameId));
                    // With doNowDownload false the task is only registered, and a later resume or
                    // start is needed to begin it.
                    if (doNowDownload) {
                        manager.startDownload();
                    }
                } catch (MalformedURLException e) {
                    // A bad URL or a failure while creating the manager sends an error broadcast
                    // for the task and posts NO_NETWORKS to the handler; no pool entry is left
                    // behind.
                    Log.e(TAG, "Download can not be started!", e);
                    notifyErrorHappened(trackId);
                    toastHandler.sendEmptyMessage(NO_NETWORKS);
                } catch (IOException e) {
                    Log.e(TAG, "Error for getting real track: " + trackUrl, e);
                    notifyErrorHappened(trackId);
                    toastHandler.sendEmptyMessage(NO_NETWORKS);
                }
            }
    }
    
    
    /**
     * Sends an error broadcast carrying the stored progress for this id, looked up from the
     * database.
     */
    private void notifyErrorHappened(int trackId) {

		GameObject gameObject = mGameDB.queryById(trackId);

		int progress = 0;
		if (gameObject != null && gameObject.getSize() > 0) {
			// The multiplication is done in long arithmetic because of 100L, so large sizes don't
			// overflow before the division. For example, 250 downloaded of 1000 gives 25. A
			// missing record or a size of 0 yields -1.
			progress = (int) (gameObject.getDownloadedsize() * 100L / gameObject.getSize());
		} else {
			progress = -1;
		}

		sendErrorMessage(trackId, progress);

	}

    /**
     * Builds the same status-change broadcast that listeners send, with DOWNLOAD_ERROR as the
     * status and the given progress as the percent.
     */
    private void sendErrorMessage(int trackId,int progress) {
		Intent broadcast = new Intent(BROADCAST_DOWNLOAD_STATUS_CHANGE);
		broadcast.putExtra(DOWNLOAD_TRACK_ID, trackId);

		broadcast.putExtra(BROADCAST_DOWNLOAD_STATUS,
				DownloadService.DOWNLOAD_ERROR);
		broadcast.putExtra(BROADCAST_DOWNLOAD_PERCENT_VALUE, progress);

		sendBroadcast(broadcast);
	}

    /**
     * Does nothing for a null record; otherwise broadcasts an error for its id with a fixed
     * percent value of 3.
     */
    private void notifyErrorHappened(GameObject gameObject) {
		if (gameObject != null) {
			sendErrorMessage(gameObject.getId(), 3);
		}
	}

    /**
     * Created once per new pool entry; it reports its task's changes using the manager it fetched
     * from the pool at construction.
     */
    private class DownloadStatusListener implements OnDownloadStatusChangedListener {

        private int gameId;
        private int easyGameId;

        public DownloadStatusListener(int trackId,int easyGameId) {
            super();
            this.gameId = trackId;
            this.easyGameId = easyGameId;
            // Succeeds only because downloadTrack puts the manager into the pool before creating
            // this listener.
            mDownloadManager = createDownloadManagerSafely(gameId);
        }

        /**
         * 报告发生了错误
         */
        @Override
        public void onErrorHappened(int errorCode) {
            if (DBG) {
                Log.e("download", "Track download task has some error happened.");
            }
            
            // The record may be missing; in that case no error broadcast is sent and the message
            // carries an empty name.
            GameObject gameObject = mGameDB.queryById(gameId);

            notifyErrorHappened(gameObject);
            // The handler message carries DOWNLOAD_ERROR as its code and the manager's error code
            // in arg1.
            Message msg = new Message();
            msg.what = DOWNLOAD_ERROR;
            msg.arg1 = errorCode;
            Bundle b = new Bundle();
            b.putString(TOAST_KEY, (gameObject != null?gameObject.getName():""));
            msg.setData(b);
            toastHandler.sendMessage(msg);
        }
        
        private DownloadManager mDownloadManager;
        @Override
        public void onDownloadStatusChanged(int status) {
        	// With no manager captured, every status change is ignored, including completion.
        	if (mDownloadManager != null) {
        		// A task whose downloaded bytes have reached a known positive size is treated as
        		// complete whatever status was reported. For example, size 1000, downloaded 1000
        		// and status DOWNLOAD_ING (3) become DOWNLOAD_COMPLETED (1) for both the broadcast
        		// and the switch below.
        		if (status != DOWNLOAD_COMPLETED && mDownloadManager.getTrackSize() > 0 
	        			&& mDownloadManager.getDownloadedSize() >= mDownloadManager.getTrackSize()) {
	        		status = DOWNLOAD_COMPLETED;
	        	}
	        	// The broadcast is sent for every status before any database work, so receivers
	        	// hear about a change even if the update below fails.
	        	Intent broadcast = new Intent(BROADCAST_DOWNLOAD_STATUS_CHANGE);
	        	broadcast.putExtra(DOWNLOAD_TRACK_ID, gameId);
	        	broadcast.putExtra(EASYGAMEID, easyGameId);
	        	broadcast.putExtra(BROADCAST_DOWNLOAD_STATUS, status);
	        	int progress = mDownloadManager.getDownloadProgress();
	        	broadcast.putExtra(BROADCAST_DOWNLOAD_PERCENT_VALUE, progress);
	        	broadcast.putExtra(BROADCAST_DOWNLOAD_FILESIZE, mDownloadManager.getGameFileSize());
	        	sendBroadcast(broadcast);
	        	
	        	// Only completed, cancelled, downloading and paused change the database; other
	        	// statuses are broadcast only.
	        	switch (status) {
	        	case DOWNLOAD_COMPLETED: {
	        		try {
						// The whole completion path is wrapped in a catch, so a database or
						// notification failure is printed instead of escaping into the manager's
						// callback.
						GameObject gameObject = mGameDB.queryById(gameId);

						if (gameObject != null) {
							// On completion the track size is stored as both the total and the
							// downloaded size, along with the local file path.
							mGameDB.updateGameSizeById(
									gameId,
									mDownloadManager.getTrackSize(),DOWNLOAD_COMPLETED, mDownloadManager.getTrackSize(),mDownloadManager.getLocalPath());

							Message msg = new Message();
							msg.what = DOWNLOAD_SUCCESS;
							Bundle b = new Bundle();
							b.putString(TOAST_KEY,
									gameObject.getName());
							msg.setData(b);
							toastHandler.sendMessage(msg);

							showDownloadedNotification(gameObject);
							// The pool entry is removed only when the database record exists;
							// otherwise the finished manager stays pooled.
							downloadPools.remove(gameId);
							System.err.println(gameId+"XXXXXXXXXXXXXXXXXX"+easyGameId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
	        		break;
	        	}
	        	case DOWNLOAD_CANCELED: {
	        		// The database row for a cancelled task is deleted here when the manager
	        		// reports the cancellation.
	        		mGameDB.deleteById(gameId);
				    break;
	        	}
	        	case DOWNLOAD_ING: {
	        		// Each downloading update stores the current byte count and path, so the saved
	        		// record follows the download's progress.
	        		mGameDB.updateGameSizeById(gameId,
    						mDownloadManager.getTrackSize(),DOWNLOAD_ING, mDownloadManager.getDownloadedSize(),mDownloadManager.getLocalPath());
	        		break;
	        	}
	        	case DOWNLOAD_PAUSED: {
	        		// Pausing writes only the state; the byte count stays as saved by the last
	        		// downloading update.
	        		mGameDB.updateGameStateById(gameId,status);
        		    break;
	        	}
	        	}
        	}
        }
    }

    /**
     * Pauses a pooled task; an unknown id only logs and triggers the debug popup.
     */
    public void pauseDownloading(int trackId) {
        DownloadManager downloadManager = createDownloadManagerSafely(trackId);
        if (downloadManager == null) {
            if (DBG) {
                Log.w(TAG, ""
                                + "no matter what happened, we did't get cerrect downloadManager for "
                                + trackId + " successfully. so won't pause download.");
                debugPopup("pause download failed." + trackId);
            }
        } else {
            downloadManager.pauseDownloading();
            if (DBG) {
                Log.i(TAG, "download task " + trackId + " is paused");
            }
        }
    }

    /**
     * Resumes a pooled task; an unknown id only logs and triggers the debug popup.
     */
    public void resumeDownloading(int trackId) {
        Log.d(TAG, "enter the resume downloading ");
        DownloadManager downloadManager = createDownloadManagerSafely(trackId);
        if (downloadManager == null) {
            if (DBG) {
                Log.w(TAG, "no matter what happened, we did't get cerrect downloadManager for " + trackId + " successfully. so won't pause download.");
                debugPopup("resume download failed." + trackId);
                }
        } else {
            downloadManager.resumeDownloading();
            if (DBG) {
                Log.i(TAG, "download task " + trackId + " is resumed.");
            }
        }
    }

    /**
     * Same result as getCurrDownload; it also logs when a manager is found.
     */
    private DownloadManager createDownloadManagerSafely(int trackId) {
        DownloadManager downManagerFounded;
        DownloadManager downloadManagerFounded = getCurrDownload(trackId);
        if (downloadManagerFounded == null) {
            downManagerFounded = null;
        } else {
            downManagerFounded = downloadManagerFounded;
            if (DBG) {
                Log.d(TAG, "get the corrct download manager for track id:" + trackId);
            }
        }
        return downManagerFounded;
    }

    private void debugPopup(String message) {
        if (DBG) {
            // Posted only when both DBG and isPopupDebugable are true.
            if (isPopupDebugable) {
                toastHandler.sendMessage(toastHandler.obtainMessage(POPUP_MESSAGE, message));
            }
        }
    }

    /**
     * Toggles a task: a running one is paused, and a paused or failed one is resumed. Any other
     * status, such as completed, leaves the task unchanged.
     */
    public void pauseResumeDownload(int trackId) {
        DownloadManager downloadManager = createDownloadManagerSafely(trackId);
        if (downloadManager == null) {
            if (DBG) {
                Log.w(TAG, "no matter what happened, we did't get cerrect downloadManager for pauseResumeDownload " + trackId + " successfully. so just skip it.");
                debugPopup("pause resume download failed." + trackId);
            }
        } else {
            // The status is read once, so the choice between pause and resume rests on one
            // snapshot.
            int status = downloadManager.getStatus();
            if (status == DOWNLOAD_ING) {
                downloadManager.pauseDownloading();
                if (DBG) {
                    Log.i(TAG, "download task " + trackId + " is paused");
                }
            } else if (status == DOWNLOAD_PAUSED || status == DOWNLOAD_ERROR) {
                downloadManager.resumeDownloading();
                if (DBG) {
                    Log.i(TAG, "download task " + trackId + " is resumed");
                }
            }
        }

    }

    /**
     * Without a pooled manager the database row is deleted directly. With one, the manager is
     * cancelled and dropped from the pool, and its row is deleted only if the listener receives
     * DOWNLOAD_CANCELED.
     */
    public void cancelDownload(int trackId) {
        DownloadManager downManagerFounded = getCurrDownload(trackId);
        if (downManagerFounded == null) {
            if (DBG) {
                Log.d(TAG, "we didn't get the correct downloadManger here, we will cancel downloading directly.");
            }
            mGameDB.deleteById(trackId);
        } else {
            downManagerFounded.cancelDownloading();
            downloadPools.remove(trackId);
            if (DBG) {
                Log.i(TAG, "download task " + trackId + " is deleted");
            }
        }
    }

    /**
     * Returns 0 for an id with no pooled manager, so an unknown task and one at 0% look the same.
     */
    public int getDownloadProgress(int trackId) {
        DownloadManager downManagerFounded = getCurrDownload(trackId);
        if (downManagerFounded == null) {
            return 0;
        } else {
            Log.i(TAG, "service download progress: " + downManagerFounded.getDownloadProgress());
            return downManagerFounded.getDownloadProgress();
        }

    }

    /**
     * An unknown id reports DOWNLOAD_ERROR, which pauseResumeDownload would treat as resumable if
     * a manager later appeared.
     */
    public int getDownloadStatus(int trackId) {
        DownloadManager downManagerFounded = getCurrDownload(trackId);
        int result = DOWNLOAD_ERROR;
        if (downManagerFounded != null) {
            result = downManagerFounded.getStatus();
        }
        return result;
    }

    /**
     * Returns null, not an empty array, when the pool is empty.
     */
    public int[] getCurrentDownloadList() {

        if(downloadPools == null || downloadPools.size() == 0) {
            return null;
        }
        // Iterates a copy of the keys; the order follows the hash map, not the order in which
        // tasks were added.
        ArrayList<Integer> keys = new ArrayList<Integer>(downloadPools.keySet());
        int[] ids = new int[keys.size()];
        int idx = 0;
        Iterator<Integer> iterator = keys.iterator();
        for (; iterator.hasNext();) {
            Integer i = iterator.next();
            int downloadStatus = getDownloadStatus(i);
            // Only running, completed and paused tasks are listed. For example, three tasks with
            // statuses 3, 4 and 6 give a two-element array holding the ids with 3 and 6.
            if (downloadStatus == DOWNLOAD_ING || downloadStatus == DOWNLOAD_COMPLETED || downloadStatus == DOWNLOAD_PAUSED) {
                ids[idx] = i;
                idx = idx + 1;
            }
        }
        // Trims the array to the number of ids kept.
        return Arrays.copyOf(ids, idx);
    }

    /**
     * Binder entry points that forward each call to the service; the weak reference means this
     * binder object does not keep the service reachable by itself.
     */
    static class ServiceStub extends IMusicDownloadInterface.Stub {
        WeakReference<DownloadService> mService;

        ServiceStub(DownloadService downloadService) {
            mService = new WeakReference<DownloadService>(downloadService);
        }

        @Override
        public void downloadTrack(int trackId, String trackUrl,int easyGameId) throws RemoteException {
            // Goes through the threaded downloadTrack, so the binder call returns before the
            // manager is created.
            mService.get().downloadTrack(trackId, trackUrl,easyGameId);
        }

        @Override
        public int[] getCurrentDownloadList() throws RemoteException {
            return mService.get().getCurrentDownloadList();
        }

        @Override
        public int getDownloadProgress(int trackId) throws RemoteException {
            return mService.get().getDownloadProgress(trackId);
        }

        @Override
        public int getDownloadStatus(int trackId) throws RemoteException {
            return mService.get().getDownloadStatus(trackId);
        }

        public void pauseResumeDownload(int trackId) throws RemoteException {
            mService.get().pauseResumeDownload(trackId);
        }

        public void deleteDownload(int trackId) throws RemoteException {
            mService.get().cancelDownload(trackId);
        }
    }
    
    /**
     * Handles the permission-guarded broadcasts: begin, cancel and pause-resume; other actions are
     * ignored.
     */
    private class DownloadOperationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getAction();
            // Missing extras default to -1 for the id and 0 for the game id, the same defaults
            // onStart uses.
            int trackId = intent.getIntExtra(DOWNLOAD_TRACK_ID, -1);
            int easyGameId = intent.getIntExtra(EASYGAMEID, 0);
            if (DOWNLOAD_CMD_BEGIN.equals(cmd)) {
                String trackUrl = intent.getStringExtra(DOWNLOAD_TRACK_ADDRESS);
                downloadTrack(trackId, trackUrl,easyGameId);
            } else if (DOWNLOAD_CMD_CANCEL.equals(cmd)) {
                cancelDownload(trackId);
            } else if (DOWNLOAD_CMD_PAUSE_RESUME.equals(cmd)) {
                pauseResumeDownload(trackId);
            }
        }
    }
}
