/*
 * Carries a game's settings as read from the server. These are the recommended-game flag and its
 * download address, the notice flag and text, and the game's id and name with its currency,
 * exchange ratio and pay-amount options. GameInforBiz fills it through the setters: getGame sets
 * the game and payment fields, and getGameInformation adds the status, title, url and notice
 * fields.
 */
package wxd.bean;

/**
 * 游戏信息
 */
public class GameInformation {
	private int status;// 1:显示推荐游戏
	private String title;
	private String url;// 推荐游戏下载地址
	private int isNotice;// 0:无公告
	private String notice;
	/**
	 * Game id, read from the JSON key gid.
	 */
	private int gid;
	private String gameName;
	private String exchange;// 兑换比例
	private String currency;// 游戏币名称
	/**
	 * Holds the URL-decoded has_pay_rate string as is; this class does not split it into amounts.
	 */
	private String has_pay_rate;// 充值金额选项

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getIsNotice() {
		return isNotice;
	}
	public void setIsNotice(int isNotice) {
		this.isNotice = isNotice;
	}
	public String getNotice() {
		return notice;
	}
	public void setNotice(String notice) {
		this.notice = notice;
	}
	public int getGid() {
		return gid;
	}
	public void setGid(int gid) {
		this.gid = gid;
	}
	public String getGameName() {
		return gameName;
	}
	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
	public String getExchange() {
		return exchange;
	}
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getHas_pay_rate() {
		return has_pay_rate;
	}
	public void setHas_pay_rate(String has_pay_rate) {
		this.has_pay_rate = has_pay_rate;
	}
}
