/*
 * Holds one activity notice entry as strings: title, publish date text, content and time.
 * MoreGameAdapter shows the title and title_time in its rows.
 */
package wxd.bean;

/**
 * 活动公告
 */
public class MoreGameInfo {
	/**
	 * The id has only a setter, so this class never reads it back.
	 */
	private String id;
	private String title_time;// 发布日期
	private String title;
	private String content;
	private String time;

	public void setId(String id) {
		this.id = id;
	}
	public String getTitle_time() {
		return title_time;
	}
	public void setTitle_time(String title_time) {
		this.title_time = title_time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
