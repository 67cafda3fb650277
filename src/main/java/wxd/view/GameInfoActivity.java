/*
 * Shows one item's icon, title and description, taken from the intent extras "icon", "title" and
 * "info", in a window closed by touching a quit image. setText binds the views and creates the
 * image loader, so it runs before the extras are used. The icon arrives either straight from
 * loadImage or later through its callback. Back key presses are reported to Operate.backListener
 * in the same way as on other screens.
 */
package wxd.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import wxd.util.AsyncImageLoader;
import wxd.util.Conet;
import wxd.util.Operate;

public class GameInfoActivity extends  Activity{
	private Intent intent;
	private String icons;
	private String title;
	private String info;
	private TextView texttitle;
	private TextView textinfo;
	private ImageView imageIcon;
	private ImageView imageQuit;
	private AsyncImageLoader loader;// 加载图片工具类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		// Must come first, since the loader and views it sets are used below in this method.
		setText();
		intent = getIntent();
		icons = intent.getStringExtra("icon");
		title = intent.getStringExtra("title");
		info = intent.getStringExtra("info");
		// An empty value or the literal text "null" is replaced by a placeholder.
		if(info.equals("")||info.equals("null")){
			info = "详情请持续关注";
		}
		// A bitmap returned at once is set just below. Otherwise the callback sets it once loading
		// finishes.
		Bitmap bm = loader.loadImage(icons,
				new AsyncImageLoader.Callback() {
					public void imageLoaded(String path, Bitmap bitmap) {
						if (icons != null && bitmap != null) {
							imageIcon.setImageBitmap(bitmap);
						}
					}
				});
		if (bm != null) {
			imageIcon.setImageBitmap(bm);
		}
		texttitle.setText(title);
		textinfo.setText(info);
		
		imageQuit.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Any touch event on the quit image, including the initial press, closes the
				// screen.
				GameInfoActivity.this.finish();
				return false;
			}
		});
		
		
	}






	public void setText() {
		loader = new AsyncImageLoader();
		texttitle = (TextView)findViewById(R.id.info_title);
		textinfo = (TextView)findViewById(R.id.info_info);
		imageIcon = (ImageView) findViewById(R.id.info_icon);
		imageQuit = (ImageView) findViewById(R.id.info_quit);
		 // Lets a long description scroll inside its TextView.
		 textinfo.setMovementMethod(ScrollingMovementMethod.getInstance());   
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back-key reporting as the password screen: the opposite of Conet.loginback is
		// passed on, then default handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if (Conet.loginback)
				Operate.backListener.loginBackKey(false);
			else
				Operate.backListener.loginBackKey(true);
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
