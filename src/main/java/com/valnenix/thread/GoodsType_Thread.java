/*
 * Fetches the goods categories and publishes them in Data as parallel arrays, names in goodsType
 * and ids in goodsCategoryId, matched by index. A code other than 100, or a caught error, leaves
 * the earlier arrays in place, and errors are only logged.
 */
package com.valnenix.thread;

import android.content.Context;
import android.os.Handler;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货物类型线程
 */

public class GoodsType_Thread extends Thread {
	private Context context;
	private Handler mHandler;
	public GoodsType_Thread(Context context,Handler handler) {
		this.context = context;
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			JSONObject jsonData = BaseDataService.getGooodsType();
			if (jsonData.getInt("code") == 100) {
				JSONArray jsonArray = jsonData.getJSONArray("results");
				List list = JsonUtils.parseJsonArray(jsonArray);
				String[] str = new String[list.size()];
				String[] strId = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					// Every result entry must carry both keys; if one is missing, toString throws
					// a NullPointerException that is not caught here and ends the thread.
					String goodsCategoryId = map.get("goodsCategoryId").toString();
					String goodsName = map.get("goodsName").toString();
					str[i] = goodsName;
					strId[i] = goodsCategoryId;
				}
				// Assigned only after the loop has filled both arrays, so an empty results array
				// yields two empty arrays rather than null.
				Data.getInstance().goodsType=str;
				Data.getInstance().goodsCategoryId=strId;
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
