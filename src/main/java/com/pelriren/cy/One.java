/*
 * Entry activity that registers the payment handler with the channel library and starts the
 * channel's main flow. When login calls back, it opens PelrirenActivity with the pid, session ID,
 * user and runnable flag, then finishes itself.
 */
package com.pelriren.cy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mitalio.LibConfig;

import wxd.util.CallbackListener;
import wxd.util.Operate;

public class One extends Activity { 
	Activity context;
boolean runnable=false;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		context = this;
		Intent runIntent = getIntent();  
		if (runIntent != null)  
		{  
			runnable = runIntent.getBooleanExtra(LibConfig.KEY_RUNABLE, false); 
		}
		//项目启动时初始化，这里必须写
		MyPay my = new MyPay();
		Operate.setOperateGame(my);
		Operate.startMain(this, new CallbackListener() {
			public void loginReback(String pid,String session_id,String user) {
				super.loginReback(pid, session_id, user);
				Intent sIntent = new Intent();
				sIntent.setClass(One.this, PelrirenActivity.class);
				sIntent.putExtra("pid", pid);
				sIntent.putExtra("session_id", session_id);
				sIntent.putExtra("user", user);
				// Forwarded so that PelrirenActivity can choose between the updated native library
				// and the update screen.
				sIntent.putExtra(LibConfig.KEY_RUNABLE, runnable);
				startActivity(sIntent);
				context.finish();
			}
		});  
	} 

}
