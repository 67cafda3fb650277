/*
 * Checks a remote configuration, then downloads whatever the app still needs before handing off to
 * the next screen. A worker thread fetches and decrypts a JSON array, keeps the entry matching
 * packageSource, and compares it with the installed version code. If the APK is newer it downloads
 * that and later opens the installer; otherwise it downloads the screen-matched resource file and
 * the ABI-matched library file. Files are split into byte ranges that run as DownloadTasks on a
 * fixed thread pool. The static counters, resDownloadMap, tasks and lock are shared between the
 * worker threads and the main-thread DownloadHandler, which draws progress and decides when to
 * move on. On destroy, the config and its per-segment progress are saved so the next launch can
 * resume.
 */
package com.mitalio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.mitalio.meta.Config;
import com.mitalio.meta.DownloadInfo;
import com.mitalio.meta.Resource;
import com.mitalio.util.AesUtil;
import com.mitalio.util.DeviceUtil;
import com.mitalio.util.Md5Check;
import com.mitalio.util.UIHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onCreate stores each new activity in instance and resets the static handler, task list and
 * flags, so all of that state belongs to the latest created activity.
 */
public class UpdateActivity extends Activity {
	/**
	 * Static stop flag read by every retry loop and download loop. onCreate clears it; onDestroy
	 * and the use-wifi "cancel" button set it.
	 */
	public static boolean isExited = false;
	private static final String TAG = UpdateActivity.class.getSimpleName();

	/**
	 * These strings are keys into config.getResMap(). getClosestResource picks one from the screen
	 * size and falls back to 1024*768.
	 */
	private static final String RESOLUTION_1024_768 = "1024*768";
	private static final String RESOLUTION_1920_1080 = "1920*1080";
	private static final String RESOLUTION_1280_720 = "1280*720";
	private static final String RESOLUTION_1280_800 = "1280*800";
	private static final String RESOLUTION_854_480 = "854*480";
	private static final String RESOLUTION_800_480 = "800*480";
	private static final String RESOLUTION_960_640 = "960*640";
	private static final String RESOLUTION_960_540 = "960*540";
	private static final String RESOLUTION_480_320 = "480*320";
	private  static UpdateActivity instance;
	/**
	 * Server entry whose key value matches packageSource. It is written by the startUpdate thread,
	 * read by download code and the handler, and serialized in onDestroy.
	 */
	private Config config;
	private ProgressDialog checkDialog;
	private RelativeLayout progressRly;
	private LinearLayout leftLayout;
	private LinearLayout midLayout;
	private LinearLayout rightLayout;
	/**
	 * Pixel widths of the three progress-bar segments, measured once after layout. totalWidth is
	 * their sum and stands for 100% in updateProgress.
	 */
	int rightWidth;
	int midWidth;
	int totalWidth;
	private TextView downloadText;
	/**
	 * Maps each resource being downloaded to its destination file. On a retry it is replaced by
	 * the incomplete subset, and onDestroy clears it.
	 */
	private static HashMap<Resource, File> resDownloadMap;
	/**
	 * Because the queue is unbounded, tasks are only rejected after shutdown, and CallerRunsPolicy
	 * then discards them instead of running them.
	 */
	private ExecutorService executorService;

	private Timer timer;

	/**
	 * True while the exit confirmation dialog is open. Download tasks then wait on their
	 * resource's lock before writing the next buffer.
	 */
	private boolean isDownloadStopped;

	private TextView tipText;
	private static Random random = new Random(System.currentTimeMillis());
	private int[] tips;
	/**
	 * Defaults to a built-in value and may be overridden by manifest meta-data. It is compared
	 * case-insensitively with each config entry's key value.
	 */
	private String packageSource;
	/**
	 * Message codes for DownloadHandler. Worker threads and timers post these so that all UI work
	 * runs on the main thread.
	 */
	private static final int ACTION_CANCEL_DOWNLOAD = 1;
	private static final int ACTION_UPDATE_PROGRESS = 2;
	private static final int ACTION_SHOW_NETWORK_ERROR = 3;
	private static final int ACTION_SHOW_NETWORK_WIFI_ERROR = 4;
	private static final int ACTION_UPDATE_TIP = 5;
	private static final int ACTION_CONNECT_SERVER_FAILED = 6;
	private static final int ACTION_START_MAIN_ACTIVITY = 7;
	/**
	 * Byte totals for the current download type. Downloaded bytes are preset when resuming and are
	 * otherwise only increased by ACTION_UPDATE_PROGRESS on the main thread.
	 */
	private static int mCurrTotalSize;
	private static int mCurrDownLoadSize;
	private static int mCurrDownloadType;
	private static final int DOWNLOAD_TYPE_APK = 1;
	private static final int DOWNLOAD_TYPE_RESOURCE = 2;
	/**
	 * Monitor used while waiting for the use-wifi answer. The worker waits on it, and the dialog
	 * buttons call notifyAll on it.
	 */
	private static Object lock = new Object();
	/**
	 * Set by addTask. cancelTimer reads it after 60 s to decide whether the server was ever
	 * reached.
	 */
	private boolean downloadStarted;
	// a new download after an incomplete one is being set up (on its own thread): completions until then are old
	private boolean retrying;
	/**
	 * Config deserialized from the previous run. A resource whose md5 matches the new config
	 * inherits its segment list and downloaded count.
	 */
	private Config savedConfig;
	/**
	 * DownloadTasks that are queued or running, guarded by synchronizing on the list itself. An
	 * empty list means every segment has finished.
	 */
	private static ArrayList<DownloadTask> tasks;
	
	private Timer cancelTimer;
	public static UpdateActivity getInstance(){
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_view);
		MobclickAgent.onError(this);
		instance = this;
		packageSource = "youzhong";
		downloadStarted = false;
		// Eighteen tip strings, one of which is shown every 5 s by the ACTION_UPDATE_TIP timer.
		tips = new int[] {
				R.string.tip_1, R.string.tip_2, R.string.tip_3, R.string.tip_4,
				R.string.tip_5, R.string.tip_6, R.string.tip_7, R.string.tip_8,
				R.string.tip_9, R.string.tip_10, R.string.tip_11,
				R.string.tip_12, R.string.tip_13, R.string.tip_14,
				R.string.tip_15, R.string.tip_16, R.string.tip_17,
				R.string.tip_18 };
		ImageView updateBkg = (ImageView) findViewById(R.id.update_bkg);
		AnimationDrawable ad = getBackgroundAnimation();
		updateBkg.setImageDrawable(ad);
		ad.setOneShot(false);
		ad.start();
		progressRly = (RelativeLayout) findViewById(R.id.progress_rly);
		downloadText = (TextView) progressRly
				.findViewById(R.id.update_progress_text);
		tipText = (TextView) findViewById(R.id.tip_textview);
		leftLayout = (LinearLayout) findViewById(R.id.left_fore);
		midLayout = (LinearLayout) findViewById(R.id.mid_fore);
		rightLayout = (LinearLayout) findViewById(R.id.right_fore);
		isDownloadStopped = false;
		isExited = false;
		// Must be created before startUpdate, because the worker thread and timers post through
		// this static handler.
		mHandler = new DownloadHandler(this);
		executorService = new ThreadPoolExecutor(LibConfig.THREAD_POOL_SIZE, LibConfig.THREAD_POOL_SIZE, 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadPoolExecutor.CallerRunsPolicy());
		timer = new Timer();
		cancelTimer = new Timer();
		tasks = new ArrayList<DownloadTask>();

		// buildLocalInfo must run first, since the startUpdate thread matches config entries
		// against packageSource.
		buildLocalInfo();
		startUpdate();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendMessage(Message.obtain(mHandler, ACTION_UPDATE_TIP));
			}
		}, 0, 5000);

		// If no segment has been queued within 60 s, this is treated as a failure to reach the
		// server. The handler then opens the next activity when both local files exist, or shows a
		// failure dialog.
		cancelTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!downloadStarted) {
					mHandler.sendMessage(Message.obtain(mHandler,  ACTION_CONNECT_SERVER_FAILED));
				}
			}
		}, 60 * 1000);

		// Posting waits until layout has run, so the measured widths are real. All three segments
		// are then shrunk to zero so the bar starts empty, and updateProgress grows them back.
		leftLayout.post(new Runnable() {
			@Override
			public void run() {
				midWidth = midLayout.getWidth();
				rightWidth = rightLayout.getWidth();
				totalWidth = rightWidth + midWidth + leftLayout.getWidth();

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
				lp.width = 0;
				leftLayout.setLayoutParams(lp);

				LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) midLayout.getLayoutParams();
				lp1.width = 0;
				midLayout.setLayoutParams(lp1);

				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) rightLayout
						.getLayoutParams();
				lp2.width = 0;
				rightLayout.setLayoutParams(lp2);

			}
		});
		// Stays up until the first progress message, a network error or a server failure replaces
		// it.
		checkDialog = ProgressDialog.show(this, null,
				getString(R.string.version_check_msg), true);
		checkDialog.setCancelable(false);
	}

	/**
	 * Static so that the dialog listeners in the static showUseWifiDialog can reach the same
	 * monitor the worker waits on.
	 */
	public static Object getLock() {
		return lock;
	}

	private ProgressDialog getCheckDialog() {
		return checkDialog;
	}

	private void setCheckDialog(ProgressDialog dialog) {
		checkDialog = dialog;
	}

	@SuppressWarnings("deprecation")
	private AnimationDrawable getBackgroundAnimation() {
		AnimationDrawable ad = new AnimationDrawable();
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[1024 * 1024];

		Resources res = this.getResources();
		ad.addFrame(
				new BitmapDrawable(res, BitmapFactory.decodeResource(res,
						R.drawable.updating_bkg_2, bfOptions)), 5000);
		ad.addFrame(
				new BitmapDrawable(res, BitmapFactory.decodeResource(res,
						R.drawable.updating_bkg_3, bfOptions)), 5000);
		ad.addFrame(
				new BitmapDrawable(res, BitmapFactory.decodeResource(res,
						R.drawable.updating_bkg_4, bfOptions)), 5000);

		return ad;
	}

	/**
	 * Reads the package-source value from the application's manifest meta-data. If the package
	 * lookup fails, the default set in onCreate is kept.
	 */
	private void buildLocalInfo() {
		try {
			ApplicationInfo appi = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String pkgSrc = appi.metaData.getString(LibConfig.PACKAGE_SOURCE);
			if (pkgSrc != null) {
				packageSource = pkgSrc;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private int getTipResId() {
		// Takes a random int modulo the number of tips to choose a string for the tip line.
		return tips[Math.abs(random.nextInt()) % (tips.length)];
	}

	/**
	 * Everything runs on a new thread because it does blocking network I/O and may wait on lock
	 * for the use-wifi answer.
	 */
	private void startUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (DeviceUtil.isNetworkAvailable(UpdateActivity.this)) {
					HttpURLConnection httpConn = null;
					BufferedReader reader = null;
					int count = 0;
					// Keeps retrying until an entry matching the package source is found
					while (count < LibConfig.HTTP_RETRY_TIMES && !isExited) {
						count++;
						try {
							// The config URL comes from the platform helper, and every attempt
							// opens a fresh connection.
							URL url = new URL(Cocos2dxHelper.PLATFORM_INST
									.getServerConfigUrl());
							httpConn = (HttpURLConnection) url.openConnection();
							httpConn.setConnectTimeout(LibConfig.CONNECT_TIMEOUT);
							httpConn.setReadTimeout(LibConfig.SOCKET_TIMEOUT);
							// The stream is requested before the status code. Error statuses
							// usually throw here, which sends control into the catch below, where
							// the retry count is checked.
							InputStream is = httpConn.getInputStream();
							if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								reader = new BufferedReader(
										new InputStreamReader(is, "UTF-8"));
								StringBuilder encryptJson = new StringBuilder();
								String line = null;
								while ((line = reader.readLine()) != null) {
									encryptJson.append(line);
								}
								reader.close();
								httpConn.disconnect();
								if (encryptJson.length() >= 0) {
									// The whole body is decrypted as one string and must form a
									// JSON array with one object per package source.
									String cfgJson = AesUtil
											.decrypt(encryptJson.toString());
									JSONArray jsonArr = new JSONArray(cfgJson);
									if (jsonArr != null) {
										for (int i = 0, len = jsonArr.length(); i < len; i++) {
											JSONObject jsonObj = jsonArr
													.getJSONObject(i);
											if (jsonObj != null
													&& packageSource
															.equalsIgnoreCase(jsonObj
																	.optString(Config.KEY_KEY_VALUE))) {
												config = Config
														.parse(jsonObj);
												// Pushing count to the limit makes this pass the
												// last once a match is found. Without a match the
												// loop fetches again until attempts run out.
												count = LibConfig.HTTP_RETRY_TIMES;
												break;
											}
										}
										// The previous run's config is loaded on every parsed
										// response, so savedConfig is ready before the download
										// steps that compare md5 values.
										File configSavedFile = new File(getFilesDir(),
												LibConfig.CONFIG_SAVE_FILE);
										if (configSavedFile.exists()) {
											savedConfig = (Config) readObject(configSavedFile);
										}
									}
								}
							}
						} catch (Exception e) {
							try {
								if (httpConn != null) {
									httpConn.disconnect();
								}
								if (reader != null) {
									reader.close();
								}
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
							// Only the final failing attempt reports an error. It returns right
							// away, skipping both updates and the server-failed fallback.
							if (count >= LibConfig.HTTP_RETRY_TIMES) {
								mHandler.sendMessage(Message.obtain(mHandler,
										ACTION_SHOW_NETWORK_ERROR));
								return;
							}
						}
					}

					// versionUpdate runs first. If it starts an APK download it sets
					// mCurrDownloadType to APK, and resourceUpdate then does nothing, so resources
					// wait for a later launch.
					if (config != null) {
						versionUpdate();
						resourceUpdate();
					} else {
						// Reached when no entry matched within the attempts, or when the loop
						// stopped because isExited was set.
						Message msg = Message.obtain(mHandler,
								ACTION_CONNECT_SERVER_FAILED);
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendMessage(Message.obtain(mHandler,
							ACTION_SHOW_NETWORK_ERROR));
				}
			}
		}).start();
	}
	
	/**
	 * Only the VERSION_CHECK_SOURCE_YZ source is acted on; any other source, or a missing version
	 * resource, leaves the APK alone.
	 */
	private void versionUpdate(){
		if (config != null) {
			Resource ver = config.getVersion();
			if (ver != null) {
				switch (config.getVersionCheckSource()) {
				case LibConfig.VERSION_CHECK_SOURCE_YZ:
					processVersionUpdate(ver);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs on every progress message, but it only dismisses the check dialog once, because it
	 * nulls the field afterwards.
	 */
	private void showUpdateProgress() {
		progressRly.setVisibility(View.VISIBLE);
		if (checkDialog != null && checkDialog.isShowing()) {
			checkDialog.dismiss();
			checkDialog = null;
		}
	}

	private void processVersionUpdate(Resource version) {
		// When the saved version has the same md5, its segment list is reused, so each task
		// restarts at start plus downloaded rather than at zero.
		mCurrDownLoadSize = 0;
		Resource savedVersion = null;
		if (savedConfig != null) {
			savedVersion = savedConfig.getVersion();
		}
		if (savedVersion != null
				&& TextUtils.equals(version.getMd5(), savedVersion.getMd5())) {
			if (savedVersion.getInfos() != null) {
				version.setInfos(savedVersion.getInfos());
				mCurrDownLoadSize = version.getDownloaded();
			}
		}
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int verCode = 0;
			if (info != null) {
				verCode = info.versionCode;
			}
			if (verCode < version.getVersionCode()) {
				// The wifi check, sending the message and wait() all happen while holding lock.
				// The dialog's notifyAll also needs lock, so it cannot fire before this thread is
				// waiting.
				synchronized (lock) {
					if (!DeviceUtil.isWifiConnected(this)) {
						mHandler.sendMessage(Message.obtain(mHandler,
								ACTION_SHOW_NETWORK_WIFI_ERROR));
						lock.wait();
					}
				}
				// The type and total are set before downloadAndSaveResource, whose free-space
				// check compares against mCurrTotalSize.
				mCurrDownloadType = DOWNLOAD_TYPE_APK;
				mCurrTotalSize = version.getSize();

				File apkFile = new File(Cocos2dxHelper.getOutDir(this),
						LibConfig.APK_FILE_NAME);
				if (resDownloadMap == null) {
					resDownloadMap = new HashMap<Resource, File>();
				}
				resDownloadMap.put(version, apkFile);
				downloadAndSaveResource(version, apkFile);
				MobclickAgent.onEventBegin(this, LibConfig.UMENG_EVENT_APK_UPDATE);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Splits a download into 16 MB chunks
	private int[] divide(int size) {
		int[] breakPoints;

		// Each break point is the first byte of a segment. If S is SEGMENT_SIZE and size is 2S+1,
		// then len = 2S/S + 1 = 3, giving 0, S and 2S; a size of exactly 2S gives len 2. A size of
		// zero or less still yields one segment at 0.
		if (size <= LibConfig.SEGMENT_SIZE) {
			breakPoints = new int[1];
		} else {
			int len = (size - 1) / LibConfig.SEGMENT_SIZE + 1;
			breakPoints = new int[len];
			for (int i = 0; i < len; i++) {
				breakPoints[i] = i * LibConfig.SEGMENT_SIZE;
			}
		}
		return breakPoints;
	}

	private void resourceUpdate() {
		// Skipped while an APK download is the current job.
		if (mCurrDownloadType != DOWNLOAD_TYPE_APK) {
			mCurrTotalSize = 0;
			mCurrDownLoadSize = 0;
			mCurrDownloadType = DOWNLOAD_TYPE_RESOURCE;
			// On a retry the map already holds only the incomplete files, so it is not rebuilt
			// from the config.
			if (resDownloadMap == null || resDownloadMap.size() <= 0) {
				resDownloadMap = buildResourceDownloadMap(config);
			}
			if (resDownloadMap != null && resDownloadMap.size() > 0) {
				try {
					// Same wait-for-wifi handshake as in processVersionUpdate. After the cancel
					// button this continues with isExited set, and the tasks then stop at once.
					synchronized (lock) {
						if (!DeviceUtil.isWifiConnected(this)) {
							mHandler.sendMessage(Message.obtain(mHandler,
									ACTION_SHOW_NETWORK_WIFI_ERROR));
							lock.wait();
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				
				// Totals are summed before any task starts, so the space check covers all files
				// and resumed bytes already count toward progress.
				for(Entry<Resource, File> entry : resDownloadMap.entrySet()){
					mCurrTotalSize += entry.getKey().getSize();
					mCurrDownLoadSize += entry.getKey().getDownloaded();
				}
				Iterator<Entry<Resource, File>> iter = resDownloadMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<Resource, File> m = iter
							.next();
					Resource res = m.getKey();
					File desFile = m.getValue();
					downloadAndSaveResource(res, desFile);
				}
				MobclickAgent.onEventBegin(this, LibConfig.UMENG_EVENT_RES_UPDATE);
			} else {
				Message msg = Message.obtain(mHandler, ACTION_CANCEL_DOWNLOAD);
				mHandler.sendMessage(msg);
			}
		}
	}

	private void addTask(DownloadTask task) {
		// Setting this makes the 60-second cancel timer do nothing. retrying is cleared under the
		// same monitor checkForStartMainActivity uses.
		downloadStarted = true;
		synchronized (tasks) {
			retrying = false;
			tasks.add(task);
		}
		executorService.execute(task);
	}

	@SuppressWarnings("deprecation")
	private void downloadAndSaveResource(Resource resource, File file) {
		boolean isUseRom = Cocos2dxHelper.isUseRom();
		if ((isUseRom && DeviceUtil.getRomAvailableMemorySize() < mCurrTotalSize
				+ 8192)
				|| (!isUseRom && DeviceUtil.getSdcardAvailableSize() < mCurrTotalSize)) {
			UIHelper.showMemoryLessDialog(this);
		} else {
			if (resource.getInfos() == null) {
				int[] breakPoints = divide(resource.getSize());
				resource.setInfos(new Vector<DownloadInfo>());
				for (int i = 0; i < breakPoints.length; i++) {
					// End offsets are inclusive and clamped to the last byte. With a segment size
					// of 4 and a size of 10, the ranges are 0-3, 4-7 and 8-9.
					int end = breakPoints[i]
							+ LibConfig.SEGMENT_SIZE - 1;
					if (end > resource.getSize() - 1) {
						end = resource.getSize() - 1;
					}
					DownloadInfo info = new DownloadInfo(breakPoints[i], end);
					resource.getInfos().add(info);
				}
				for (DownloadInfo info : resource.getInfos()) {
					addTask(new DownloadTask(resource, file, info));
				}
			} else {
				// These segments were restored from the saved config; each task resumes from its
				// own downloaded count.
				for (DownloadInfo info : resource.getInfos()) {
					addTask(new DownloadTask(resource, file, info));
				}
			}
		}
	}

	/**
	 * Inclusive range test. Note the argument order: max comes before min.
	 */
	private boolean isBetween(int size, int max, int min) {
		return size >= min && size <= max;
	}

	/**
	 * Bands are tried in order and the first match wins, using the current orientation's pixels.
	 * For 1280x720, the width fits 1025-1280 and the height misses 721-800 but fits 601-720,
	 * giving 1280*720. A portrait 720x1280 screen falls back to 1024*768.
	 */
	private Resource getClosestResource(Config config) {
		if (config != null && config.getResMap() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			String resolution = RESOLUTION_1024_768;

			if (isBetween(width, 1920, 1760)
					&& isBetween(height, 1080, 960)) {
				resolution = RESOLUTION_1920_1080;
			} else if (isBetween(width, 1280, 1025)
					&& isBetween(height, 800, 721)) {
				resolution = RESOLUTION_1280_800;
			} else if (isBetween(width, 1280, 1025)
					&& isBetween(height, 720, 601)) {
				resolution = RESOLUTION_1280_720;
			} else if (isBetween(width, 1024, 900) && isBetween(height, 768, 641)) {
				resolution = RESOLUTION_1024_768;
			} else if (isBetween(width, 960, 855)
					&& isBetween(height, 640, 541)) {
				resolution = RESOLUTION_960_640;
			} else if (isBetween(width, 960, 855)
					&& isBetween(height, 540, 400)) {
				resolution = RESOLUTION_960_540;
			} else if (isBetween(width, 854, 801)
					&& isBetween(height, 480, 300)) {
				resolution = RESOLUTION_854_480;
			} else if (isBetween(width, 800, 700)
					&& isBetween(height, 480, 300)) {
				resolution = RESOLUTION_800_480;
			} else if (isBetween(width, 480, 400) && isBetween(height, 320, 280)) {
				resolution = RESOLUTION_480_320;
			}
			return config.getResMap().get(resolution);
		}
		return null;
	}

	/**
	 * The entry for Build.CPU_ABI is used if present, otherwise the KEY_DEFAULT entry.
	 */
	private Resource getLibResource(Config config) {
		if (config != null && config.getLibMap() != null) {
			Resource res = config.getLibMap().get(Build.CPU_ABI);
			if (res == null) {
				res = config.getLibMap().get(Config.KEY_DEFAULT);
			}
			return res;
		}
		return null;
	}

	/**
	 * Each of the two files is added only if it is missing or its md5 differs from the config. If
	 * the saved config had the same md5, its progress is kept along with the partial file;
	 * otherwise the stale file is deleted so ranged writes start fresh. The result may be empty.
	 */
	private HashMap<Resource, File> buildResourceDownloadMap(Config config) {
		HashMap<Resource, File> retMap = new HashMap<Resource, File>();
		Resource res = getClosestResource(config);
		File orgFile;
		Resource savedResource;
		if (res != null) {
			orgFile = new File(Cocos2dxHelper.getOutDir(this),
					"resources.dat");
			if (!orgFile.exists() || !res.getMd5().equals(Md5Check.md5sum(orgFile))) {
				savedResource = getClosestResource(savedConfig);
				if (savedResource != null
						&& TextUtils.equals(savedResource.getMd5(), res.getMd5())) {
					res.setInfos(savedResource.getInfos());
					res.setDownloaded(savedResource.getDownloaded());
				} else {
					if (orgFile.exists()) {
						orgFile.delete();
					}
				}
				retMap.put(res, orgFile);
			}
		}
		res = getLibResource(config);
		if (res != null) {
			orgFile = new File(getFilesDir(), "liblongjiang.so");
			if (!orgFile.exists() || !res.getMd5().equals(Md5Check.md5sum(orgFile))) {
				savedResource = getLibResource(savedConfig);
				if (savedResource != null
						&& TextUtils.equals(savedResource.getMd5(), res.getMd5())) {
					res.setInfos(savedResource.getInfos());
					res.setDownloaded(savedResource.getDownloaded());
				} else {
					if (orgFile.exists()) {
						orgFile.delete();
					}
				}
				retMap.put(res, orgFile);
			}
		}
		return retMap;
	}

	/**
	 * Waits at most about 200 ms in total. shutdownNow interrupts running tasks, and any blocked
	 * in wait() leave through their catch, where isExited ends their loops.
	 */
	private void shutdownAndAwaitTermination(ExecutorService pool) {
		if (pool != null) {
			pool.shutdown(); // Disable new tasks from being submitted
			try {
				// Wait a while for existing tasks to terminate
				if (!pool.awaitTermination(100, TimeUnit.MILLISECONDS)) {
					pool.shutdownNow(); // Cancel currently executing tasks
					// Wait a while for tasks to respond to being cancelled
					pool.awaitTermination(100, TimeUnit.MILLISECONDS);
				}
			} catch (InterruptedException ie) {
				// (Re-)Cancel if current thread also interrupted
				pool.shutdownNow();
				// Preserve interrupt status
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitConfirmDialog();
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isExited = true;
		notifyAllThread(resDownloadMap);
		shutdownAndAwaitTermination(executorService);
		if(config != null){
			saveObject(config, new File(getFilesDir(), LibConfig.CONFIG_SAVE_FILE));
		}
		if (resDownloadMap != null) {
			resDownloadMap.clear();
			resDownloadMap = null;
		}
		if(checkDialog != null){
			checkDialog.dismiss();
			checkDialog = null;
		}
		if(tasks != null){
			tasks.clear();
			tasks = null;
		}
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		if(cancelTimer != null){
			cancelTimer.cancel();
			cancelTimer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		orientationListener = null;
		accelerometerRotation = 0;
		try {
			accelerometerRotation = Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		if (accelerometerRotation != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && orientationListener == null) {
			orientationListener = new MyOrientationEventListener(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (orientationListener != null) {
			orientationListener.disable(); // onResume makes a new one
		}
	}

	private void updateProgress() {
		// Maps the byte ratio to pixels and fills right, then middle, then left, after zeroing all
		// three. Example: right 100, mid 200, left 100 (total 400) at 50% gives display 200, so
		// right becomes 100 and mid 100. A zero total gives NaN or infinity, and the bar stays
		// empty.
		int display = (int) (((1.0f * mCurrDownLoadSize / mCurrTotalSize)) * totalWidth);

		LinearLayout.LayoutParams rightLp = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();
		rightLp.width = 0;
		rightLayout.setLayoutParams(rightLp);
		LinearLayout.LayoutParams midLp = (LinearLayout.LayoutParams) midLayout.getLayoutParams();
		midLp.width = 0;
		midLayout.setLayoutParams(midLp);
		LinearLayout.LayoutParams leftLp = (LinearLayout.LayoutParams) leftLayout.getLayoutParams();
		leftLp.width = 0;
		leftLayout.setLayoutParams(leftLp);
		if (display <= rightWidth) {
			rightLp.width = display;
			rightLayout.setLayoutParams(rightLp);
		}else if (display <= rightWidth + midWidth) {
			rightLp.width = rightWidth;
			rightLayout.setLayoutParams(rightLp);
			midLp.width = display - rightWidth;
			midLayout.setLayoutParams(midLp);
		}else if (display <= totalWidth) {
			rightLp.width = rightWidth;
			rightLayout.setLayoutParams(rightLp);
			midLp.width = midWidth;
			midLayout.setLayoutParams(midLp);
			leftLp.width = display - rightWidth - midWidth;
			leftLayout.setLayoutParams(leftLp);
		}
	}

	/**
	 * Java serialization, so every object inside the config must be Serializable. Failures are
	 * only logged.
	 */
	private void saveObject(Object obj, File file) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the file is missing or any read or class-resolution error occurs.
	 */
	private Object readObject(File file) {
		if (!file.exists()) {
			return null;
		} else {
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(fin);
				Object o = oin.readObject();
				oin.close();
				return o;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fin != null) {
						fin.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * The flag is raised before the dialog appears, so tasks pause at their next buffer. Confirm
	 * finishes the activity, whose onDestroy wakes and stops them; cancel clears the flag and
	 * wakes them to continue.
	 */
	public void showExitConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.update_cancel_msg));
		builder.setTitle(getString(R.string.update_cancel_title));
		builder.setPositiveButton(getString(R.string.btn_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
						isDownloadStopped = false;
					}
				});
		builder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isDownloadStopped = false;
						notifyAllThread(resDownloadMap);
					}
				});

		isDownloadStopped = true;
		builder.create().show();
	}

	/**
	 * Wakes every task blocked in wait() on a resource's lock; each task then rechecks isExited.
	 */
	private void notifyAllThread(HashMap<Resource, File> map) {
		if(map != null){
		Iterator<Entry<Resource, File>> iter = map
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Resource, File> m = iter
					.next();
			Resource res = m.getKey();
			synchronized (res.lock) {
				res.lock.notifyAll();
			}
		}
		}
	}

	/**
	 * Compares the file's md5 with the config version's md5, ignoring case. It is false when there
	 * is no file, config or version.
	 */
	public boolean checkVersionMd5(File resFile) {
		if (resFile != null && resFile.exists() && config != null) {
			Resource ver = config.getVersion();
			if (ver != null) {
				return (Md5Check.md5sum(resFile).equalsIgnoreCase(ver.getMd5()));
			}
		}
		return false;
	}

	/**
	 * Runs on the main thread after each task finishes a pass. It proceeds once no task remains or
	 * the byte count reaches the total, unless a retry is being set up. Progress messages posted
	 * earlier have already been counted, because the handler processes messages in order.
	 */
	private void checkForStartMainActivity() {
		synchronized (tasks) {
			if (!retrying && !isFinishing() && (tasks.size() <= 0 || mCurrDownLoadSize == mCurrTotalSize)) {
				if (mCurrDownloadType == DOWNLOAD_TYPE_APK) {
					File apkFile = new File(Cocos2dxHelper.getOutDir(this),
							LibConfig.APK_FILE_NAME);
					// A bad APK resets every entry's progress and segments, so divide builds new
					// ranges when versionUpdate runs again.
					if (!checkVersionMd5(apkFile)) {
						Toast.makeText(this,
								getString(R.string.apk_download_uncompleted),
								Toast.LENGTH_LONG).show();
						Iterator<Entry<Resource, File>> iter = resDownloadMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<Resource, File> m = iter.next();
							Resource res = m.getKey();
							res.setDownloaded(0);
							res.setInfos(null);
						}
						// may wait for the use-wifi answer: not on the UI thread, which shows the question
						retrying = true;
						new Thread() {
							public void run() {
								versionUpdate();
							}
						}.start();
					} else {
						MobclickAgent.onEventEnd(this, LibConfig.UMENG_EVENT_APK_UPDATE);
						// Opens the system package installer on the downloaded file through a file
						// Uri, then closes this screen.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apkFile),
								"application/vnd.android.package-archive");
						startActivity(intent);
						finish();
					}
				} else if (mCurrDownloadType == DOWNLOAD_TYPE_RESOURCE) {
					if (resDownloadMap != null) {
						HashMap<Resource, File> unCompletedMap = new HashMap<Resource, File>();
						for (Map.Entry<Resource, File> entry : resDownloadMap
								.entrySet()) {
							if (entry.getValue() != null) {
								// A file shorter than its declared size counts as incomplete and
								// is downloaded again from zero. Files at full length are not
								// md5-checked here.
								if (entry.getValue().length() < entry.getKey()
										.getSize()) {
									entry.getKey().setDownloaded(0);
									if (entry.getKey().getInfos() != null) {
										entry.getKey().setInfos(null);
									}
									unCompletedMap.put(entry.getKey(),
											entry.getValue());
								}
							}
						}
						if (unCompletedMap.size() > 0) {
							Toast.makeText(
									this,
									getString(R.string.res_download_uncompleted),
									Toast.LENGTH_LONG).show();
							resDownloadMap = unCompletedMap;
							// may wait for the use-wifi answer: not on the UI thread, which shows the question
							retrying = true;
							new Thread() {
								public void run() {
									resourceUpdate();
								}
							}.start();
							return;
						}
					}
					MobclickAgent.onEventEnd(this, LibConfig.UMENG_EVENT_RES_UPDATE);
					Intent intent = new Intent(this,
							Cocos2dxHelper.PLATFORM_INST
									.getNextActivityAfterUpdate());
					// KEY_RUNABLE is set to true on every hand-off to the next activity from this
					// class.
					intent.putExtra(LibConfig.KEY_RUNABLE, true);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Holds only a weak reference to the activity. It is created in onCreate on the main thread,
	 * so every case here runs on the UI thread.
	 */
	static class DownloadHandler extends Handler {

		private final WeakReference<UpdateActivity> mActivity;
		/**
		 * 百分比格式
		 */
		private DecimalFormat format;

		public DownloadHandler(UpdateActivity activity) {
			this.mActivity = new WeakReference<UpdateActivity>(activity);
			// Percent format with up to two decimal places; in an English locale, 0.1234 shows as
			// 12.34%.
			format = (DecimalFormat) DecimalFormat.getPercentInstance();
			format.setMaximumFractionDigits(2);
		}

		@Override
		public void handleMessage(Message msg) {
			UpdateActivity activity = mActivity.get();

			switch (msg.what) {
			case ACTION_CANCEL_DOWNLOAD: {
				Intent intent = new Intent(activity,
						Cocos2dxHelper.PLATFORM_INST
								.getNextActivityAfterUpdate());
				intent.putExtra(LibConfig.KEY_RUNABLE, true);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
			case ACTION_UPDATE_PROGRESS:
				// Adds the bytes written by one buffer, as carried in arg1. Since only the main
				// thread changes the counter here, concurrent tasks do not race on it.
				mCurrDownLoadSize += msg.arg1;
				activity.showUpdateProgress();
				activity.updateProgress();
				activity.downloadText.setText(format.format((float) mCurrDownLoadSize
						/ (mCurrTotalSize * 1.0f)));
				break;
			case ACTION_SHOW_NETWORK_ERROR:
				if (activity.checkDialog != null
						&& activity.checkDialog.isShowing()) {
					activity.checkDialog.dismiss();
				}
				UIHelper.showNetworkErrorDialog(activity);
				break;
			case ACTION_SHOW_NETWORK_WIFI_ERROR:
				showUseWifiDialog(activity);
				break;
			case ACTION_UPDATE_TIP: {
				int tipResId = activity.getTipResId();
				String tip = activity.getResources().getString(tipResId);
				activity.tipText.setText(tip);
			}
				break;
			case ACTION_CONNECT_SERVER_FAILED:
				// The fallback launches the next activity only when both the resource file and the
				// library file are already on disk from an earlier run.
				File resFile = new File(
						Cocos2dxHelper.getOutDir(activity), "resources.dat");
				File libFile = new File(activity.getFilesDir(),
						"liblongjiang.so");
				if (resFile.exists() && libFile.exists()) {
					Intent intent = new Intent(activity,
							Cocos2dxHelper.PLATFORM_INST
									.getNextActivityAfterUpdate());
					intent.putExtra(LibConfig.KEY_RUNABLE, true);
					activity.startActivity(intent);
					activity.finish();
				} else {
					if (activity.getCheckDialog() != null
							&& activity.getCheckDialog().isShowing()) {
						activity.getCheckDialog().dismiss();
						activity.setCheckDialog(null);
					}
					UIHelper.showVersionCheckFailedDialog(activity);
				}
				break;
			case ACTION_START_MAIN_ACTIVITY:
				activity.checkForStartMainActivity();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Static so that DownloadTask and the timers can post to it. Each onCreate replaces it.
	 */
	private static DownloadHandler mHandler;

	static void showUseWifiDialog(final Activity activity) {
		// Not cancelable, so the thread waiting on lock is only released by a button. Confirm just
		// wakes it; cancel sets isExited first so the released thread's tasks stop, then exits the
		// app.
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.use_wifi_title))
				.setMessage(activity.getString(R.string.use_wifi_msg))
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.btn_confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								synchronized (getLock()) {
									getLock().notifyAll();
								}
							}
						})
				.setNegativeButton(activity.getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								synchronized (getLock()) {
									isExited = true;
									getLock().notifyAll();
								}
								dialog.dismiss();
								UIHelper.exit(activity);
							}
						}).show();
	}
	
	 /**
	  * Downloads one byte range of one resource into the shared destination file at its own
	  * offset. This lets several segments of the same file run in parallel on the pool.
	  */
	 class DownloadTask implements Runnable {

		private Resource resource;
		private File outputFile;
		private DownloadInfo downloadInfo;

		public DownloadTask(Resource res, File file, DownloadInfo info) {
			this.resource = res;
			this.outputFile = file;
			this.downloadInfo = info;
		}

		@Override
		public void run() {
			HttpURLConnection httpConn = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			int count = 0;
			if (DeviceUtil.isNetworkAvailable(UpdateActivity.this)) {
				while (count < LibConfig.HTTP_RETRY_TIMES && !isExited) {
					try {
						// Resumes after the bytes already saved. For a segment 0-99 with 40 bytes
						// done, it requests bytes=40-99.
						int start = downloadInfo.getStart()
								+ downloadInfo.getDownloaded();
						if (start > downloadInfo.getEnd()) {
							break; // already done: still leaves the task list below
						}
						URL url = new URL(this.resource.getUrl());
						httpConn = (HttpURLConnection) url.openConnection();
						httpConn.setConnectTimeout(LibConfig.CONNECT_TIMEOUT);
						httpConn.setReadTimeout(LibConfig.SOCKET_TIMEOUT);
						// Keep-alive is turned off on SDK versions before Froyo.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
							System.setProperty("http.keepAlive", "false");
						}
						httpConn.addRequestProperty("Range",
								"bytes=" + start + "-" + downloadInfo.getEnd());
						httpConn.connect();
						is = httpConn.getInputStream();
						if (!this.outputFile.exists()) {
							this.outputFile.createNewFile();
						}
						raf = new RandomAccessFile(this.outputFile, "rw");
						// Writing starts at the absolute file offset, so segments may finish in
						// any order and still land in the right place.
						raf.seek(start);
						byte[] buf = new byte[LibConfig.BUFFER_SIZE];
						int offset;
						while ((offset = is.read(buf)) > 0) {
							// The pause wait and the per-resource byte counts share resource.lock.
							// wait() releases the lock until notifyAllThread wakes it, and then
							// the writing continues.
							synchronized (this.resource.lock) {
								if (isDownloadStopped) {
									this.resource.lock.wait();
								}
								if (isExited) {
									break;
								}
								raf.write(buf, 0, offset);
								downloadInfo.setDownloaded(downloadInfo
										.getDownloaded() + offset);
								this.resource.setDownloaded(this.resource
										.getDownloaded() + offset);
								Message msg = Message.obtain(mHandler,
										ACTION_UPDATE_PROGRESS, offset, 0);
								mHandler.sendMessage(msg);
							}
						}
						is.close();
						raf.close();
						httpConn.disconnect();
						// A normal end of stream also ends the retry loop, even if the range came
						// back short. The isCompleted check below re-queues such a segment.
						count = LibConfig.HTTP_RETRY_TIMES;
					} catch (Exception e) {
						try {
							if (httpConn != null) {
								httpConn.disconnect();
							}
							if (is != null) {
								is.close();
							}
							if(raf != null){
								raf.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						 e.printStackTrace();
						 // Each failure uses one attempt. The next attempt resumes from the
						 // updated downloaded count.
						 count++;
					}
				}
				if (!isExited) {
					// Removing and re-adding happen under the tasks monitor; addTask takes the
					// same monitor again, which Java allows. An incomplete segment is queued again
					// with a fresh attempt count, and a completion check is posted either way.
					synchronized (tasks) {
						tasks.remove(this);
						if (!downloadInfo.isCompleted()) {
							addTask(this);
						}
						mHandler.sendMessage(Message.obtain(mHandler,
								ACTION_START_MAIN_ACTIVITY));
					}
				}
			} else {
				// Without a network the task reports an error and stays in the task list.
				Message msg = Message.obtain(mHandler,
						ACTION_SHOW_NETWORK_ERROR);
				mHandler.sendMessage(msg);
			}
		}

	}
	 /**
	  * State for the sensor-driven rotation. oldOrientationType remembers the last requested
	  * orientation so repeated angles do not re-request it.
	  */
	 private OrientationEventListener orientationListener = null;
	 private int accelerometerRotation = 0;
	 private int oldOrientationType = -1;
	 /**
	  * Maps sensor angles to landscape only: 45-134° gives reverse landscape, 225-314° gives
	  * landscape, and other angles are ignored. For example, 90 requests reverse landscape once
	  * and is not requested again until the other side is reached.
	  */
	 class MyOrientationEventListener extends OrientationEventListener {
		
		public MyOrientationEventListener(Context context) {
			super(context);
			enable();
		}
	
		@Override
		public void onOrientationChanged(int orientation) {
			int newOrientationType = -1;
			if (orientation >= 45 && orientation < 135) {
				newOrientationType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			} else if (orientation >= 225 && orientation < 315) {
				newOrientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
			if(newOrientationType != -1 && newOrientationType != oldOrientationType){
				setRequestedOrientation(newOrientationType);
				oldOrientationType = newOrientationType;
			}
		}
	}
}
