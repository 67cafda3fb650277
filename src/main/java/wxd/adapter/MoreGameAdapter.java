/*
 * Feeds a list of MoreGameInfo entries to an Android list view. Each row shows a one-based number,
 * the title and title_time. A recycled row view is reused when one is passed in; otherwise
 * g_moregame_item is inflated.
 */
package wxd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import wxd.bean.MoreGameInfo;
import wxd.view.R;

/**
 * 活动公告列表
 */
public class MoreGameAdapter extends BaseAdapter {

	/**
	 * The list is held by reference, so a caller that changes it has to call notifyDataSetChanged
	 * itself.
	 */
	private ArrayList<MoreGameInfo> data;
	private LayoutInflater inflater;

	public MoreGameAdapter(Context context, ArrayList<MoreGameInfo> data) {
		this.data = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null parent, the item layout's root layout params are not resolved against
			// the list.
			convertView = inflater.inflate(R.layout.g_moregame_item, null);
		}
		// The row number is position + 1, so the first entry shows 1.
		MoreGameInfo info = data.get(position);
		((TextView) convertView.findViewById(R.id.moregame_item_number)).setText((position + 1) + "");
		((TextView) convertView.findViewById(R.id.moregame_item_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.moregame_item_time)).setText(info.getTitle_time());
		return convertView;
	}
}
