/*
 * Collects a contact name, phone and delivery address for redeeming one item, then submits the
 * exchange on a worker thread. The address is chosen on AddressManage and returns through
 * onActivityResult, which stores userAddressId and the display text. The item id and point cost
 * come from intent extras set by the goods list. On success, the cached point balance in Data is
 * reduced by that cost.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExChange extends Activity {
	
	private Context context;
	private ProgressDialogEx mProgressDialogEx;
	private Handler mHandler = new Handler();
	private LinearLayout back;
	private EditText contact_name;
	private EditText contact_phone;
	private LinearLayout integral_contactads;
	private TextView integral_address;
	/**
	 * Set from the intent only when confirm passes; the worker thread reads it after a successful
	 * exchange.
	 */
	String integralNum;
	private Button confirm_exchange;
	/**
	 * Null until an address result arrives; the check on the address text keeps it from being sent
	 * unset through this screen.
	 */
	private String userAddressId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.integral_exchange);

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_phone = (EditText) findViewById(R.id.contact_phone);
		integral_contactads = (LinearLayout) findViewById(R.id.integral_contactads);
		
		integral_address = (TextView) findViewById(R.id.integral_address);
		
		integral_contactads.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                
                Intent mIntent = new Intent();
                // Passes mark 3; the reply this screen uses also carries result code 3.
                mIntent.putExtra("mark", 3);
                mIntent.setClass(context, AddressManage.class);
                startActivityForResult(mIntent, 0);
                
			}
		});
		
		confirm_exchange = (Button) findViewById(R.id.confirm_exchange);
		confirm_exchange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
               
				String contactname = contact_name.getText().toString();
				
				// The checks run in order: name, empty phone, phone format via TextEl.isMobileNO,
				// then the address text. The first failure shows its message and nothing is sent.
				if(contactname.equals("")){
					
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入联系人！");
					
				}else{
					
					String contactphone = contact_phone.getText().toString();
					
					if(contactphone.equals("")){
						
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入联系人电话！");
						
					}else{
						
						boolean flag = TextEl.isMobileNO(contactphone);
						
						if(flag==false){
							
							DialogUtils.showPopMsgInHandleThread(context, mHandler, "手机号格式不正确！");
							
						}else{
							
							String address = integral_address.getText().toString();
							
							if(address.equals("")){
								
								DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择联系人地址！");
								
							}else{
								
								String userId = Data.getInstance().userid;
								String exchangeGoodsId = getIntent().getStringExtra("exchangeGoodsId");
								integralNum = getIntent().getStringExtra("integralNum");
								
								// Sends the userAddressId field that onActivityResult stored, not
								// anything read from the address text.
								goodsExchange(userId,userAddressId,exchangeGoodsId,contactname,contactphone);
								
							}
						}
					}
				}
				
			}
		});
	}
	
	/**
     * 提交积分兑换，成功后扣减本地积分
     */
    public void goodsExchange(final String userId,final String userAddressId,final String exchangeGoodsId,final String contacts,final String phone){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
	    			
	    			mProgressDialogEx.simpleModeShowHandleThread();
	    			final JSONObject jsonData = BaseDataService.exchangeGoods(userId, userAddressId, exchangeGoodsId, contacts, phone);
	    			
	    			// Code 100 means success and 101 means not enough points; both close the
	    			// screen. Any other code only closes the progress dialog, so the user stays
	    			// here.
	    			if(jsonData.getInt("code") == 100){
	    				
	    				DialogUtils.showPopMsgInHandleThread(context, mHandler, "兑换成功！");
	    				
	    				// The balance is stored as a string, so it is parsed, reduced and written
	    				// back. Example: "500" minus "120" becomes "380".
	    				int gralNum = new Integer(Data.getInstance().userintegral).intValue();
	    				gralNum = gralNum - new Integer(integralNum).intValue();
	    				Data.getInstance().userintegral = gralNum+"";
	    				
	    				finish();
	    				
	    			}else if(jsonData.getInt("code") == 101){
	    				DialogUtils.showPopMsgInHandleThread(context, mHandler, "积分不足！");
	    				finish();
					}
				} catch (NetConnectionException e) {
	    			e.printStackTrace();
	    			// On a network failure the screen stays open with a message, so the user can
	    			// try again.
	    			DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
	    		} catch (JSONException e) {
	    			e.printStackTrace();
	    		}finally{
	    			// Runs on every path, including the caught exceptions, so the progress dialog
	    			// is always closed.
	    			mProgressDialogEx.closeHandleThread();
	    		}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		
		// Only result code 3 updates the address. A back press or any other result keeps the
		// previous choice.
		if(resultCode == 3){
			
			userAddressId = mIntent.getStringExtra("userAddressId");
			String loadAddress = mIntent.getStringExtra("loadAddress");
			
			integral_address.setText(loadAddress);
		}
		
	}

}
