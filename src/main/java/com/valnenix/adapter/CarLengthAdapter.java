/*
 * Feeds a list view with car-length rows, where each list entry is a Map holding "carLengthId" and
 * "length". getView inflates a row once, keeps its two text views in a ViewHolder stored as the
 * view's tag, and fills both views on every bind, including when a recycled row is handed back.
 */
package com.valnenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valnenix.wuliuvip.R;

import java.util.List;
import java.util.Map;

public class CarLengthAdapter extends BaseAdapter{
	private LayoutInflater factory;
	private Context context;
	/**
	 * Raw list: every element must be a Map with both keys, because getView calls toString on each
	 * value.
	 */
	private List carLength;
	
	public CarLengthAdapter(Context context, List carLength) {
		super();
		this.context = context;
		this.carLength = carLength;
		factory = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return carLength.size();
	}

	@Override
	public Object getItem(int position) {
		return carLength.get(position);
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
        	convertView = factory.inflate(R.layout.lv_carlayout,null);
        	holder.findView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map map = (Map)carLength.get(position);
        String carLengthId = map.get("carLengthId").toString();
        String length = map.get("length").toString();
        holder.text.setText(length);
        holder.carLengthId.setText(carLengthId);
        
        return convertView;

	}
	public class ViewHolder {
		
		TextView text;
		TextView carLengthId;
		/**
		 * Runs only for newly inflated rows; recycled rows reach these same references through the
		 * tag.
		 */
		private void findView(View view) {
			text = (TextView)view.findViewById(R.id.items);
			carLengthId = (TextView)view.findViewById(R.id.carLengthId);
		}
    }
	
}
