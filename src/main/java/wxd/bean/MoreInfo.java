/*
 * Describes one entry of the more-games list. It has public string fields, including name, icon,
 * download URL, info, sort and size, plus getters for most of them.
 */
package wxd.bean;

/**
 * 更多游戏列表项
 */
public class MoreInfo {
	/**
	 * id has no getter and can only be reached through the public field.
	 */
	public String id;
	public String name;
	public String icon;
	public String pathUrl;// 下载地址
	public String info;
	public String sort;
	public String size;

	public String getName() {
		return name;
	}
	public String getIcon() {
		return icon;
	}
	public String getPathUrl() {
		return pathUrl;
	}
	public String getInfo() {
		return info;
	}
	public String getSort() {
		return sort;
	}
	public String getSize() {
		return size;
	}
}
