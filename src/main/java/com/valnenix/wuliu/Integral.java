/*
 * Shows the goods that can be redeemed with points. getGoodList fetches them on a worker thread,
 * then posts to the main thread to inflate one row per item into integral_linear, each showing an
 * image, a name and a point cost. Confirming the dialog on a row's exchange button opens
 * IntegralExChange with that item's id and cost. A separate button opens the exchange record
 * screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Integral extends Activity {
	
	private Context context;
	private ProgressDialogEx mProgressDialogEx;
	private Handler mHandler = new Handler();
	private LinearLayout back;
	private LinearLayout integral_linear;
	private TextView bt_exchangerecord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		// Created before getGoodList because the worker thread uses it to show and close the
		// progress dialog.
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		setContentView(R.layout.integral);

		
		//返回
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	//兑换记录
		bt_exchangerecord = (TextView) findViewById(R.id.bt_exchangerecord);
		bt_exchangerecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent(context,IntegralExchangeRecord.class);
				startActivity(mIntent);
			}
		});
		
		integral_linear = (LinearLayout) findViewById(R.id.integral_linear);
		
		getGoodList();
	}
	
	/**
     * 加载积分兑换商品列表
     */
    public void getGoodList(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
	    			
	    			// The network call runs off the main thread; every view change is posted
	    			// through mHandler.
	    			mProgressDialogEx.simpleModeShowHandleThread();
	    			final JSONObject jsonData = BaseDataService.getIntegralGoods();
	    			// Only code 100 fills the list. Any other code, a network error or a JSON
	    			// error leaves the list as it was; the finally block still closes the dialog.
	    			if(jsonData.getInt("code")==100){
	    				
	    				mHandler.post(new Runnable(){
	    					
	    					public void run() {
								
	    						try {
	    							JSONArray jsonArray = jsonData.getJSONArray("results");
	    							List  goodList  = JsonUtils.parseJsonArray(jsonArray);
	    							
	    							// Existing rows are cleared first so that a repeated load does
	    							// not duplicate items.
	    							integral_linear.removeAllViews();
	    							for(int i=0;i<goodList.size();i++){
	    								Map map = (Map) goodList.get(i);
	    								// Declared final so each row's click listener keeps its
	    								// own item id and cost.
	    								final String exchangeGoodsId = map.get("exchangeGoodsId").toString();
	    								String thumb = map.get("thumb").toString();
	    								final String goodsName = map.get("goodsName").toString();
	    								final String integralNum = map.get("integralNum").toString();
	    								
	    								View layout = getLayoutInflater().inflate(R.layout.integral_layout,null);
	    								ImageView product_picture = (ImageView) layout.findViewById(R.id.product_picture);
	    								TextView product_name = (TextView) layout.findViewById(R.id.product_name);
	    								TextView integral_show = (TextView) layout.findViewById(R.id.integral_show);
	    								Button integral_exchange = (Button) layout.findViewById(R.id.integral_exchange);
	    								
	    								// thumb is a relative path, so it is joined to
	    								// Define.BASEADDR before the image loader fetches it.
	    								ImageLoader.getInstance().displayImage(Define.BASEADDR+thumb, product_picture, Define.getDisplayImageOptions());
	    								product_name.setText(goodsName);
	    								integral_show.setText(integralNum+"积分");
	    								// Rows are added in the order the server returns them.
	    								integral_linear.addView(layout);
	    								
	    								integral_exchange.setOnClickListener(new View.OnClickListener() {
	    									public void onClick(View v) {
	    										new AlertDialog.Builder(context)
	    								        .setTitle("物品兑换")
	    								        .setMessage("此物品为实体物品,需要运费到付！确认兑换吗？")
	    								        .setNegativeButton("取消", null)
	    								        .setPositiveButton("确认",
	    								        new DialogInterface.OnClickListener() {
	    								                public void onClick(DialogInterface dialog,
	    								                        int which) {
	    								                
	    								                
	    								                // The id and cost travel as string extras;
	    								                // IntegralExChange reads them back only when its
	    								                // confirm passes.
	    								                Intent mIntent = new Intent();
	    								                mIntent.putExtra("exchangeGoodsId", exchangeGoodsId);
	    								                mIntent.putExtra("integralNum", integralNum);
	    								                mIntent.setClass(context, IntegralExChange.class);
	    								                startActivityForResult(mIntent, 0);
	    								                
	    								            }
	    								        }).show();
	    										
	    									}
	    								});
	    							}
	    						} catch (JSONException e1) {
	    							e1.printStackTrace();
	    						}
	    					}
	    				});
	    			}
				} catch (NetConnectionException e) {
	    			e.printStackTrace();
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

}
