/*
 * Turns the server's JSON reply into a GameInformation. getGameInformation reads the data object
 * and lets getGame fill the game and payment fields, then adds the status, title, url and notice
 * fields. Each string value is URL-decoded.
 */
package wxd.biz;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.GameInformation;

public class GameInforBiz {
	/**
	 * 将json字符串转化为GameInformation实体
	 * @param json json字符串
	 * @return 游戏信息。出错返回null
	 */
	public GameInformation getGameInformation(String json) {
		// A missing key or malformed JSON gives null rather than a partly filled bean.
		try {
			JSONObject object = new JSONObject(json).getJSONObject("data");
			GameInformation bean = getGame(object);
			bean.setStatus(object.getInt("status"));
			// The one-argument URLDecoder.decode uses the platform's default charset.
			bean.setTitle(URLDecoder.decode(object.getString("title")));
			bean.setUrl(URLDecoder.decode(object.getString("url")));
			bean.setIsNotice(object.getInt("isnotice"));
			bean.setNotice(URLDecoder.decode(object.getString("notice")));
			return bean;
		} catch (JSONException e) {
			return null;
		}
	}

	/** 游戏及其充值信息(游戏信息与充值中心的游戏列表共用) */
	static GameInformation getGame(JSONObject object) throws JSONException {
		GameInformation bean = new GameInformation();
		bean.setGid(object.getInt("gid"));
		bean.setGameName(URLDecoder.decode(object.getString("game_name")));
		bean.setExchange(URLDecoder.decode(object.getString("exchange")));
		bean.setCurrency(URLDecoder.decode(object.getString("currency")));
		bean.setHas_pay_rate(URLDecoder.decode(object.getString("has_pay_rate")));
		return bean;
	}
}
