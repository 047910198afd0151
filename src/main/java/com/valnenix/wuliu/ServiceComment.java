/*
 * Collects a delivery-speed rating, a service-attitude rating and an optional remark for one
 * order, then submits them. The order id comes from the launching Intent. The two RatingBar
 * listeners round each rating up into speedStars and attitudeStars, and the text watcher counts
 * the remaining characters against num. Pressing submit reads the remark and calls driverComment,
 * which posts everything on a worker thread and closes the screen on any server reply.
 * addSpeedStars and addAttitudeStars build rows of clickable star images that write the same two
 * fields.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceComment extends Activity {
	
	
	private LinearLayout back;
	private LinearLayout sendgoodsspeed;
	private LinearLayout serviceattitude;
	private EditText sup_content;
	private TextView submit;
	private TextView residue_char;
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	private Handler mHandler=new Handler();
	private String orderId;
	private Context context;
	/**
	 * Both star fields start at 0 and are sent as 0 if their rating is never changed.
	 */
	private int attitudeStars;// 服务态度
	private int speedStars;// 发货速度
	private RatingBar rating_sendgoods;
	private RatingBar rating_service;
	/**
	 * Length limit for the remark, used by the watcher for both the counter text and the trimming.
	 */
	private int num=200;
	private ArrayList<ImageView> speedStarViews=new ArrayList<ImageView>();
	private ArrayList<ImageView> attitudeStarViews=new ArrayList<ImageView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercomment);
		context=this;
		orderId=getIntent().getStringExtra("orderId");
		rating_sendgoods=(RatingBar)findViewById(R.id.rating_sendgoods);
		rating_service=(RatingBar)findViewById(R.id.rating_service);
		back=(LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ServiceComment.this.finish();
			}});
		residue_char=(TextView)findViewById(R.id.residue_char);
		sendgoodsspeed=(LinearLayout)findViewById(R.id.sendgoodsspeed);
		serviceattitude=(LinearLayout)findViewById(R.id.serviceattitude);
		//发货速度评价
		rating_sendgoods.setOnRatingBarChangeListener(mysendgoodsRating);
		//服务态度评价
		rating_service.setOnRatingBarChangeListener(myServiceRating);
		submit=(TextView)findViewById(R.id.submit);
		// sup_content is assigned a few lines later but still inside onCreate, so it is set before
		// any click can arrive.
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			String remark=sup_content.getText().toString();
			
			driverComment(orderId, attitudeStars, speedStars, remark);
			}});
		sup_content=(EditText)findViewById(R.id.sup_content);
		sup_content.addTextChangedListener(textWatch);
		
	}
	private 
	TextWatcher textWatch = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
        	// Shows num minus the current length, so 180 characters reads as 20 left and 205 reads
        	// as -5 before trimming.
        	int number = num - s.length();
        	 residue_char.setText("剩余" + number + "个字符");
            selectionStart = sup_content.getSelectionStart();
            selectionEnd = sup_content.getSelectionEnd();
            // Over the limit, removes the character just before the cursor, or the selection plus
            // that character. It then rewrites the field and moves the cursor back to the old
            // selection end. setText runs this watcher again with the shorter text.
            if (temp.length() > num ){
                    s.delete(selectionStart-1, selectionEnd);
                    int tempSelection = selectionEnd;
                    sup_content.setText(s);
                    sup_content.setSelection(tempSelection);
            }
        }
    };
	/**
	 * Adds count star images of 60 by 60 pixels to view, each tagged with its index. Clicking the
	 * star tagged 2 sets speedStars to 3, resets every star in speedStarViews to star2, then sets
	 * the first three back to star.
	 */
	public void
	addSpeedStars(LinearLayout view,int count){
		
		for(int i=0;i<count;i++){
			ImageView mImageView=new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                android.view.ViewGroup.LayoutParams.FILL_PARENT);
			lp.width=60;
			lp.rightMargin=10;
			lp.height=60;
			lp.gravity=Gravity.CENTER_VERTICAL; 
			mImageView.setLayoutParams(lp);
			mImageView.setImageResource(R.drawable.star);
			view.addView(mImageView);
			mImageView.setTag(i);
			mImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int tag=(Integer)v.getTag();
					
					speedStars=tag+1;
					for(int j=0;j<speedStarViews.size();j++){
						speedStarViews.get(j).setImageResource(R.drawable.star2);
					}
					
					for(int k=0;k<=tag;k++){
						speedStarViews.get(k).setImageResource(R.drawable.star);
					}
				}});
			speedStarViews.add(mImageView);
		}
	}
	/**
	 * Uses the same layout and click rule as addSpeedStars, but writes attitudeStars and redraws
	 * attitudeStarViews.
	 */
	public void
	addAttitudeStars(LinearLayout view,int count){
		
		for(int i=0;i<count;i++){
			ImageView mImageView=new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	                android.view.ViewGroup.LayoutParams.FILL_PARENT,
	                android.view.ViewGroup.LayoutParams.FILL_PARENT);
			lp.width=60;
			lp.rightMargin=10;
			lp.height=60;
			lp.gravity=Gravity.CENTER_VERTICAL; 
			mImageView.setLayoutParams(lp);
			mImageView.setImageResource(R.drawable.star);
			view.addView(mImageView);
			mImageView.setTag(i);
			mImageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					//这个是设置哪行选中image
					int tag=(Integer)v.getTag();
					attitudeStars=tag+1;
					//选择后先把集合的image都赋值默认
					for(int j=0;j<attitudeStarViews.size();j++){
						attitudeStarViews.get(j).setImageResource(R.drawable.star2);
					}
					//在重新设置点击的image
					for(int k=0;k<=tag;k++){
						attitudeStarViews.get(k).setImageResource(R.drawable.star);
					}
				}});
			attitudeStarViews.add(mImageView);
		}
	}
	private RatingBar.OnRatingBarChangeListener mysendgoodsRating=new RatingBar.OnRatingBarChangeListener() {  
        
        public void onRatingChanged(RatingBar ratingBar, float rating,  
                boolean fromUser) {  
            rating_sendgoods.setRating(rating);  
            // Rounds partial stars up, so 3.5 becomes 4 and 0.0 stays 0.
            speedStars=(int) Math.ceil(rating);  
        }  
    };  
    private RatingBar.OnRatingBarChangeListener myServiceRating=new RatingBar.OnRatingBarChangeListener() {  
        
        public void onRatingChanged(RatingBar ratingBar, float rating,  
                boolean fromUser) {  
            rating_service.setRating(rating);  
            attitudeStars=(int) Math.ceil(rating);  
        }  
    };  

     /**
      * Code 100 reports success, returns result 3 and closes the screen. Any other code reports
      * failure and also closes it. A network error keeps the screen open with a notice, and a JSON
      * error is only logged.
      */
     public void driverComment(final String orderId,final int attitudeStarLeve,final int speedStarLeve,final String remark){
    	 new Thread(new Runnable(){
 			@Override
 			public void run() {
 					try {
 						JSONObject jsonObject=BaseDataService.driverEvaluate(orderId, attitudeStarLeve, speedStarLeve, remark);
 						if(jsonObject.getInt("code")==100){
 							DialogUtils.showPopMsgInHandleThread(context, mHandler, "评价成功！");
 							setResult(3);
 							finish();
 						}else{
 							DialogUtils.showPopMsgInHandleThread(context, mHandler, "评价失败！");
 							finish();
 						}
 				} catch (NetConnectionException e) {
 					e.printStackTrace();
 					DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
 				} catch (JSONException e) {
 					e.printStackTrace();
 				}
 			}}).start();
     }
}
