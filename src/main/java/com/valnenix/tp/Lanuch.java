/*
 * Splash activity: it loads several lists from the server into the shared Data singleton, sets up
 * image loading and push messages, and after two seconds opens MainFrameActivity and finishes
 * itself. If a login name was saved earlier, it logs in again on a background thread. On success
 * it copies the user's profile into Data and binds the push alias to the user id. Each fetch runs
 * on its own thread and writes Data only when the server answers code 100, and the two-second
 * switch does not wait for any of them.
 */
package com.valnenix.tp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;
import com.example.jpushdemo.ExampleUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lanuch extends Activity {

	/**
	 * The receiver below listens for this action; the message text and extras travel under
	 * KEY_MESSAGE and KEY_EXTRAS.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static, so it outlives this activity and registerMessageReceiver registers it at most once
	 * per process.
	 */
	private static MessageReceiver mMessageReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lanuch);
		
		
		final String loginName = SharedPreferencesUtils.getString(this, "loginName", "");
		final String passWord = SharedPreferencesUtils.getString(this, "passWord", "");
		
		// An empty saved name means there was no earlier login, so the automatic login is skipped.
		if( !loginName.equals("") ){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject jsonData = BaseDataService.loginUser(loginName, passWord, 1);
						// The credentials are saved again, and Data is filled, only when the
						// server answers code 100.
						if( jsonData.getInt("code") ==  100 ){
							JSONObject obj = jsonData.getJSONObject("result");
							Map map = JsonUtils.parseJson(obj);
							SharedPreferencesUtils.put(Lanuch.this, "loginName", loginName);
							SharedPreferencesUtils.put(Lanuch.this, "passWord", passWord);
							// Every key read below must be present in the result, since each value
							// is turned into a string with toString; auditState is parsed into the
							// int that HomeFrame uses for its send-goods routing.
							Data.getInstance().isLogin = true;
							Data.getInstance().userid = map.get("userId").toString();
							Data.getInstance().usericon = map.get("icon").toString();
							Data.getInstance().username = map.get("name").toString();
							Data.getInstance().userintegral = map.get("myIntegral").toString();
							Data.getInstance().password = passWord;
							Data.getInstance().buinessname = map.get("businessName").toString();
							Data.getInstance().buinessPhone = map.get("businessPhone").toString();
							Data.getInstance().auditState = Integer.valueOf(map.get("auditState").toString());
							Data.getInstance().idenify = map.get("idCard").toString();
							Data.getInstance().identifypositive = map.get("cardIconFront").toString();
							Data.getInstance().identifynegative = map.get("cardIconOpposite").toString();
							Data.getInstance().empNo = map.get("empNo").toString();
							// Binds push messages to this user id.
							setAlias(Data.getInstance().userid);
						}
					} catch (NetConnectionException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		
		
		getBanner();
		getArea();
		registerMessageReceiver();
		JPushInterface.init(getApplicationContext());
		
		initImageLoader(getApplicationContext());
		getSafeMoney();
		
		// Fires once after 2000 ms on the timer's thread; the background fetches above may still
		// be running when MainFrameActivity starts.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
					Intent intent = new Intent(Lanuch.this,
							MainFrameActivity.class);
					startActivity(intent);
					Lanuch.this.finish();
			}
		}, 2000);
		
		
	}
	
	/**
	 * Configures the global ImageLoader, which must be initialised before any image is displayed
	 * through it.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		// The memory cache is 2 * 1024 * 1024 = 2097152 bytes and the disc cache 50 * 1024 * 1024
		// = 52428800 bytes. LIFO loads the newest request first, and downloads use a 5 s connect
		// timeout and a 30 s read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.memoryCacheExtraOptions(480, 800)
			.threadPoolSize(3)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.discCacheSize(50 * 1024 * 1024)
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.discCacheFileCount(100)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
			.imageDownloader(new BaseImageDownloader(context, 5 * 1000,30 * 1000))
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}

	//投保金额与保险费用、分担方式
	public void getSafeMoney(){
		// The label at index i of the undertake array pairs with sharestate[i]; these two are set
		// at once, before any network reply.
		Data.getInstance().sharetype = getResources().getStringArray(R.array.undertake);
		Data.getInstance().sharestate = new int[]{1, 2, 3};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getSafeMoney();
					if( jsonData.getInt("code") ==  100 ){
						List list = JsonUtils.parseJsonArray(jsonData.getJSONArray("results"));
						// insurance[i] and ins_fee[i] come from the same entry, so the two arrays
						// stay parallel; on any other code the previous arrays are kept.
						String[] insurance = new String[list.size()];
						String[] ins_fee = new String[list.size()];
						for( int i = 0; i < list.size(); i++ ){
							Map map = (Map)list.get(i);
							insurance[i] = map.get("safeAmount").toString();
							ins_fee[i] = map.get("insuranceCost").toString();
						}
						Data.getInstance().insurance = insurance;
						Data.getInstance().ins_fee = ins_fee;
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//极光推送
	private TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
		// Alias results are ignored.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
	};
	
    private void setAlias(String alias){
    	// TextUtils.isEmpty covers both null and an empty id, so no alias call is made for either.
    	if( !TextUtils.isEmpty( alias ) ){
    		JPushInterface.setAliasAndTags( getApplicationContext() ,alias,null,mTagAliasCallback);
    	}
    }
	
	public void getBanner(){
		new Thread(new Runnable() {
				
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getBanner();
					if( jsonData.getInt("code") ==  100 ){
						JSONArray jsonArray = jsonData.getJSONArray("results");
						List list = JsonUtils.parseJsonArray(jsonArray);
						// The list is cleared and refilled only on code 100, so a failed fetch
						// keeps the old banners; HomeFrame reads whatever is there when it is
						// built.
						Data.getInstance().listBanner.clear();
						for( int i = 0; i < list.size(); i++ ){
							Map map = (Map)list.get(i);
							Data.getInstance().listBanner.add(map);
						}
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//省市区，地址编辑的滚轮用
	public void getArea(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getArea();
					if( jsonData.getInt("code") ==  100 ){
						// Replaced as a whole, and only on success.
						Data.getInstance().p_list = JsonUtils.parseJsonArray(jsonData.getJSONArray("results"));
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//进程内只注册一次
	public void registerMessageReceiver() {
		// Returns early once registered, since the static field survives each new launch of this
		// activity.
		if( mMessageReceiver != null ){
			return;
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Registered on the application context, so it stays active after this activity finishes.
		getApplicationContext().registerReceiver(mMessageReceiver, filter);
	} 
	
	public static class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds "message : " plus the text, adds an extras line only when extras are not
			// empty, and shows the result as a pop-up.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + message + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				// A new Handler is made on the thread running onReceive, which for a receiver
				// registered this way is the main thread.
				DialogUtils.showPopMsgInHandleThread(context, new Handler(), showMsg.toString());
			}
		}
	}
	
}
