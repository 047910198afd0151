/*
 * Runs one edit-address request on its own thread, passing the address id and the new contact,
 * region and address to BaseDataService.editUserAddress and reporting through DialogUtils on the
 * given Handler. Code 100 shows the server's msg, sets result 2 and finishes the activity. Other
 * codes and JSON errors show the edit-failed text, and a lost connection shows a network text.
 */
package com.valnenix.thread;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Editor_Thread extends Thread{
    /**
     * Must be an Activity, because success casts it to set the result and close the screen.
     */
    private Context context;
	private Handler mHandler;
	private ProgressDialogEx mProgressDialogEx;
	private String userAddressId;
	private String name;
	private String phone;
	private String privancename;
	private String cityname;
	private String areaname;
	private String address; 

	public Editor_Thread(Context context, Handler handler,String userAddressId,String name,String phone,String privancename,String cityname,String areaname,String address) {
		this.context = context;
		mHandler = handler;
		this.userAddressId=userAddressId;
		this.name=name;
		this.phone=phone;
		this.privancename=privancename;
		this.cityname=cityname;
		this.areaname=areaname;
		this.address=address;
		
	}

	@Override
	public void run() {
		try {
			// Unlike adding an address, no coordinates are sent here, only the address id and the
			// text fields.
			JSONObject jsonData = BaseDataService.editUserAddress(userAddressId,name,phone,privancename,cityname,areaname,address);
		    if (jsonData.getInt("code") == 100) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  jsonData.getString("msg"));
				((Activity) context).setResult(2);
				((Activity) context).finish();
			} else {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  "修改失败！");
			}
		} catch (NetConnectionException e) {
			// The screen stays open, so the user can save again.
			e.printStackTrace();
			DialogUtils.showPopMsgInHandleThread(context, mHandler,  "网络未连接");
		} catch (JSONException e) {
			e.printStackTrace();
			DialogUtils.showPopMsgInHandleThread(context, mHandler,  "修改失败！");
		}
	}
}
