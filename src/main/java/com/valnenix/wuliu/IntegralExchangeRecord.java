/*
 * Shows the current user's exchanged-goods records as a list of rows. onCreate reads the user id
 * from the shared Data singleton and calls getExchangeRecord. That method fetches the records on a
 * worker thread, then posts a Runnable through mhandler so the row views are built on the main
 * thread. Each record becomes one inflated row with the goods picture, name, exchange date and
 * delivery state. The back button just finishes the activity.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeRecord extends Activity {
	private Context context;
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted to it run
	 * on the UI thread; both the row building and the network error message go through it.
	 */
	private Handler mhandler = new Handler();
	private LinearLayout back;
	private LinearLayout integral_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.integral_exchangerecord);

		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		integral_linear = (LinearLayout) this.findViewById(R.id.integral_linear); // 商品记录信息
		// 获取用户Id
		String userId = Data.getInstance().userid;
		getExchangeRecord(userId);
	}

	/**
	 * 获取兑换记录信息
	 * 
	 * @param userId
	 */
	public void getExchangeRecord(final String userId) {
		// The network call runs off the main thread; only a response with code 100 changes the
		// screen, and any other code leaves the container as it is.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService
							.exchangeGoodsRecord(userId);
					int code = jsonData.getInt("code");
					if (code == 100) {
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									JSONArray array = jsonData.getJSONArray("results");
									List list = JsonUtils.parseJsonArray(array);
									// Cleared only after "results" has been read, so a response
									// without that array keeps the rows already shown.
									integral_linear.removeAllViews();
									for (int i = 0; i < list.size(); i++) {
										Map map = (Map) list.get(i);
										int state = new Integer(map.get("state").toString());// 商品状态
																								// 1:未发货；2:已发货；3:已完成
										String thumb = map.get("thumb").toString();// 商品图片
										String goodsName = map.get("goodsName").toString();// 商品名称
										String exchangeDate = map.get("exchangeDate").toString();// 商品兑换日期

										// Inflated with a null parent, so the row root's layout_
										// attributes are not applied and addView gives it the
										// container's default layout params.
										View view = getLayoutInflater().inflate(
												R.layout.integral_exchangelayout,
												null);
										ImageView product_picture = (ImageView) view
												.findViewById(R.id.product_picture);
										TextView product_name = (TextView) view
												.findViewById(R.id.product_name);
										TextView integral_status = (TextView) view
												.findViewById(R.id.integral_status);
										TextView product_time = (TextView) view
												.findViewById(R.id.product_time);
										// thumb is appended directly to Define.BASEADDR to form
										// the image address.
										ImageLoader.getInstance().displayImage(
												Define.BASEADDR + thumb,
												product_picture,
												Define.getDisplayImageOptions());
										product_name.setText(goodsName);
										product_time.setText(exchangeDate);
										// 1:未发货；2:已发货；3:已完成
										if (state == 1) {
											integral_status.setText("未发货");
										} else if (state == 2) {
											integral_status.setText("已发货");
										} else if (state == 3) {
											integral_status.setText("已完成");
										}
										integral_linear.addView(view);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					DialogUtils.showPopMsgInHandleThread(context, mhandler, "网络未连接");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
