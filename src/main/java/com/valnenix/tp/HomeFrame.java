/*
 * Builds the home screen: it inflates the main layout, wires each tile to a screen that needs a
 * login, and fills a banner from the shared Data singleton. A location client with a five-minute
 * interval writes each successful fix into Data. A repeating timer uploads the latest of those
 * values on a background thread while the user is logged in. A one-shot timer fetches the
 * real-name audit state a minute after construction and writes it back through the handler. The
 * host forwards onActivityResult, onResume and onDestroy here, and onDestroy stops both timers and
 * releases the location client.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.Banner;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.wuliu.AddressManage;
import com.valnenix.wuliu.BillManage;
import com.valnenix.wuliu.Integral;
import com.valnenix.wuliu.Login;
import com.valnenix.wuliu.MyNews;
import com.valnenix.wuliu.MySendGoods;
import com.valnenix.wuliu.RealNameConfirm;
import com.valnenix.wuliuvip.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注释说明：
 * 
 * 首页
 */
public class HomeFrame extends WindowsBase implements AMapLocationListener{

	private LinearLayout layoutHome_banner;	//banner
	private LinearLayout img_sendgoods;		//寄送物品
	private TextView bt_login;				//用户登录
	private LinearLayout img_billmanage;	//账单管理
	private LinearLayout img_service;		//联系客服
	private LinearLayout img_notification;	//消息通知
	private LinearLayout img_adsmanage;		//地址管理
	private LinearLayout img_integral;		//我的积分

	private LayoutInflater factory;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Created while the field initializers run inside the constructor, so posted work runs on the
	 * thread that built this frame; getAuditState uses it to write the audit state back there.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Each Timer runs its tasks on its own background thread, not the UI thread; onDestroy cancels
	 * both.
	 */
	private Timer locationTimer = new Timer();		//定时器
	private Timer auditStateTimer = new Timer();	//定时器
	
	/**
	 * Holds the most recently constructed frame; it stays null until the first constructor runs
	 * and onDestroy does not clear it.
	 */
	public static HomeFrame mHomeFrame = null;
	
	private Context context;
	
	//声明AMapLocationClient类对象
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	
	
	public HomeFrame(final Context context) {
		super(context);
		
		this.context = context;
		mHomeFrame = this;
		
		//初始化定位
		locationClient = new AMapLocationClient(context);
		//初始化定位参数 
		locationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Five minutes in milliseconds: 1000 * 60 * 5 = 300000, the gap between location fixes.
		locationOption.setInterval(1000*60*5);
		locationClient.setLocationOption(locationOption);
		//启动定位
		locationClient.startLocation();
		//设置定位监听
		locationClient.setLocationListener(this);
		
		factory = LayoutInflater.from(context);
		
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		
		LinearLayout layout = (LinearLayout)factory.inflate(R.layout.activity_main, null);
		
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Looked up on the frame itself rather than on the inflated layout; bannerPicture adds the
		// banner into it.
		layoutHome_banner = (LinearLayout) findViewById(R.id.layoutHome_banner);
		
		/**
		 * 登录
		 */
		bt_login		= (TextView)layout.findViewById(R.id.bt_login);
		// Login is started for a result so that onActivityResult can hide this button once the
		// login screen returns RESULT_OK.
		bt_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
			}
		});
		// Hides the button at once when a login finished before this frame was built; onResume
		// keeps it in sync afterwards.
		if( Data.getInstance().isLogin ){
			bt_login.setVisibility(View.GONE);
		}
		
		/**
		 * 寄送物品
		 */
		img_sendgoods	= (LinearLayout)layout.findViewById(R.id.img_sendgoods);
		img_sendgoods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes by audit state: 2 opens the send screen, 1 only shows a waiting message,
				// and 0 and 3 show a message and open real-name confirmation. A user who is not
				// logged in, or is logged in with any other state such as 4, lands on the login
				// screen.
				if( Data.getInstance().isLogin && Data.getInstance().auditState == 2 ){
					context.startActivity(new Intent(context, MySendGoods.class));
				}else if( Data.getInstance().isLogin && Data.getInstance().auditState == 1 ){
					DialogUtils.showPopMsgInHandleThread(context,
							mHandler, "实名认证审核中，请等待...");
				}else if( Data.getInstance().isLogin && Data.getInstance().auditState == 0 ){
					DialogUtils.showPopMsgInHandleThread(context,
							mHandler, "未认证，请先实名认证...");
					context.startActivity(new Intent(context, RealNameConfirm.class));
				}else if( Data.getInstance().isLogin && Data.getInstance().auditState == 3 ){
					DialogUtils.showPopMsgInHandleThread(context,
							mHandler, "实名认证已拒绝，请重新实名认证...");
					context.startActivity(new Intent(context, RealNameConfirm.class));
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		/**
		 * 账单管理
		 */
		img_billmanage	= (LinearLayout)layout.findViewById(R.id.img_billmanage);
		img_billmanage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like the tiles below, this one checks only the login flag, not the audit state.
				if( Data.getInstance().isLogin ){
					context.startActivity(new Intent(context, BillManage.class));
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		/**
		 * 联系客服
		 */
		img_service		= (LinearLayout)layout.findViewById(R.id.img_service);
		img_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Data.getInstance().isLogin ){
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call itself.
					Intent intent = new Intent(Intent.ACTION_DIAL);
					Uri data = Uri.parse("tel:" + "400-0000000");
					intent.setData(data);
					context.startActivity(intent);
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		/**
		 * 消息通知
		 */
		img_notification= (LinearLayout)layout.findViewById(R.id.img_notification);
		img_notification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Data.getInstance().isLogin ){
					context.startActivity(new Intent(context, MyNews.class));
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		/**
		 * 地址管理
		 */
		img_adsmanage	= (LinearLayout)layout.findViewById(R.id.img_adsmanage);
		img_adsmanage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Data.getInstance().isLogin ){
					context.startActivity(new Intent(context, AddressManage.class));
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		/**
		 * 我的积分
		 */
		img_integral	= (LinearLayout)layout.findViewById(R.id.img_integral);
		img_integral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if( Data.getInstance().isLogin ){
					context.startActivity(new Intent(context, Integral.class));
				}else{
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
			}
		});
		
		// Runs once here, so the banner holds only the entries already in listBanner at this
		// point; entries added to the list later are not added to this banner.
		bannerPicture();
		
		//每五分钟上传一次定位
    	TimerTask tt = new TimerTask() {
    		@Override
    		public void run() {
				// Sends the values onLocationChanged last stored; until a first successful fix
				// arrives, it sends whatever Data held before.
				if( Data.getInstance().isLogin ){
					updateLocation(Data.getInstance().userid, Data.getInstance().latitude, Data.getInstance().longitude, Data.getInstance().address);
				}
			}
		};
		// First run after 300000 ms, then every 300000 ms, matching the location interval.
		locationTimer.schedule(tt, 1000*60*5, 1000*60*5);
		
		//一分钟后查询一次审核状态
		auditStateTimer.schedule(new	TimerTask() {
			
			@Override
			public void run() {
				if( Data.getInstance().isLogin ){
					getAuditState(Data.getInstance().userid);
				}
			}
		}, 1000*60);
	}
	
	/**
	 * Called by the location client for each fix, and only a successful one updates Data. The
	 * address joins province, city and district with no separator, so province A, city B and
	 * district C give ABC.
	 */
	@Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null
            		&&amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
            	double latitude = amapLocation.getLatitude();//获取纬度
				double longitude = amapLocation.getLongitude();//获取经度
				String province = amapLocation.getProvince();
				String city = amapLocation.getCity();
				String district = amapLocation.getDistrict();
				String address = province + city + district;
				Data.getInstance().address = address;
				Data.getInstance().latitude = latitude;
				Data.getInstance().longitude = longitude;
            }else{
                // A failure only logs the code and message, so Data keeps the last good position.
                String errText = "定位失败," + 
                amapLocation.getErrorCode() + 
                ": " + 
                amapLocation.getErrorInfo();
                
                Log.e("AmapErr",errText);
            }
        }
    }
	
	/**
	 * 上传用户位置
	 * @param userId
	 * @param latitude
	 * @param longitude
	 * @param address
	 */
	public void updateLocation(final String userId, final double latitude, final double longitude, final String address) {
		// Runs the upload off the calling thread; network and JSON errors are printed and dropped,
		// and the response is not read.
		new Thread(new Runnable() {
				
			@Override
			public void run() {
				try {
					BaseDataService.updateLocation(userId, latitude, longitude, address);
					
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 获取审核状态
	 * @param userId
	 */
	public void getAuditState(final String userId) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					final JSONObject jsonData = BaseDataService.getAuditState(userId);
					// Only code 100 counts as success; the state is then written through mHandler,
					// so Data changes on the handler's thread rather than on this worker.
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									int auditState = jsonData.getInt("state");
									Data.getInstance().auditState = auditState;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	public void bannerPicture(){
		// Item clicks do nothing; the listener body is empty.
		Banner banner = new Banner(context, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		String id = "";
		for( int i = 0; i < Data.getInstance().listBanner.size(); i++ ){
			Map map = (Map) Data.getInstance().listBanner.get(i);
			// Each entry needs bannerId and imageUrl keys; imageUrl is appended to Define.BASEADDR
			// to form the full image address.
			id = map.get("bannerId").toString();
			String url = Define.BASEADDR + map.get("imageUrl").toString();
			banner.addImage(id, url);
		}
		
		layoutHome_banner.addView(banner,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		// Called only after all images are added and the banner is attached to its container.
		banner.refresh();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any RESULT_OK hides the button, whatever the request code.
		if( resultCode == Activity.RESULT_OK ){
			bt_login.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume(){
		// Re-syncs the button with the login flag each time the host resumes, so it shows again
		// once the flag is false.
		if( !Data.getInstance().isLogin ){
			bt_login.setVisibility(View.VISIBLE);
		}else{
			bt_login.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		locationTimer.cancel();
		auditStateTimer.cancel();
		// The null check and the reset make a second onDestroy skip the client release.
		if(null != locationClient){
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}
	
	/**
	 * 获得自身
	 */
	public static HomeFrame getHomeFrame(){
		// Null until the first HomeFrame is constructed.
		return mHomeFrame;
	}
	
	/**
	 * 将登录布局隐藏
	 */
	public void goneLogin(){
		// Has the same effect as a successful onActivityResult.
		bt_login.setVisibility(View.GONE);
	}
}
