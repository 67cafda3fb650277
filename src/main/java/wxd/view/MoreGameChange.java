/*
 * Lists other games fetched from the server and lets the user open their details or download them.
 * getLoadData parses the response on a background thread into the shared loads list and then posts
 * message 1. The handler, on the main thread, wraps loads in ListAdapter and adds a click listener
 * that stores the game's URL in Conet.pathUrl and opens GameInfoActivity with the icon, name and
 * intro. Each row loads its icon through AsyncImageLoader, and its download button starts a
 * DownloaderTask on the game's URL once external storage is mounted. loads is written by the
 * worker thread before the message is posted and read only afterwards, by the adapter and the
 * click listener.
 */
package wxd.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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

import wxd.bean.MoreInfo;
import wxd.biz.FatherBiz;
import wxd.util.AsyncImageLoader;
import wxd.util.Conet;
import wxd.util.DownloaderTask;
import wxd.util.Operate;
import wxd.util.util;

/**
 * 更多游戏
 */
public class MoreGameChange extends MyActivity {

	/**
	 * Assigned by the ListAdapter constructor and used by getView to inflate rows.
	 */
	private LayoutInflater inflater;
	private ArrayList<MoreInfo> data;
	private ListAdapter adapter;
	private LinearLayout linearlayout;
	private ListView morelist;
	/**
	 * Holds the most recently parsed item; each JSON entry gets a new instance before it is added
	 * to loads.
	 */
	public  MoreInfo moreinfo;

	private MoreGameChange activity;
	/**
	 * Appended to by getLoadData and never cleared there, so a second call would add every game
	 * again.
	 */
	public ArrayList<MoreInfo> loads;

	private AsyncImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g_more1);
		// Landscape passes 0 and portrait passes 1 to setBG.
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		  { setBG(0);}
		else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)//以下是竖板
		  { setBG(1); }
		setUpView();
	}
	public void setUpView(){
		rb=(RadioButton) findViewById(R.id.top_include_more);
		rb_main=(RadioButton) findViewById(R.id.top_include_main);
		tv_msgCount=(TextView) findViewById(R.id.top_include_message_tvNumber);
		
		linearlayout=(LinearLayout)findViewById(R.id.more_layout1);
		morelist=(ListView)findViewById(R.id.more_listview1);
		morelist.setCacheColorHint(0);
		// Must exist before getLoadData starts, because the worker thread adds to it.
		loads=new ArrayList<MoreInfo>();
		
	   // The dialog is created first because getLoadData shows it.
	   createMDialog("加载中..请稍后..");
	   getLoadData();
	
	}
	
	@Override
	public void createMDialog(String msg) {
		mdialog = new ProgressDialog(this);
		((ProgressDialog) mdialog).setMessage(msg);
	}

	/**
	 * The isShowing check makes a second dismiss call do nothing.
	 */
	@Override
	public void dismissMDialog() {
		if (mdialog.isShowing()) {
			mdialog.dismiss();
		}
	}
	
	public void getLoadData(){
		// The fetch and the dialog happen only when util.checkInter returns false.
		if (!util.checkInter(this, false)) {
			mdialog.show();
			new Thread(){
				public void run() {
					HashMap<String,String> data=new HashMap<String, String>();
		            data.put("g","rl");	 
		            data.put("gid", Game.gid);
		            try {
						String strData=FatherBiz.getString(util.SplitJointStr(data),false);
			            // A non-zero result posts 2, which only dismisses the dialog in the
			            // handler.
			            if(FatherBiz.getResult(strData)==0){
			            	
			            	try {
			            		// If parsing fails partway, the items added before the error stay
			            		// in loads, and message 1 below is still posted so that they are
			            		// shown.
			            		JSONArray jsonArray =new JSONObject(strData).getJSONArray("list");
			            			for(int i=0;i<jsonArray.length();i++){
			            				JSONObject jsonBean=jsonArray.getJSONObject(i);
			            				
			            			 moreinfo=new MoreInfo();//新建对象
			            			 moreinfo.id = jsonBean.getString("id");
			            			 moreinfo.name = jsonBean.getString("name");
			            			 moreinfo.icon = jsonBean.getString("icon");
			            			 moreinfo.pathUrl = jsonBean.getString("url");
			            			 moreinfo.info = jsonBean.getString("intro");
			            			 moreinfo.sort = jsonBean.getString("type");
			            			 moreinfo.size = jsonBean.getString("size");
			            			 loads.add(moreinfo);
			            			}
								} catch (JSONException e) {
								e.printStackTrace();
								 }
			            		   Message msg =new Message();
			            		   msg.what=1;
			            		   handler.sendMessage(msg);
			            	    } else {
			            	    	handler.sendEmptyMessage(2); // 关闭加载框
			            	    }
						  } catch (IOException e) {
						  e.printStackTrace();
						 }
				}
			}.start();
		}
		
	  }

	/**
	 * Runs on the main thread; every message first dismisses the dialog, and only 1 builds the
	 * list.
	 */
	private Handler handler =new Handler(){
		
		public void handleMessage(Message msg) {
			dismissMDialog();
			switch (msg.what) {
			case 1:
				// The adapter receives loads itself rather than a copy, and MoreGameChange.this as
				// its context.
				adapter = new ListAdapter(activity, MoreGameChange.this,loads);
	            adapter.notifyDataSetChanged();
	            morelist.setAdapter(adapter);
	            morelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						    
						// The URL goes into the global Conet.pathUrl, while the icon, name and
						// intro travel as intent extras.
						Conet.pathUrl = loads.get(position).getPathUrl();
						Intent intent = new Intent(MoreGameChange.this,GameInfoActivity.class);
						intent.putExtra("icon",loads.get(position).getIcon());
						intent.putExtra("title",loads.get(position).getName());
						intent.putExtra("info",loads.get(position).getInfo());
					    startActivity(intent);
					}
				});
			break;
			default:
				break;
			}
		};
	};
	/**
	 * Adapter for the game list: each row shows the name, intro, type and size, an icon loaded
	 * asynchronously and a download button.
	 */
	public class ListAdapter extends BaseAdapter{

		private ArrayList<MoreInfo> data;
		private Context con;
		private AsyncImageLoader loader;
		private Activity activity;
		private Handler downloadHandler;
	 public	ListAdapter(Activity activity,Context context,ArrayList<MoreInfo> data){
		   
		    // This loader is the adapter's own field, separate from the activity's, so each
		    // adapter gets one new AsyncImageLoader.
		    if (loader == null) {
				loader = new AsyncImageLoader();
			 }
			   // A null list becomes an empty one, so getCount returns 0 instead of failing.
			   if (data != null) {
		         this.data = data;
			   } else {
		         this.data = new ArrayList<MoreInfo>();
			    }
			   
			   con = context;
			   this.activity=activity;
			   // Sets the enclosing activity's inflater, which getView uses.
			   inflater = LayoutInflater.from(context);
	   }
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder =new ViewHolder(); // 本行的:下面异步加载的图标设在这一行
		// A new row is inflated on every call and convertView is ignored, so each holder belongs
		// to exactly one row, and the icon callback cannot land on a row reused for another game.
		convertView = inflater.inflate(R.layout.g_more_item1, null);
		holder.more_icon=(ImageView)convertView.findViewById(R.id.more_listview_icon);
		holder.more_info=(TextView)convertView.findViewById(R.id.more_listview_info);
		holder.more_name=(TextView)convertView.findViewById(R.id.more_listview_name);
		holder.more_sort=(TextView)convertView.findViewById(R.id.more_list_sort);
		holder.more_size=(TextView)convertView.findViewById(R.id.more_listview_size);
		holder.more_down=(Button)convertView.findViewById(R.id.more_listview_downicon);
		
		// The click handler reads the position back from this tag to pick the game.
		holder.more_down.setTag(position);
		holder.more_info.setText(data.get(position).getInfo());
		holder.more_name.setText(data.get(position).getName());
		holder.more_sort.setText(data.get(position).getSort());
		holder.more_size.setText(data.get(position).getSize()+"");
		
		
		//取得动态生成的按钮，注册单机事件
		holder.more_down.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Without mounted external storage, a centred long toast is shown and no download
				// starts.
				if(!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)){
					Toast t=Toast.makeText(con, "需要SD卡。",Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}else{
				 final int getPosition=(Integer)v.getTag();
				 DownloaderTask task = new DownloaderTask(MoreGameChange.this);
		         task.execute(data.get(getPosition).getPathUrl());
				}
			}
		});

		// A new handler replaces the previous one on every getView call; on message 1 it downloads
		// the game at index arg1.
		downloadHandler=new Handler(){
			
			public void handleMessage(Message msg) {
				
				super.handleMessage(msg);
				
					switch (msg.what) {
					
					case 1:
					   int positions = msg.arg1;
					   DownloaderTask task = new DownloaderTask(MoreGameChange.this);
				       task.execute(data.get(positions).getPathUrl());
					break;
				   }
				}	
		};
		
		
		 // A non-null return value is set right away below, and the callback sets any non-null
		 // bitmap it is given, so the icon appears either way.
		 Bitmap bm =loader.loadImage(data.get(position).getIcon(),
				 new AsyncImageLoader.Callback() {

					@Override
					public void imageLoaded(String path, Bitmap bitmap) {

						if (holder.more_icon != null && bitmap != null) {
							holder.more_icon.setImageBitmap(bitmap);
						}
					}
				});

		if (bm != null) {		
			holder.more_icon.setImageBitmap(bm);
		}
		
		return convertView;
	}
	/**
	 * Holds one row's views so the click and icon callbacks can reach them.
	 */
	class ViewHolder {
		TextView more_name, more_info, more_sort,more_size;
		ImageView more_icon;
		Button more_down;
	  }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press only, the listener gets false when Conet.loginback is set and
		// true otherwise, before the default handling runs.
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
