/*
 * Describes an update package from the server: whether an update exists, its notes, its download
 * path, its creation time and its version.
 */
package wxd.bean;

/**
 * 更新包信息
 */
public class LoadData {
	private int game_id;
	private int isUpdate;// 1:有更新
	private String screen;// 更新说明
	private String path;// 下载地址
	/**
	 * Game id, creation time and version have setters only, so this class lets them be written but
	 * not read back.
	 */
	private int create_time;
	private String version;

	public void setGame_id(int game_id) {
		this.game_id = game_id;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	public String getScreen() {
		return screen;
	}
	public void setScreen(String screen) {
		this.screen = screen;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
