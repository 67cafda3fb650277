/*
 * Holds one serializable byte range of a resource download and counts how many of its bytes have
 * arrived.
 */
package com.mitalio.meta;

import java.io.Serializable;

// one byte range [start, end] of a resource download
public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 4253918277396548210L;

	private int start;
	private int end;
	private int downloaded;

	public DownloadInfo(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * The range includes both ends: with start 0 and end 99, it completes when downloaded reaches
	 * 100, because 0 + 100 > 99.
	 */
	public boolean isCompleted() {
		return start + downloaded > end;
	}
}
