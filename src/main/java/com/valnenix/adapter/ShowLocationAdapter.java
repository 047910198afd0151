/*
 * Lists AMap POI search results, one row per PoiItem showing its title and snippet. Rows are
 * inflated once and their image and two text views kept in a ViewHolder set as the view's tag, so
 * recycled rows skip the lookups. The row at position 0 gets its own icon and text color, and
 * every other row gets a second icon and color.
 */
package com.valnenix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.valnenix.wuliuvip.R;

import java.util.List;

/**
 * 显示poi适配器
 */

public class ShowLocationAdapter extends BaseAdapter {
	private LayoutInflater factory;
	private Context context;
	/**
	 * Held by reference: count and items are read from it on each call, so the caller's changes
	 * show once the adapter is notified.
	 */
	private List<PoiItem> list;

	public ShowLocationAdapter(Context context, List<PoiItem> list) {
		super();
		this.context = context;
		this.list = list;
		factory = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = factory.inflate(R.layout.showlocation_layout, null);
			holder.findView(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoiItem item = list.get(position);

		// Both branches set the icon and both colors every time, because a recycled view may
		// earlier have been the first row; setting them in only one branch would leave the old
		// styling on reused rows.
		if (position == 0) {
			holder.imglocation.setImageResource(R.drawable.showlocation);
			holder.placename.setTextColor(Color.parseColor("#E9967A"));
			holder.roadname.setTextColor(Color.parseColor("#E9967A"));

			holder.placename.setText(item.getTitle());
			holder.roadname.setText(item.getSnippet());
		} else {
			holder.imglocation.setImageResource(R.drawable.showlocation2);
			holder.placename.setTextColor(Color.parseColor("#939693"));
			holder.roadname.setTextColor(Color.parseColor("#939693"));

			holder.placename.setText(item.getTitle());
			holder.roadname.setText(item.getSnippet());
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView imglocation;
		private TextView placename;
		private TextView roadname;

		public ViewHolder() {
		}

		private void findView(View convertView) {
			imglocation = (ImageView) convertView.findViewById(R.id.imglocation);
			placename = (TextView) convertView.findViewById(R.id.placename);
			roadname = (TextView) convertView.findViewById(R.id.roadname);
		}

	}

}
