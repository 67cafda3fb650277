/*
 * Binds a list of MoreInfo entries to list-view rows, with one inflated layout per row. A
 * ViewHolder is kept in each row's tag, so a reused row skips the findViewById lookups. Icons come
 * from one shared AsyncImageLoader: a bitmap it returns at once is set immediately, and otherwise
 * its callback sets the bitmap later, but only if the row still carries that icon's url.
 */
package wxd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import wxd.bean.MoreInfo;
import wxd.util.AsyncImageLoader;
import wxd.view.R;

public class MoreChangeAdapter extends BaseAdapter {

	private ArrayList<MoreInfo> data;
	private LayoutInflater inflater;
	private Context context;
	private Activity activity;
	private AsyncImageLoader loader = new AsyncImageLoader();
	public static Handler _handler;
	public Handler handler;

	public MoreChangeAdapter(Activity activity, Context context,
			ArrayList<MoreInfo> data) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (data != null)
			this.data = data;
		else
			this.data = new ArrayList<MoreInfo>();
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	public void setHandler(Handler hand) {
		this.handler = hand;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not follow an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder; // this row's: the icon loaded below is set on it
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.g_more_item1, null);
			holder.more_icon = (ImageView) convertView
					.findViewById(R.id.more_listview_icon);
			holder.more_info = (TextView) convertView
					.findViewById(R.id.more_listview_info);
			holder.more_name = (TextView) convertView
					.findViewById(R.id.more_listview_name);
			holder.more_sort = (TextView) convertView
					.findViewById(R.id.more_list_sort);
			holder.more_size = (TextView) convertView
					.findViewById(R.id.more_listview_size);
			holder.more_down = (Button) convertView
					.findViewById(R.id.more_listview_downicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.more_info.setText(data.get(position).getInfo());
		holder.more_name.setText(data.get(position).getName());
		holder.more_sort.setText(data.get(position).getSort());
		// Appending "" turns the size into a String, so setText treats it as text rather than, for
		// an int, as a resource id.
		holder.more_size.setText(data.get(position).getSize() + "");
		// the click listener reads the row position back from the button's tag
		holder.more_down.setTag(position);
		holder.more_down.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
              int i=(Integer)v.getTag();
              String url=data.get(i).getPathUrl();
				
			}
		});
		holder.more_icon.setTag(data.get(position).getIcon()); // a reused row shows the icon of its latest position
		// A non-null result is set right away below. Otherwise the icon is filled in later by the
		// callback.
		Bitmap bm = loader.loadImage(data.get(position).getIcon(),
				new AsyncImageLoader.Callback() {
					public void imageLoaded(String imageUrl, Bitmap bitmap) {
						// A failed load or a url that no longer matches the tag is ignored, so a
						// reused row keeps whatever image it showed before.
						if (holder.more_icon != null && bitmap != null && imageUrl.equals(holder.more_icon.getTag())) {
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
	 * Holds the views of one row, found once at inflation and reached afterwards through the row's
	 * tag.
	 */
	class ViewHolder {
		ImageView more_icon;
		TextView more_info;
		TextView more_name;
		TextView more_sort;
		TextView more_size;
		Button more_down;

	}
}
