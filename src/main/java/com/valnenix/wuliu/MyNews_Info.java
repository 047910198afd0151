/*
 * Shows one message in full. On creation it reads the message id from the starting intent and
 * fetches that message's detail on a background thread while a progress dialog is up. When the
 * reply's code is 100, it posts back to the main thread to fill the container with a view holding
 * the title, creation date and content. Network and JSON failures show a pop-up instead, and the
 * progress dialog is closed in every case. The back button finishes with result code 555.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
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

public class MyNews_Info extends Activity {
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Created on the main thread, so runnables the worker thread posts through it run on the UI
	 * thread, where views may be touched.
	 */
	private Handler mHandler = new Handler();
    private Context context;
    private LinearLayout back;
	private LinearLayout news_container;
	String userMessageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mynews);
		context = this;
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		back=(LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 555 goes back to the screen that started this one for a result; the
				// system back key does not pass through this listener.
				MyNews_Info.this.setResult(555);
				finish();
			}
		});
		news_container=(LinearLayout) findViewById(R.id.news_container);
		getNewsInfo();
	}

	public void getNewsInfo(){
		userMessageId  = getIntent().getStringExtra("userMessageId");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData=BaseDataService.getMessageDetail(userMessageId);
					// Any other code leaves the container untouched. A missing code key throws
					// JSONException, which shows the failure pop-up, and the finally block still
					// closes the progress dialog.
					if(jsonData.getInt("code") == 100){
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								
								try {
									// Clearing first keeps a single detail view if this runs more
									// than once.
									news_container.removeAllViews();
									JSONObject result = jsonData.getJSONObject("result");
									Map map = JsonUtils.parseJson(result);
									final String newstitle = map.get("title").toString();
									final String createDate=map.get("createDate").toString();
									final String content=map.get("content").toString();
									
									View convertView=getLayoutInflater().inflate(R.layout.mynewsinfo_layout, null);
									final  TextView title=(TextView) convertView.findViewById(R.id.title);
									final  TextView time=(TextView) convertView.findViewById(R.id.time);
									final  TextView  newsinfo=(TextView) convertView.findViewById(R.id.newsinfo);
									title.setText(newstitle);
									time.setText(createDate);
									newsinfo.setText(content);
									news_container.addView(convertView);
									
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
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
	
}
