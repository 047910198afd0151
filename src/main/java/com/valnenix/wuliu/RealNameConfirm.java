/*
 * Runs the real-name verification screen, where the user enters a name, an ID card number and an
 * optional employee number and attaches two photos. On creation it asks the server for the audit
 * state and then either leaves the form editable or fills it from the Data singleton and locks it.
 * Each photo slot records its number in type and opens a gallery-or-camera picker. Both routes
 * pass through a crop activity, and onActivityResult then stores the cropped bitmap in listBm
 * under that slot. Submitting validates the form and sends everything on a worker thread; on code
 * 100 it copies the returned profile into Data and leaves the screen.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.Application;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 实名认证
 */
public class RealNameConfirm  extends Activity implements View.OnClickListener{
	private Context context;
	private LinearLayout back;
	private EditText realname,businessNo,idetify;
	private ImageView Newpost_img1,Newpost_img2,Newpost_delet1,Newpost_delet2,auditimg;
	private Button submit_verify,submit_edit;
	
	/**
	 * Slot the current picker is for: 1 for the first photo, 2 for the second. It is set in
	 * onClick before the picker opens and read only when the crop result arrives, so it must not
	 * change in between.
	 */
	private int type = 0;
	/**
	 * File the camera was told to write to; it is rebuilt from PHOTO_FILE_NAME when the camera
	 * result returns.
	 */
	private File tempFile;
	/**
	 * Last cropped bitmap, after ImageUtils.scaleBitmap; the same object is put into the slot's
	 * map and shown.
	 */
	private Bitmap bm;
	/**
	 * Raw list of HashMaps with keys "path", "bitmap" and "type". removeSlot runs before every
	 * add, so each slot holds at most one entry, and the list is passed as-is to
	 * BaseDataService.verification.
	 */
	private List listBm = new ArrayList();
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * worker threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Last state code read from the server; 0 to 3 are handled, and any other value leaves the
	 * views unchanged.
	 */
	private int auditState;
	

	/**
	 * 存照照片名称
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	/**
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.realname_authentication);
		// Gets the handler because its show and close calls are made from the worker threads
		// below.
		mProgressDialogEx = new ProgressDialogEx(context, mHandler);
		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RealNameConfirm.this.finish();
			}
		});
		realname = (EditText) findViewById(R.id.realname);
		idetify = (EditText) findViewById(R.id.idetify);
		businessNo = (EditText) findViewById(R.id.businessNo);
		
		Newpost_img1 = (ImageView) findViewById(R.id.Newpost_img1);
		Newpost_img2 = (ImageView) findViewById(R.id.Newpost_img2);
		Newpost_delet1 = (ImageView) findViewById(R.id.Newpost_delet1);
		Newpost_delet2 = (ImageView) findViewById(R.id.Newpost_delet2);
		submit_edit = (Button) findViewById(R.id.submit_edit);
		submit_verify = (Button) findViewById(R.id.submit_verify);

		Newpost_img1.setOnClickListener(this);
		Newpost_img2.setOnClickListener(this);
		Newpost_delet1.setOnClickListener(this);
		Newpost_delet2.setOnClickListener(this);
		submit_verify.setOnClickListener(this);
		submit_edit.setOnClickListener(this);
		auditimg = (ImageView) findViewById(R.id.auditimg);

		// Runs last, after every view is bound, because its callback writes to all of them.
		getAuditState(Data.getInstance().userid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Newpost_img1:
			// Slot number is stored before the dialog opens; the crop result later reads it to
			// choose the file, map and ImageView.
			type = 1;
			showPictureSelector(type);
			break;
		case R.id.Newpost_delet1:
			Newpost_img1.setImageResource(R.drawable.addpic);
			Newpost_delet1.setVisibility(View.GONE);
			// Dropping the entry lowers listBm's size, so submit again reports a missing photo.
			removeSlot(1);
			break;
		case R.id.Newpost_img2:
			type = 2;
			showPictureSelector(type);
			break;
		case R.id.Newpost_delet2:
			Newpost_img2.setImageResource(R.drawable.addpic);
			Newpost_delet2.setVisibility(View.GONE);
			removeSlot(2);
			break;
		case R.id.submit_verify:
			hideSoftInput();
			// Checks run in order (name, ID present, ID format, photos), and the first failure
			// shows its message and breaks out of the switch. The employee number is never checked
			// and may be empty.
			final String name = realname.getText().toString();
			final String idCard = idetify.getText().toString();
			final String empNo = businessNo.getText().toString();
			if(name.equals("")){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入真实姓名！");
				break;
			}
			if(idCard.equals("")){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入身份证号！");
				break;
			}
			boolean flag = TextEl.personIdValidation(idCard);
			if(!flag){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "身份证号格式不正确！");
				break;
			}
			// With at most one entry per slot, a size below 2 means at least one of the two photos
			// is missing.
			if(listBm.size()<2){
				DialogUtils.showPopMsgInHandleThread(context, mHandler, "请上上传 照片！");
				break;
			}
			verifyName(Data.getInstance().userid, name, empNo, idCard, listBm);
			break;
		case R.id.submit_edit:
			// Old entries are cleared, so after editing the user must pick both photos again
			// before submit passes.
			listBm.clear();
			// setFocusableInTouchMode(true) also makes the view focusable again, which undoes the
			// setFocusable(false) applied by the audit-state callback.
			realname.setFocusableInTouchMode(true);
			idetify.setFocusableInTouchMode(true);
			businessNo.setFocusableInTouchMode(true);
			
			// Puts the cursor after the text already loaded from Data.
			realname.setSelection(realname.getText().length());
			idetify.setSelection(idetify.getText().length());
			businessNo.setSelection(businessNo.getText().length());
			
			Newpost_img1.setClickable(true);
			Newpost_img1.setEnabled(true);
			Newpost_img2.setClickable(true);
			Newpost_img2.setEnabled(true);
			Newpost_img1.setImageResource(R.drawable.addpic);
			Newpost_delet1.setVisibility(View.GONE);
			Newpost_img2.setImageResource(R.drawable.addpic);
			Newpost_delet2.setVisibility(View.GONE);
			submit_verify.setClickable(true);
			submit_verify.setEnabled(true);
			submit_verify.setVisibility(View.VISIBLE);
			submit_edit.setVisibility(View.GONE);
			auditimg.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Builds the path a slot's crop is saved under and compares it with each entry's "path". For
	 * example, mark 2 looks for ".../temp_touxiang2.jpg". An empty list gives false.
	 */
	public boolean hasPhotoFile(int mark){
		boolean flag = false;
		for (int k = 0; k < listBm.size(); k++) {
			Map map = (Map) listBm.get(k);
			String path = map.get("path").toString();
			String bitmapPath = Environment.getExternalStorageDirectory().getPath() + "/temp_touxiang"
					+ mark +".jpg";
			if(path.equals(bitmapPath)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * Same test as hasPhotoFile, but matched on the "type" key instead of the file path.
	 */
	public boolean hasPhotoOfType(int mark){
		boolean flag = false;
		for (int k = 0; k < listBm.size(); k++) {
			Map map = (Map) listBm.get(k);
			// The "type" value was stored as an Integer, so it is turned into text and parsed back
			// for the comparison.
			int key = new Integer(map.get("type").toString());
			if(key == mark){
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * 按钮动画
	 */
	public void jumpAnimation(ImageView mImageView){
		//从右向左
		TranslateAnimation anima=new TranslateAnimation(0,-110,0,-50);
		//设置动画效果的持续时间，单位是毫秒
		anima.setDuration(2000);
		//设置动画的重复次数,这里的0代表重复零次
		anima.setRepeatCount(0);
		//设置动画的插值器
		anima.setInterpolator(new OvershootInterpolator());
		
		//缩放动画
		ScaleAnimation scaleAnimation=new ScaleAnimation(1,2,1,2);
		//设置动画效果的持续时间，单位是毫秒
		scaleAnimation.setDuration(2000);
		//设置动画的重复次数,这里的0代表重复零次
		scaleAnimation.setRepeatCount(0);
		//设置动画的插值器，这里的DecelerateInterpolator是一个减速器
		scaleAnimation.setInterpolator(new DecelerateInterpolator());
		
		
		//设置动画集合
		AnimationSet set=new AnimationSet(true);
		//透明度动画
		AlphaAnimation mAlphaAnimation=new AlphaAnimation(0.8f,1);
		//设置动画效果的持续时间，单位是毫秒
		mAlphaAnimation.setDuration(500);
		//设置动画的重复次数
		mAlphaAnimation.setRepeatCount(0);
		//设置动画的插值器，这里的AccelerateDecelerateInterpolator是先加速后减速
		mAlphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		//把动画添加到动画集合当中
		set.addAnimation(anima);
		// Because the set was built with true, the set's own interpolator is shared by these
		// children. Together they move the view 110 px left and 50 px up and double its scale over
		// 2000 ms, and fade it from 0.8 to full opacity over 500 ms.
		set.addAnimation(scaleAnimation);
		set.addAnimation(mAlphaAnimation);
		//开始动画
		mImageView.startAnimation(set);
	}
	/**
	 * Sends the form on a new thread so the network call stays off the UI thread. All Data updates
	 * and finish() are posted back through mHandler.
	 */
	public void verifyName(final String userid,final String name,final String empNo,final String idCard,final List listBm){
		new Thread(new Runnable() {
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.verification(Data.getInstance().userid,name,empNo,idCard ,listBm);
					// Only code 100 acts. Any other code, a NetConnectionException or a
					// JSONException ends silently after the dialog is closed.
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									JSONObject obj = jsonData.getJSONObject("result");
									// The "result" object is flattened into a map, and each field
									// below is read from it as text.
									Map map = JsonUtils.parseJson(obj);
									Data.getInstance().isLogin = true;
									Data.getInstance().userid = map.get("userId").toString();
									Data.getInstance().usericon =  map.get("icon").toString();
									Data.getInstance().username =  map.get("name").toString();
									Data.getInstance().userintegral =  map.get("myIntegral").toString();
									Data.getInstance().buinessname =  map.get("businessName").toString();
									Data.getInstance().buinessPhone =  map.get("businessPhone").toString();
									// auditState comes back as text and is parsed into an int.
									Data.getInstance().auditState =  new Integer(map.get("auditState").toString()).intValue();
									Data.getInstance().idenify =  map.get("idCard").toString();
									Data.getInstance().identifypositive =  map.get("cardIconFront").toString();
									Data.getInstance().identifynegative =  map.get("cardIconOpposite").toString();
									Data.getInstance().empNo =  map.get("empNo").toString();
									// The main screen is switched to "HomeFrame" before this
									// activity closes.
									Application.appMain.setDialog("HomeFrame");
									RealNameConfirm.this.finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {e.printStackTrace();} finally {
					// Runs on every outcome, so the progress dialog never stays open. It may close
					// before the posted runnable has run.
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
	/**
	 * Shows the cropped bitmap and reveals that slot's delete icon.
	 */
	public void showImg(ImageView image,ImageView deleteIcon,Bitmap bm){
		image.setImageBitmap(bm);
		deleteIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * 选择照片对话框
	 * 
	 * @param type
	 */
	public void showPictureSelector(final int type) {
		// The picker is offered only when external storage is mounted, since the camera output and
		// the saved crops are both written there.
		if (hasSdcard()) {
			// The positive button opens the gallery and the negative button opens the camera, and
			// both end in crop().
			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setPositiveButton("手机相册",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									gallery();
								}
							})
					.setNegativeButton("拍照",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									camera();
								}
							}).show();
		} else {
			DialogUtils.showPopMsgInHandleThread(context, mHandler, "没有内存卡！");
		}
	}

	/**
	 * 清除输入法 焦点
	 */
	public void hideSoftInput() {
		// Uses the decor view's window token so the keyboard hides whichever field has focus.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	public void gallery() {
		// The picked image's Uri comes back in the PHOTO_REQUEST_GALLERY branch and goes straight
		// to crop().
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// With EXTRA_OUTPUT set, the full photo is written to PHOTO_FILE_NAME instead of being
			// returned, and the result branch reads it from that same path.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks for a square 250 x 250 JPEG crop without face detection.
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);

		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		// return-data true makes the crop activity return the bitmap in the "data" extra, which is
		// what the PHOTO_REQUEST_CUT branch reads.
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// True only for MEDIA_MOUNTED. A read-only mount or absent media counts as no card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results each lead to crop(). Only the crop result stores a photo, for
		// the slot held in type.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A cancelled gallery pick returns null data, so no crop is started.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			// A cancelled camera never reaches the crop step.
			if (resultCode != RESULT_CANCELED) {
				// 判断存储卡是否可用
				if (hasSdcard()) {
					// Points at the same file camera() passed as EXTRA_OUTPUT.
					tempFile = new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME);
					crop(Uri.fromFile(tempFile));
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (resultCode != RESULT_CANCELED) {
				// The cropped bitmap comes from the "data" extra requested by crop(), then goes
				// through ImageUtils.scaleBitmap with 300 and 300.
				bm = ((Bitmap) data.getParcelableExtra("data"));
				bm = ImageUtils.scaleBitmap(bm, 300, 300);
				// A new pick replaces the slot's earlier entry in listBm.
				removeSlot(type);
				// Slot 1 saves to temp_touxiang1.jpg and slot 2 to temp_touxiang2.jpg. These are
				// the names hasPhotoFile rebuilds from a mark. If type is neither 1 nor 2, nothing
				// is stored.
				if (type == 1) {
					ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath()
							+ "/temp_touxiang1.jpg", bm,bm.getWidth(), bm.getHeight(), 100);
					Map map = new HashMap();
					map.put("path", Environment.getExternalStorageDirectory().getPath()
							+ "/temp_touxiang1.jpg");
					map.put("bitmap", bm);
					map.put("type", type);
					listBm.add(map);
					showImg(Newpost_img1,Newpost_delet1, bm);
				}
				if (type == 2) {
					ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath()
							+ "/temp_touxiang2.jpg", bm,bm.getWidth(), bm.getHeight(), 100);
					Map map = new HashMap();
					map.put("path", Environment.getExternalStorageDirectory().getPath()
							+ "/temp_touxiang2.jpg");
					map.put("bitmap", bm);
					map.put("type", type);
					listBm.add(map);
					showImg(Newpost_img2,Newpost_delet2, bm);
				}
			}
		}
	}
	
	/**
	 * Removes every entry whose "type" equals the slot. For example, with types [1, 1, 2] and slot
	 * 1, the entry at k = 0 is removed, k steps back and rechecks index 0, removes again, and only
	 * the type 2 entry is left.
	 */
	public void removeSlot(int type){
		for (int k = 0; k < listBm.size(); k++) {
			Map map = (Map) listBm.get(k);
			int key = new Integer(map.get("type").toString());
			if(type == key){
				listBm.remove(map);
				// 删除后下一项前移，需重新检查当前位置
				k--;
			}
		}
	}
	/**
	 * Builds an entry with only "type" and "path" and no "bitmap", unlike the maps stored in
	 * onActivityResult.
	 */
	public Map addMap(int type,String path){
		Map map = new HashMap();
		map.put("type", type);
		map.put("path", path);
		return map;
	}
	
	/**
	 * 获取审核状态
	 */
	public void getAuditState(final String userId) {
		// Same worker-thread pattern as verifyName: the request runs in the background, views
		// change in a runnable posted to mHandler, and the dialog closes in finally.
		new Thread(new Runnable() {
			public void run() {
				try {
					mProgressDialogEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.getAuditState(userId);
					if (jsonData.getInt("code") == 100) {
						mHandler.post(new Runnable() {
							public void run() {
								try {
									// The state is read from the top level of the response, not
									// from a "result" object. It is also copied into Data so other
									// screens see it.
									auditState = jsonData.getInt("state");
									Data.getInstance().auditState = auditState;
									// State 0 leaves the form editable and shows only the submit
									// button.
									if(auditState == 0){
										auditimg.setVisibility(View.GONE);
										submit_verify.setVisibility(View.VISIBLE);
										submit_edit.setVisibility(View.GONE);
									}
									else if(auditState == 1){
										realname.setText(Data.getInstance().username);
										idetify.setText(Data.getInstance().idenify);
										businessNo.setText(Data.getInstance().empNo);
										
										realname.setFocusable(false);
										idetify.setFocusable(false);
										businessNo.setFocusable(false);
										
										Newpost_img1.setClickable(false);
										Newpost_img2.setClickable(false);
										Newpost_img1.setEnabled(false);
										Newpost_img2.setEnabled(false);
										
										submit_verify.setClickable(false);
										submit_verify.setEnabled(false);
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifypositive, Newpost_img1, Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifynegative, Newpost_img2, Define.getDisplayImageOptions());
										auditimg.setVisibility(View.VISIBLE);
										auditimg.setImageResource(R.drawable.auditing);
										submit_verify.setVisibility(View.VISIBLE);
										submit_edit.setVisibility(View.GONE);
									}
									else if(auditState == 2){
										realname.setFocusable(false);
										idetify.setFocusable(false);
										businessNo.setFocusable(false);
										
										Newpost_img1.setClickable(false);
										Newpost_img2.setClickable(false);
										Newpost_img1.setEnabled(false);
										Newpost_img2.setEnabled(false);
										
										submit_verify.setClickable(false);
										submit_verify.setEnabled(false);
										realname.setText(Data.getInstance().username);
										idetify.setText(Data.getInstance().idenify);
										businessNo.setText(Data.getInstance().empNo);
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifypositive, Newpost_img1, Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifynegative, Newpost_img2, Define.getDisplayImageOptions());
										auditimg.setVisibility(View.VISIBLE);
										auditimg.setImageResource(R.drawable.auditpass);
										submit_verify.setVisibility(View.GONE);
										submit_edit.setVisibility(View.VISIBLE);
									}
									else if(auditState == 3){
										realname.setFocusable(false);
										idetify.setFocusable(false);
										businessNo.setFocusable(false);
										Newpost_img1.setClickable(false);
										Newpost_img2.setClickable(false);
										Newpost_img1.setEnabled(false);
										Newpost_img2.setEnabled(false);
										
										submit_verify.setClickable(false);
										submit_verify.setEnabled(false);
										realname.setText(Data.getInstance().username);
										businessNo.setText(Data.getInstance().empNo);
										idetify.setText(Data.getInstance().idenify);
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifypositive, Newpost_img1, Define.getDisplayImageOptions());
										ImageLoader.getInstance().displayImage(Define.BASEADDR+Data.getInstance().identifynegative, Newpost_img2, Define.getDisplayImageOptions());
										auditimg.setVisibility(View.VISIBLE);
										auditimg.setImageResource(R.drawable.auditrefuse);
										
										submit_verify.setVisibility(View.GONE);
										submit_edit.setVisibility(View.VISIBLE);
									}
								} catch (JSONException e) {e.printStackTrace();}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {e.printStackTrace();} finally {
					mProgressDialogEx.closeHandleThread();
				}
			}
		}).start();
	}
}
