/*
 * Shows the signed-in account's profile and lets the user edit it, set security questions,
 * register a real name and change the password, with one summary panel and four editing panels of
 * which only one is visible at a time. Each editing action checks connectivity, then runs a check
 * method that copies trimmed input into fields and rejects bad values, then starts a worker thread
 * that sends a parameter map through FatherBiz. The worker reports the server result code as arg1
 * and the kind of request as what (0 load, 1 profile/questions/real name, 2 password, 3 game
 * launch) to a main-thread handler. The handler dismisses the progress dialog, handles errors and
 * runs the success step for that request. The field message carries decoded server text from
 * worker threads to the handler, and userName/passWord, taken from Conet.user at setup,
 * authenticate every request.
 */
package wxd.view;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import game.Game;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wxd.adapter.QuestionAdapter;
import wxd.bean.UserInfor;
import wxd.biz.FatherBiz;
import wxd.biz.UserSetBiz;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.util;

/**
 * Relies on members inherited from MyActivity such as mdialog, userDao, userName, passWord,
 * layout_2 and the showToast/startIntent helpers.
 */
public class UserSetActivity extends MyActivity{
	
	private TextView top_tvTitle;                    	//页面标题
	
	private TextView tvUserName;					//用户名
	private TextView tvNickname;					//昵称
	
	private ImageView ivUserPic;					//用户头像
	
	private LinearLayout layout_top_one;					//第一布局顶部(底部)
	private LinearLayout layout_top_two;					//其他布局顶部(底部)
	private LinearLayout layout_one;			    //布局  用户资料显示
	private LinearLayout layout_two;			    //布局    设置用户资料
	private LinearLayout layout_three;				//布局   设置密保问题
	private LinearLayout layout_four;				//布局    设置真实姓名
	private LinearLayout layout_five;				//布局   更改密码
	private LinearLayout layout_bottom_btn;			//布局   提交布局

	private EditText etNickname;					//昵称
	private RadioButton rbMale;						//男
	private RadioButton rbFemale;					//女
	
	private TextView tvBirthday;					//生日
	private EditText etPhoneNum;					//手机号
	private Spinner spQuestion1;					//密保问题一
	private Spinner spQuestion2;					//密保问题二
	
	private Spinner spAddress;						//省份地区
	/**
	 * Loaded from R.array.address and also given to the area spinner's adapter, so a spinner
	 * position indexes straight into this array in checkUserInfor and init.
	 */
	private String[] address;						//地区数组
	
	private EditText etAnswer1;						//答案一
	private EditText etAnswer2;						//答案二
	
	private EditText etTrueName;					//真实姓名
	private EditText etIdentityCard;				//身份证号
	
	private EditText etOldPassword;					//旧密码
	private EditText etNewPassword;					//新密码
	private EditText etReNewPassword;				//再次输入新密码
	
	private CheckBox cbisRemember;					//是否记住密码
	
	private QuestionAdapter adapterOne;
	private QuestionAdapter adapterTwo;
	private QuestionAdapter adapterAddress;
	
	private DatePickerDialog pdDialog;				//选择日期框
	
	private UserSetBiz biz;							
	
	private UserInfor infor;
	
	/**
	 * Sent as-is to the server: checkUserInfor sets "0" when the male button is checked and "1"
	 * otherwise.
	 */
	private String sex="0";							//性别
	private String area="";							//地址
	private String birthday="";						//生日
	
	private String year="";							//年
	private String month="";						//月
	private String day="";							//日
	
	private String nickname="";						//昵称
	private String phoneNum="";						//手机号
	/**
	 * Written on a worker thread when the server answers 1 and read by the handler's toast; one
	 * field serves all requests, so it holds the text of the most recent rejection.
	 */
	private String message="";
	
	private String question1="";						//密保问题1
	private String question2="";						//密保问题2
	private String answer1="";						//密保问题答案1
	private String answer2="";						//密保问题答案2
	
	private String trueName="";						//真实姓名
	/**
	 * Has no default and is first set by checkTrueName, which always runs before SubmitTrueName
	 * reads it.
	 */
	private String identityCard;					//身份证号
	
	private String oldPassword="";					//旧密码
	private String newPassword="";					//新密码
	private String reNewPassword="";				//再次输入新密码
	
	/**
	 * 1 means remember the password, 0 means not; starts from Conet.user's state and is written
	 * back to local storage when the checkbox changes.
	 */
	private int isRb = 1;							//是否记住密码-本地

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_user_set);
		// The root layout is stored before setBG, which gets 0 in landscape and 1 in portrait; any
		// other orientation makes no background call.
		layout_2 =(LinearLayout)findViewById(R.id.user_set_layout);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setBG(0);
		else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT)
			setBG(1);
		setUpView();
	}
	
	public void setUpView(){
		rb = (RadioButton) findViewById(R.id.top_include_userset);
		rb_main = (RadioButton) findViewById(R.id.top_include_main);
		tv_msgCount = (TextView) findViewById(R.id.top_include_message_tvNumber);
		layout_top_one = (LinearLayout) findViewById(R.id.user_set_top_layout_One);
		layout_top_two = (LinearLayout) findViewById(R.id.user_set_top_layout_Two);
		layout_one = (LinearLayout) findViewById(R.id.user_set_center_layout_One);
		layout_two = (LinearLayout) findViewById(R.id.user_set_center_layout_Two);
		layout_three = (LinearLayout) findViewById(R.id.user_set_center_layout_Three);
		layout_four = (LinearLayout) findViewById(R.id.user_set_center_layout_Four);
		layout_five = (LinearLayout) findViewById(R.id.user_set_center_layout_Five);
		layout_bottom_btn = (LinearLayout) findViewById(R.id.user_set_btn_bottom_layout);
		cbisRemember = (CheckBox) findViewById(R.id.user_set_center_cbIsRemember);
		ivUserPic = (ImageView) findViewById(R.id.user_set_ivUserpic);
		tvUserName = (TextView) findViewById(R.id.user_set_tvUserName);
		tvNickname = (TextView)findViewById(R.id.user_set_tvNickname);
		top_tvTitle = (TextView) findViewById(R.id.user_set_top_tvTitle);
		etNickname = (EditText) findViewById(R.id.user_set_center_layout_Two_etNickname);
		rbMale = (RadioButton) findViewById(R.id.user_set_male);
		rbFemale = (RadioButton) findViewById(R.id.user_set_female);
		tvBirthday = (TextView) findViewById(R.id.user_set_center_layout_Two_tvBirthday);
		etPhoneNum = (EditText) findViewById(R.id.user_set_center_layout_Two_etPhoneNum);		
		spQuestion1 = (Spinner) findViewById(R.id.user_set_center_layout_three_spQuestion1);
		spQuestion2 = (Spinner) findViewById(R.id.user_set_center_layout_three_spQuestion2);
		spAddress = (Spinner) findViewById(R.id.user_set_center_layout_Two_address);
		etAnswer1 = (EditText) findViewById(R.id.user_set_center_layout_three_etAnswer1);		
		etAnswer2 = (EditText) findViewById(R.id.user_set_center_layout_three_etAnswer2);
		etTrueName = (EditText) findViewById(R.id.user_set_center_layout_Four_etTrueName);
		etIdentityCard = (EditText) findViewById(R.id.user_set_center_layout_Four_etIdentityCard);
		etOldPassword = (EditText) findViewById(R.id.user_set_center_layout_Five_etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.user_set_center_layout_Five_etNewPassword);
		etReNewPassword = (EditText) findViewById(R.id.user_set_center_layout_Five_etReNewPassword);
		// Must run before getUserInfor, which shows mdialog straight away.
		createMDialog("请稍后..");
		// Credentials are read before getUserInfor because its request sends them; with no
		// Conet.user the inherited userName and passWord are left as they were.
		if(Conet.user!=null){
			userName = Conet.user.getUsername();
			passWord = Conet.user.getPassword();
			isRb = Conet.user.getState();
		}
		// biz must exist before getUserInfor starts its thread, which parses the response with it.
		biz = new UserSetBiz();
		getUserInfor();
		// The handler runs init only after setUpView returns, so these adapters, built after the
		// load request starts, are ready when init fills them through change().
		adapterOne = new QuestionAdapter(this, null, 15);
		adapterTwo = new QuestionAdapter(this, null, 15);
		spQuestion1.setAdapter(adapterOne);
		spQuestion2.setAdapter(adapterTwo);
		address = getResources().getStringArray(R.array.address);
		adapterAddress = new QuestionAdapter(this, address, 13);
		spAddress.setAdapter(adapterAddress);	
		// The checkbox is set before the listener is attached, so this initial state does not
		// trigger updateUserState.
		cbisRemember.setChecked(isRb == 1);
		cbisRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				isRb = isChecked?1:0;
				util.updateUserState(userDao, userName, isRb);
			}
		});
		tvNickname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				oneClick();
			}
		});
		tvBirthday.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The birthday text must be year-month-day with two dashes; for
						// "1990-5-17" this gives year "1990", month "5", day "17", and the picker
						// gets month 4 because its months count from 0.
						birthday = tvBirthday.getText().toString();
						year = birthday.substring(0,birthday.indexOf('-'));
						month = birthday.substring(birthday.indexOf('-')+1,birthday.lastIndexOf('-'));
						day = birthday.substring(birthday.lastIndexOf('-')+1,birthday.length());
						pdDialog = new DatePickerDialog(UserSetActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									public void onDateSet(DatePicker view,
											int year, int monthOfYear,
											int dayOfMonth) {
										// Years before 1970 are replaced by 1970 while month and
										// day are kept, so picking 1965-3-2 shows "1970-3-2".
										if(year<1970){
											Toast.makeText(UserSetActivity.this, "出生日期需大于1969年", Toast.LENGTH_SHORT).show();
											year = 1970;
										}
										// monthOfYear counts from 0, hence the +1; parts are not
										// zero-padded, so 5 March 1990 becomes "1990-3-5", the
										// form the parser above expects.
										tvBirthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
									}
								}, Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
						pdDialog.show();
					}
				});
	}
	//(不使用)
	@Override
	public void UserSetClick(View v){
		
	}
	//提交数据 按钮
	public void SubmitClick(View v){
		// The panel handlers keep only one editing panel visible, so the first visible one picks
		// the request; with only the summary shown nothing is sent.
		if(layout_two.getVisibility()==View.VISIBLE){
			SubmitUserInfor();
		}else if(layout_three.getVisibility()==View.VISIBLE){
			SubmitAnswer();
		}else if(layout_four.getVisibility()==View.VISIBLE){
			SubmitTrueName();
		}else if(layout_five.getVisibility()==View.VISIBLE){
			SubmitNewPassword();
		}
	}
	//跳转到游戏接口
	public void goGameClick(View v){
		// A true result from checkInter stops the request, as in the submit methods.
		if(!util.checkInter(this, false)){
			mdialog.show();
			new Thread(){
				@Override
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					// Game login request: besides the credentials it carries the game id, the
					// device IMEI and qid from Conet.
					data.put("g", "l");
					data.put("gid", Game.gid);
					data.put("username", userName);
					data.put("password", passWord);
					data.put("imei", Conet.imei);
					data.put("qid",Conet.qid);
					try {
						String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
						int result = FatherBiz.getResult(strResult);
						// Only result 0 counts as a login: the last login time is recorded and the
						// returned user data saved before the handler starts the game.
						if(result==0){
							util.updateUserLastTime(UserSetActivity.this, userDao, userName, isRb);
							util.saveUserInfor(strResult);
						}
						Message msg = new Message();
						msg.arg1 = result;
						msg.what=3;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	//修改密码方法
	public void SubmitNewPassword(){
		// Order matters: connectivity first, then checkNewPassword, which also fills oldPassword
		// and newPassword; the dialog is shown only after both pass.
		if(util.checkInter(this, false))return;
		if(checkNewPassword())return;
		mdialog.show();
		new Thread(){
			@Override
			public void run() {
				// Starts at -1 so a request that throws still reaches the handler as -1, which
				// sends the user to LandingActivity.
				int result=-1;
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "cp");
				data.put("username", userName);
				// Authenticates with the old password typed into the form rather than the stored
				// passWord.
				data.put("password", oldPassword);
				data.put("newpass", newPassword);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					result = FatherBiz.getResult(strResult);
					// Result 1 is a rejection whose msg is URL-decoded into message for the
					// handler; single-argument URLDecoder.decode uses the platform default
					// charset.
					if(result==1){
						JSONObject obj = new JSONObject(strResult);
						message = URLDecoder.decode(obj.getString("msg"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// what 2 selects the password branch, which saves newPassword locally after
				// success.
				msg.what=2;
				msg.arg1=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	//设置真实姓名方法
	public void SubmitTrueName(){
		if(util.checkInter(this, false))return;
		if(checkTrueName())return;
		mdialog.show();
		new Thread(){
			@Override
			public void run() {
				int result=-1;
				HashMap<String, String> data = new HashMap<String, String>();
				// Sends the stored login password along with the real name and ID number filled in
				// by checkTrueName.
				data.put("g", "srni");
				data.put("username", userName);
				data.put("password", passWord);
				data.put("realname", trueName);
				data.put("id_card", identityCard);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					result = FatherBiz.getResult(strResult);
					if(result==1){
						JSONObject obj = new JSONObject(strResult);
						message = URLDecoder.decode(obj.getString("msg"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				// Shares what 1 with the profile and question requests, so success reloads the
				// profile and returns to the summary panel.
				msg.what=1;
				msg.arg1=result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	//设置密保问题答案方法
	public void SubmitAnswer(){
		if(util.checkInter(this, false))return;
		if(checkAnswer())return;
		mdialog.show();
		new Thread(){
			@Override
			public void run() {
				int result=-1;
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "spp");
				data.put("username", userName);
				data.put("password", passWord);
				// The question texts are the spinners' selected strings, captured in checkAnswer.
				data.put("question1", question1);
				data.put("question2", question2);
				data.put("answer1", answer1);
				data.put("answer2", answer2);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					result = FatherBiz.getResult(strResult);
					if(result==1){
						JSONObject obj = new JSONObject(strResult);
						message = URLDecoder.decode(obj.getString("msg"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1=result;
				msg.what=1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	//设置用户个人信息方法
	public void SubmitUserInfor(){
		if(util.checkInter(this, false))return;
		if(checkUserInfor())return;
		mdialog.show();
		new Thread(){
			@Override
			public void run() {
				int result=-1;
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "spi");
				data.put("username", userName);
				data.put("password", passWord);
				data.put("nickname", nickname);
				data.put("sex", sex);
				// birthday is the unpadded year-month-day text from tvBirthday, for example
				// "1990-3-5".
				data.put("birthday", birthday);
				data.put("area", area);
				data.put("mobile", phoneNum);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					result = FatherBiz.getResult(strResult);
					if(result==1){
						JSONObject obj = new JSONObject(strResult);
						message = URLDecoder.decode(obj.getString("msg"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1=result;
				msg.what=1;
				handler.sendMessage(msg);
			}
		}.start();
		
	}
	//获取用户资料方法
	public void getUserInfor(){
		// Called from setUpView and again after each successful what-1 submit to refresh the
		// profile shown on screen.
		if(util.checkInter(this, false))return;
		mdialog.show();
		new Thread(){
			@Override
			public void run() {
				int result=-1;
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("g", "userinfo");
				data.put("username", userName);
				data.put("password", passWord);
				try {
					String strResult = FatherBiz.getString(util.SplitJointStr(data),false);
					result = FatherBiz.getResult(strResult);
					// Result 0 is parsed into infor by biz; result 1 stores the server text; other
					// codes only reach the handler.
					if(result==0){
						infor = biz.getUserInfor(strResult);
					}else if(result==1){
						JSONObject obj = new JSONObject(strResult);
						message = URLDecoder.decode(obj.getString("msg"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.arg1=result;
				msg.what=0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses the progress dialog first, whatever the outcome.
			dismissMDialog();
			// -1 from any request leaves this screen for LandingActivity.
			if(msg.arg1==-1){
				showToast("网络连接异常");
				startIntent(LandingActivity.class);
				finish();
				return;
			}
			// Result 1: a game login shows a fixed toast; a submit shows the server's message; a
			// rejected profile load sends the user back to the login screen.
			if(msg.arg1==1){
				if(msg.what==3){
					showToast("用户名或密码不正确,请返回到首页登陆");
					return;
				}
				if(msg.what!=0){
					showToast(message);
					return;
				}else{
					showToast("用户名或密码不正确,返回到首页登陆");
					startIntent(LandingActivity.class);
					finish();
				}
			}
			// Results other than -1 and 1 (0 on success) run the success step for the request
			// type.
			switch (msg.what) {
			case 0:
				init();
				break;
			case 1:
				// Reloads the profile so the summary shows the new data, then returns to the
				// summary panel.
				getUserInfor();
				showToast("提交信息成功!");
				back();
				break;
			case 2:
				// Both the stored password and the in-memory passWord are updated so later
				// requests authenticate with the new one.
				util.updateUserPassword(userDao, userName, newPassword);
				passWord = newPassword;
				showToast("修改密码成功,建议您重新登录后继续操作");
				back();
				break;
			case 3:
				// Conet.userName is set before Operate.startGame runs.
				Conet.userName = userName;
				Operate.startGame(UserSetActivity.this);
				break;
			default:
				break;
			}
		}
	};
	//检查 修改密码 的方法
	public boolean checkNewPassword(){
		oldPassword = etOldPassword.getText().toString().trim();
		newPassword = etNewPassword.getText().toString().trim();
		reNewPassword = etReNewPassword.getText().toString().trim();
		if(TextUtils.isEmpty(oldPassword)){
			Toast.makeText(this, "请填写旧密码", 2000).show();
		}else if(TextUtils.isEmpty(newPassword)){
			Toast.makeText(this, "请填写新密码", 2000).show();
		}else if(!newPassword.equals(reNewPassword)){
			Toast.makeText(this, "新密码两次输入不一致", 2000).show();
		}else if(newPassword.length()<6){
			Toast.makeText(this, "新密码长度必须大于6位", 2000).show();
		}else if(newPassword.length()>20){
			Toast.makeText(this, "新密码长度必须大于6位,小于20位", 2000).show();
		}else{
			return false;
		}
		return true;
	}
	//检查 真实姓名的方法
	public boolean checkTrueName(){
		trueName = etTrueName.getText().toString().trim();
		identityCard = etIdentityCard.getText().toString().trim();
		if(TextUtils.isEmpty(trueName)){
			Toast.makeText(this, "真实姓名不能为空", 2000).show();
		}else if(TextUtils.isEmpty(identityCard)){
			Toast.makeText(this, "身份证号不能为空", 2000).show();
		}else{
			return false;
		}
		return true;
	}
	//检测密保问题答案的方法
	public boolean checkAnswer(){
		// Selected spinner items are cast to String, so the question adapters must supply String
		// items.
		question1 = (String) spQuestion1.getSelectedItem();
		question2 = (String) spQuestion2.getSelectedItem();
		answer1 = etAnswer1.getText().toString().trim();
		answer2 = etAnswer2.getText().toString().trim();
		if(TextUtils.isEmpty(answer1)){
			Toast.makeText(this, "请填写问题一的答案", 2000).show();
		}else if(TextUtils.isEmpty(answer2)){
			Toast.makeText(this, "请填写问题二的答案", 2000).show();
		}else if(answer2.length()<2||answer1.length()<2){
			Toast.makeText(this, "答案长度最少为2个字符", 2000).show();
		}else{
			return false;
		}
		return true;
	}
	//检查用户个人信息的方法
	public boolean checkUserInfor(){
		// Neither button checked also gives "1", the same as female.
		if(rbMale.isChecked()){
			sex = "0";
		}else{
			sex = "1";
		}
		birthday = tvBirthday.getText().toString().trim();
		// Maps the spinner position back to the address string that is sent as area.
		area = address[spAddress.getSelectedItemPosition()];
		nickname = etNickname.getText().toString().trim();
		phoneNum = etPhoneNum.getText().toString().trim();
		// Only the phone number is validated, through util.isMobileNO; nickname may be empty.
		if(TextUtils.isEmpty(phoneNum)){
			Toast.makeText(this, "请填写手机号码", 2000).show();
		}else if(!util.isMobileNO(phoneNum)){
			Toast.makeText(this, "请填写正确的手机号码", 2000).show();
		}else{
			return false;
		}
		return true;
	}
	//显示用户资料
	public void init(){
		// Does nothing until a profile has been loaded into infor.
		if(infor!=null){
			// Selects the first address equal to the profile's; with no match the spinner keeps
			// its current selection.
			for(int i=0;i<address.length;i++){
				if(address[i].equals(infor.getAddress())){
					spAddress.setSelection(i);
					break;
				}
			}
			tvUserName.setText(infor.getUserName());
			// An empty nickname shows a prompt in the highlight colour; tapping tvNickname opens
			// the profile panel.
			if(TextUtils.isEmpty(infor.getNickName())){
				tvNickname.setText("请设置昵称");
				tvNickname.setTextColor(Color.parseColor("#61bfff"));
			}else{
				tvNickname.setText(infor.getNickName());
				tvNickname.setTextColor(Color.parseColor("#000000"));
			}
			etNickname.setText(infor.getNickName());
			// Sex 0 checks male and any other value female, matching the "0"/"1" that
			// checkUserInfor sends.
			if(infor.getSex()==0){
				rbMale.setChecked(true);
			}else{
				rbFemale.setChecked(true);
			}
			tvBirthday.setText(infor.getBirthday());
			etPhoneNum.setText(infor.getMobile());
			//显示密保问题
			adapterOne.change(infor.getQuestion1());
			adapterTwo.change(infor.getQuestion2());
		}
	}
	//返回
	public void BackClick(View v){
		back();
	}
	//返回
	public void back(){
		// Restores the summary panel and hides the submit bar; also runs after each successful
		// submit.
		layout_top_one.setVisibility(View.VISIBLE);
		layout_top_two.setVisibility(View.GONE);
		layout_one.setVisibility(View.VISIBLE);
		layout_two.setVisibility(View.GONE);
		layout_three.setVisibility(View.GONE);
		layout_four.setVisibility(View.GONE);
		layout_five.setVisibility(View.GONE);
		layout_bottom_btn.setVisibility(View.GONE);
	}
	
	/**
	 * View-attribute handler that shares oneClick with the nickname text's click listener.
	 */
	public void OneClick(View v){
		oneClick();
	}
	//显示个人资料设置
	public void oneClick(){
		top_tvTitle.setText("个人资料");
		layout_top_one.setVisibility(View.GONE);
		layout_top_two.setVisibility(View.VISIBLE);
		layout_one.setVisibility(View.GONE);
		layout_two.setVisibility(View.VISIBLE);
		layout_three.setVisibility(View.GONE);
		layout_four.setVisibility(View.GONE);
		layout_five.setVisibility(View.GONE);
		layout_bottom_btn.setVisibility(View.VISIBLE);
	}
	
	public void TwoClick(View v){
		if(infor!=null){
			// An isQuestion value of 0 blocks the panel with a toast; with no profile loaded yet
			// the panel still opens.
			if(infor.getIsQuestion()==0){
				showToast("您已经设置过密保问题,不能再次设置");
				return;
			}
		}
		top_tvTitle.setText("设置密保资料");
		layout_top_one.setVisibility(View.GONE);
		layout_top_two.setVisibility(View.VISIBLE);
		layout_one.setVisibility(View.GONE);
		layout_two.setVisibility(View.GONE);
		layout_three.setVisibility(View.VISIBLE);
		layout_four.setVisibility(View.GONE);
		layout_five.setVisibility(View.GONE);
		layout_bottom_btn.setVisibility(View.VISIBLE);
	}
	
	public void ThreeClick(View v){
		if(infor!=null){
			// Same rule for real-name registration: an isTrueName of 0 blocks the panel, and a
			// null infor lets it open.
			if(infor.getIsTrueName()==0){
				showToast("您已经设置过实名认证,不能再次设置");
				return;
			}
		}
		top_tvTitle.setText("实名认证");
		layout_top_one.setVisibility(View.GONE);
		layout_top_two.setVisibility(View.VISIBLE);
		layout_one.setVisibility(View.GONE);
		layout_two.setVisibility(View.GONE);
		layout_three.setVisibility(View.GONE);
		layout_four.setVisibility(View.VISIBLE);
		layout_five.setVisibility(View.GONE);
		layout_bottom_btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Always available, with no profile check.
	 */
	public void FourClick(View v){
		top_tvTitle.setText("修改密码");
		layout_top_one.setVisibility(View.GONE);
		layout_top_two.setVisibility(View.VISIBLE);
		layout_one.setVisibility(View.GONE);
		layout_two.setVisibility(View.GONE);
		layout_three.setVisibility(View.GONE);
		layout_four.setVisibility(View.GONE);
		layout_five.setVisibility(View.VISIBLE);
		layout_bottom_btn.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event (repeat count 0) notifies Operate.backListener, with the
		// inverse of Conet.loginback; default key handling still runs afterwards.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			if(Conet.loginback){
				Operate.backListener.loginBackKey(false);
			}else{
				Operate.backListener.loginBackKey(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
