/*
 * Submits one goods-shipping order on its own thread. It shows a progress dialog through
 * ProgressDialogEx, passes the addresses, the load and unload dates with their time windows, the
 * weight, goods type, car type, car length and quotation to BaseDataService.createOrder, and
 * closes the dialog in finally. Code 100 shows the server's msg and finishes the activity without
 * setting a result, while other codes show the submit-failed text. Network and JSON errors are
 * only logged, so the user sees the dialog close with no message.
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

public class MySendGoods_Thread extends Thread{
	private Context context;
	private Handler mHandler;
	/**
	 * Created inside run, so each dialog belongs to a single request.
	 */
	private ProgressDialogEx mProgressDialogEx;
	private String userId;
	private String startAddressId;
	private String endAddressId;
	private String startDate;
	private String startDate_startTime;
	private String startDate_endTime;
	private String endDate;
	private String endDate_startTime;
	private String endDate_endTime; 
	private String goodsWeight;
	private String goodsTypeId;
	private String carTypeId;
	private String carLengthId;
	private String quotation; 

	public MySendGoods_Thread(Context context, Handler handler,String userId,String startAddressId,String endAddressId,String startDate,String startDate_startTime,String startDate_endTime,String endDate,String endDate_startTime,String endDate_endTime,String goodsWeight,String goodsTypeId,String carTypeId,String carLengthId,String quotation) {
		this.context = context;
		mHandler = handler;
		this.userId=userId;
		this.startAddressId=startAddressId;
		this.endAddressId=endAddressId;
		this.startDate=startDate;
		this.startDate_startTime=startDate_startTime;
		this.startDate_endTime=startDate_endTime;
		this.endDate=endDate;
		this.endDate_startTime=endDate_startTime;
		this.endDate_endTime=endDate_endTime;
		this.goodsWeight=goodsWeight;
		this.goodsTypeId=goodsTypeId;
		this.carTypeId=carTypeId;
		this.carLengthId=carLengthId;
		this.quotation=quotation;
	}

	@Override
	public void run() {
		try {
			mProgressDialogEx = new ProgressDialogEx(context, mHandler);
			// The order call blocks this thread, so the dialog stays up for the full length of the
			// request.
			mProgressDialogEx.simpleModeShowHandleThread();
			JSONObject jsonData = BaseDataService.createOrder(userId,startAddressId,endAddressId,startDate,startDate_startTime,startDate_endTime,endDate,endDate_startTime,endDate_endTime,goodsWeight,goodsTypeId,carTypeId,carLengthId,quotation);
		    if (jsonData.getInt("code") == 100) {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  jsonData.getString("msg"));
				((Activity) context).finish();
			} else {
				DialogUtils.showPopMsgInHandleThread(context, mHandler,  "提交失败！");
			}
		} catch (NetConnectionException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Placed in finally so the dialog closes on success, on a rejected order and on either
			// caught error alike.
			mProgressDialogEx.closeHandleThread();
		}
	}
}
