/*
 * Describes one downloadable item parsed from JSON: its key, URL, expected MD5, size and version
 * code. It also carries local download state (bytes downloaded, computed MD5, chunk infos) that
 * parse leaves at defaults. Two checks compare the expected and local state to decide whether a
 * download is complete and whether it matches.
 */
package com.mitalio.meta;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Random;
import java.util.Vector;

import org.json.JSONObject;

public class Resource implements Serializable {

	private static final long serialVersionUID = -95753278344118731L;

	private static final Random random = new Random(System.currentTimeMillis());

	private String keyValue;
	private String url;
	private String md5;
	private String localMd5; 
	private int size;
	private int downloaded;
	private int versionCode;
	private Vector<DownloadInfo> infos;

	/**
	 * Each instance gets a value from the shared seeded Random at construction; the public field
	 * can be replaced.
	 */
	public Integer lock;

	public Resource() {
		lock = random.nextInt();
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getLocalMd5() {
		return localMd5;
	}

	public void setLocalMd5(String localMd5) {
		this.localMd5 = localMd5;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public Vector<DownloadInfo> getInfos() {
		return infos;
	}

	public void setInfos(Vector<DownloadInfo> infos) {
		this.infos = infos;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isDownloadCompleted() {
		// Exact equality only: size 1024 with 1024 downloaded is complete. A parsed size of -1
		// (missing key) never matches a non-negative count.
		return downloaded == size;
	}

	public boolean isDownloadCorrect() {
		// TextUtils.equals treats two nulls as equal. A freshly parsed resource has md5 "" and
		// localMd5 null, so it reports false until localMd5 is set.
		return TextUtils.equals(md5, localMd5);
	}

	public static Resource parse(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Resource res = new Resource();
		// Defaults: keyValue and url null, md5 empty, size -1, versionCode 0.
		res.keyValue = jsonObj.optString(Config.KEY_KEY_VALUE, null);
		res.md5  	 = jsonObj.optString(Config.KEY_MD5, "");
		res.size 	 = jsonObj.optInt(Config.KEY_SIZE, -1);
		res.url  	 = jsonObj.optString(Config.KEY_URL, null);
		res.versionCode  = jsonObj.optInt(Config.KEY_VERSION_CODE, 0);
		return res;
	}
}
