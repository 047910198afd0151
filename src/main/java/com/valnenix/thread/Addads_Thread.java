/*
 * Runs one add-address request off the UI thread, sending the user, contact, region, address and
 * coordinates to BaseDataService.addUserAddress and reporting through DialogUtils on the given
 * Handler. Code 100 shows the server's msg, sets result 2 and finishes the activity. Any other
 * code or a malformed reply shows the add-failed text, and a missing connection shows its own
 * text.
 */
package com.valnenix.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加地址线程
 */

public class Addads_Thread extends Thread {
	/**
	 * Must be an Activity, because the success path casts it to set the result and close the
	 * screen.
	 */
	private Context context;
	private Handler mHandler;
	private String userId;
	private String name;
	private String phone;
	private String privancename;
	private String cityname;
	private String areaname;
	private String address; 
	private String lat; 
	private String lng; 

	public Addads_Thread(Context context, Handler handler,String userId,String name,String phone,String privancename,String cityname,String areaname,String address,String lat,String lng) {
		this.context = context;
		mHandler = handler;
		this.userId=userId;
		this.name=name;
		this.phone=phone;
		this.privancename=privancename;
		this.cityname=cityname;
		this.areaname=areaname;
		this.address=address;
		this.lat=lat;
		this.lng=lng;
	}

	@Override
	public void run() {
		try {
			JSONObject jsonData = BaseDataService.addUserAddress(userId,name,phone,privancename,cityname,areaname,address,lat,lng);
			if (jsonData.getInt("code") == 100) {
				
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  jsonData.getString("msg"));//提示框
				((Activity) context).setResult(2);
				((Activity) context).finish();
			} else {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  "添加失败！");
			}
		} catch (NetConnectionException e) {
			// The screen stays open, so the user can save again.
			e.printStackTrace();
			DialogUtils.showPopMsgInHandleThread(context, mHandler,  "网络未连接");
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that lacks code or msg lands here and is reported the same way as a rejected
			// add.
			DialogUtils.showPopMsgInHandleThread(context, mHandler,  "添加失败！");
		}
	}

}
