/*
 * Base activity for the game screens. It opens the "loadDate.xml" preferences and a UserDao,
 * offers progress-dialog and toast helpers, and holds the tab click handlers that move between
 * screens with a zoom animation. onResume reports to StatService, refreshes the notice text and
 * styles the top tab from the drawables cached in Conet. Subclasses assign the view fields such as
 * rb, rb_main and tv_msgCount in onCreate, and onResume skips any that are still null.
 */
package wxd.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import wxd.biz.UserDao;
import wxd.util.Conet;
import wxd.util.util;

public class MyActivity extends Activity {
	public TextView tv_bottom_msg,tv_bottom_box,tv_msgCount;
	public  LinearLayout layout_2;
	public RadioButton rb,rb_main;
	public SharedPreferences pfData;
	public SharedPreferences.Editor pfDataEditor;//本地读写配置文件 
	public Intent intent;
	public String userName = "",passWord = "";
	/**
	 * Created by createMDialog, which must run before dismissMDialog or any show call.
	 */
	public Dialog mdialog;
	/**
	 * isMain chooses Conet.bdrawable over Conet.drawable for the main tab in onResume.
	 */
	public boolean messageIsEnable=false,isMain=false;
	public UserDao userDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		userDao = new UserDao(this);
		pfData = getSharedPreferences("loadDate.xml", MODE_PRIVATE);
		pfDataEditor = pfData.edit();	
		
	}
	public void createMDialog(String msg) {
		// Each call replaces the previous dialog object.
		mdialog = new ProgressDialog(this);
		((ProgressDialog) mdialog).setMessage(msg);
	}

	public void dismissMDialog() {
		if (mdialog.isShowing()) {
			mdialog.dismiss();
		}
	}

	/**
	 * 设置炫彩背景
	 * @param HS
	 */
	public void setBG(int HS){
		// Callers pass 0 for landscape and 1 for portrait; layout_2 is handed on as it stands.
		util.setBG(HS, layout_2, this,null);
	}
	
	/**
	 * 封装Toast
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 封装跳转
	 * 
	 * @param className
	 */
	public void startIntent(Class<?> className) {
		intent = new Intent(this, className);
		startActivity(intent);		
		// Every screen change goes through here, so all of them use the zoomin and zoomout pair.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	public void MainClick(View view) {
		startIntent(LandingActivity.class);
		// Finishing keeps the tab screens from piling up on the back stack.
		finish();
	}
	public void UserSetClick(View view) {
		// Without a logged-in user, rb stays checked and only a toast is shown.
		if(Conet.user==null){
			rb.setChecked(true);
			showToast("此功能需登陆后使用,请先登陆");
		}else{
			startIntent(UserSetActivity.class);
			finish();
		}
	}
	public void MessageClick(View view) {
		startIntent(MoreGameActivity.class);
		finish();
	}
	public void PayClick(View view) {
		// Unlike the other tabs, this one does not finish, so back returns to the calling screen.
		startIntent(BuyActivity.class);
	}

	public void MoreClick(View view) {
		startIntent(MoreGameChange.class);
        finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
		}
		
		return super.onKeyDown(keyCode, event);
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getStringExtra("action");
			if(TextUtils.isEmpty(action)){
				
			}
		}
	};


	@Override
	protected void onStart() {
		super.onStart();		
	}

    @Override  
    protected void onResume() {  
    	super.onResume(); 							//百度统计SDK
    	// Paired with StatService.onPause in onPause.
    	StatService.onResume(this);
    	if(tv_bottom_msg!=null){
    	 // An isNotice of 0 hides the bottom notice; any other value shows the notice text.
    	 if (Conet.gameInfor.getIsNotice()==0) {
 			tv_bottom_msg.setVisibility(View.GONE);//如果公告响应关闭 隐藏ICON
    	 }else{
    		tv_bottom_msg.setText(Conet.gameInfor.getNotice()+""); 
    	 }
    	}
    	if(rb_main!=null){
    		//未点击button状态
    	  	Bitmap map_main = BitmapFactory.decodeResource(getResources(),R.drawable.top_include_main_up);
	    	//点击button状态
	    	if (Conet.bdrawable!=null&& isMain) {
	    		rb_main.setBackgroundDrawable(Conet.bdrawable);
			}else{
				if (Conet.drawable!=null) {
		    		rb_main.setBackgroundDrawable(Conet.drawable);
				}
			}
	    	if(map_main!=null){
	    		// The tab is sized to the unpressed bitmap, so a custom background keeps the same
	    		// width and height.
	    		rb_main.setLayoutParams(new RadioGroup.LayoutParams(
						map_main.getWidth(), map_main.getHeight()));
	    	}
    	}else{
    		// Screens without a main tab still call util.getBitMap.
    		util.getBitMap(MyActivity.this);
    	}
    	// Marks this screen's own tab as selected each time it resumes.
    	if(rb!=null){rb.setChecked(true);}
    	 
	     	 
    }  
    					
    @Override  
    protected void onPause() {  
      super.onPause(); 						//百度统计SDK
      StatService.onPause(this);
    }  
    
}
