/*
 * Feedback form that caps the text at num characters, shows how many remain, and sends the text on
 * a background thread. A TextWatcher keeps a reference to the text in temp before each change and,
 * after the change, removes the character before the cursor if the length is over the limit.
 * Submitting posts a popup and closes the screen whether the server accepts or rejects the
 * feedback.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceFadeBack extends Activity {
     
	private Context context;
	private LinearLayout back;
	private TextView submit;
	private TextView residue_char;
	private EditText content;
	private Handler mHandler = new Handler();
	private CharSequence temp;//监听前的文本  
    private int selectionStart;//光标开始位置
	private int selectionEnd;//光标结束位置
	/**
	 * Limit in characters; the counter shows num minus the current length, e.g. 150 typed gives
	 * 剩余50个字符.
	 */
	private int num = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.advicefadeback);
		
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AdviceFadeBack.this.finish();
			}
		});
		
		submit = (TextView)findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String mContent =  content.getText().toString();
				// Empty input shows a prompt instead of sending; whitespace-only text passes,
				// since isEmpty tests only for length zero.
				if(TextUtils.isEmpty(mContent)){
					DialogUtils.showPopMsgInHandleThread(context, mHandler, "请填写反馈意见！");
				}else{
					String userId = Data.getInstance().userid;
					adviceFeedback(userId,mContent);
				}
			}
		});
		
		//文本框
		content = (EditText) findViewById(R.id.content);
		//字数
		residue_char = (TextView) findViewById(R.id.residue_char);
		content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            	 // The length of temp is what afterTextChanged compares against num.
            	 temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                int number = num - s.length();
                residue_char.setText("剩余" + number + "个字符");
                
                selectionStart = content.getSelectionStart();
                selectionEnd = content.getSelectionEnd();
                if (temp.length() > num) {
                    // Deletes from one before the cursor to the selection end, normally the
                    // character just typed, then writes the text back and restores the cursor to
                    // the old selection end; setText runs this watcher again, which refreshes the
                    // counter.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    content.setText(s);
                    content.setSelection(tempSelection);//恢复光标位置
                }
            }
        });
	}
	/**
	 * 意见反馈
	 * @param userId 用户id
	 * @param content 内容
	 */
	public void adviceFeedback(final String userId,final String content){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonData = BaseDataService.addfeedBack(userId, content);
					// Code 100 means accepted; either way a popup is posted through the handler
					// and the activity finishes, while network and JSON errors are only logged and
					// leave the screen open.
					if(jsonData.getInt("code")==100){
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交成功！");
						finish();
					}else{
						DialogUtils.showPopMsgInHandleThread(context, mHandler, "提交失败！");
						finish();
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
