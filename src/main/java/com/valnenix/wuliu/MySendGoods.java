/*
 * Form for posting a shipment. Load and unload addresses are picked in AddressManage and come back
 * through onActivityResult, and dates come from a calendar dialog. The weight unit comes from a
 * radio group, and goods and vehicle types come from list dialogs over arrays in the Data
 * singleton; worker threads for both type lists are started in onCreate. Submitting checks the
 * fields in a fixed order and stops at the first empty one with a pop-up. Otherwise it hands the
 * values and chosen ids to a MySendGoods_Thread.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnenix.adapter.CarLengthAdapter;
import com.valnenix.adapter.CarTypeAdapter;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.thread.CarType_Thread;
import com.valnenix.thread.GoodsType_Thread;
import com.valnenix.thread.MySendGoods_Thread;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;
import com.dsw.datepicker.MonthDateView;

public class MySendGoods extends Activity implements View.OnClickListener {
	private Context context;
	private Handler mHandler = new Handler();
	private LinearLayout back;
	private LinearLayout load_ads_linear;
	private TextView load_ads;
	private LinearLayout upload_ads_linear;
	private TextView upload_ads;
	private LinearLayout load_date_linear;
	private TextView load_date;
	private LinearLayout loadtime_betstart;
	private TextView load_timestart;
	private LinearLayout load_time_betend;
	private TextView load_timeend;
	private LinearLayout upload_date_liner;
	private TextView upload_date;
	private LinearLayout upload_time_betstart;
	private TextView upload_timestart;
	private LinearLayout upload_time_betend;
	private TextView upload_timeend;
	private EditText goods_weight;
	private TextView goodsweight_title;
	private RadioGroup radiogroup;
	private RadioButton ton;
	private RadioButton piece;
	/**
	 * Weight unit chosen in the radio group: 1 for tons, 2 for pieces. It is 0 only until onCreate
	 * sets it.
	 */
	private int mark = 0;
	private LinearLayout goods_type_linear;
	private TextView goods_type;
	private LinearLayout car_type_linear;
	private TextView car_type;
	private EditText intention_price;
	private Button submit;
	/**
	 * Id taken from goodsCategoryId at the index picked in the goods type dialog; it stays null
	 * until a choice is made.
	 */
	private String goodstypeId;
	private String cartypeId;
	/**
	 * Sent on submit and set only by onActivityResult, while the checks in submitSendGoodsInfo
	 * look at the shown address text.
	 */
	String loadAddressId;
	String upLoadAddressId;
	String  userId;
	CarTypeAdapter adapter;
	CarLengthAdapter mAdapter;
	// 弹出日期选择
	private TextView tv_date;
	private TextView tv_week;
	private TextView tv_today;
	/**
	 * Date text from the latest tap in the open calendar dialog, or null if none was tapped there;
	 * the confirm button prefers it over the current selection.
	 */
	private StringBuffer sb;
	private PopupWindow popWindow;
	private ImageView iv_left;
	private ImageView iv_right;
	private MonthDateView monthDateView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysend_goods);
		userId = Data.getInstance().userid;
		// initView must run first, because it assigns context and every view field that viewClick
		// and the calls below use.
		initView();
		viewClick();
		//初始化edittext只能输入数字和点
		TextEl.setNumPoint(intention_price);
		//初始化radiogroup
		radiogroup.check(R.id.ton);
		// Set directly because RadioGroup.check does not notify the listener when that button is
		// already checked, so myListener may not have run.
		mark = 1;
		TextEl.setNumPoint(goods_weight);
		//利用多线程获取下拉列表数据（货物类型，车型）
		new GoodsType_Thread(context , mHandler).start();
		new CarType_Thread(context , mHandler).start();
	}

	@Override
	public void onClick(View v) {

		// A single handler serves every view registered in viewClick, chosen by view id; the time
		// range rows only hide the keyboard.
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.submit:
			submitSendGoodsInfo();  //发布货源提交方法
			break;
		case R.id.load_ads_linear:
			chooseLoadAddress();
			break;
		case R.id.upload_ads_linear:
			chooseUnloadAddress();
			break;
		case R.id.load_date_linear:
			hideSoftInput();
			showDatePicker(load_date);
			break;
		case R.id.loadtime_betstart:
			hideSoftInput();
			break;
		case R.id.load_time_betend:
			hideSoftInput();
			break;
		case R.id.upload_date_liner:
			hideSoftInput();
			showDatePicker(upload_date);
			break;
		case R.id.upload_time_betend:
			hideSoftInput();
			break;
		case R.id.goods_type_linear:
			hideSoftInput();
			new AlertDialog.Builder(context)
					.setTitle(
							"请选择货物类型")
							.setItems(Data.getInstance().goodsType,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									goods_type
											.setText(Data
													.getInstance().goodsType[which]);
									// Names and ids are parallel arrays, so the tapped index picks
									// the matching id: for example, which 2 shows goodsType[2] and
									// stores goodsCategoryId[2].
									goodstypeId = Data.getInstance().goodsCategoryId[which];
								}
							}).show();
			break;
		case R.id.car_type_linear:
			hideSoftInput();
			new AlertDialog.Builder(context)
					.setTitle(
							"请选择车辆类型")
							.setItems(Data.getInstance().carType,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									car_type
											.setText(Data
													.getInstance().carType[which]);
									
									// Same scheme for vehicles: carType and carTypeId share an
									// index.
									cartypeId = Data.getInstance().carTypeId[which];
								}
							}).show();

			break;
		default:
			break;
		}
	}

	// 校验输入并提交发货信息
	private void submitSendGoodsInfo() {
		hideSoftInput();
		String loadads = load_ads.getText().toString();
		// Each check shows its pop-up and returns, so only the first empty field is reported and
		// no thread is started.
		if (loadads.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "装货地址不能为空！");
			return;
		}
		String uploadads = upload_ads.getText().toString();
		if (uploadads.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "卸货地址不能为空！");
			return;
		}
		String loaddate = load_date.getText().toString();
		if (loaddate.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "装货日期不能为空！");
			return;
		}
		String uploaddate = upload_date.getText().toString();
		if (uploaddate.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "卸货日期不能为空！");
			return;
		}
		// Runs only once both dates are present. Equal dates fail too, since dateCompare needs the
		// load date strictly before the unload date.
		boolean dateflag = dateCompare(loaddate, uploaddate);
		if (!dateflag) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "装车日期不能大于等于卸车日期！");
			return;
		}
		String goodsweight = null;
		// The unit word for the checked radio button is appended to the entered number, so with
		// ton checked an entry of 12.5 is sent with the ton suffix.
		if (mark == 1) {
			goodsweight = goods_weight.getText().toString() + "吨";
		}
		if (mark == 2) {
			goodsweight = goods_weight.getText().toString() + "件";
		}
		String goodstype = goods_type.getText().toString();
		if (goodstype.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "货物类型不能为空！");
			return;
		}
		String cartype = car_type.getText().toString();
		if (cartype.equals("")) {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "车辆类型不能为空！");
			return;
		}
		String intentionprice = intention_price.getText().toString();
		// The type ids, not the shown names, are sent along with the address ids; the empty-string
		// arguments are passed as they stand.
		new MySendGoods_Thread(context, mHandler, userId, loadAddressId, upLoadAddressId, loaddate, "", "",
				uploaddate, "", "", goodsweight, goodstypeId, cartypeId, "", intentionprice).start();
	}

	private void viewClick() {
		back.setOnClickListener(this);
		load_ads_linear.setOnClickListener(this);
		upload_ads_linear.setOnClickListener(this);
		load_date_linear.setOnClickListener(this);
		loadtime_betstart.setOnClickListener(this);
		load_time_betend.setOnClickListener(this);
		upload_date_liner.setOnClickListener(this);
		upload_time_betstart.setOnClickListener(this);
		upload_time_betend.setOnClickListener(this);
		goods_type_linear.setOnClickListener(this);
		car_type_linear.setOnClickListener(this);
		submit.setOnClickListener(this);
		radiogroup.setOnCheckedChangeListener(myListener);
	}

	private void initView() {
		// Every later use of context, including the dialogs and the threads in onCreate, depends
		// on this assignment.
		context = this;
		back = (LinearLayout) findViewById(R.id.back);
		load_ads_linear = (LinearLayout) findViewById(R.id.load_ads_linear);
		load_ads = (TextView) findViewById(R.id.load_ads);
		upload_ads_linear = (LinearLayout) findViewById(R.id.upload_ads_linear);
		upload_ads = (TextView) findViewById(R.id.upload_ads);
		load_date_linear = (LinearLayout) findViewById(R.id.load_date_linear);
		load_date = (TextView) findViewById(R.id.load_date);
		loadtime_betstart = (LinearLayout) findViewById(R.id.loadtime_betstart);
		load_timestart = (TextView) findViewById(R.id.load_timestart);
		load_time_betend = (LinearLayout) findViewById(R.id.load_time_betend);
		load_timeend = (TextView) findViewById(R.id.load_timeend);
		upload_date_liner = (LinearLayout) findViewById(R.id.upload_date_liner);
		upload_date = (TextView) findViewById(R.id.upload_date);
		upload_time_betstart = (LinearLayout) findViewById(R.id.upload_time_betstart);
		upload_timestart = (TextView) findViewById(R.id.upload_timestart);
		upload_time_betend = (LinearLayout) findViewById(R.id.upload_time_betend);
		upload_timeend = (TextView) findViewById(R.id.upload_timeend);
		goods_weight = (EditText) findViewById(R.id.goods_weight);
		goodsweight_title = (TextView) findViewById(R.id.goodsweight_title);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		ton = (RadioButton) findViewById(R.id.ton);
		piece = (RadioButton) findViewById(R.id.piece);
		goods_type_linear = (LinearLayout) findViewById(R.id.goods_type_linear);
		goods_type = (TextView) findViewById(R.id.goods_type);
		car_type_linear = (LinearLayout) findViewById(R.id.car_type_linear);
		car_type = (TextView) findViewById(R.id.car_type);
		intention_price = (EditText) findViewById(R.id.intention_price);
		submit = (Button) findViewById(R.id.submit);
	}

	// 跳转地址管理选择装货地址
	private void chooseLoadAddress() {
		hideSoftInput();
		Intent mIntent = new Intent();
		mIntent.setClass(context, AddressManage.class);
		// Both address pickers use request code 0 and differ only by this extra; onActivityResult
		// tells their results apart by result code alone.
		mIntent.putExtra("mark", 1);
		startActivityForResult(mIntent, 0);
	}

	// 跳转地址管理选择卸货地址
	private void chooseUnloadAddress() {
		Intent nIntent = new Intent();
		nIntent.putExtra("mark", 2);
		nIntent.setClass(context, AddressManage.class);
		startActivityForResult(nIntent, 0);
	}

	// 监听RadioGroup
	private RadioGroup.OnCheckedChangeListener myListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.ton:
				mark = 1;
				goodsweight_title.setText("货物重量");
				// Tons allow decimals, and setNumPoint is applied again after the input type
				// changes. Clearing the text on either switch keeps a number typed under one unit
				// from being sent under the other.
				goods_weight.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				TextEl.setNumPoint(goods_weight);
				goods_weight.setText("");
				break;
			case R.id.piece:
				mark = 2;
				goodsweight_title.setText("货物件数");
				goods_weight.setInputType(InputType.TYPE_CLASS_NUMBER);
				goods_weight.setText("");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 处理返回到本界面的地点信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored. Result code 1 fills the load address and 2 the unload
		// address; any other code, such as a cancel, leaves both as they were.
		if (resultCode == 1) {
			loadAddressId = data.getStringExtra("userAddressId");
			String loadAddress = data.getStringExtra("loadAddress");
			load_ads.setText(loadAddress);
		}
		if (resultCode == 2) {
			upLoadAddressId = data.getStringExtra("userAddressId");
			String loadAddress = data.getStringExtra("loadAddress");
			upload_ads.setText(loadAddress);
		}
	}

	/**
	 * 发货日期选择对话框
	 */
	private void showDatePicker(final TextView tv) {
		// Each call builds a new dialog and rebinds the shared calendar fields and their listeners
		// to its views; a date tapped in an earlier dialog is forgotten.
		sb = null;
		View view=this.getLayoutInflater().inflate(R.layout.dialog_date_time_picker, null);
		iv_left = (ImageView)view. findViewById(R.id.iv_left);
		iv_right = (ImageView)view.findViewById(R.id.iv_right);
		monthDateView = (MonthDateView)view. findViewById(R.id.monthDateView);
		tv_date = (TextView)view. findViewById(R.id.date_text);
		tv_week =(TextView)view.findViewById(R.id.week_text);
		tv_today = (TextView)view. findViewById(R.id.tv_today);
		monthDateView.setTextView(tv_date, tv_week);
		final TextView bt_time_cacle = (TextView)view. findViewById(R.id.bt_time_cacle);
		final TextView bt_time_confirm =(TextView)view.findViewById(R.id.bt_time_confirm);
		   final AlertDialog dialog = new AlertDialog.Builder(context).create();
	       
		
		monthDateView.setDateClick(new MonthDateView.DateClick(){
	           @Override
	           public void onClickOnDate() {
	        	   // A fresh buffer on each tap keeps only the latest tap. The month arrives
	        	   // 0-based and gets 1 added, and a month or day under 10 gets a leading zero:
	        	   // month index 2 and day 7 give "03" and "07".
	        	   sb = new StringBuffer();

	    			int year = monthDateView.getmSelYear();
					int month = monthDateView.getmSelMonth() + 1;
					int day = monthDateView.getmSelDay();
					sb.append("").append(year).append("-")
							.append(month<10?"0"+month:month).append("-")
							.append(day<10?"0"+day:day);
	           }
	           });
		bt_time_cacle.setOnClickListener(new View.OnClickListener() {//关闭按钮

				@Override
				public void onClick(View v) {
					// Cancel closes without touching the target text view.
					dialog.dismiss();
				}
			});
		// 确定
	       bt_time_confirm.setOnClickListener(new View.OnClickListener() {//选择日期

	           @Override

	           public void onClick(View v) {
	               // Builds the same text from the current selection, which covers the today
	               // button or month switches with no date tap; a tapped date held in sb then
	               // overrides it.
	               StringBuffer sb1 = new StringBuffer();

	    			int year = monthDateView.getmSelYear();
					int month = monthDateView.getmSelMonth() + 1;
					int day = monthDateView.getmSelDay();
					sb1.append("").append(year).append("-")
							.append(month<10?"0"+month:month).append("-")
							.append(day<10?"0"+day:day);
	    			// 日期
					tv.setText(sb1.toString());
				   if(sb!=null){
					   tv.setText(sb.toString());
				   }
					   dialog.dismiss();
	           }

	       });
	       // Must run after the fields above are set for this dialog, since it binds the month
	       // arrows and today button of the views just inflated.
	       setOnlistener();
		dialog.setView(view);
		dialog.show();
	}
	/**
	 * 设置每个按钮的点击事件
	 */
	private void setOnlistener() {
		// 点击日期切换到上一月
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.onLeftClick();
			}
		});
		// 点击日期切换到下一月
		iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				monthDateView.onRightClick();
			}
		});

		tv_today.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only moves the calendar to the current day; the target text is set only when
				// confirm is pressed.
				monthDateView.setTodayToView();
			}
		});
	}
	// 隐藏软键盘
	public void hideSoftInput() {
		// Uses the decor view's window token so the keyboard closes whichever field has focus;
		// nothing happens if the service is unavailable.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}
	/**
	 * 比较发送日期的大小
	 * 
	 * @param loadDate
	 *            装货日期
	 * @param upLoadDate
	 *            卸货日期
	 * @return
	 */
	public boolean dateCompare(String loadDate, String upLoadDate) {
		// Compares the strings character by character. This gives date order because the picker
		// writes year-month-day with two-digit month and day, so "03-09" sorts before "03-10" on
		// the day's tens digit. Equal strings give 0, and so false.
		if (loadDate.compareTo(upLoadDate) < 0) {
			return true;
		} else {
			return false;
		}
	}

}
