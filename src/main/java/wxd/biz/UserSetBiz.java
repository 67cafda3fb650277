/*
 * Maps a JSON user-profile reply onto a UserInfor bean. It copies three integer flags, five
 * URL-decoded text fields, and the string arrays under questionlist1 and questionlist2.
 */
package wxd.biz;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.bean.UserInfor;

public class UserSetBiz {
	/**
	 * 将json字符串转化为UserInfor实体
	 * @param jsonStr json字符串
	 * @return 生成的实体类。出错返回null
	 */
	public UserInfor getUserInfor(String jsonStr){
		// Any missing key or wrong type makes a JSON accessor throw, so the method yields null
		// rather than a partly filled bean.
		try{
			JSONObject jsonObject=new JSONObject(jsonStr);
			UserInfor bean=new UserInfor();
			bean.setIsQuestion(jsonObject.getInt("question"));
			bean.setIsTrueName(jsonObject.getInt("realname"));
			bean.setSex(jsonObject.getInt("sex"));
			// The one-argument URLDecoder.decode uses the platform default charset, and a
			// malformed percent escape throws IllegalArgumentException, which is not caught here
			// and reaches the caller.
			bean.setUserName(URLDecoder.decode(jsonObject.getString("username")));
			bean.setNickName(URLDecoder.decode(jsonObject.getString("nickname")));
			bean.setBirthday(URLDecoder.decode(jsonObject.getString("birthday")));
			bean.setAddress(URLDecoder.decode(jsonObject.getString("area")));
			bean.setMobile(URLDecoder.decode(jsonObject.getString("mobile")));
			
			JSONArray jsonArrayQuestion1=jsonObject.getJSONArray("questionlist1");
			// Each array is sized from its JSON length, so an empty list gives a zero-length
			// array, not null.
			String[] question1 = new String[jsonArrayQuestion1.length()];
			for(int i = 0;i<jsonArrayQuestion1.length(); i++){
				question1[i]=jsonArrayQuestion1.getString(i);		
			}
			bean.setQuestion1(question1);
			
			JSONArray jsonArrayQuestion2=jsonObject.getJSONArray("questionlist2");
			String[] question2 = new String[jsonArrayQuestion2.length()];
			for(int i = 0;i<jsonArrayQuestion2.length(); i++){
				question2[i]=jsonArrayQuestion2.getString(i);		
			}
			bean.setQuestion2(question2);
			return bean;
		}catch (JSONException e) {//在执行JSONObject和JSONArray中的方法可能产生的异常
			return null;//返回null
		}
	}

}
