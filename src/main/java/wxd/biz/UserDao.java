/*
 * Stores local accounts in a SQLite table with one row per username, through SQLiteOpenHelper.
 * When the incoming user has isLastTime set, insert and update first clear that flag on every row.
 * After either call, at most one row therefore holds isLastTime 1. Reads go through query, which
 * turns each row into a User in _id order.
 */
package wxd.biz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import wxd.bean.User;

/**
 * 本地账号数据库
 */
public class UserDao extends SQLiteOpenHelper {
	private static final String TABLE = "user";

	public UserDao(Context context) {
		super(context, "wxd_user.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The unique constraint on username is what lets insert's CONFLICT_REPLACE overwrite an
		// existing account instead of adding a second row.
		db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, username text unique,"
				+ " password text, nickname text, isLastTime integer, isQuick integer, state integer)");
	}

	/**
	 * The schema is at version 1, and an upgrade does nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 保存账号,已有同名账号时覆盖 */
	public void insert(User user) {
		SQLiteDatabase db = getWritableDatabase();
		clearLastTime(db, user);
		// CONFLICT_REPLACE deletes the conflicting row and inserts a new one. A replaced account
		// therefore gets a new _id and moves to the end of findAll's order.
		db.insertWithOnConflict(TABLE, null, values(user), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(User user) {
		SQLiteDatabase db = getWritableDatabase();
		clearLastTime(db, user);
		// If the username is not stored, no row is updated, but the flag clearing above has
		// already run.
		db.update(TABLE, values(user), "username=?", new String[] { user.getUsername() });
	}

	/** @return 该用户名的账号,没有返回null */
	public User find(String username) {
		ArrayList<User> users = query("username=?", new String[] { username });
		// Because username is unique, at most one row can match.
		return users.isEmpty() ? null : users.get(0);
	}

	public ArrayList<User> findAll() {
		return query(null, null);
	}

	// 只有一个最后登陆的账号
	private void clearLastTime(SQLiteDatabase db, User user) {
		if (user.getIsLastTime() == 1) {
			ContentValues cv = new ContentValues();
			cv.put("isLastTime", 0);
			// A null where clause changes every row, including the one about to be written.
			db.update(TABLE, cv, null, null);
		}
	}

	private ContentValues values(User user) {
		ContentValues cv = new ContentValues();
		cv.put("username", user.getUsername());
		cv.put("password", user.getPassword());
		cv.put("nickname", user.getNickname());
		cv.put("isLastTime", user.getIsLastTime());
		cv.put("isQuick", user.getIsQuick());
		cv.put("state", user.getState());
		return cv;
	}

	private ArrayList<User> query(String selection, String[] args) {
		ArrayList<User> users = new ArrayList<User>();
		// Sorting by _id returns the accounts in the order they were inserted.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id");
		while (c.moveToNext()) {
			users.add(new User(c.getString(c.getColumnIndex("username")), c.getString(c.getColumnIndex("password")),
					c.getString(c.getColumnIndex("nickname")), c.getInt(c.getColumnIndex("isLastTime")),
					c.getInt(c.getColumnIndex("isQuick")), c.getInt(c.getColumnIndex("state"))));
		}
		// The cursor is closed once every row has been copied into the list.
		c.close();
		return users;
	}
}
