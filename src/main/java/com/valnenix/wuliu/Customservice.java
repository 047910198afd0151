/*
 * Shows the main layout with one extra button added in code. That button opens MainView2 for a
 * result and later shows the address it returns. popDown and popup take a View, the signature
 * Android uses for click handlers named in a layout. popDown slides up a popup with two payment
 * choices that open PayDemoActivity or WXPayActivity. popup opens MainView.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.valnenix.wuliuvip.R;
import com.valnenix.wuliuvip.wxapi.WXPayActivity;

public class Customservice extends Activity {
	private Button bt,pop_up;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.main);
		pop_up = (Button)findViewById(R.id.pop_up);
		bt = new Button(context);
		bt.setText("显示地图");
		// Full width and a fixed 200 pixels high, with a 10 pixel bottom margin. addContentView
		// places the button in the window's content frame on top of the inflated layout.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 200);
		lp.bottomMargin = 10;
		this.addContentView(bt ,lp);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, MainView2.class);
				startActivityForResult(mIntent,0);
			}
		});
	}
	public void popDown(View view){
		View contentView = getLayoutInflater().inflate(R.layout.pay_ways, null);
		ImageView pay_pal = (ImageView)contentView.findViewById(R.id.pay_pal);
		ImageView pay_weixin = (ImageView)contentView.findViewById(R.id.pay_weixin);
		DisplayMetrics display = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(display);
		
		int width = display.widthPixels;
		int height = display.heightPixels;
		// Full screen width and a quarter of its height, e.g. 480 px on a 1920 px tall display.
		PopupWindow popupWindow = new PopupWindow(contentView, width, height/4);
		popupWindow.setFocusable(true);
		// Together with the background drawable below, this lets a touch outside the popup dismiss
		// it.
		popupWindow.setOutsideTouchable(true);
		// ARGB color with alpha 0x20, a faint dark tint behind the popup content.
		ColorDrawable dw = new ColorDrawable(0x20000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		
		pay_pal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, PayDemoActivity.class);
				startActivityForResult(mIntent, 0);
			}
		});
		pay_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent nIntent = new Intent();
				// Order number, price and description are fixed values here. PayPrice is sent as
				// an int.
				nIntent.putExtra("billno", "10203040");
				nIntent.putExtra("PayPrice", 20);
				nIntent.putExtra("Desc", "非常好吃的");
				nIntent.setClass(context, WXPayActivity.class);
				startActivityForResult(nIntent, 0);
			}
		});
	}
	public void popup(View view){
		startActivity(new Intent(context, MainView.class));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 comes from the MainView2 screen, and data must be non-null. The "provience" key
		// must match the sender's spelling, and the four parts are joined with no separator.
		if(resultCode == 2){
			String province = data.getStringExtra("provience");
			String city = data.getStringExtra("city");
			String district = data.getStringExtra("district");
			String info = data.getStringExtra("info");
			
			bt.setText(province+city+district+info);
		}
	}
}
