/*
 * Lets the user bind a phone number. The back button reports the platform pid, session id and uid
 * to Operate.backListener and closes the screen. The bind button takes the trimmed number and
 * sends it with the session id and a user id to Operate.handler as a message with what 3, then
 * closes. Conet.userWay picks the user id: userName for 0, uid for 1.
 */
package wxd.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import wxd.util.Conet;
import wxd.util.Operate;

public class BindPhoneActivity extends MyActivity{
	public EditText phoneText;
	public Button backBind;
	public Button savePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nd_bind_phone_number);
		init();
	}

	/**
	 * Must run after setContentView, since each lookup searches the layout that call inflated.
	 */
	public void init() {
		phoneText = (EditText) findViewById(R.id.nd_bind_edit_phone_number);
		backBind = (Button) findViewById(R.id.nd3_title_bar_button_left);
		savePhone=(Button)findViewById(R.id.nd_bind_phone_number_bind);
	}

	public void back(View v) {
		Operate.backListener.loginReback(Conet.terraceInfor.getPid() + "",Conet.session_id,Conet.uid);
		this.finish();
	}
	
	/**
	 * 单击绑定按钮
	 * @param v
	 */
	public void savePhone(View v){
		// A userWay other than 0 or 1 matches no case, so the click does nothing and the screen
		// stays open.
		switch (Conet.userWay) {
		case 0:
			// An input of only spaces counts as empty, because of the trim, and shows the prompt
			// instead.
			if(!phoneText.getText().toString().trim().equals("")){
				new Thread(){
					public void run() {
						try {
							Message msg=new Message();
							Bundle bundle=new Bundle();
							bundle.putString("session_id", Conet.session_id);
							bundle.putString("uid", Conet.userName);
							bundle.putString("phone", phoneText.getText().toString().trim());
							msg.setData(bundle);
							msg.what=3;
							Operate.handler.sendMessage(msg);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
	    		// Runs right after start(), without waiting for the thread, so the screen may
	    		// close before the message is sent.
	    		this.finish();
			}else{
				Toast.makeText(this, "请先填写手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if(!phoneText.getText().toString().trim().equals("")){
				new Thread(){
					public void run() {
						try {
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("session_id", Conet.session_id);
							bundle.putString("uid", Conet.uid);
							bundle.putString("phone", phoneText.getText().toString().trim());
							msg.setData(bundle);
							msg.what = 3;
							Operate.handler.sendMessage(msg);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
	    		this.finish();
			}else{
				Toast.makeText(this, "请先填写手机号", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
}
