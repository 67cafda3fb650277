/*
 * Represents one locally stored account, built whole by the constructor and rebuilt from database
 * rows by UserDao. After construction, only the password, the last-login flag and the
 * remember-password state can change. The three int flags use 1 to mean set.
 */
package wxd.bean;

/**
 * 本地保存的账号
 */
public class User {
	private String username;
	private String password;
	private String nickname;
	private int isLastTime;// 1:最后一次登陆的账号
	private int isQuick;// 1:快速游戏账号
	private int state;// 1:记住密码

	/**
	 * The argument order matches the order in which UserDao.query reads the columns from the
	 * cursor.
	 */
	public User(String username, String password, String nickname, int isLastTime, int isQuick, int state) {
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.isLastTime = isLastTime;
		this.isQuick = isQuick;
		this.state = state;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public int getIsLastTime() {
		return isLastTime;
	}

	public void setIsLastTime(int isLastTime) {
		this.isLastTime = isLastTime;
	}

	public int getIsQuick() {
		return isQuick;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
