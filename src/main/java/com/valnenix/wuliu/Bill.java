/*
 * Shows one order either as a timeline of the stages it has reached or as a detail sheet, both
 * drawn into billlist_container, and lets the user report the start of shipping or the arrival of
 * goods. onCreate copies the stage count, stage dates and driver data from the launching Intent,
 * then draws the timeline; the two tabs switch between getBillState and getBillInfo. getBillInfo,
 * getCarInfo, goodsStart and goodsArrive each make one BaseDataService call on a new thread.
 * getBillInfo and getCarInfo build their views on the main thread by posting to mHandler. Results
 * from screens opened here reach onActivityResult, which can redraw the timeline with a new stage
 * count or close the screen.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bill extends Activity{
	private Context context;
	private LinearLayout back,billlist_container,billstate_carinfo_container;
	private TextView billstate,billinfo;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread, where views may be changed.
	 */
	private Handler mHandler = new Handler(); 
	private ProgressDialogEx mProgressDialogEx;
	private LayoutInflater factory;
	/**
	 * Number of stages the order has reached: getBillState draws rows 1 through type, and the
	 * arrive button acts only at 4 and 5. onActivityResult can replace it.
	 */
	private int type=0;
	private double lat,lng;
	private String orderId,goodsPayOrderNo,orderTime,AuditPassDate,safeSignDate,driverSignDate,goodsStartDate,goodsSendDate,userId,
			driverPhone,driveLocation,driverName;
	/**
	 * Chooses how stage 3's contact and contract buttons are set up; 1 and 2 wire them, and any
	 * other value leaves linear_state3 as the layout defines it.
	 */
	private int mark;
	//司机运力
	private LinearLayout billstatecar_linear;
	private Button goodsarrive;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		mProgressDialogEx = new ProgressDialogEx(context,mHandler);
		userId = Data.getInstance().userid;
		factory = LayoutInflater.from(context);
		setContentView(R.layout.bill);
		// Missing extras give 0 for the ints and doubles and null for the strings; type 0 draws an
		// empty timeline.
		type=getIntent().getIntExtra("type", 0);
		mark=getIntent().getIntExtra("mark", 0);
		goodsPayOrderNo = getIntent().getStringExtra("goodsPayOrderNo");
		orderTime = getIntent().getStringExtra("orderTime");
		AuditPassDate = getIntent().getStringExtra("AuditPassDate");
		safeSignDate = getIntent().getStringExtra("safeSignDate");
		driverSignDate = getIntent().getStringExtra("driverSignDate");
		goodsStartDate = getIntent().getStringExtra("goodsStartDate");
		goodsSendDate = getIntent().getStringExtra("goodsSendDate");
		orderId = getIntent().getStringExtra("orderId");
		driverName = getIntent().getStringExtra("driverUserName");
		driverPhone = getIntent().getStringExtra("driverPhone");
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		driveLocation = getIntent().getStringExtra("driveLocation");
		
		billlist_container=(LinearLayout) findViewById(R.id.billlist_container);
		billstate_carinfo_container=(LinearLayout) findViewById(R.id.billstate_carinfo_container);
		billstatecar_linear=(LinearLayout) findViewById(R.id.billstatecar_linear);
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		billstate=(TextView) findViewById(R.id.billstate);
		billstate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The selected tab is coloured #de4044 and the other #101010, as in BillManage.
				billstate.setTextColor(Color.parseColor("#de4044"));
				billinfo.setTextColor(Color.parseColor("#101010"));
				getBillState(type);
			}
		});
		goodsarrive=(Button) findViewById(R.id.goodsarrive);
		goodsarrive.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stage 4 reports the start of shipping and stage 5 the arrival; at any other
				// stage the button does nothing.
				if(type==4){
					goodsStart(orderId);
				}else if(type==5){
					goodsArrive(orderId);
				}
			}
		});
		billinfo=(TextView) findViewById(R.id.billinfo);
		billinfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				billstate.setTextColor(Color.parseColor("#101010"));
				billinfo.setTextColor(Color.parseColor("#de4044"));
				getBillInfo(orderId); 
			}
		});
		// The timeline tab is shown first.
		getBillState(type);
	}
	/**
	 * On code 100 this returns result 2 and closes the screen. Any other code leaves the screen
	 * open; a failure also shows a message.
	 */
	public void goodsStart(final String orderId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.goodsStartSend(orderId);
					if(jsonData.getInt("code")==100){
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "开始发货！");
						setResult(2);
						finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败！");
				} 
			}
		}).start();
	}
	/**
	 * Same flow as goodsStart but against goodsSendtoAdd, and success sets result 3 instead of 2.
	 */
	public void goodsArrive(final String orderId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.goodsSendtoAdd(orderId);
					if(jsonData.getInt("code")==100){
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "货物已送达！");
						setResult(3);
						finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败！");
				} 
			}
		}).start();
	}
	/**
	 * Rebuilds the timeline from the fields set in onCreate, adding one inflated row per stage
	 * from 1 to type, so type 3 gives rows 1, 2 and 3. A row's flag_line is shown only when a
	 * later row follows it, so with type 3 rows 1 and 2 get a connector and row 3 does not. The
	 * parameter shadows the field, and both callers pass the field.
	 */
	public void getBillState(int type){
		// Earlier rows and any detail sheet from getBillInfo are removed first; getBillInfo sets
		// the padding to 0, so the top padding is restored here.
		billlist_container.removeAllViews();
		billlist_container.setPadding(0, 10, 0, 0);
		for(int i=1;i<=type;i++){
			View view =factory.inflate(R.layout.billstatusvip_layout, null);
			ImageView billstate_check=(ImageView) view.findViewById(R.id.billstate_check);
			View flag_line=view.findViewById(R.id.flag_line);
			TextView billstate_hint=(TextView) view.findViewById(R.id.billstate_hint);
			TextView billstate_time=(TextView) view.findViewById(R.id.billstate_time);
			TextView billstate_hintinfo=(TextView) view.findViewById(R.id.billstate_hintinfo);
			LinearLayout linear_state3 = (LinearLayout) view.findViewById(R.id.linear_state3);
			Button contact_carhost=(Button) view.findViewById(R.id.contact_carhost);
			Button check_contract=(Button) view.findViewById(R.id.check_contract);
			if(i==1){
				billstate_hint.setText("订单提交");
				billstate_time.setText(orderTime);
				billstate_hintinfo.setText("订单创建成功");
				if(type>i){
					flag_line.setVisibility(View.VISIBLE);
				}
				
			}
			if(i==2){
				billstate_hint.setText("平台审核通过");
				billstate_time.setText(AuditPassDate);
				billstate_hintinfo.setText("审核通过，等待匹配车主");
				// The driver-quote panel is shown while stage 2 is the newest; rows 3 and 5 hide
				// it again and rows are built in order, so for type 3 or more it ends hidden.
				billstatecar_linear.setVisibility(View.VISIBLE);
				// Quotes are fetched here only when stage 2 is the last row, because row 3 fetches
				// them itself; type 3 thus triggers one fetch, not two.
				if(type==i){
					getCarInfo(orderId);
				}
				if(type>i){
					flag_line.setVisibility(View.VISIBLE);
				}
				
			}
			if(i==3){
				// Runs for every type of 3 or more, each time the timeline is drawn.
				getCarInfo(orderId);
				contact_carhost.setText("联系车主");
				check_contract.setText("查看合同");
				check_contract.setVisibility(View.VISIBLE);
				billstate_hint.setText("已选中您为送货员");
				// The date may arrive empty, missing or as the text null; each of these shows a
				// blank time.
				if(TextUtils.isEmpty(safeSignDate)||safeSignDate==null||"null".equals(safeSignDate)){
					billstate_time.setText("");
				}else{
					billstate_time.setText(safeSignDate);
				}
				
				billstate_hintinfo.setText("等待"+driverName+"签订合同");
				billstatecar_linear.setVisibility(View.GONE);
				if(type>i){
					flag_line.setVisibility(View.VISIBLE);
				}
				// Both branches wire the same dial and contract actions; mark 2 also forces the
				// contact button visible, while mark 1 keeps the visibility the layout gives it.
				if(mark==1){
					linear_state3.setVisibility(View.VISIBLE);
					contact_carhost.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// ACTION_DIAL only opens the dialer with the number filled in;
							// resolveActivity returns null when no app handles it, and the check
							// avoids the exception startActivity would then throw.
							Intent intent = new Intent(Intent.ACTION_DIAL);
							  intent.setData(Uri.parse("tel:" + driverPhone));
							  if(intent.resolveActivity(getPackageManager()) != null){
							  startActivity(intent); 
							  }
						}
					});
					check_contract.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							mIntent.putExtra("orderId", orderId);
							mIntent.setClass(context, ContractDetial.class);
							// Request code 0, as for every screen opened here; onActivityResult
							// looks only at the result code.
							startActivityForResult(mIntent, 0);
						}
					});
				}else if(mark==2){
					linear_state3.setVisibility(View.VISIBLE);
					contact_carhost.setVisibility(View.VISIBLE);
					contact_carhost.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							  intent.setData(Uri.parse("tel:" + driverPhone));
							  if(intent.resolveActivity(getPackageManager()) != null){
							  startActivity(intent); 
							  }
						}
					});
					check_contract.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent();
							mIntent.putExtra("orderId", orderId);
							mIntent.setClass(context, ContractDetial.class);
							startActivityForResult(mIntent, 0);
						}
					});
				}
			}
			if(i==4){
				billstate_hint.setText("未评价");
				billstate_time.setText(driverSignDate);
				billstate_hintinfo.setText("司机"+driverName+"签订合同");
				if(type>i){
					flag_line.setVisibility(View.VISIBLE);
				}
			}
			if(i==5){
				billstate_hint.setText("已评价");
				// Hidden only past stage 5: in stage 5 the button still reports the arrival.
				if(type>i){
					goodsarrive.setVisibility(View.GONE);
				}
				// The time shown is the device clock at drawing time, not a date from the Intent,
				// so it changes whenever the timeline is redrawn, for example after switching
				// tabs.
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date=fmt.format(new Date());
				billstate_time.setText(date);
				billstatecar_linear.setVisibility(View.GONE);
				billstate_hintinfo.setText("订单已评价");
				check_contract.setText("查看位置");
				// Row 5 never draws a connector, whatever type is.
				flag_line.setVisibility(View.GONE);
			}
			billlist_container.addView(view);
		}
	}
	/**
	 * Replaces the timeline with the order's detail sheet from getOrderDetail. The request runs on
	 * a new thread behind the progress dialog; code 100 posts the view building to mHandler, any
	 * other code shows a failure message, and network or JSON errors are only logged. The finally
	 * closes the dialog as soon as the request returns, before the posted runnable has run.
	 */
	public void getBillInfo(final String orderId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.getOrderDetail(orderId);
					if(jsonData.getInt("code")==100){
						mHandler.post(new Runnable() {	
							@Override
							public void run() {
								try {
									JSONObject obj = jsonData.getJSONObject("result");
									Map map = JsonUtils.parseJson(obj);
									billlist_container.removeAllViews();
									billlist_container.setPadding(0, 0, 0, 0);

									View view =factory.inflate(R.layout.billdetail_layout, null);
									TextView billNo=(TextView) view.findViewById(R.id.billNo);
									TextView billState=(TextView) view.findViewById(R.id.billState);
									TextView billOrder_time=(TextView) view.findViewById(R.id.billOrder_time);
									TextView bill_transportfee=(TextView) view.findViewById(R.id.bill_transportfee);
									TextView bill_insurancefee=(TextView) view.findViewById(R.id.bill_insurancefee);
									TextView bill_insurancesafefee=(TextView) view.findViewById(R.id.bill_insurancesafefee);
									TextView bill_informationfee=(TextView) view.findViewById(R.id.bill_informationfee);
									TextView startaddress=(TextView) view.findViewById(R.id.startaddress);
									TextView destination=(TextView) view.findViewById(R.id.destination);
									TextView goodsType=(TextView) view.findViewById(R.id.goodsType);
									TextView goodsWeight=(TextView) view.findViewById(R.id.goodsWeight);
									TextView carType=(TextView) view.findViewById(R.id.carType);
									TextView loadGoodsTime=(TextView) view.findViewById(R.id.loadGoodsTime);
									TextView upLoadGoodsTime=(TextView) view.findViewById(R.id.upLoadGoodsTime);
									billState.setVisibility(View.GONE);
									
									String orderNum=map.get("orderNum").toString();
									String orderTime=map.get("orderTime").toString();
									
									// Fees are filled only past stage 2; before that the fee
									// fields keep the text the layout gives them.
									if(type>2){
										// Values pass through double, so a freight of 12 is
										// displayed as 12.0.
										double freight=new Double(map.get("freight").toString());
										double safeAmount=new Double(map.get("safeAmount").toString()); 
										double safeCost=new Double(map.get("safeCost").toString());
										double informationExpense=new Double(map.get("informationExpense").toString()); 
										bill_transportfee.setText(freight+"");
										bill_insurancefee.setText(safeAmount+"");
										bill_insurancesafefee.setText(safeCost+"");
										bill_informationfee.setText(informationExpense+"");
									}
									String startAddress=map.get("startAddress").toString();
									String endAddress=map.get("endAddress").toString();
									String goodsName=map.get("goodsName").toString();
									String mgoodsWeight=map.get("goodsWeight").toString();
									String carName=map.get("carName").toString();
									// Keeps at most the first 10 characters, so "yyyy-MM-dd HH:mm:ss"
									// becomes "yyyy-MM-dd".
									String startDateTime=map.get("startDateTime").toString();
									startDateTime=startDateTime.substring(0, Math.min(10, startDateTime.length()));
									String endDateTime=map.get("endDateTime").toString();
									endDateTime=endDateTime.substring(0, Math.min(10, endDateTime.length()));
									
									billNo.setText(orderNum);
									billOrder_time.setText(orderTime);
									startaddress.setText(startAddress);
									destination.setText(endAddress);
									goodsType.setText(goodsName);
									goodsWeight.setText(mgoodsWeight);
									carType.setText(carName);
									loadGoodsTime.setText(startDateTime);
									upLoadGoodsTime.setText(endDateTime);
									billlist_container.addView(view);
									// The quote panel belongs to the timeline, so it is hidden
									// while the detail sheet shows.
									billstatecar_linear.setVisibility(View.GONE);
								} catch (JSONException e) {
									e.printStackTrace();
								} 	
							}
						});
					}else{
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "获取失败！");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mProgressDialogEx.closeHandleThread();	
				}
			}
		}).start();
	}
	/**
	 * Fetches the drivers' quotes for the order through getPriceByOrder and lists one row per
	 * entry of results. Threading, the progress dialog and error handling follow getBillInfo, with
	 * their own failure message.
	 */
	public void getCarInfo(final String orderId){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.getPriceByOrder(orderId);
					if(jsonData.getInt("code")==100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray jsonArray = jsonData.getJSONArray("results");
									List list=JsonUtils.parseJsonArray(jsonArray);
									// Cleared first so repeated calls, one per timeline redraw, do
									// not stack rows.
									billstate_carinfo_container.removeAllViews();
									for(int i=0;i<list.size();i++){
										View view =factory.inflate(R.layout.billstatus_carinfo_layout, null);
										TextView carhost=(TextView) view.findViewById(R.id.carhost);
										TextView billstate_transportfee=(TextView) view.findViewById(R.id.billstate_transportfee);
										TextView billstate_dealcount=(TextView) view.findViewById(R.id.billstate_dealcount);
										LinearLayout billstate_commentgrade=(LinearLayout) view.findViewById(R.id.billstate_commentgrade);
										Button sponor_contract=(Button) view.findViewById(R.id.sponor_contract);
										Button abandon=(Button) view.findViewById(R.id.abandon);
										Button contacthost=(Button) view.findViewById(R.id.contacthost);
										
										
										Map carmap=(Map) list.get(i);
										// Copied into final locals per row so each row's buttons
										// carry that row's driver, phone and price rather than the
										// activity's fields.
										final String driverUserId=carmap.get("driverUserId").toString();
										final String driverUserName=carmap.get("driverUserName").toString();
										final String price=carmap.get("price").toString();
										final String driverPhone=carmap.get("driverPhone").toString();
										int starLeve=new Integer(carmap.get("starLeve").toString());
										
										carhost.setText(driverUserName);
										billstate_transportfee.setText("￥"+price);
										// The deal count is fixed text, not read from the result.
										billstate_dealcount.setText("5次");
										
										// Always five 30 by 30 icons, of which the first starLeve
										// are filled; starLeve 3 gives three star and two star2
										// images, and any value of 5 or more fills all five.
										for(int j=0;j<5;j++){ 
											ImageView img = new ImageView(context); 
											img.setScaleType(ImageView.ScaleType.FIT_XY);  //设置缩放方式
											img.setLayoutParams(new ViewGroup.LayoutParams(30, 30)); 
											if(j<starLeve){
												img.setImageResource(R.drawable.star);
											}else{
												img.setImageResource(R.drawable.star2);
											}
											
											billstate_commentgrade.addView(img); 
										}
										billstate_carinfo_container.addView(view);
										sponor_contract.setOnClickListener(new OnClickListener() {	
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent();
												mIntent.putExtra("orderId", orderId);
												mIntent.putExtra("driverUserId", driverUserId);
												mIntent.putExtra("driverUserName", driverUserName);
												mIntent.putExtra("price", price);
												mIntent.putExtra("goodsPayOrderNo", goodsPayOrderNo);
												mIntent.setClass(context, SponsorContract.class);
												// A result of 2 from this screen comes back through
												// onActivityResult and redraws the timeline.
												startActivityForResult(mIntent, 0);
												
											}
										});
										abandon.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												
												
											}
										});
										contacthost.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(Intent.ACTION_DIAL);
												  intent.setData(Uri.parse("tel:" + driverPhone));
												  if(intent.resolveActivity(getPackageManager()) != null){
												  startActivity(intent); 
												  }
											}
										});
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}else{
						DialogUtils.showPopMsgInHandleThread(context,mHandler, "获取车主信息失败!");
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					mProgressDialogEx.closeHandleThread();	
				}
			}
		}).start();
	}
	
	/**
	 * Result 2 carries the new driver name and stage count and redraws the timeline; a missing
	 * type extra gives 0 and so an empty timeline. Result 888 closes this screen too, and other
	 * codes are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==2){
			driverName = data.getStringExtra("driverUserName");
			type=data.getIntExtra("type", 0);
			getBillState(type);
		}
			if(resultCode==888){
				finish();
			}
		
		
	}
	
	
	
}
