/*
 * Fetches the car types and publishes them in Data as two parallel arrays: names in carType and
 * ids in carTypeId, where index i of each refers to the same entry. A code other than 100, or any
 * caught error, leaves the earlier arrays in place, and errors are only logged.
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
 * 车的线程
 */

public class CarType_Thread extends Thread {
	private Context context;
	private Handler mHandler;

	public CarType_Thread(Context context, Handler handler) {
		this.context = context;
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			JSONObject jsonData = BaseDataService.getCarType();
			if (jsonData.getInt("code") == 100) {
				JSONArray jsonArray = jsonData.getJSONArray("results");
				List list = JsonUtils.parseJsonArray(jsonArray);
				String[] str = new String[list.size()];
				String[] strId = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					Map map = (Map) list.get(i);
					String carId = map.get("carTypeId").toString();
					String carName = map.get("carName").toString();
					str[i] = carName;
					strId[i] = carId;
				}
				// Both arrays are assigned only after the loop completes, so readers never see a
				// partly filled array, and a failure inside the loop leaves both untouched.
				Data.getInstance().carType=str;
				Data.getInstance().carTypeId=strId;
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
