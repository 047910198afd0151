/*
 * Shows a paged, pull-to-refresh list of the current user's orders: BaseXListView asks
 * getDataSource for each page and draws each loaded entry through getView. The constructor stores
 * the order type and user type before it calls startRefresh, because getDataSource reads both
 * fields on every fetch. getView builds a new row for each position and fills it from that entry's
 * map according to its numeric state. It also wires taps to the ServiceComment screen or the Bill
 * detail screen, and both are started for result with request code 0.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.wuliuvip.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

        public class Bill_PullList extends BaseXListView {	
		     private  int type;
		               private int userType;
		        /**
		         * The layoutresid argument is not used, so the list always passes
		         * R.layout.forumpostlist to the base class.
		         */
		        public Bill_PullList(Context context, int layoutresid,final int type,int userType) {
                     super(context, R.layout.forumpostlist);
                      this.type=type;
                      this.userType=userType;
                     setArrayName("results");
                     // type and userType are assigned above this call because the first load calls
                     // getDataSource, which reads them.
                     super.startRefresh();
	                   }	
	         @Override
	        public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		          // The user id is read from the Data singleton on each fetch, so a different
		          // signed-in user is picked up on the next refresh. The page size comes from
		          // Define.CountEveryPage, and the page number is passed straight through from the
		          // base class.
		          return BaseDataService.getOrderList(Data.getInstance().userid, type,userType,Define.CountEveryPage,page);
					}
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
			  // Positions at or past items.size() skip all binding and return the incoming
			  // convertView unchanged.
			  if(position<items.size()) {
					// mark copies the list's type and is sent to the detail screen as the "mark"
					// extra.
					int mark=type; 
					// A new row is inflated on every call and convertView is never reused, so no
					// text or listener from an earlier row carries over.
					convertView= inflater.inflate(R.layout.bill_layout,null);
                     TextView billNo=(TextView)convertView.findViewById(R.id.billNo); 
                     TextView billstate=(TextView)convertView.findViewById(R.id.billstate); 
                     TextView billstartplace=(TextView)convertView.findViewById(R.id.billstartplace); 
                     TextView billdestination=(TextView)convertView.findViewById(R.id.billdestination); 
                     TextView billdeclaretime=(TextView)convertView.findViewById(R.id.billdeclaretime);
                     Button comment=(Button)convertView.findViewById(R.id.comment);
                     // Every key read below with toString must be present with a non-null value,
                     // or this call throws a NullPointerException.
                     Map map=(Map) items.get(position);
                     final String orderId=map.get("orderId").toString();
		      			 // state must be numeric text such as "4"; anything else throws
		      			 // NumberFormatException. The same applies to lat and lng below.
		      			 final int state=new Integer(map.get("state").toString()); 
		      			final String orderNum=map.get("orderNum").toString();//订单编号
		      			final String startAddress=map.get("startAddress").toString();//起点
		      			final String endAddress=map.get("endAddress").toString();//终点
		      			final String orderTime=map.get("orderTime").toString();//下单时间
		      			final String driverUserName=map.get("driverUserName").toString();
		                               final double lat=new Double(map.get("lat").toString());
		                               final double lng=new Double(map.get("lng").toString());
		                               final String driveLocation=map.get("driveLocation").toString();
		                               String driverPhone = null;
		      						// driverPhone is read only from state 3 upward; for states 1
		      						// and 2 it stays null and is never sent.
		      						if(state>=3){
		      					     	driverPhone=map.get("driverPhone").toString();
		      			   	    }
		      		            // States 1 to 7 each fill the same four text fields and differ
		      		            // only in the status label, its colour and the comment button. Any
		      		            // other state leaves the layout's default text, but the row still
		      		            // opens Bill when tapped.
		      		            if(state==1){
		      		            	       billNo.setText(orderNum);
		      		            	       billstate.setText("等待平台审核");   
		      		            	       billstate.setTextColor(Color.parseColor("#bfbabf")); 
		      		            	       billstartplace.setText(startAddress);   
		      		            	       billdestination.setText(endAddress); 
		      		            	       billdeclaretime.setText(orderTime); 
		      		            }
		      		       if(state==2){
		                                   billNo.setText(orderNum);
 	                                   billstate.setText("等待匹配车主");   
                                      billstate.setTextColor(Color.parseColor("#bfbabf")); 
				      billstartplace.setText(startAddress);   
                                      billdestination.setText(endAddress); 
                                      billdeclaretime.setText(orderTime); 
                                }
		      		       if(state==3){
   		                                   billNo.setText(orderNum);
   		                                   billstate.setText("等待司机签订合同");   
   		                                   billstate.setTextColor(Color.parseColor("#8bc34a")); 
				                           billstartplace.setText(startAddress);   
                                           billdestination.setText(endAddress); 
                                           billdeclaretime.setText(orderTime); 
                                 }
		      		       // States 4 and 6 show the comment button. Tapping it opens
		      		       // ServiceComment with only the orderId extra.
		      		       if(state==4){
		                                   billNo.setText(orderNum);
		                                   billstate.setText("未评价 ");   
		                                   billstate.setTextColor(Color.parseColor("#8bc34a")); 
						    billstartplace.setText(startAddress);   
		                                   billdestination.setText(endAddress); 
		                                   billdeclaretime.setText(orderTime);
		                                   comment.setVisibility(View.VISIBLE);
		                                   comment.setOnClickListener(new View.OnClickListener() {						
					                            @Override
					                            public void onClick(View v) {
		                                                    Intent mIntent = new Intent();
				                                    mIntent.putExtra("orderId", orderId);
				                                    mIntent.setClass(getContext(), ServiceComment.class);
				                                    ((Activity) getContext()).startActivityForResult(mIntent,0);
					                               }
				                                 });
                                 }
		      		        if(state==5){
		                                   billNo.setText(orderNum);
		                                   billstate.setText("已完成");   
		                                   // Only state 5 hides the button explicitly; states 1,
		                                   // 2, 3 and 7 keep whatever visibility the layout gives
		                                   // it.
		                                   comment.setVisibility(View.GONE);
		                                   billstate.setTextColor(Color.parseColor("#8bc34a")); 
						    billstartplace.setText(startAddress);   
                                                billdestination.setText(endAddress); 
						    billdeclaretime.setText(orderTime); 
                                 }
		      		        if(state==6){
				                              billNo.setText(orderNum);
				                              billstate.setText("未评价");   
				                              billstate.setTextColor(Color.parseColor("#8bc34a")); 
					                         billstartplace.setText(startAddress);   
                                                                     billdestination.setText(endAddress); 
                                                                     billdeclaretime.setText(orderTime); 
				                              comment.setVisibility(View.VISIBLE);
		                                   comment.setOnClickListener(new View.OnClickListener() {						
					                            @Override
					                            public void onClick(View v) {
		                                                    Intent mIntent = new Intent();
				                                    mIntent.putExtra("orderId", orderId);
				                                    mIntent.setClass(getContext(), ServiceComment.class);
				                                    ((Activity) getContext()).startActivityForResult(mIntent,0);
					                               }
				                                 });
                                 }
		      		        if(state==7){
                                                    billNo.setText(orderNum);
                                                    billstate.setText("已评价");   
                                                    billstate.setTextColor(Color.parseColor("#8bc34a")); 
				                            billstartplace.setText(startAddress);   
                                                    billdestination.setText(endAddress); 
                                                    billdeclaretime.setText(orderTime); 
                                 }
						// driverPhone is reassigned above, so the listener cannot capture it;
						// phone is an unchanging copy that the listener can use.
						final String phone=driverPhone;
					          // A tap on the whole row opens the Bill detail screen with the row's
					          // order data.
					          convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								       Intent  mIntent = new Intent();
								       mIntent.setClass(getContext(), Bill.class);
								       mIntent.putExtra("orderId", orderId);
								       mIntent.putExtra("orderTime", orderTime);
								       mIntent.putExtra("orderNum", orderNum);
								       mIntent.putExtra("driverUserName", driverUserName);
								       // These date and payment fields are read from the map only
								       // when the row is tapped, so a missing key fails at tap
								       // time rather than while the row is drawn.
								       mIntent.putExtra("AuditPassDate", map.get("AuditPassDate").toString());
								       mIntent.putExtra("safeSignDate", map.get("safeSignDate").toString());
								       mIntent.putExtra("driverSignDate", map.get("driverSignDate").toString());
								       mIntent.putExtra("goodsStartDate", map.get("goodsStartDate").toString());
								       mIntent.putExtra("goodsSendDate", map.get("goodsSendDate").toString());
								       mIntent.putExtra("goodsPayOrderNo", map.get("goodsPayOrderNo").toString());
								       mIntent.putExtra("lat",lat);
								       mIntent.putExtra("lng", lng);
								       mIntent.putExtra("driveLocation", driveLocation);
		                                                   mIntent.putExtra("mark",mark);
								     if(state>=3) {
								       mIntent.putExtra("driverPhone", phone);}
								       // The "type" extra carries the order's state, for example 5
								       // for a completed order, while the list's own type travels
								       // as "mark".
								       mIntent.putExtra("type",state);
									((Activity) getContext()).startActivityForResult(mIntent,0);
								  }						
								});	
			        }
				   return convertView;
			}
}
