/*
 * A pull-to-refresh list of the current user's messages. The base list view calls getDataSource
 * for each page and holds the parsed items. getView turns each item map into a row whose icon
 * depends on its state field. Tapping a row opens the message detail screen for a result, passing
 * the message id.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.wuliuvip.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNews_PullList extends BaseXListView {

	public MyNews_PullList(Context context, int layoutresid) {
		super(context, R.layout.forumpostlist);
		// Set before the first refresh is started, so that first load already uses this array
		// name.
		setArrayName("results");
		super.startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		// Pages are requested for the logged-in user id, with the fixed page size from Define.
		return BaseDataService.getMessageList(Data.getInstance().userid,
				Define.CountEveryPage, page);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent,
			LayoutInflater inflater) {
		// Positions at or past the item count get convertView back unchanged.
		if (position < items.size()) {
			convertView = inflater.inflate(R.layout.mynews_layout, null);
			final ImageView flag_img =(ImageView) convertView.findViewById(R.id.flag_img);
			final TextView title = (TextView) convertView
					.findViewById(R.id.title);
			final TextView time = (TextView) convertView.findViewById(R.id.time);
			final  TextView newsinfo=(TextView) convertView.findViewById(R.id.newsinfo);
			final Map map = (Map) items.get(position);
			// Parses the state text as an int; text that is not a number throws
			// NumberFormatException.
			int state = new Integer(map.get("state").toString());
			final String newstitle = map.get("title").toString();
			final String createDate=map.get("createDate").toString();
			final String content=map.get("content").toString();
			
			// States 1 and 0 pick different icons; any other state leaves title, time and content
			// unset.
			if(state==1){
				flag_img.setImageResource(R.drawable.img_shape);
				title.setText(newstitle);
				time.setText(createDate);
				newsinfo.setText(content);
				
			};
			if(state==0){
				flag_img.setImageResource(R.drawable.img_shape2);
				title.setText(newstitle);
				time.setText(createDate);
				newsinfo.setText(content);
			};
			// 点击后打开消息详情
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the row's icon changes. The item map's state is left as it is, so a
					// later redraw shows the icon from the stored state again.
					flag_img.setImageResource(R.drawable.img_shape);
					Intent mIntent = new Intent();
					mIntent.setClass(getContext(), MyNews_Info.class);
					mIntent.putExtra("newstitle",newstitle);
					mIntent.putExtra("createDate", createDate);
					// The detail screen reads only this id and loads the title, date and content
					// itself.
					mIntent.putExtra("userMessageId", map.get("userMessageId").toString());
					mIntent.putExtra("content", content);
					((Activity) getContext()).startActivityForResult(mIntent, 0);
				
				}
			});

		}
		return convertView;
	}

}
