/*
 * Collects a contact name, phone, region and detail address, then starts a background thread that
 * adds a new address or edits an existing one, depending on the "type" extra. The region can come
 * from two places: a three-level province/city/area wheel picker shown in a popup and built from
 * the province list in the Data singleton, or a location screen whose result arrives through
 * onActivityResult. Both paths write the same provenice, city and area fields, and the save button
 * reads those fields, so the most recent choice is the one that gets sent.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnenix.data.Data;
import com.valnenix.thread.Addads_Thread;
import com.valnenix.thread.Editor_Thread;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;
import com.wheel.whidget.ArrayWheelAdapter;
import com.wheel.whidget.OnWheelChangedListener;
import com.wheel.whidget.WheelView;

import java.util.List;
import java.util.Map;

public class EditorAddress extends Activity {

	private Context context;
	private ProgressDialogEx mProgressDialogEx;
	private Handler mHandler = new Handler();
	private LinearLayout back;
	private Button save;
	private LinearLayout location_img;
	private EditText contact_name;
	private EditText contact_phone;
	private TextView ads_location;
	private TextView ads_info;
	private String userId;

	private PopupWindow popupWindow;

	private WheelView mProvince;
	private WheelView mCity;
	private WheelView mArea;

	private String[] mProvinceDatas;
	/**
	 * Province list taken from Data in onCreate. Each entry is a map with "privanceName" and
	 * "cityList"; each city map has "cityName" and "areaList"; each area map has "areaName".
	 */
	private List listP;
	private List listC;
	private List listA;
	/**
	 * Read from the intent extra, default 0. With 0, or any value other than 1 and 2, save hides
	 * the keyboard and reads the inputs but starts no thread.
	 */
	private int type = 0; // 1为添加，2为编辑
	private String userAddressId;

	private String provenice;
	private String city;
	private String area;
	private String address;
	private String name;
	private String phone;
	private String privanceId;
	private String cityId;
	private String areaId;
	/**
	 * Empty until a location result fills them; only the add thread receives these coordinates.
	 */
	private String latitude = "";
	private String lngtitude = "";

	private String addressInfo;
	/**
	 * Names shown in the city and area wheels. A one-element array holding "" stands for "no
	 * entries", so index 0 stays valid and showChoose can spot an empty pick.
	 */
	private String[] nameCC = { "" };
	private String[] nameAA = { "" };

	/**
	 * Current wheel positions, updated by the wheel change listeners and read by showChoose.
	 */
	private int indexP = 0;
	private int indexC = 0;
	private int indexA = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		userId = Data.getInstance().userid;
		listP = Data.getInstance().p_list;
		setContentView(R.layout.address_add);

		type = getIntent().getIntExtra("type", 0);

		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_phone = (EditText) findViewById(R.id.contact_phone);
		ads_location = (TextView) findViewById(R.id.ads_location);
		ads_info = (EditText) findViewById(R.id.ads_info);

		// 返回
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 定位
		location_img = (LinearLayout) findViewById(R.id.location_img);
		location_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.setClass(context, MainView2.class);
				// Request code 0; the reply is told apart by result code in onActivityResult, not
				// by this request code.
				startActivityForResult(mIntent, 0);
			}
		});

		// 所属区域
		ads_location.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 加载布局
				LayoutInflater inflater = getLayoutInflater();
				// The popup layout is inflated fresh on each click, so the wheels and their
				// listeners are new each time. setData must run after all three wheel references
				// are assigned, because it attaches adapters and listeners to them.
				View layout = inflater.inflate(R.layout.address_citys, null);

				// wheels
				mProvince = (WheelView) layout.findViewById(R.id.id_province);
				mCity = (WheelView) layout.findViewById(R.id.id_city);
				mArea = (WheelView) layout.findViewById(R.id.id_area);

				setData();

				// 创建弹出窗口
				popupWindow = new PopupWindow(layout,
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);// 设置允许在外点击消失
				// Semi-transparent black background dims the screen behind the picker.
				ColorDrawable dw = new ColorDrawable(0xb0000000);// 获得透明度
				popupWindow.setBackgroundDrawable(dw);

				popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

				// A click on the root layout that no child handles closes the picker without
				// changing the selection.
				layout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// 关闭popup窗口
						popupWindow.dismiss();
					}
				});
			}
		});

		save = (Button) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				hideSoftInput();
				String contactname = contact_name.getText().toString();
				String contactphone = contact_phone.getText().toString();
				// The region parts come from fields, not from the ads_location text. In edit mode
				// they stay null unless a new region is picked or located.
				String privancename = provenice;
				String cityname = city;
				String areaname = area;
				// This local address shadows the field of the same name.
				String address = ads_info.getText().toString();

				// Add mode checks only the region label and the detail address; name and phone are
				// passed on as typed.
				if (type == 1) {

					if (ads_location.getText().toString().equals("")) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"请输入所属区域");
					} else if (address.equals("")) {
						DialogUtils.showPopMsgInHandleThread(context, mHandler,
								"请输入详细地址");
					} else {
						Thread thread = new Addads_Thread(context, mHandler,
								userId, contactname, contactphone, privancename, cityname,
								areaname, address, latitude, lngtitude);
						thread.start();
					}

				} else if (type == 2) {
					// Edit mode reads the id from the intent at save time, skips the checks and
					// sends no coordinates.
					userAddressId = getIntent().getStringExtra("userAddressId");

					Thread thread = new Editor_Thread(context, mHandler,
							userAddressId, contactname, contactphone, privancename, cityname,
							areaname, address);
					thread.start();
				}
			}
		});

		// Runs after the listeners are attached and prefills the inputs only in edit mode; the
		// region label is shown as text only.
		showText(type);

	}

	private void showText(int type) {
		if (type == 2) {
			name = getIntent().getStringExtra("name");
			phone = getIntent().getStringExtra("phone");
			addressInfo = getIntent().getStringExtra("addressInfo");
			address = getIntent().getStringExtra("address");

			contact_name.setText(name);
			contact_phone.setText(phone);
			ads_location.setText(addressInfo);
			ads_info.setText(address);
		}
	}

	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	public void setData() {

		// Province names sit in the same order as listP, so a wheel index is also a listP index.
		mProvinceDatas = new String[listP.size()];

		for (int i = 0; i < listP.size(); i++) {
			Map map = (Map) listP.get(i);
			String province = map.get("privanceName").toString();

			mProvinceDatas[i] = province;
		}

		mProvince.setVisibleItems(3);
		mCity.setVisibleItems(3);
		mArea.setVisibleItems(3);
		mProvince.setAdapter(new ArrayWheelAdapter<String>(mProvinceDatas));

		// 给省份滚轮添加监听
		mProvince.addChangingListener(new OnWheelChangedListener() {

			// A province change rebuilds the city names from its cityList and resets the city
			// wheel to 0. It then builds the area names straight from the first city. Example: a
			// province with three cities whose first city has no areas gives nameCC with three
			// names and nameAA = {""}.
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				indexP = newValue;
				// 根据省加载市县
				Map mapP = (Map) listP.get(newValue);
				listC = (List) mapP.get("cityList");

				if (listC.size() != 0) {
					nameCC = new String[listC.size()];
					for (int j = 0; j < listC.size(); j++) {
						Map map = (Map) listC.get(j);
						String nameC = map.get("cityName").toString();
						nameCC[j] = nameC;
					}
				} else {
					nameCC = new String[] { "" };
				}

				// 加载市
				mCity.setAdapter(new ArrayWheelAdapter<String>(nameCC));
				mCity.setCurrentItem(0);

				// 加载县
				List listA = listC.size() != 0 ? (List) ((Map) listC.get(0)).get("areaList") : null;
				if (listA != null && listA.size() != 0) {
					nameAA = new String[listA.size()];
					for (int j = 0; j < listA.size(); j++) {
						Map map = (Map) listA.get(j);
						String nameC = map.get("areaName").toString();
						nameAA[j] = nameC;
					}
				} else {
					nameAA = new String[] { "" };
				}
				mArea.setAdapter(new ArrayWheelAdapter<String>(nameAA));
				mArea.setCurrentItem(0);
			}
		});

		// 给市滚轮增加监听
		mCity.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {

				indexC = newValue;
				// Guards an index past the end of listC. For example, a province with no cities
				// shows nameCC = {""} but listC is empty, so index 0 >= 0 and the area wheel gets
				// a single empty entry.
				if (listC.size() <= newValue) {
					nameAA = new String[] { "" };
					mArea.setAdapter(new ArrayWheelAdapter<String>(nameAA));
					mArea.setCurrentItem(0);
				} else {
					Map mapC = (Map) listC.get(newValue);
					listA = (List) mapC.get("areaList");

					if (listA.size() != 0) {
						nameAA = new String[listA.size()];
						for (int k = 0; k < listA.size(); k++) {
							Map map = (Map) listA.get(k);
							String nameA = map.get("areaName").toString();
							nameAA[k] = nameA;
						}
					} else {
						nameAA = new String[] { "" };
					}
					mArea.setAdapter(new ArrayWheelAdapter<String>(nameAA));
					mArea.setCurrentItem(0);
				}

			}
		});

		// 给县滚轮增加监听
		mArea.addChangingListener(new OnWheelChangedListener() {

			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				indexA = newValue;
			}
		});

		// Puts the province wheel on its first entry once everything is wired.
		mProvince.setCurrentItem(0);
	}

	// popu确认按钮点击事件
	public void showChoose(View view) {

		// The names are taken at the tracked indexes and stored before validation, so the fields
		// change even when a prompt is shown. An empty city or area means a placeholder was
		// picked, so the popup stays open.
		provenice = mProvinceDatas[indexP];
		city = nameCC[indexC];
		area = nameAA[indexA];

		if (city.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择市");
		} else if (area.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "请选择区");
		} else {
			// The label is a plain join with no separators, e.g. province + city + area as one
			// string.
			ads_location.setText(provenice + city + area);
			popupWindow.dismiss();
		}
	}

	public void cacleChoose(View view) {
		popupWindow.dismiss();
	}

	// 接收定位返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {

		// Result codes 2 and 3 are handled the same way: both set the region fields, the
		// coordinates and the detail text. Any other code, including a cancelled screen, leaves
		// the current state unchanged.
		if (resultCode == 2) {
			provenice = mIntent.getStringExtra("provience");
			city = mIntent.getStringExtra("city");
			String district = mIntent.getStringExtra("district");
			String info = mIntent.getStringExtra("info");
			latitude = mIntent.getStringExtra("latitude");
			lngtitude = mIntent.getStringExtra("lngtitude");

			area = district;
			ads_location.setText(provenice + city + area);
			ads_info.setText(info);
		}

		if (resultCode == 3) {
			provenice = mIntent.getStringExtra("provience");
			city = mIntent.getStringExtra("city");
			String district = mIntent.getStringExtra("district");
			String info = mIntent.getStringExtra("info");
			latitude = mIntent.getStringExtra("latitude");
			lngtitude = mIntent.getStringExtra("lngtitude");

			area = district;
			ads_location.setText(provenice + city + area);
			ads_info.setText(info);
		}

	}

}
