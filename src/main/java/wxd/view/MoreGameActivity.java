/*
 * Shows a paged list of entries fetched from the server, each with a title, a time and HTML
 * content, and a detail panel for the entry the user taps. getData runs the request on a
 * background thread, builds a fresh list and posts a message to the main-thread handler, which
 * installs a new adapter over that list. The page counter starts at 1, and BtnMoreClick advances
 * it before asking for the next page with isMore set. Tapping a row swaps linear1 for linear2, and
 * BtnBackClick swaps them back.
 */
package wxd.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import game.Game;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wxd.adapter.MoreGameAdapter;
import wxd.bean.MoreGameInfo;
import wxd.biz.FatherBiz;
import wxd.util.Conet;
import wxd.util.Operate;
import wxd.util.util;

/**
 * 更多游戏
 */
public class MoreGameActivity extends MyActivity{

	
	private ListView lv;
	private LinearLayout linear1,linear2;
	private MoreGameAdapter adapter;
	private TextView tvtitle,tvtime,tvcontent;
	private ArrayList<MoreGameInfo> dataInfo;
	/**
	 * Parsed from data.total in the response; the handler shows the load-more button only when it
	 * is above 3.
	 */
	private int total;
	private Button more;
	/**
	 * 1-based page number sent as the "page" request parameter.
	 */
	private int page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_moregame);
        // Landscape passes 0 and portrait passes 1 to setBG; any other orientation value calls
        // neither.
        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		  { setBG(0);}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)//以下是竖板
		  { setBG(1); }		
		page=1;
		setupView();
		// false makes the first load start from an empty list instead of extending one.
		getData(false);
	}
	public void setupView(){
		more=(Button)findViewById(R.id.moregame_more);
		// These fields are inherited from MyActivity, and its onResume reads them, so they must be
		// assigned here before the activity resumes.
		rb=(RadioButton) findViewById(R.id.top_include_message);
		rb_main=(RadioButton) findViewById(R.id.top_include_main);
		tv_msgCount=(TextView) findViewById(R.id.top_include_message_tvNumber);
		linear1=(LinearLayout)findViewById(R.id.moregame_lin1);
		linear2=(LinearLayout)findViewById(R.id.moregame_lin2);
		tvtitle=(TextView)findViewById(R.id.moregame_title2);
		tvtime=(TextView)findViewById(R.id.moregame_time);
		tvcontent=(TextView)findViewById(R.id.moregame_content);
		lv=(ListView)findViewById(R.id.moregame_lv);
		lv.setCacheColorHint(0);
		// position indexes dataInfo directly, which lines up with the rows because the adapter is
		// built from that same list; row 0 shows a title of the form "1.<title>".
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				linear1.setVisibility(View.GONE);
				linear2.setVisibility(View.VISIBLE);
				tvtitle.setText((position+1)+"."+dataInfo.get(position).getTitle());
				tvtime.setText("发布时间:"+dataInfo.get(position).getTime());
				tvcontent.setText(Html.fromHtml(dataInfo.get(position).getContent()));
			}
		});
		// The dialog must exist before getData, which calls mdialog.show().
		createMDialog("加载中..请稍后..");
	}
	public void getData(final boolean isMore){
		// The request runs only when util.checkInter returns false; otherwise nothing is fetched
		// and no dialog appears.
		if (!util.checkInter(this, false)) {
			mdialog.show();
			new Thread(){
				public void run() {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("pt", "al");
					data.put("gid", Game.gid);
					data.put("page", page+"");
					try {
						String strResult = FatherBiz.getString(util
								.SplitJointStr(data), false);
						// Only a result of 0 is parsed; any other result posts 2, which the
						// handler uses just to dismiss the dialog.
						if (FatherBiz.getResult(strResult) == 0) {
							try {
								JSONObject obj=new JSONObject(strResult);
								JSONObject dataObj = obj.getJSONObject("data");
								total=Integer.parseInt(dataObj.getString("total"));
								JSONArray array = obj.getJSONArray("list");
								// An empty page posts 1 for the toast and then still falls through
								// to post 0, so with isMore the earlier items stay listed.
								if(array.length()==0){
									Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
								}
								// 新列表在主线程交给新的adapter,显示中的列表不在后台改动
								dataInfo = isMore ? new ArrayList<MoreGameInfo>(dataInfo) : new ArrayList<MoreGameInfo>();
								for(int i=0;i<array.length();i++){
									MoreGameInfo info=new MoreGameInfo();
									JSONObject objInfo=array.getJSONObject(i);
									info.setId(objInfo.getString("id"));
									// The short time is the part of create_time before the first
									// space; a value "A B" gives "A".
									info.setTitle_time(SubStringValue(objInfo.getString("create_time")));
									info.setTitle(objInfo.getString("title"));
									info.setContent(objInfo.getString("content"));
									info.setTime(objInfo.getString("create_time"));
									dataInfo.add(info);
								}
								Message msg=new Message();
								msg.what=0;
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2); // 关闭加载框
							}
						} else {
							handler.sendEmptyMessage(2); // 关闭加载框
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	/**
	 * Created on the main thread, so its messages run there; every message dismisses the dialog
	 * before the switch.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			dismissMDialog();
			switch (msg.what) {
			case 0:
				adapter=new MoreGameAdapter(MoreGameActivity.this, dataInfo);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
				// The button is only ever made visible here, never hidden again.
				if(total>3){
					more.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				Toast.makeText(MoreGameActivity.this, "最新活动,敬请关注！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * 加载更多焦点
	 */
	public void BtnMoreClick(View view){
		// The page is advanced before the request, so the next fetch asks for the following page.
		page++;
		getData(true);
	}
	/**
	 * 返回键
	 */
	public void BtnBackClick(View view){
		// Returns from the detail panel to the list panel.
		linear1.setVisibility(View.VISIBLE);
		linear2.setVisibility(View.GONE);
	}
	/**
	 * 底部消息
	 */
	@Override
	public void MessageClick(View view){
		
	}
	public String SubStringValue(String value){
		// A value with no space comes back whole.
		return value.split(" ")[0];
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press only, the listener gets false when Conet.loginback is set and
		// true otherwise; the event then still goes to MyActivity.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(Conet.loginback){
				 Operate.backListener.loginBackKey(false);
			}else{
				 Operate.backListener.loginBackKey(true);
			} 
		}
		return super.onKeyDown(keyCode, event);
	}
}
