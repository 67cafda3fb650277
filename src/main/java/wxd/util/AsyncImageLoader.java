/*
 * Returns bitmaps from a cache of soft references keyed by URL and shared across the process. On a
 * miss it starts a thread that fetches and decodes the image, caches it and calls back on the main
 * thread. The caller gets null on a miss and receives the image only through the callback.
 */
package wxd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片,内存缓存
 */
public class AsyncImageLoader {

	/**
	 * With soft references the runtime can reclaim bitmaps under memory pressure, and a cleared
	 * entry counts as a miss and is fetched again.
	 */
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * @return 缓存中的图片;没有时后台下载,完成后在主线程回调cb,返回null
	 */
	public Bitmap loadImage(final String url, final Callback cb) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// The map is a plain HashMap that the fetch threads write to, so each access locks on it.
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			Bitmap cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		// Two calls for the same uncached URL each start their own download.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					// If the stream does not decode, the result is null, so nothing is cached and
					// no callback is made.
					if (bitmap == null) {
						return;
					}
					synchronized (imageCache) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							cb.imageLoaded(url, bitmap);
						}
					});
				} catch (Exception e) {
					// A network or decode exception is printed, and the callback is not called.
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface Callback {
		void imageLoaded(String path, Bitmap bitmap);
	}
}
