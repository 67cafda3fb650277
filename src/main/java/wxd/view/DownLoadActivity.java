/*
 * Shows an update message from the intent and downloads the file named by the intent's "path"
 * extra on a background thread, then hands the saved file to the package installer. The worker
 * thread reports to a main-thread Handler with codes 0 (total length), 1 (bytes so far), 2 (done)
 * and 3 (failed). The download button's label also serves as the screen's state: "下载" starts a
 * download, "下载中" marks one in progress, and "安装" installs the finished file. onPause pauses an
 * existing downloader and onResume starts a fresh download task for it.
 */
package wxd.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.File;

import wxd.download.CompleteListener;
import wxd.download.DatabaseUtil;
import wxd.download.FileDownloader;
import wxd.util.Conet;

/**
 * 下载窗口
 */
public class DownLoadActivity extends Activity {
	/**
	 * Relative to external storage. installApp and validateFile both append the last segment of
	 * path, so a path ending in "/a/game.apk" maps to the external storage root + "/" +
	 * Conet.DirName + "/download/game.apk".
	 */
	public static String downloadPath = "/"+Conet.DirName+"/download/";
	private Button btn_download;// 下载按钮
	private ProgressBar progressBar;// 进度条
	private TextView tv_show;// 显示下载进程百分比
	private TextView tv_updateInfo;// 显示下载文本
	private LinearLayout linear_downloadview;
	private String path;
	FileDownloader fileDownloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_activity_download);
		linear_downloadview = (LinearLayout) findViewById(R.id.linear_downloadview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_updateInfo = (TextView) findViewById(R.id.tv_updateInfo);
		btn_download = (Button) findViewById(R.id.btn_download);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		// May be null or empty; doClick then changes the UI but starts no task.
		path = intent.getStringExtra("path");
		if (!TextUtils.isEmpty(content)) {
			tv_updateInfo.setText(content);
		}
	}

	public void finishClick(View view) {
		finish();
	}

	public void doClick(View view) {
		// The label is compared rather than a flag field, so the literal strings here, in the
		// handler and in the layout must match exactly.
		if (btn_download.getText().equals("下载")) {
			btn_download.setText("下载中");
			btn_download.setEnabled(false);
			linear_downloadview.setVisibility(View.VISIBLE);

			// With an empty path the button stays disabled on "下载中" and no thread is started.
			if (!TextUtils.isEmpty(path))
				createDownloadTask();
		} else if (btn_download.getText().equals("安装")) {
			validateFile(path);
			installApp(path);
		}
	}

	private void createDownloadTask() {
		new Thread() {
			public void run() {
				try {
					// Runs on the worker thread before the downloader is built.
					validateFile(path);// 文件不存在时删除下载记录
					// The handler is also passed to the downloader, so messages can reach it from
					// outside this method.
					fileDownloader = new FileDownloader(path, handler, DownLoadActivity.this);
					fileDownloader.Download(new CompleteListener() {
						public void isComplete(int size) {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from validateFile or the constructor, is
					// reported as code 3.
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		// Starts at 1 and is replaced when a code 0 message arrives.
		int fileLength = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 文件长度

				fileLength = msg.getData().getInt("filelength");
				progressBar.setMax(fileLength);
				break;
			case 1:// 下载进度

				int currentLength = msg.getData().getInt("currentlength");
				if (currentLength != 0 && fileLength != 0) {
					progressBar.setProgress(currentLength);
					// Example: 512 of 2048 bytes gives 512/2048 = 0.25, times 100, so 25%.
					int showProgress = (int) ((float) currentLength / fileLength * 100);
					tv_show.setText("已下载 : " + showProgress + "%");
					if (currentLength == fileLength) {
						tv_show.setText(" 下载完成：" + showProgress + "%");
					}
				}
				break;
			case 2:// 完成
				// Acts only when the label is "下载中", so a repeated code 2 after the switch to "安装"
				// does nothing.
				if (!btn_download.getText().equals("安装")) {
					if (btn_download.getText().equals("下载中")) {
						btn_download.setText("安装");
						btn_download.setEnabled(true);
						linear_downloadview.setVisibility(View.GONE);
						installApp(path);
					}
				}
				break;
			case 3:// 失败,可以重新下载
				// Clearing the downloader stops onResume from starting a new task after a failure.
				fileDownloader = null;
				btn_download.setText("下载");
				btn_download.setEnabled(true);
				Toast.makeText(DownLoadActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		if (fileDownloader != null) {
			// Each resume builds a new thread and a new FileDownloader. The field stays null until
			// the first task's thread assigns it.
			createDownloadTask();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (fileDownloader != null) {
			fileDownloader.setPause();
		}
	}

	void installApp(String mPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Same file name rule as validateFile, taking everything after the last '/'.
		String saveFilePath =Environment.getExternalStorageDirectory() + downloadPath + mPath.substring(mPath.lastIndexOf('/') + 1);
		intent.setDataAndType(Uri.fromFile(new File(saveFilePath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 本地文件不存在时删除其下载记录
	void validateFile(String mPath) {
		String saveFilePath = Environment
				.getExternalStorageDirectory()
				+ downloadPath + mPath.substring(mPath.lastIndexOf('/') + 1);
		File file = new File(saveFilePath);
		if (!file.exists()) {
			new DatabaseUtil(this).delete(mPath, 0);
		}
	}
}
