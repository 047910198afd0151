/*
 * Runs a contract form between the current user and a driver: freight is prefilled from the
 * launching intent, an insured amount is picked from one list and a share type from another, and
 * the share this side pays is derived from the chosen premium. Order and driver ids come from the
 * intent, and the user comes from the Data singleton, in showText. Submit validates the form, then
 * a worker thread posts it through BaseDataService.createSafe and ends the activity with a result
 * code; a server code of 101 offers to reset the order instead. popDown opens a bottom sheet that
 * hands the paid share to a payment activity. The field type links the two pickers and the submit
 * call.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;
import com.valnenix.wuliuvip.wxapi.WXPayActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SponsorContract extends Activity {
	
	private TextView party_a,party_b;
	private Context context;
	private LinearLayout back;
	private String orderId,userId,driverUserId,orderNum,driverUserName;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * threads run where dialogs and views may be touched.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shown before the submit thread starts and closed in that thread's finally block, so it goes
	 * away whatever the request returns or throws.
	 */
	private ProgressDialogEx diag;
	// 运费
	private EditText transport_fee;
	// 投保金额
	private TextView insurance_fee;
	// 承担方式
	private TextView undertake_way;
	private LinearLayout insurance_linear,undertake_linear;
	// 支付金额
	private TextView premium,afford_fee;
	private Button submit;
	/**
	 * Freight passed in by the caller; it only seeds transport_fee, which the user may still edit.
	 */
	private String price;
	private LinearLayout linear_goodsbear,linear_carbear;
    private TextView receivegoodsphone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_sponsor);
		// Payment order number, later handed to the payment screen as orderNum in popDown.
		goodsPayOrderNo = getIntent().getStringExtra("goodsPayOrderNo");
		context = SponsorContract.this;
		diag = new ProgressDialogEx(context, mHandler);   
		party_a = (TextView) findViewById(R.id.party_a);
		party_b = (TextView) findViewById(R.id.party_b);
		premium = (TextView) findViewById(R.id.premium);
		afford_fee = (TextView) findViewById(R.id.afford_fee);
		back = (LinearLayout) findViewById(R.id.back);
		price = getIntent().getStringExtra("price");
		linear_goodsbear = (LinearLayout) findViewById(R.id.linear_goodsbear);
	    receivegoodsphone = (TextView) findViewById(R.id.receivegoodsphone);
		linear_carbear = (LinearLayout) findViewById(R.id.linear_carbear);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SponsorContract.this.finish();
			}
		});
		//运费
		transport_fee = (EditText) findViewById(R.id.transport_fee);
		TextEl.setNumPoint(transport_fee);
		transport_fee.setText(price);
		
		insurance_linear = (LinearLayout) findViewById(R.id.insurance_linear);
		insurance_fee = (TextView) findViewById(R.id.insurance_fee);
		insurance_linear.setOnClickListener(new OnClickListener(){
			
		@Override
          public void onClick(View arg0) {   
			  // Hides the keyboard left open by transport_fee so it does not cover the list
			  // dialog.
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			  if(imm != null){
				  imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			  }
			 new AlertDialog.Builder(context)
             .setTitle("请选择投保金额")
             .setItems(Data.getInstance().insurance, new DialogInterface.OnClickListener() {   
                 public void onClick(DialogInterface dialog, int which) { 
                	// When a premium is already shown, afford_fee is recomputed for the current
                	// share type from the newly picked row; otherwise only the insured amount and
                	// premium are set, and afford_fee waits for the share type picker.
                	if(!(premium.getText().equals(""))){
                		// Type 1 sets the paid share to 0.0, type 2 to the whole premium and type
                		// 3 to half; with an ins_fee row of "30", types 2 and 3 show "30.0" and
                		// "15.0" as Double text.
                		if(type==1){
                			 linear_goodsbear.setVisibility(View.GONE);
                			 linear_carbear.setVisibility(View.VISIBLE);
                			 afford_fee.setText("" + 0.0);
                		}
                		if(type==2){
                			 linear_goodsbear.setVisibility(View.GONE);
                			 linear_carbear.setVisibility(View.VISIBLE);
                             insurance_fee.setText(Data.getInstance().insurance[which]);
                		       premium.setText(Data.getInstance().ins_fee[which]);
                		       afford_fee.setText("" + new Double(premium.getText().toString()));
                		}
                		if(type==3){
                			 linear_goodsbear.setVisibility(View.GONE);
                			 linear_carbear.setVisibility(View.VISIBLE);
                			 insurance_fee.setText(Data.getInstance().insurance[which]);
                		       premium.setText(Data.getInstance().ins_fee[which]);
                		       double fee = new Double(premium.getText().toString());
                		       afford_fee.setText("" + fee / 2);//支付的保险金额
                		}
        				// Sets the picked row again for every type, including type 1, whose branch
        				// did not set it, and type 0 before any share is chosen.
        				insurance_fee.setText(Data.getInstance().insurance[which]);
  		              premium.setText(Data.getInstance().ins_fee[which]);
                	}else{
         				 insurance_fee.setText(Data.getInstance().insurance[which]);
   		                 premium.setText(Data.getInstance().ins_fee[which]);
                	}
                     
                     }
             }).show();  
          }});
		undertake_linear = (LinearLayout) findViewById(R.id.undertake_linear);
		undertake_way = (TextView) findViewById(R.id.undertake_way);
		undertake_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareUndertakeway();
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in form order and stop at the first empty field, each with its own
				// message; only the phone is also checked for format, by TextEl.isMobileNO.
				String transportfee = transport_fee.getText().toString();
				if(transportfee.equals("")){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入运输费用");
					return;
				}
				String insurancefee = insurance_fee.getText().toString();
				if(insurancefee.equals("")){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择投保费用");
					return;
				}
				if(undertake_way.getText().toString().equals("")){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择分担方式");
					return;
				}
				String premiumfee = premium.getText().toString();
				if(premiumfee.equals("")){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择支付费用");
					return;
				}
				String JHPhone = receivegoodsphone.getText().toString();
				if (TextUtils.isEmpty(JHPhone)) {
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号!");
					return;
				}
				boolean isphone = TextEl.isMobileNO(JHPhone);
				if(!isphone){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "手机号格式不正确,请重新输入！");
					return;
				}
				// The progress dialog opens here, before the worker thread starts, and
				// sponsorContract closes it.
				diag.simpleModeShowHandleThread();
				// type is the sharestate value from the last share pick; a non-empty undertake_way
				// means one was made.
				sponsorContract(orderId,userId,driverUserId,transportfee,insurancefee,type,premiumfee,JHPhone);
			}
		});
		showText();
	}
	//分担方式
	public void showShareUndertakeway() {
		new AlertDialog.Builder(context)
        .setTitle("请选择分担方式")
        .setItems(Data.getInstance().sharetype, new DialogInterface.OnClickListener() {   
            public void onClick(DialogInterface dialog, int which) { 
            	undertake_way.setText(Data.getInstance().sharetype[which]);
            	// type is stored before the premium check, so it keeps this pick even when the
            	// label is cleared below.
            	type = Data.getInstance().sharestate[which];
            	if(!(premium.getText().equals(""))){
            		if(type==1){
            			 linear_goodsbear.setVisibility(View.GONE);
            			 linear_carbear.setVisibility(View.VISIBLE);
            			 afford_fee.setText("" + 0.0);
            		}
            		if(type==2){
            			 linear_goodsbear.setVisibility(View.GONE);
            			 linear_carbear.setVisibility(View.VISIBLE);
            			 if(premium.getText().toString().equals("")){
            				 afford_fee.setText("");
            			 }else{
            				 afford_fee.setText(""+new Double(premium.getText().toString()));
            			 }
            		}
            		if(type==3){
            			 linear_goodsbear.setVisibility(View.GONE);
            			 linear_carbear.setVisibility(View.VISIBLE);
            			 if(premium.getText().toString().equals("")){
            				 afford_fee.setText("");
            			 }else{
            			     // Type 3 halves the premium: a premium of "50" gives afford_fee
            			     // "25.0".
            			     double fee = new Double(premium.getText().toString());
            			     afford_fee.setText(""+fee / 2);
            			 }
            		}
            	}else{
            		DialogUtils.showPopMsgInHandleThread(context, mHandler, "请先选择投保金额");
            		undertake_way.setText("");
            	}
            	
            }
    }).show();  
	}
	//支付操作
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == 22){
		    String transportfee = transport_fee.getText().toString();
			String insurancefee = insurance_fee.getText().toString();
			String premiumfee = premium.getText().toString();
		}
		
	}
	//保存合同服务器
	public void sponsorContract(
		final String orderId,
		final String userId,
		final String driverUserId,
		final String freight,
		final String safeAmount,
		final int type,
		final String insuranceCost,
		final String JHPhone
		){
		// The request runs on its own thread; the arguments are final so the Runnable can capture
		// them, and view work goes through mHandler, directly or via DialogUtils.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.createSafe(orderId, userId, driverUserId, freight, safeAmount, type,insuranceCost,JHPhone);
					// Code 100 returns result 2 to the caller, with the driver's name and type 3,
					// and closes the screen.
					if(jsonData.getInt("code") == 100){
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交成功!");	
						Intent data = new Intent();
						data.putExtra("driverUserName", driverUserName);
						data.putExtra("type", 3);
						setResult(2, data);
						SponsorContract.this.finish();
					} else if (jsonData.getInt("code") == 101) {
						// Code 101 means the driver has already signed with another shipper; the
						// confirm dialog is posted to mHandler because it must be built on the
						// main thread, and confirming calls orderStateReset. Any other code only
						// closes the progress dialog.
						mHandler.post(new Runnable(){

							@Override
							public void run() {
								new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("该司机已与其他货主签订合同，是否请求重新派单！")
								.setNegativeButton("取消", null)
								.setPositiveButton("确认", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										orderStateReset(orderId);
									}
								}).show();
							}
							
						});
					}
				} catch (NetConnectionException e) {
					// A network failure and an unreadable response each get their own popup
					// message.
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败!");
				} finally {
					diag.closeHandleThread();
				}
			
			}
		}).start();
	}
	
	/**
	 * 订单状态还原方法
	 */
	public void orderStateReset(final String orderId) {
		// Asks the server to restore the order state on a new thread; on code 100 the caller gets
		// result 888 and the screen closes. A network failure shows a popup, and a JSON failure is
		// only printed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.resetOrderState(orderId);
					if (jsonData.getInt("code") == 100) {
						SponsorContract.this.setResult(888);
						SponsorContract.this.finish();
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

	private void showText() {
		// Reads the ids the submit path needs; onCreate calls this last, after the listeners are
		// set and before any click can reach them.
		orderId = getIntent().getStringExtra("orderId");
		orderNum = getIntent().getStringExtra("orderNum");
		 driverUserId = getIntent().getStringExtra("driverUserId");
		 driverUserName = getIntent().getStringExtra("driverUserName");
		 party_a.setText(Data.getInstance().username);
		 party_b.setText(driverUserName);
		 // userId comes from the Data singleton, not from the intent.
		 userId = Data.getInstance().userid;
	}
	/**
	 * Stays 0 until a share type is picked; its sharestate value decides which payment split
	 * applies.
	 */
	private int  type = 0;
	String goodsPayOrderNo;
	/**
	 * 底部弹出的popwindow
	 * @param v
	 */
	public void popDown(View v){
		// Same checks as submit, minus the phone, so the payment sheet opens only for a filled
		// form.
		if(transport_fee.getText().toString().equals("")){

			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入运输费用");
			return;
		}else if(insurance_fee.getText().toString().equals("")){

			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择投保费用");
			return;
		}else if(undertake_way.getText().toString().equals("")){

			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择分担方式");
			return;
		}else if(premium.getText().toString().equals("")){

			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择支付费用");
			return;
		}
			//使用layoutinflater来按照布局生成view对象
		View contentView = getLayoutInflater().inflate(R.layout.pay_ways,null);
		ImageView  pay_pal = (ImageView) contentView.findViewById(R.id.pay_pal);
		ImageView pay_weixin = (ImageView) contentView.findViewById(R.id.pay_weixin);
		//动态获取屏幕的宽高
		DisplayMetrics dm = new DisplayMetrics();
		//获取屏幕信息
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		/**
		 *创建一个PopuWindow对象，同样的其中两个参数指定了窗口显示的宽高
		 *都用px作单位
		 */
		final PopupWindow popupWindow = new PopupWindow(contentView,screenWidth,screenHeight/4);
		//设置是否获取焦点（决定其他控件可以相应事件），默认是false不获取焦点
		popupWindow.setFocusable(true);
		// Outside-touch dismissal, together with the background drawable set next, lets a tap
		// outside the sheet close it.
		popupWindow.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(Color.LTGRAY);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		//在屏幕底部显示弹窗
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		pay_pal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, PayDemoActivity.class);
				mIntent.putExtra("orderPaymentTypeName", 1);
				mIntent.putExtra("orderNum", goodsPayOrderNo);
				mIntent.putExtra("orderDescribe", "保险费用");
				// afford_fee must hold a number here, or new Double throws. Each share type fills
				// it once an insured amount is chosen, and popDown does not check it.
				mIntent.putExtra("PayPrice", new Double( afford_fee.getText().toString()));
				// Request code 0 is shared by both payment buttons.
				startActivityForResult(mIntent, 0);
			}

		});
		pay_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent();
				nIntent.setClass(context, WXPayActivity.class);
				// No order number or amount extras are passed for this option, unlike the
				// PayDemoActivity one.
				startActivityForResult(nIntent, 0);
			}
		});
		}
	}
