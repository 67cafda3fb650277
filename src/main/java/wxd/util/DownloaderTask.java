/*
 * Downloads a package URL in the background through UtilBiz.DownLoadData, with an indeterminate
 * progress dialog when started from an Activity. On result 0 it opens the saved file with the
 * package installer; on any other result it shows a failure toast.
 */
package wxd.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import wxd.biz.UtilBiz;

/**
 * 下载安装包到SD卡,完成后打开安装
 */
public class DownloaderTask extends AsyncTask<String, Integer, Integer> {

	private Context context;
	private ProgressDialog dialog;
	private String fileName;

	public DownloaderTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// A progress dialog needs an Activity window, so other contexts run without one.
		if (context instanceof Activity) {
			dialog = ProgressDialog.show(context, null, "下载中..请稍后..", true);
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		// The file name is the URL's last path segment, and it is kept in a field so onPostExecute
		// can build the same path.
		fileName = Uri.parse(params[0]).getLastPathSegment();
		return new UtilBiz().DownLoadData(params[0], fileName);
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result == 0) {
			// The install path is built from Conet.DirName and the saved file name, so it has to
			// match where DownLoadData writes.
			File file = new File(Environment.getExternalStorageDirectory() + "/" + Conet.DirName + "/" + fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// NEW_TASK lets startActivity work when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}
}
