/*
 * Implements the game platform hooks for one login and payment channel. Payment reads the server
 * ID from the JSON that the engine passes and hands it to the channel's payment call. Login runs
 * on a background thread. It posts the pid, session ID and user that PelrirenActivity took from
 * its start intent to a verify URL built from the package source. It reports the outcome to
 * PelrirenActivity's handler: the reply's error_code on HTTP 200, or -1 on another status or a
 * caught exception. PelrirenActivity's static fields and handler must therefore be set before
 * login starts.
 */
package com.pelriren.cy;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.mitalio.Platform;
import com.mitalio.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.util.Operate;

public class CYPlatform extends Platform	 {
	/**
	 * The package source goes between prefix and suffix, so each package variant gets its own
	 * endpoint.
	 */
	private final String VERIFY_URL_PREFIX="https://api.game-login.example/login/", VERIFY_URL_SUFFIX="/loginApi.php";
	private final String PAY_URL_PREFIX="http://www.game-pay.example/payapi/", PAY_URL_SUFFIX="/android/ClientPayapi.php";

	private final String serverConfigUrl = "http://cdn.game-assets.example/pelriren/111/c1wanwaplj/serverencrypt.dat";
	public CYPlatform() {
		super();
	}
	@Override
	public void payment(String jsonStr) {
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// A missing serverID is passed on as 0.
			int sid = jsonObj.optInt("serverID",0);
			LogUtil.e(TAG, "serverID "+sid);
			Operate.payMoney(PelrirenActivity.getInstance(), sid);
			MobclickAgent.onEvent(PelrirenActivity.getInstance(), "caiyun_payment_start");
		} catch (JSONException e) {
			// Malformed JSON is only logged: no payment starts and no analytics event is sent.
			e.printStackTrace();
		}

	}
	/**
	 * For package source S, the result is VERIFY_URL_PREFIX + S + VERIFY_URL_SUFFIX.
	 */
	public String getVerifyURL() {
		return VERIFY_URL_PREFIX+Cocos2dxHelper.getPackageSource()+VERIFY_URL_SUFFIX;
	}
	public String getPayURL() {
		return PAY_URL_PREFIX+Cocos2dxHelper.getPackageSource()+PAY_URL_SUFFIX;
	}
	@Override
	public void startOPLogin() {
		MobclickAgent.onEvent(PelrirenActivity.getInstance(), "caiyun_login_start");
		// Network I/O stays off the calling thread, and results come back only as handler
		// messages.
		Thread newThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpPost httpRequest = new HttpPost(getVerifyURL());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				LogUtil.e(TAG, "pid "+PelrirenActivity.PID);
				LogUtil.e(TAG, "user "+PelrirenActivity.USER);
				params.add(new BasicNameValuePair("pid", PelrirenActivity.PID));
				params.add(new BasicNameValuePair("sessionId", PelrirenActivity.SESSION_ID));
				params.add(new BasicNameValuePair("user", PelrirenActivity.USER));     
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse;
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
					httpResponse = httpClient.execute(httpRequest);
					if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						// If the stored user ID differs from the login user, native player data is
						// wiped before the new ID is saved, so one account's data does not carry
						// over to another.
						String id = Cocos2dxActivity.getUserId_2();
						// 切换了账号时清除本地玩家数据
						if(!id.equals(PelrirenActivity.USER))
						{
							Cocos2dxHelper.nativeClearPlayerData();
							Cocos2dxActivity.saveUserId(PelrirenActivity.USER);
						}
						String retSrc = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8);
						LogUtil.e(TAG, retSrc);
						JSONObject obj = new JSONObject(retSrc);
						// A missing error_code becomes -1, which the handler shows as a failed
						// login; only 0 counts as success.
						int error_code = obj.optInt("error_code", -1);
						android.os.Message msg =  android.os.Message.obtain(PelrirenActivity.getHandler());
						msg.what=error_code;
						msg.obj = obj;
						PelrirenActivity.getHandler().sendMessage(msg);
					} else {
						PelrirenActivity.getHandler().sendEmptyMessage(-1);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					PelrirenActivity.getHandler().sendEmptyMessage(-1);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					PelrirenActivity.getHandler().sendEmptyMessage(-1);
				} catch (IOException e) {
					e.printStackTrace();
					PelrirenActivity.getHandler().sendEmptyMessage(-1);
				} catch (JSONException e) {
					e.printStackTrace();
					PelrirenActivity.getHandler().sendEmptyMessage(-1);
				} finally {
					// Releases the connections whether the request succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		newThread.start();
	}

	@Override
	public String getServerConfigUrl() {
		return serverConfigUrl;
	}
	@Override
	public Class<? extends Activity> getNextActivityAfterUpdate() {
		// After an update, the channel's entry activity runs first so that its login completes
		// before the game activity opens.
		return One.class;
	}
	@Override
	public int changeBBS() {
		return 1;
	}
}
