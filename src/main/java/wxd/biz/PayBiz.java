/*
 * Turns platform JSON replies of the form {"list":[...]} into bean lists. Games are built by
 * GameInforBiz.getGame, and servers are read field by field with a URL-decoded name. A parse error
 * stops the loop, and the items read so far are returned.
 */
package wxd.biz;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.GameInformation;
import wxd.bean.GameServer;

public class PayBiz {
	/**
	 * 充值中心的游戏列表
	 * @param json json字符串
	 * @return 游戏列表。出错时返回已读到的部分
	 */
	public ArrayList<GameInformation> getGameList(String json) {
		ArrayList<GameInformation> list = new ArrayList<GameInformation>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				list.add(GameInforBiz.getGame(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 游戏的区服列表
	 * @param json json字符串
	 * @return 区服列表。出错时返回已读到的部分
	 */
	public ArrayList<GameServer> getGameServerList(String json) {
		ArrayList<GameServer> list = new ArrayList<GameServer>();
		try {
			JSONArray array = new JSONObject(json).getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				GameServer bean = new GameServer();
				bean.setSid(object.getInt("sid"));
				bean.setCode(object.getInt("code"));
				// URLDecoder.decode without a charset uses the platform default encoding, and a
				// '+' in the name becomes a space.
				bean.setName(URLDecoder.decode(object.getString("name")));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
