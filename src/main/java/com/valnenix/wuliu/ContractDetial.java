/*
 * Shows the contract for one order and lets the user open the two agreement screens from it.
 * onCreate reads the order id, binds the views and starts getContractDetail. The posted runnable
 * then fills the views and sets BCSign, YFCost, SJWeight and safeId. Both buttons read text back
 * out of those filled views and pass it as extras to SupplementAgreement or Supplement, so what
 * they send depends on the last finished load. onActivityResult starts a fresh load when a child
 * screen returns result 2 or 2000.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the contract for the order named by the "orderId" extra. Data is fetched on a worker
 * thread and written to the views only on the main thread through mHandler.
 */
public class ContractDetial extends Activity {
	private TextView contract_modify,contract_state,customerhotline,agreement_content;
	private TextView startads,destination,goodstype,goodsweight,cartype,loadtime,uploadtime;
	private TextView ins_insurancefee,ins_pay_party,ins_insurance_fee;
	private TextView fee_transportfee,fee_insurancefee,fee_totalfee,fee_informationfee,feetatol,fee_insurance_fee;
	private TextView partya_carhost,partyb_carhost,partya_signdate,partyb_signdate;
	private Button supplementagree;
	private LinearLayout sup_agreement;
	private LinearLayout back;
	private String orderId;
	/**
	 * Stays 0 until a load sets it from the reply; 1 means the reply carried YFCost and SJWeight.
	 */
	private int BCSign;
	private String YFCost;
	/**
	 * Weight text with a one-character unit suffix, as the Supplement click handler strips the
	 * last character.
	 */
	private String SJWeight;
	/**
	 * Null until the first load finishes, so an earlier click passes a null safeId extra.
	 */
	private String safeId;
	
	private Context context;
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contractdetial);
		orderId = getIntent().getStringExtra("orderId");
		context = this;
		// Shares mHandler so the dialog can be shown and closed from the worker thread in
		// getContractDetail.
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		
		// initView also starts a load at its end, so the load on the last line of onCreate is a
		// second fetch.
		this.initView();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContractDetial.this.finish();
			}
		});
		contract_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value except safeId is read from the displayed TextViews, so it is the
				// formatted text, such as a fee with its currency sign.
				Intent mIntent = new Intent();
				String goodshost = partya_carhost.getText().toString();
				String carhost = partyb_carhost.getText().toString();
				String goodsSignDate = partya_signdate.getText().toString();
				String carSignDate = partyb_signdate.getText().toString();
				String goods_type = goodstype.getText().toString();
				String goods_weight = goodsweight.getText().toString();
				String totalfee = fee_totalfee.getText().toString();
				String insurancefee =  fee_insurancefee.getText().toString(); 
				
				mIntent.putExtra("safeId", safeId);
				mIntent.putExtra("goodshost", goodshost);
				mIntent.putExtra("carhost", carhost);
				mIntent.putExtra("goodsSignDate", goodsSignDate);
				mIntent.putExtra("carSignDate",carSignDate);
				mIntent.putExtra("goods_type", goods_type);
				mIntent.putExtra("goods_weight", goods_weight);
				mIntent.putExtra("totalfee", totalfee);
				mIntent.putExtra("insurancefee", insurancefee);
				// The supplement extras are sent only when the last load set BCSign to 1.
				// Before the first load finishes, BCSign is 0 and they are left out.
				if(BCSign == 1){
					mIntent.putExtra("BCSign", BCSign);
					mIntent.putExtra("YFCost", YFCost);
					mIntent.putExtra("SJWeight", SJWeight);
				}
				mIntent.setClass(context, SupplementAgreement.class);
				// A finished SupplementAgreement reloads the contract only through
				// onActivityResult with result 2.
				startActivityForResult(mIntent,0);
			}
		});
		this.getContractDetail();
	}
	
	/**
	 * Binds every view used by the load and the click handlers, so it must run before
	 * getContractDetail.
	 */
	private void initView(){
		back = (LinearLayout)this.findViewById(R.id.back);
		contract_modify = (TextView)this.findViewById(R.id.contract_modify);
		contract_state = (TextView)this.findViewById(R.id.contract_state);
		customerhotline = (TextView)this.findViewById(R.id.customerhotline);
		
		startads = (TextView)this.findViewById(R.id.startads);
		destination = (TextView)this.findViewById(R.id.destination);
		goodstype = (TextView)this.findViewById(R.id.goodstype);
		goodsweight = (TextView)this.findViewById(R.id.goodsweight);
		cartype = (TextView)this.findViewById(R.id.cartype);
		loadtime = (TextView)this.findViewById(R.id.loadtime);
		uploadtime = (TextView)this.findViewById(R.id.uploadtime);
		
		ins_insurancefee = (TextView)this.findViewById(R.id.ins_insurancefee);
		ins_pay_party =(TextView)this.findViewById(R.id.ins_pay_party);
		ins_insurance_fee = (TextView)this.findViewById(R.id.ins_insurance_fee);
		
		fee_transportfee = (TextView)this.findViewById(R.id.fee_transportfee);
		fee_insurancefee = (TextView)this.findViewById(R.id.fee_insurancefee);
		fee_totalfee = (TextView)this.findViewById(R.id.fee_totalfee);
		fee_informationfee = (TextView)this.findViewById(R.id.fee_informationfee);
		fee_insurance_fee = (TextView)this.findViewById(R.id.fee_insurance_fee);
		feetatol = (TextView)this.findViewById(R.id.feetatol);
		
		sup_agreement = (LinearLayout)this.findViewById(R.id.sup_agreement);
		agreement_content = (TextView)this.findViewById(R.id.agreement_content);
		
		partya_carhost = (TextView)this.findViewById(R.id.partya_carhost);
		partyb_carhost = (TextView)this.findViewById(R.id.partyb_carhost);
		partya_signdate = (TextView)this.findViewById(R.id.partya_signdate);
		partyb_signdate = (TextView)this.findViewById(R.id.partyb_signdate);
		supplementagree = (Button)this.findViewById(R.id.supplementagree);
		supplementagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same base extras as the contract_modify handler, sent to Supplement instead of
				// SupplementAgreement.
				Intent mIntent = new Intent();
				String goodshost = partya_carhost.getText().toString();
				String carhost = partyb_carhost.getText().toString();
				String goodsSignDate = partya_signdate.getText().toString();
				String carSignDate = partyb_signdate.getText().toString();
				String goods_type = goodstype.getText().toString();
				String goods_weight = goodsweight.getText().toString();
				String totalfee = fee_totalfee.getText().toString();
				String insurancefee =  fee_insurancefee.getText().toString(); 
				
				mIntent.putExtra("safeId", safeId);
				mIntent.putExtra("goodshost", goodshost);
				mIntent.putExtra("carhost", carhost);
				mIntent.putExtra("goodsSignDate", goodsSignDate);
				mIntent.putExtra("carSignDate",carSignDate);
				mIntent.putExtra("goods_type", goods_type);
				mIntent.putExtra("goods_weight", goods_weight);
				mIntent.putExtra("totalfee", totalfee);
				mIntent.putExtra("insurancefee", insurancefee);
				// Requires a non-empty SJWeight, since the last character is dropped.
				if(BCSign == 1){
					// unit suffix of the weight: 吨 -> 1, 件 -> 2
					int type = 0;
					if(SJWeight.endsWith("吨")){
						type = 1;
					}else if (SJWeight.endsWith("件")){
						type = 2;
					}
					// With "12吨", type becomes 1 and weight becomes "12". A suffix that matches
					// neither unit leaves type 0, but the last character is still cut off.
					String weight = SJWeight.substring(0, SJWeight.length()-1);
					
					
					mIntent.putExtra("BCSign", BCSign);
					mIntent.putExtra("YFCost", YFCost);
					mIntent.putExtra("SJWeight", weight);
					mIntent.putExtra("type", type);
				}
				mIntent.setClass(context, Supplement.class);
				startActivityForResult(mIntent,0);
			}
		});
		this.getContractDetail();
	}
	/**
	 * The progress dialog is shown from the worker thread and closed in finally, so it goes away
	 * on success, on a non-100 code and on an exception. A network or JSON failure shows a message,
	 * and the views keep their previous text.
	 */
	public void getContractDetail() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Shown before the request so the wait covers the network call.
					mProgressDialogEx.simpleModeShowHandleThread();
					// Runs on the worker thread. A NetConnectionException here skips straight to
					// the "网络未连接" popup.
					final JSONObject jsonData = BaseDataService.getSafeDetail(orderId);
					// A missing "code" throws a JSONException, which leads to the "获取失败！" popup.
					// Any code other than 100 posts nothing and shows no message.
					int code = jsonData.getInt("code");
					if(code == 100){
						// jsonData is final so this runnable can read it. All parsing and view
						// updates happen here on the main thread, and a JSONException in this
						// block is only printed, which can leave the views partly updated.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject obj = jsonData.getJSONObject("result");
									Map contractMap = JsonUtils.parseJson(obj);
									Map orderMap = (Map) contractMap.get("orderDetail");
									int state = new Integer(contractMap.get("state").toString());
									// The button text set below is not restored when a later load
									// returns BCSign 0.
									BCSign = new Integer(contractMap.get("BCSign").toString());
									if(BCSign == 1){
										YFCost = contractMap.get("YFCost").toString();
										SJWeight = contractMap.get("SJWeight").toString();
										supplementagree.setText("查看补充协议");
									}
									
									safeId = contractMap.get("safeId").toString();
									String remark = contractMap.get("remark").toString();
									// sup_agreement is hidden in both branches. Only
									// agreement_content changes, to the remark or to empty text.
									if(!remark.equals("") && remark != null){
										sup_agreement.setVisibility(View.GONE);
										agreement_content.setText(remark);
									}else{
										sup_agreement.setVisibility(View.GONE);
										agreement_content.setText("");
									}
									String driverUserName = orderMap.get("driverUserName").toString();
									String orderNum = orderMap.get("orderNum").toString();
									
									// Only states 1 and 2 are handled. Any other value leaves
									// contract_state and the button visibility as they were.
									if(state == 1){
										contract_state.setText("等待车主方签署");
										partyb_carhost.setText("");
									}
									if(state == 2){
										contract_state.setText("签署完成");
										partyb_carhost.setText(driverUserName);
										// Once signed, the modify link is hidden and the
										// supplement button is shown.
										contract_modify.setVisibility(View.GONE);
										supplementagree.setVisibility(View.VISIBLE);
									}
									customerhotline.setText("400-0000000");
									
									String startAddress = orderMap.get("startAddress").toString();
									startads.setText(startAddress);
									String endAddress = orderMap.get("endAddress").toString();
									destination.setText(endAddress);
									String goodsName = orderMap.get("goodsName").toString();
									goodstype.setText(goodsName);
									String goodsWeight = orderMap.get("goodsWeight").toString();
									goodsweight.setText(goodsWeight);
									String carName = orderMap.get("carName").toString();
									cartype.setText(carName);
									String startDateTime = orderMap.get("startDateTime").toString();
									// Keeps at most the first 10 characters, the date part of a
									// "yyyy-MM-dd HH:mm…" value.
									startDateTime = startDateTime.substring(0,Math.min(10, startDateTime.length()));
									loadtime.setText(startDateTime);
									String endDateTime = orderMap.get("endDateTime").toString();
									endDateTime = endDateTime.substring(0,Math.min(10, endDateTime.length()));
									uploadtime.setText(endDateTime);
									String orderTime = orderMap.get("orderTime").toString();
									// This local shadows the orderId field, so the field used for
									// requests is unchanged.
									String orderId= orderMap.get("orderId").toString();

									
									double safeAmount = new Double(contractMap.get("safeAmount").toString());
									double safeCost = new Double(contractMap.get("safeCost").toString());
									// Java prints the double as is, so 1500 shows as "￥1500.0".
									ins_insurancefee.setText("￥"+safeAmount);
									ins_insurance_fee.setText("￥"+safeCost);
									// Value 1 selects the car-owner text, 2 the goods-owner text
									// and 3 an even split. Any other value leaves ins_pay_party
									// unchanged.
									int shareType = new Integer(contractMap.get("policy_holderType").toString());
									if(shareType == 1){
										ins_pay_party.setText("车主承担");
									}
									if(shareType == 2){
										ins_pay_party.setText("货主承担");
									}
									if(shareType == 3){
										ins_pay_party.setText("货主50%，车主50%");
									}
									double freight = new Double(contractMap.get("freight").toString());
									fee_transportfee.setText("￥"+freight);
									double goodsInsuranceCost = new Double(contractMap.get("goodsInsuranceCost").toString());
									fee_insurancefee.setText("￥"+goodsInsuranceCost);
									// Sum of freight and goods insurance: freight 100.0 and
									// goodsInsuranceCost 5.0 give "￥105.0". This text is what the
									// buttons send as totalfee.
									fee_totalfee.setText("￥"+(freight+goodsInsuranceCost));
									double carInsuranceCost = new Double(contractMap.get("carInsuranceCost").toString());
									fee_insurance_fee.setText("￥"+carInsuranceCost);
									double informationExpense = new Double(contractMap.get("informationExpense").toString());
									fee_informationfee.setText("￥"+informationExpense);
									// Second total, of car insurance and information expense, e.g.
									// 20.0 + 10.0 gives "￥30.0".
									feetatol.setText("￥"+(carInsuranceCost+informationExpense));
									
									partya_carhost.setText(orderMap.get("goodsUserName").toString());
									
									partya_signdate.setText(contractMap.get("goodsSignDate").toString());
									String carSignDate = contractMap.get("carSignDate").toString();
									// A value whose text is "null" is skipped, so partyb_signdate
									// keeps its earlier text.
									if(!carSignDate.equals("null")){
										partyb_signdate.setText(contractMap.get("carSignDate").toString());
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "获取失败！");
				} finally {
					// Runs after both catches, so the dialog closes even when no runnable was
					// posted.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 2 and 2000 both reload the contract. RESULT_OK (-1), RESULT_CANCELED (0) and any
		// other code change nothing.
		if(resultCode == 2){
			this.getContractDetail();
		}else if(resultCode == 2000){
			this.getContractDetail();
		}
	}
}
