/*
 * Recovers a password in three steps, each shown as one of three layouts: enter the account,
 * answer the security question, then view and copy the password. NextClick picks the request from
 * whichever layout is visible. getQuestion and getNewPassWord each post a request through
 * FatherBiz on a worker thread and store decoded reply fields in member strings. They then send a
 * Message to the handler with what=0 or 1 and arg1 set to the result code, and the handler
 * switches layouts on the main thread. BackClick walks one step back.
 */
package wxd.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.util;

/**
 *找回密码界面
 */
public class FindPassWordActivity extends MyActivity {

	private LinearLayout layoutOne;
	private LinearLayout layoutTwo;
	private LinearLayout layoutThree;
	private EditText etUserName;
	private Button btnNext;
	private Button btnBack;
	private TextView tvQuestion;
	private TextView tvPassword;
	private TextView tvMessage;
	private EditText etAnswer;
	private TextView tvCopy;
	
	/**
	 * Written by the worker threads before they send their Message, then read on the main thread
	 * by the handler and the copy listener.
	 */
	private String userName = "";
	private String question = "";
	private String questionId = "";
	private String message = "";
	private String answer = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_find_password);
		// setBG gets 0 in landscape and 1 in portrait. Any other orientation gets no call.
		layout_2 = (LinearLayout) findViewById(R.id.find_password_layout);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		//横屏
			setBG(0);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			setBG(1);
		}
		setUpView();
	}

	public void setUpView() {
		// Inherited top-bar fields. Both point at the same main radio button, and isMain is set to
		// true.
		rb = (RadioButton) findViewById(R.id.top_include_main);
		rb_main = (RadioButton) findViewById(R.id.top_include_main);
		isMain = true;
		tv_msgCount = (TextView) findViewById(R.id.top_include_message_tvNumber);
		
		layoutOne = (LinearLayout)findViewById(R.id.find_password_center_layoutOne);
		layoutTwo = (LinearLayout)findViewById(R.id.find_password_center_layoutTwo);
		layoutThree = (LinearLayout)findViewById(R.id.find_password_center_layoutThree);
		btnNext = (Button)findViewById(R.id.find_password_btnNext);
		btnBack = (Button)findViewById(R.id.find_password_btnBack);
		etUserName = (EditText)findViewById(R.id.find_password_etUserName);
		tvQuestion = (TextView)findViewById(R.id.find_password_tvQuestion);
		etAnswer = (EditText)findViewById(R.id.find_password_etAnswer);
		tvPassword = (TextView)findViewById(R.id.find_password_tvPassword);
		tvCopy = (TextView)findViewById(R.id.find_password_tvCopy);
		tvMessage = (TextView)findViewById(R.id.find_password_tvMessage);
		
		// Appends the support number from Conet.terraceInfor to the text already in the layout.
		tvMessage.setText(tvMessage.getText()+Conet.terraceInfor.getP_kf_tel());
		
		// Created once here. It is shown before each request and dismissed first thing in the
		// handler.
		createMDialog("请稍后..");
		
		tvCopy.setText( Html.fromHtml( "<u>点击复制</u>" ) );
		tvCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the last password received, or an empty string if no recovery has
				// succeeded yet.
				cm.setText(password);
				showToast("复制成功");
			}
		});
	
	}
	
	
	public void BackClick(View view){
		// Goes back one step: from step two to step one, and from step three to step two. From
		// step one the screen closes.
		if(layoutOne.getVisibility() ==View.VISIBLE){
			finish();
		}
		else if(layoutTwo.getVisibility() ==View.VISIBLE){
			layoutOne.setVisibility(View.VISIBLE);
			layoutTwo.setVisibility(View.GONE);
			layoutThree.setVisibility(View.GONE);
		}
		else if(layoutThree.getVisibility() == View.VISIBLE){

			layoutOne.setVisibility(View.GONE);
			layoutTwo.setVisibility(View.VISIBLE);
			layoutThree.setVisibility(View.GONE);
			// Step three hides Next and shows this Back button, so leaving it restores both.
			btnNext.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.GONE);
		}
	}
	
	public void BackLandingClick(View view){
		finish();//销毁当前Activity
	}
	
	public void NextClick(View view){
		// Next is hidden on step three, so only these two steps send requests.
		if(layoutOne.getVisibility() ==View.VISIBLE){
			getQuestion();
		} else if(layoutTwo.getVisibility() == View.VISIBLE){
			getNewPassWord();
		}
	}
	
	public void getNewPassWord()
	{
		// Trimmed before the empty check, so an answer of only spaces is rejected.
		answer = etAnswer.getText().toString().trim();
		if (TextUtils.isEmpty(answer)) {
			showToast("密保答案不能为空");
			return;
		}
		if(util.checkInter(this, false)){
			return;
		}
			
		mdialog.show();
		new Thread()
		{
			public void run()
			{
				HashMap<String, String> data = new HashMap<String, String>();
				// "g" chooses the server operation. username and questionId come from the step-one
				// reply.
				data.put("g", "repaswd");
				data.put("username", userName);
				data.put("quesnumber", questionId);
				data.put("answer", answer);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					int result = FatherBiz.getResult(strResult);
					// 0 means success and fills password, and 1 fills message from the server's
					// "msg". Other codes are sent on without reading the body.
					if(result == 0){
						try {
							JSONObject obj = new JSONObject(strResult);
							// The one-argument URLDecoder.decode uses the platform default
							// charset.
							password = URLDecoder.decode(obj.getString("password"));
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}else if(result == 1){
						try {
							JSONObject obj = new JSONObject(strResult);
							message = URLDecoder.decode(obj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = new Message();
					// The handler reads arg1 for the outcome and what for the step (1 = password,
					// 0 = question).
					msg.arg1 = result;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}
	
	public void getQuestion()
	{
		// Kept in the field because getNewPassWord sends it again in step two.
		userName = etUserName.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			showToast("账号不能为空");
			return;
		}
		if(util.checkInter(this, false)){
			return;
		}
			
		mdialog.show();
		new Thread()
		{
			public void run()
			{
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "gq");
				data.put("username", userName);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					int result = FatherBiz.getResult(strResult);
					if(result == 0){
						try {
							JSONObject obj = new JSONObject(strResult);
							question = URLDecoder.decode(obj.getString("ques"));
							// Stored so the step-two request can name which question was answered.
							questionId = URLDecoder.decode(obj.getString("quesnumber"));
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}else if(result == 1){
						try {
							JSONObject obj = new JSONObject(strResult);
							message = URLDecoder.decode(obj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					Message msg = new Message();
					msg.arg1 = result;
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}.start();
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			dismissMDialog();
			// -1 and 1 are handled before the step switch, for both steps.
			if(msg.arg1 == -1){
				showToast("网络连接异常");
				return;
			}
			if(msg.arg1 == 1){
				showToast(message);
				return;
			}
			switch(msg.what){
				case 0:
					// Only a 0 result advances to step two; any other code leaves the layouts
					// unchanged.
					if(msg.arg1 == 0){
						layoutOne.setVisibility(View.GONE);
						layoutTwo.setVisibility(View.VISIBLE);
						layoutThree.setVisibility(View.GONE);
						tvQuestion.setText(question);
					}
					break;
				case 1:
					if(msg.arg1 == 0){
						layoutOne.setVisibility(View.GONE);
						layoutTwo.setVisibility(View.GONE);
						layoutThree.setVisibility(View.VISIBLE);
						btnNext.setVisibility(View.GONE);
						btnBack.setVisibility(View.VISIBLE);
						tvPassword.setText(password);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, reports to Operate.backListener with the opposite of
		// Conet.loginback, then lets the default key handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (Conet.loginback)
				Operate.backListener.loginBackKey(false);
			else
				Operate.backListener.loginBackKey(true);
		}
		return super.onKeyDown(keyCode, event);
	}
}
