/*
 * Signs a user in with a mobile number and password, opens MiMaManage for password recovery and
 * starts Register for a result. The login button hides the keyboard and checks the phone and
 * password locally. It then runs BaseDataService.loginUser on a worker thread while a progress
 * dialog is shown. On code 100 the returned user record is copied into the shared Data singleton
 * and the credentials into shared preferences. After that, HomeFrame.goneLogin is run on the main
 * thread, the user id is registered as the JPush alias, and the activity finishes with RESULT_OK;
 * codes 101 to 103 and network errors only show a message.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.HomeFrame;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.wuliuvip.R;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录模块
 * 
 */
public class Login extends Activity {
    private Context context;
    private EditText phone;// 手机号码
    private EditText password;// 登陆密码
    private Button bt_login;// 登陆
    private TextView bt_register;// 用户注册
    private LinearLayout back;// 返回
    /**
     * Bound to the main thread because the activity is constructed there; the worker thread sends
     * dialogs and UI work through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Built with mHandler; the worker thread opens and closes it with the ...HandleThread methods.
     */
    private ProgressDialogEx mProgressDialogEx;
    /**
     * Login type passed to loginUser; the click handler sets it to 1 before every request.
     */
    private int type = 0;
    private TextView findmima;// 找回密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        context = this;
        mProgressDialogEx = new ProgressDialogEx(context, mHandler);

        phone = (EditText) this.findViewById(R.id.phone);
        password = (EditText) this.findViewById(R.id.password);
        findmima = (TextView) this.findViewById(R.id.findmima);
        findmima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, MiMaManage.class));
            }
        });
        // 返回
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 登录
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(
                            Login.this.getWindow().getDecorView()
                                    .getWindowToken(), 0);
                }
                // Captured in a final local so the worker thread sends the number as it was at
                // click time.
                final String login_phone = phone.getText().toString();
                boolean phoneFlag = TextEl.isMobileNO(login_phone);
                // This runs on the main thread inside onClick, so the dialog is built and shown
                // directly.
                if (!phoneFlag) {
                    new AlertDialog.Builder(context).setMessage("请输入手机号")
                            .setPositiveButton("确定", null).show();
                    return;
                } else {
                    final String pwd = password.getText().toString();
                    // Only an exactly empty password is rejected here; a password made of spaces
                    // is still sent.
                    if (pwd.equals("")) {
                        DialogUtils.showPopMsgInHandleThread(context, mHandler,
                                "请输入密码！");
                    } else {
                        type = 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Shown before the request and closed in the finally block, so
                                    // the dialog goes away on success, on any server code and on
                                    // either caught exception.
                                    mProgressDialogEx
                                            .simpleModeShowHandleThread();
                                    JSONObject jsonData = BaseDataService
                                            .loginUser(login_phone, pwd, type);
                                    int code = jsonData.getInt("code");
                                    // The four code checks are separate ifs, but code holds one
                                    // value, so at most one branch runs; a code other than 100 to
                                    // 103 shows nothing.
                                    if (code == 100) {
                                        JSONObject obj = jsonData
                                                .getJSONObject("result");
                                        // Every user field below is read from this map with
                                        // toString, so the result object must contain each of
                                        // these keys.
                                        Map userInfo = JsonUtils
                                                .parseJson(obj);
                                        // 保存登录名和密码
                                        SharedPreferencesUtils.put(context,
                                                "loginName", login_phone);
                                        SharedPreferencesUtils.put(context,
                                                "passWord", pwd);
                                        // 对用户id赋值
                                        Data.getInstance().isLogin = true;
                                        // userid must be assigned before setAlias further down,
                                        // which reads it back from Data.
                                        Data.getInstance().userid = userInfo
                                                .get("userId").toString();
                                        Data.getInstance().usericon = userInfo
                                                .get("icon").toString();
                                        Data.getInstance().username = userInfo
                                                .get("name").toString();
                                        Data.getInstance().userintegral = userInfo
                                                .get("myIntegral").toString();
                                        Data.getInstance().password = pwd;
                                        Data.getInstance().buinessname = userInfo
                                                .get("businessName").toString();// 网点名称
                                        Data.getInstance().buinessPhone = userInfo
                                                .get("businessPhone")
                                                .toString();// 网点电话
                                        // auditState is converted to an int; the other fields are
                                        // kept as strings.
                                        Data.getInstance().auditState = new Integer(
                                                userInfo.get("auditState")
                                                        .toString());// 用户审核状态
                                        Data.getInstance().idenify = userInfo
                                                .get("idCard").toString();
                                        Data.getInstance().identifypositive = userInfo
                                                .get("cardIconFront")
                                                .toString();
                                        Data.getInstance().identifynegative = userInfo
                                                .get("cardIconOpposite")
                                                .toString();
                                        Data.getInstance().empNo = userInfo
                                                .get("empNo").toString();
                                        // Set before finish so an activity that started this one
                                        // for a result receives RESULT_OK.
                                        setResult(RESULT_OK);
                                        // goneLogin is posted to the main thread instead of being
                                        // called from this worker.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                HomeFrame.getHomeFrame()
                                                        .goneLogin();
                                            }
                                        });

                                        // 设置别名
                                        setAlias(Data.getInstance().userid);
                                        finish();
                                    }
                                    if (code == 101) {
                                        DialogUtils
                                                .showPopMsgInHandleThread(
                                                        context,
                                                        mHandler,
                                                        "用户名密码错误！");
                                    }
                                    if (code == 102) {
                                        DialogUtils.showPopMsgInHandleThread(
                                                context, mHandler, "账号被禁用");
                                    }
                                    if (code == 103) {
                                        DialogUtils.showPopMsgInHandleThread(
                                                context, mHandler, "账号被删除");
                                    }
                                } catch (NetConnectionException e) {
                                    // A network failure shows a message but leaves the activity
                                    // open so the user can try again.
                                    DialogUtils.showPopMsgInHandleThread(
                                            context, mHandler, "网络未连接");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    mProgressDialogEx.closeHandleThread();
                                }
                            }
                        }).start();
                    }
                }
            }
        });
        // 用户注册
        bt_register = (TextView) findViewById(R.id.bt_register);
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(
                        new Intent(context, Register.class), 0);
            }
        });
    }

    // 设置别名
    private void setAlias(String alias) {
        // An empty or null alias shows a message and returns without calling JPush.
        if (TextUtils.isEmpty(alias)) {
            DialogUtils.showPopMsgInHandleThread(context, mHandler,
                    "alias不能为空!");
            return;
        }
        // Registers the user id as the push alias with null tags; the outcome is delivered to
        // mTagAliasCallback.
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null,
                mTagAliasCallback);
    }

    /**
     * The callback body is empty, so the code, alias and tags JPush reports are discarded.
     */
    private final TagAliasCallback mTagAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }
    };
}
