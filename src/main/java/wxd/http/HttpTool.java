/*
 * Sends form parameters to a URL by GET or POST through HttpURLConnection and returns the body as
 * a UTF-8 string, or null when the status is not 200.
 */
package wxd.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class HttpTool {
	/**
	 * 请求服务器
	 * @param url 地址
	 * @param params 参数
	 * @param method 1:POST, 其他:GET
	 * @return 返回的字符串,服务器未成功响应返回null
	 * @throws IOException 网络连接异常
	 */
	public static String toString(String url, ArrayList<BasicNameValuePair> params, int method) throws IOException {
		StringBuilder query = new StringBuilder();
		for (BasicNameValuePair param : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			// Only values are URL-encoded and names go in as given, so the pair (q, "a b") becomes
			// q=a+b.
			query.append(param.getName()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		// For GET the query follows a '?', which is added even when the query is empty. For POST
		// the URL is used as is and the query is sent as the body.
		HttpURLConnection conn = (HttpURLConnection) new URL(method == 1 ? url : url + "?" + query).openConnection();
		// Both timeouts are 10 seconds, and an expired timeout reaches the caller as an
		// IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (method == 1) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = conn.getOutputStream();
				os.write(query.toString().getBytes("UTF-8"));
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
