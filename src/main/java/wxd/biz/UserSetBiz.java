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
		try{
			JSONObject obJsonObject=new JSONObject(jsonStr);
			UserInfor bean=new UserInfor();
			bean.setIsQuestion(obJsonObject.getInt("question"));
			bean.setIsTrueName(obJsonObject.getInt("realname"));
			bean.setSex(obJsonObject.getInt("sex"));
			bean.setUserName(URLDecoder.decode(obJsonObject.getString("username")));
			bean.setNickName(URLDecoder.decode(obJsonObject.getString("nickname")));
			bean.setBirthday(URLDecoder.decode(obJsonObject.getString("birthday")));
			bean.setAddress(URLDecoder.decode(obJsonObject.getString("area")));
			bean.setMobile(URLDecoder.decode(obJsonObject.getString("mobile")));
			
			JSONArray jsonArraquestion1=obJsonObject.getJSONArray("questionlist1");
			String[] question1 = new String[jsonArraquestion1.length()];
			for(int i = 0;i<jsonArraquestion1.length(); i++){
				question1[i]=jsonArraquestion1.getString(i);		
			}
			bean.setQuestion1(question1);
			
			JSONArray jsonArraquestion2=obJsonObject.getJSONArray("questionlist2");
			String[] question2 = new String[jsonArraquestion2.length()];
			for(int i = 0;i<jsonArraquestion2.length(); i++){
				question2[i]=jsonArraquestion2.getString(i);		
			}
			bean.setQuestion2(question2);
			return bean;
		}catch (JSONException e) {//在执行JSONObject和JSONArray中的方法可能产生的异常
			return null;//返回null
		}
	}

}
