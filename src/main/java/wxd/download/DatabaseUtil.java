/*
 * Keeps resume progress for downloads in a SQLite table: one row per download path, with threadid
 * 0 and the number of bytes written so far. getData reads that count, save updates or inserts it,
 * and delete removes the row and closes the helper.
 */
package wxd.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录:每个下载地址已下载的长度(单线程下载,threadid为0)
 */
public class DatabaseUtil extends SQLiteOpenHelper {

	public DatabaseUtil(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid integer, downlength integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops all saved progress, so every download starts again from zero.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		onCreate(db);
	}

	/** 已下载的长度,没有记录返回0 */
	public int getData(String path) {
		Cursor cursor = getReadableDatabase().rawQuery(
				"select downlength from filedownlog where downpath=? and threadid=0", new String[] { path });
		// When there is no row the result is 0, which FileDownloader treats as a fresh start.
		int length = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return length;
	}

	/** 保存已下载的长度 */
	public void save(String path, int length) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("downlength", length);
		// update returns the number of rows changed. 0 means there is no row for this path yet, so
		// the path and thread id are added and the row is inserted.
		if (db.update("filedownlog", values, "downpath=? and threadid=0", new String[] { path }) == 0) {
			values.put("downpath", path);
			values.put("threadid", 0);
			db.insert("filedownlog", null, values);
		}
	}

	/** 删除下载记录 */
	public void delete(String path, int threadId) {
		getWritableDatabase().delete("filedownlog", "downpath=? and threadid=?",
				new String[] { path, threadId + "" });
		// The helper is closed after the delete; a later call to getReadableDatabase or
		// getWritableDatabase opens it again.
		close();
	}
}
