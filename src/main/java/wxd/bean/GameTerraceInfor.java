/*
 * Holds one platform's configuration as a plain mutable bean: numeric ids, site, payment and
 * message URLs, operator names, support contacts, several shortcut URLs, a skin path, two integer
 * timestamps and a message port. Each field is private and reached only through its matching
 * getter and setter, and none of them checks or changes the value. Implementing Serializable lets
 * instances be written and read back through Java serialization.
 */
package wxd.bean;

import java.io.Serializable;

public class GameTerraceInfor implements Serializable {

	/**
	 * Fixed so that serialized instances still read back after compatible changes to the class;
	 * changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 3950022395953162901L;
	private int id;
	private int pid;// 平台id
	private String p_app_url;// 游戏站网址
	private String p_pay_url;
	private String p_message_url;// 游戏消息网址
	private String p_name;// 运营商名称
	private String p_name_english;// 运营商英文名称
	private String p_icon_name;// 游戏名称
	private String p_kf_qq;// 客服qq
	private String p_kf_tel;// 客服电话
	/**
	 * These URL fields and p_pic_path start as empty strings, so their getters return "" rather
	 * than null when nothing was set, unlike the other String fields, which start as null.
	 */
	private String p_game_g_url = "";//更多工会版本快捷方式
	private String p_game_l_url = "";//控制台版本快捷方式
	private String p_game_x_url = "";
	private String p_game_h_url = "";
	private String p_game_more_url = "";//更多版本快捷方式
	private String p_pic_path = "";//皮肤路径
	/**
	 * Both timestamps are plain ints that default to 0, and the class applies no unit or
	 * conversion to them.
	 */
	private int create_time;
	private int update_time;
	/**
	 * Defaults to 0 when never set, so an unset port cannot be told apart from an explicit 0.
	 */
	private int p_message_port;// 消息的端口号
	
	public String getP_pic_path() {
		return p_pic_path;
	}
	/**
	 * Setters store the argument as given, so passing null here replaces the empty-string default
	 * and the getter then returns null.
	 */
	public void setP_pic_path(String p_pic_path) {
		this.p_pic_path = p_pic_path;
	}
	public String getP_game_g_url() {
		return p_game_g_url;
	}
	public void setP_game_g_url(String p_game_g_url) {
		this.p_game_g_url = p_game_g_url;
	}
	public String getP_game_l_url() {
		return p_game_l_url;
	}
	public void setP_game_l_url(String p_game_l_url) {
		this.p_game_l_url = p_game_l_url;
	}
	public String getP_game_x_url() {
		return p_game_x_url;
	}
	public void setP_game_x_url(String p_game_x_url) {
		this.p_game_x_url = p_game_x_url;
	}
	public String getP_game_h_url() {
		return p_game_h_url;
	}
	public void setP_game_h_url(String p_game_h_url) {
		this.p_game_h_url = p_game_h_url;
	}
	public String getP_game_more_url() {
		return p_game_more_url;
	}
	public void setP_game_more_url(String p_game_more_url) {
		this.p_game_more_url = p_game_more_url;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	public String getP_app_url() {
		return p_app_url;
	}
	public void setP_app_url(String p_app_url) {
		this.p_app_url = p_app_url;
	}
	public String getP_pay_url() {
		return p_pay_url;
	}
	public void setP_pay_url(String p_pay_url) {
		this.p_pay_url = p_pay_url;
	}
	public String getP_message_url() {
		return p_message_url;
	}
	public void setP_message_url(String p_message_url) {
		this.p_message_url = p_message_url;
	}
	public String getP_name() {
		return p_name;
	}
	public void setP_name(String p_name) {
		this.p_name = p_name;
	}
	public String getP_name_english() {
		return p_name_english;
	}
	public void setP_name_english(String p_name_english) {
		this.p_name_english = p_name_english;
	}
	public String getP_icon_name() {
		return p_icon_name;
	}
	public void setP_icon_name(String p_icon_name) {
		this.p_icon_name = p_icon_name;
	}
	public String getP_kf_qq() {
		return p_kf_qq;
	}
	public void setP_kf_qq(String p_kf_qq) {
		this.p_kf_qq = p_kf_qq;
	}
	public String getP_kf_tel() {
		return p_kf_tel;
	}
	public void setP_kf_tel(String p_kf_tel) {
		this.p_kf_tel = p_kf_tel;
	}
	public int getCreate_time() {
		return create_time;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public int getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}
	public int getP_message_port() {
		return p_message_port;
	}
	public void setP_message_port(int p_message_port) {
		this.p_message_port = p_message_port;
	}

}
