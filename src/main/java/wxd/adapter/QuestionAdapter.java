/*
 * Supplies plain TextViews built in code for a drop-down list of strings. change swaps the whole
 * array and tells attached views to refresh.
 */
package wxd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 下拉框的文字列表(密保问题、省份)
 */
public class QuestionAdapter extends BaseAdapter {

	private Context context;
	private String[] items;
	private int textSize;

	public QuestionAdapter(Context context, String[] items, int textSize) {
		this.context = context;
		this.items = items;
		this.textSize = textSize;
	}

	// 换成新的列表
	public void change(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list instead of throwing.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast to TextView, and only a newly built one gets the text size and
		// 10-pixel padding.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// setTextSize with a plain number uses scaled-pixel units.
			tv.setTextSize(textSize);
			tv.setPadding(10, 10, 10, 10);
		}
		tv.setText(items[position]);
		return tv;
	}
}
