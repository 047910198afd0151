/*
 * First step of password recovery: it checks that the user can receive a code at a phone number
 * before opening MiMaEditor in mode 2. getIdetifyCode makes a four-digit code on the device and
 * asks the server to send it to the number; on success it stores that number in map. The next
 * button then requires the typed code to equal ValCode and the typed phone to equal the stored
 * number. ValCode and map are written by the worker thread and read by the click handler, so a
 * code must be requested before the next step can pass.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.wuliuvip.R;
import com.yung.timebutton.TimeButton;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码管理页面
 * 
 */
public class MiMaManage extends Activity {
    private Context context;
    private Handler mHandler = new Handler();
    private EditText userphone, valcode;

    private TimeButton timeButton; // 验证码及获取按钮
    private Button bt_next;// 下一步
    private String phone, mvalCode;// 手机号

    private LinearLayout back;// 返回按钮
    /**
     * Starts empty; because an empty typed code is rejected first, nothing matches until a code
     * has been generated.
     */
    private String ValCode = "";
    /**
     * Holds, under "mPhone", the number the last successful send went to.
     */
    private Map map = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.set_mimamanage);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userphone = (EditText) findViewById(R.id.userphone);
        valcode = (EditText) findViewById(R.id.valcode);
        timeButton = (TimeButton) findViewById(R.id.timeButton);
        bt_next = (Button) findViewById(R.id.bt_next);
        timeButton.onCreate(savedInstanceState);
        timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
                .setLenght(60 * 1000);
        // 验证验证码
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = userphone.getText().toString();
                boolean phoneFlag = TextEl.isMobileNO(phone);
                if (!phoneFlag) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler,
                            "请输入正确的手机号");
                } else {
                    mvalCode = valcode.getText().toString();
                    if (mvalCode.equals("")) {
                        DialogUtils.showPopMsgInHandleThread(context, mHandler,
                                "请输入验证码");
                    } else {
                        if (!ValCode.equals(mvalCode)) {
                            DialogUtils.showPopMsgInHandleThread(context,
                                    mHandler, "验证码错误");
                        } else {
                            // A matching code typed with a different phone does nothing and shows
                            // no message.
                            if (phone.equals(map.get("mPhone"))) {
                                Intent mIntent = new Intent();
                                mIntent.setClass(context, MiMaEditor.class);
                                mIntent.putExtra("phone", phone);
                                // type 2 tells MiMaEditor to take the new password twice instead
                                // of checking the old one.
                                mIntent.putExtra("type", 2);
                                startActivityForResult(mIntent, 0);
                                finish();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     * 
     * @param view
     */
    public void getIdetifyCode(View view) {
        phone = userphone.getText().toString();
        boolean phoneFlag = TextEl.isMobileNO(phone);
        if (!phoneFlag) {
            DialogUtils.showPopMsgInHandleThread(context, mHandler,
                    "请输入正确的手机号");
        } else {
            new Thread(new Runnable() {
                // Copied when the Runnable is created, so the number sent and stored in map is the
                // one just validated, even if phone changes later.
                String mPhone = phone;
                @Override
                public void run() {
                    // 随机生成四位验证码
                    ValCode = "";
                    SecureRandom random = new SecureRandom();
                    for (int i = 0; i < 4; i++) {
                        // nextInt(9) gives 0 to 8, so each digit is 1 to 9 and 0 never appears;
                        // draws 2, 0, 7, 8 give "3189".
                        ValCode += (random.nextInt(9) + 1);
                        System.out.println(valcode);
                    }
                    try {
                        final JSONObject jsonData = BaseDataService
                                .sendfindPassWord(mPhone, ValCode);
                        int code = jsonData.getInt("code");
                        if (code == 100) {
                            DialogUtils.showPopMsgInHandleThread(context,
                                    mHandler, "验证码发送成功！");
                            // map is updated only on code 100, but ValCode was already replaced
                            // above, so after a failed send the previously sent code no longer
                            // matches.
                            map.put("mPhone", mPhone);
                        } else {
                            DialogUtils.showPopMsgInHandleThread(context,
                                    mHandler, "手机号码不存在！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NetConnectionException e) {
                        e.printStackTrace();
                        DialogUtils.showPopMsgInHandleThread(context,
                                mHandler, "网络未连接");
                    }
                }
            }).start();
        }
    }
}
