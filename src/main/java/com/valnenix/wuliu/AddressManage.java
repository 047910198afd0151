/*
 * Shows the current user's saved addresses and lets the user pick, add, edit or delete one. The
 * list is fetched on a background thread through BaseDataService, then a runnable posted to the
 * main thread rebuilds one inflated row per address, each with its own click handlers. When
 * launched with a "mark" extra of 1, 2 or 3, tapping a row returns that address to the caller. Add
 * and edit open EditorAddress for a result, and a result code of 2 or a successful delete reloads
 * the list.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressManage extends Activity {
     
	private Context context;
	private LinearLayout back;
	private TextView btn_adsadd;
	private LinearLayout ads_list;
	/**
	 * Created on the main thread while the activity is constructed, so runnables posted from
	 * worker threads run where views may be touched.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx mProgressDialogEx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.addressmanage);
		mProgressDialogEx = new ProgressDialogEx(
				context, mHandler);
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressManage.this.finish();
			}
		});
		btn_adsadd = (TextView)findViewById(R.id.btn_adsadd);
		btn_adsadd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent();
				// Type 1 asks EditorAddress for a new address; the edit button below sends type 2
				// together with the existing fields.
				nIntent.putExtra("type", 1);
				nIntent.setClass(context, EditorAddress.class);
				startActivityForResult(nIntent, 0);
				
			}
		});
		ads_list = (LinearLayout)findViewById(R.id.ads_list);
		getAdsList(Data.getInstance().userid);
	}
	/**
	 * 获取地址列表
	 * @param userId
	 */
	public void getAdsList(final String userId){
		// The request runs off the main thread; the progress dialog is shown and closed through
		// helpers that take the handler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.getMyAddressList(userId);
					// Only code 100 counts as success; any other code leaves the current rows
					// unchanged and just closes the dialog.
					if(jsonData.getInt("code")==100){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONArray jsonArray = jsonData.getJSONArray("results");
									List list  = JsonUtils.parseJsonArray(jsonArray);
									// Old rows are cleared first so a reload after an edit or
									// delete does not duplicate entries.
									ads_list.removeAllViews();
									for(int i = 0;i<list.size();i++){
										View myView = getLayoutInflater().inflate(R.layout.address_layout, null);
										TextView adsname = (TextView) myView.findViewById(R.id.adsname);
										TextView adsinfo = (TextView) myView.findViewById(R.id.adsinfo);
										TextView adsphone = (TextView)myView.findViewById(R.id.adsphone);
										TextView editor = (TextView)myView.findViewById(R.id.editor);
										TextView delete = (TextView)myView.findViewById(R.id.delete);
										Map map = (Map)list.get(i);
										// Values are copied into final locals so each row's
										// listeners capture that row's own address.
										final String name = map.get("name").toString();
										final String phone = map.get("phone").toString();
										final String address = map.get("detailsAddress").toString();
										final String addressInfo = map.get("addressInfo").toString();
										final String userAddressId = map.get("userAddressId").toString();
										adsname.setText(name);
										adsphone.setText(phone);
										// The shown text is addressInfo directly followed by
										// detailsAddress, with no separator; the same string is
										// returned as loadAddress.
										adsinfo.setText(addressInfo+address);
										myView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
										ads_list.addView(myView);
										//点击地址
										myView.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// Mark comes from the launching intent and defaults
												// to 0; for 0 or any value other than 1 to 3,
												// tapping a row does nothing, so the screen acts as
												// a plain manager.
												int mark = getIntent().getIntExtra("mark", 0);
												Intent data = new Intent();
												data.putExtra("userAddressId", userAddressId);
												data.putExtra("loadAddress", addressInfo+address); 
												// The result code echoes mark, so the caller can
												// tell which of its address requests this pick
												// answers.
												if(mark ==1){
													setResult(1, data);
													finish();
												}else if(mark==2){
													setResult(2, data);
													finish();
												}else if(mark==3){
													setResult(3, data);
													finish();
												}
											}
										});
										//编辑地址
										editor.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent();
												mIntent.putExtra("type",2);
												mIntent.putExtra("userAddressId",userAddressId);
												mIntent.putExtra("name",name);
												mIntent.putExtra("phone",phone);
												mIntent.putExtra("addressInfo",addressInfo);
												mIntent.putExtra("address",address);
												mIntent.setClass(context, EditorAddress.class);
												// Add and edit both use request code 0;
												// onActivityResult ignores it and checks only the
												// result code.
												startActivityForResult(mIntent, 0);
											}
										});
										//删除地址
										delete.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												new AlertDialog.Builder(context)  
												.setMessage("确认删除吗？")
												.setNegativeButton("取消", null)   
												.setPositiveButton("确认", new DialogInterface.OnClickListener() {   
				                                public void onClick(DialogInterface dialog, int which) {    
				                                	new Thread(new Runnable() {
														
														@Override
														public void run() {
															try {
																// Runs on its own thread after confirmation; on code
																// 100 the server's msg is shown and getAdsList
																// starts a fresh fetch thread.
																JSONObject jsonData = BaseDataService.deleteUserAddress(userAddressId);
																if(jsonData.getInt("code")==100){
																	DialogUtils.showPopMsgInHandleThread(context, mHandler, jsonData.getString("msg"));
																	getAdsList(userId);
																}else{
																	DialogUtils.showPopMsgInHandleThread(context, mHandler, "删除失败！");
																}
															} catch (NetConnectionException e) {
																e.printStackTrace();
																DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}).start();
				                                }   
				                            })   
				                            .show();
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// Closes the dialog however the fetch ends, possibly before the posted
					// row-building runnable has run.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{   
	    // Only result code 2 reloads; any other result, including a cancel, keeps the current
	    // rows.
	    if(resultCode == 2){
	    	getAdsList(Data.getInstance().userid); 
	    }
	}
}
