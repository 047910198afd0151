/*
 * Lets the user set a business contact name and phone: the fields are prefilled from the Data
 * singleton, and Save submits them on a worker thread. Save checks the input, then calls
 * BaseDataService.addBusiness. A reply code of 100 writes the new values back into the singleton,
 * so the next visit prefills them. The screen closes after any server reply, but stays open after
 * a network or JSON error so the user can try again.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessPerson extends Activity {
	
	private LinearLayout back;
	private EditText businessname,businesscontact;
	private Button save;
	private Context context;
	/**
	 * The Handler is created on the main thread when the activity is built, and it is passed to
	 * every DialogUtils call, including those made from the worker thread.
	 */
	private Handler mHandler=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessperson);
		context=this;
		back=(LinearLayout) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			   BusinessPerson.this.finish();
				
			}
		});
		businessname=(EditText) this.findViewById(R.id.businessname);
		businesscontact=(EditText) this.findViewById(R.id.businesscontact);
		// A stored value equal to the text "null" counts as unset and leaves the field empty.
		if(!Data.getInstance().buinessname.equals("null")){
		businessname.setText(Data.getInstance().buinessname);}
		if(!Data.getInstance().buinessPhone.equals("null")){
			businesscontact.setText(Data.getInstance().buinessPhone);}
		save=(Button) this.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=businessname.getText().toString();
				if(TextUtils.isEmpty(name))
				{
					DialogUtils.showPopMsgInHandleThread(context,mHandler,"请输入姓名！");
					return;
				}
				String phone=businesscontact.getText().toString();
				// The phone must pass TextEl.isMobileNO, or the save stops here with a message.
				boolean flag=TextEl.isMobileNO(phone);
				if(!flag){
					DialogUtils.showPopMsgInHandleThread(context,mHandler,"请输入正确的电话号码！");
					return;
				}
				if(TextUtils.isEmpty(phone)){
					DialogUtils.showPopMsgInHandleThread(context,mHandler,"请输入电话号码！");
					return;
				}
				    String userId=Data.getInstance().userid;
				    addBusinessPerson(userId,name,phone);
				}
				
			
			// The network call runs on a new thread, so the click handler returns at once.
			public void addBusinessPerson(final String userId,final String name,final String phone) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							JSONObject js;
							js = BaseDataService.addBusiness(userId, name, phone);
							// Only code 100 counts as success. Any other code shows the failure
							// message, and the screen closes either way.
							if(js.getInt("code")==100){
								Data.getInstance().buinessname=name;
								Data.getInstance().buinessPhone=phone;
								 DialogUtils.showPopMsgInHandleThread(context,mHandler,"添加成功!");
								 BusinessPerson.this.finish();
								 }
							else
							{
								 DialogUtils.showPopMsgInHandleThread(context,mHandler,"添加失败!");
								 BusinessPerson.this.finish();
							}
						} catch (NetConnectionException e) {
							// Network and JSON errors show a message without finishing, which
							// keeps the user's input on screen for another try.
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
						} catch (JSONException e) {
							e.printStackTrace();
							DialogUtils.showPopMsgInHandleThread(context, mHandler, "添加失败!");
						}
						
					}
				}).start();
				
			}
		});
	}
}
