/*
 * Wraps server requests. getString sends a payload as form parameter "i" through HttpTool, and the
 * reply is passed through ParseData.deciphering. getResult reads the integer code "r" from a JSON
 * reply string. The two methods share no state.
 */
package wxd.biz;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.http.HttpTool;
import wxd.util.Conet;
import wxd.util.ParseData;

public class FatherBiz {
	
	/**
	 * 反馈服务器，指定请求返回一个字符串
	 * @param dataStr 请求的数据
	 * @param isTerrace 是否为平台请求
	 * @return 返回的字符串，若网络异常返回-1
	 */
	public static String getString(String dataStr,boolean isTerrace){
		ArrayList<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		BasicNameValuePair param=new BasicNameValuePair("i", dataStr);
		params.add(param);
		String result="";
		try {
			String temp;
			if(isTerrace){
				temp=HttpTool.toString(Conet.TerraceUrl, params,1);
			}else{
				temp=HttpTool.toString(Conet.TerraceUrl, params,1);

			}
			// A null reply leaves result as the empty string, distinct from the "-1" used when the
			// request throws.
			if(temp!=null){
				result=ParseData.deciphering(temp);
			}
		}catch (IOException e) {//网络连接异常
			System.out.println("exception1==="+e.toString().substring(10));
			result="-1";
		} catch (ClassNotFoundException e) {
			System.out.println("exception2"+e.toString().substring(10));
			result="-1";
		}
		return result;
	}

	
	/**
	 * 获得解析返回码r
	 * @param dataStr 返回的json字符串
	 * @return 返回码。若无则返回-1
	 */
	public static int getResult(String dataStr){
		try {
			JSONObject jsonObject=new JSONObject(dataStr);
			// getInt throws JSONException when "r" is missing or not numeric, which falls through
			// to -1, so -1 also covers an unparseable reply.
			return jsonObject.getInt("r");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}



}
