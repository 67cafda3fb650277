/*
 * Plain holder for one game server entry: its sid, a numeric code and a display name, each set and
 * read through accessors.
 */
package wxd.bean;

/**
 * 游戏区服
 */
public class GameServer {
	private int sid;
	private int code;
	private String name;

	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
