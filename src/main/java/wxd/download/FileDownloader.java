/*
 * Downloads one URL into a file under external storage named after the text after its last slash,
 * resuming from the byte count in DatabaseUtil. It sends the total length as message 0 and
 * progress as message 1 to the handler, and saves the offset after each chunk. When the full
 * length is reached, it deletes the record and calls the listener. Calling setPause from another
 * thread ends the loop and keeps the saved offset.
 */
package wxd.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import wxd.view.DownLoadActivity;

/**
 * 断点续传下载:what=0 文件长度(filelength),what=1 已下载长度(currentlength)
 */
public class FileDownloader {

	private String path;
	private Handler handler;
	private DatabaseUtil db;
	private volatile boolean pause;

	public FileDownloader(String path, Handler handler, Context context) {
		this.path = path;
		this.handler = handler;
		db = new DatabaseUtil(context);
	}

	/** 在调用者的后台线程中下载,完成时回调listener */
	public void Download(CompleteListener listener) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory() + DownLoadActivity.downloadPath
				+ path.substring(path.lastIndexOf('/') + 1));
		file.getParentFile().mkdirs();
		int done = db.getData(path);
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		// The Range header is sent only when saved progress exists.
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		// Without a 206 reply the server sends the whole body, so the offset goes back to 0.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			done = 0;// 服务器不支持续传,从头下载
		}
		// The content length covers only the bytes still to come. For example, done 4000 with 6000
		// bytes remaining gives a length of 10000.
		int length = done + conn.getContentLength();
		Message msg = handler.obtainMessage(0);
		msg.getData().putInt("filelength", length);
		handler.sendMessage(msg);
		if (done == 0) {
			// If there is no record but the file on disk already has the full length, it counts as
			// finished and the loop below does not run.
			if (file.length() == length) {
				done = length;// 记录已删除,文件已下载完成
			} else {
				file.delete();
			}
		}
		InputStream is = conn.getInputStream();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Seeking to done makes the resumed bytes land after the bytes already on disk.
		raf.seek(done);
		byte[] buf = new byte[8192];
		int len;
		while (done < length && !pause && (len = is.read(buf)) != -1) {
			raf.write(buf, 0, len);
			done += len;
			db.save(path, done);
			msg = handler.obtainMessage(1);
			msg.getData().putInt("currentlength", done);
			handler.sendMessage(msg);
		}
		raf.close();
		is.close();
		conn.disconnect();
		// A paused or cut-short download keeps its record, so the next call resumes from it.
		if (done == length) {
			db.delete(path, 0);
			listener.isComplete(length);
		}
		db.close();
	}

	/** 暂停,进度保留在数据库中 */
	public void setPause() {
		pause = true;
	}
}
