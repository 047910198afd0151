/*
 * Builds the personal-center panel. The constructor inflates the layout, wires each row to a
 * screen that opens only when Data reports a logged-in user, and otherwise starts Login for a
 * result with request code 0. onResume and onActivityResult refill the portrait, name and points
 * from the shared Data singleton. At construction a background thread fetches a QR image path into
 * qrimg, and popDown later shows that image in a full-screen popup.
 */
package com.valnenix.tp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.valnenix.wuliu.AddressManage;
import com.valnenix.wuliu.BusinessPerson;
import com.valnenix.wuliu.Login;
import com.valnenix.wuliu.RealNameConfirm;
import com.valnenix.wuliu.Setting;
import com.valnenix.wuliuvip.R;
import com.example.umengdemo.utils.UmengShareUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class PersonalFrame extends WindowsBase {

	private ProgressDialogEx progressDlgEx;
	private Handler mHandler = new Handler();
	private Context context;
	private LayoutInflater factory;
	private LinearLayout ads_linear, businessperson, share_linear,qrcodescan,realnameconfirm,set_linear;
	private ImageView  userportrait;

	private UmengShareUtils umengShareUtils;
	private TextView username,userintegral;
	private PopupWindow popupWindow;
	/**
	 * Relative QR image path. It is written only by getqrCode's worker thread when the server
	 * returns code 100, and it stays null until then; popDown appends it to Define.BASEADDR.
	 */
	private String qrimg;
	

	public PersonalFrame(Context context) {
		super(context);
		this.context = context;
		factory = LayoutInflater.from(context);
		// The context must be an Activity, because it is cast to Activity here, in the click
		// listeners and in popDown; any other Context throws ClassCastException.
		umengShareUtils = new UmengShareUtils((Activity) context, "");
		progressDlgEx = new ProgressDialogEx(context, mHandler);

		// The view is inflated without a parent and then added with MATCH_PARENT on both axes, so
		// it fills this frame.
		LinearLayout contentView = (LinearLayout) factory.inflate(R.layout.personalcenter, null);
		this.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		userportrait = (ImageView) contentView.findViewById(R.id.userportrait);
		username = (TextView) contentView.findViewById(R.id.username);
		userintegral = (TextView) contentView.findViewById(R.id.userintegral);
		ads_linear = (LinearLayout) contentView.findViewById(R.id.ads_linear);
		ads_linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logged in opens the address screen; otherwise Login is started for a result with
				// request code 0. The businessperson, realnameconfirm and set_linear rows follow
				// the same pattern.
				if (Data.getInstance().isLogin) {
					context.startActivity(new Intent(context, AddressManage.class));
				} else {
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}

			}
		});
		// This lookup goes through the frame's own findViewById, which finds the row inside the
		// contentView added above.
		businessperson = (LinearLayout) findViewById(R.id.businessperson);
		businessperson.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					context.startActivity(new Intent(context, BusinessPerson.class));
				} else {
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}

			}
		});
		realnameconfirm = (LinearLayout) findViewById(R.id.realnameconfirm);
		realnameconfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					context.startActivity(new Intent(context, RealNameConfirm.class));
				} else {
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}

			}
		});
		share_linear = (LinearLayout) contentView.findViewById(R.id.share_linear);
		share_linear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				umengShareUtils.share();

			}
		});
		qrcodescan = (LinearLayout) contentView.findViewById(R.id.qrcodescan);
		qrcodescan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped row is passed as the popup's anchor view.
				popDown(v);
				
			}
		});
		set_linear = (LinearLayout) contentView.findViewById(R.id.set_linear);
		set_linear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Data.getInstance().isLogin) {
					context.startActivity(new Intent(getContext(), Setting.class));
				} else {
					((Activity) context).startActivityForResult(new Intent(context, Login.class), 0);
				}
				
			}
		});
		// The fetch starts as soon as the panel is built, so qrimg may already be set by the time
		// the user opens the popup.
		getqrCode();

	}

	@Override
	public void onResume() {
		// The portrait loads whether or not the user is logged in, always from Define.BASEADDR
		// plus the stored icon path.
		ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().usericon, userportrait, Define.getDisplayImageOptions());
		if (Data.getInstance().isLogin) {
			username.setText(Data.getInstance().username);
			userintegral.setText(Data.getInstance().userintegral);
		} else {
			// When logged out, the name shows empty and the points show "0".
			username.setText("");
			userintegral.setText("0");
		}
	}

	public void popDown(View v) {

		// Each call inflates new content and creates a new PopupWindow, replacing the previous
		// popupWindow reference.
		View contentView = factory.inflate(R.layout.setqrcode_pop, null);

		ImageView qrcodeimg = (ImageView) contentView.findViewById(R.id.qrcodeimg);

		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The popup is sized to the full screen in pixels, so the translucent background covers
		// the whole display.
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels;
		ImageLoader.getInstance().displayImage(Define.BASEADDR+qrimg, qrcodeimg, Define.getDisplayImageOptions());
		popupWindow = new PopupWindow(contentView, width, height);
		// Focus, outside touch and a background drawable together let the back key and outside
		// taps dismiss it; older Android versions need the background for this.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// ARGB value: black with alpha 0x70, which is 112 of 255 and about 44% opaque.
		ColorDrawable dw = new ColorDrawable(0x70000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		// A tap anywhere on the popup content closes it.
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the share helper first for its SSO callback, whatever the request
		// code.
		umengShareUtils.authSSO(requestCode, resultCode, data);
		// Any RESULT_OK refreshes the header, not only request code 0.
		if (resultCode == Activity.RESULT_OK) {
			ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().usericon, userportrait, Define.getDisplayImageOptions());
			username.setText(Data.getInstance().username);
			userintegral.setText(Data.getInstance().userintegral);
		}

	}
	
	public void getqrCode(){
		 // The network call runs off the main thread, and only qrimg is assigned there; no views
		 // are touched.
		 new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.getQrcode();
					// Other codes, network failures and JSON errors leave qrimg unchanged and are
					// only printed.
					if (jsonData.getInt("code") == 100) {
						qrimg = jsonData.getString("url");
					}
				} catch (NetConnectionException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 }).start();
	}
}
