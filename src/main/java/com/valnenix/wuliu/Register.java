/*
 * Runs the phone-number sign-up screen: the user requests a four-digit code for a number, then
 * enters that code and a password twice and submits. getIdetifyCode makes the code on a worker
 * thread and asks BaseDataService to send it. On a success reply it stores the number and code in
 * the shared map. The register button's handler checks the typed number, code and passwords
 * against that map, then calls register, which posts the account on another worker thread.
 * Messages from both threads go through DialogUtils with mHandler, and onDestroy releases the
 * countdown button.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class Register extends Activity {
    private LinearLayout back;
    private EditText userphone;
    private EditText password;
    private EditText confirmpassword;
    private TimeButton timeButton;
    private CheckBox ischeck;
    private EditText valcode;
    private Button bt_register;
    /**
     * Created while the activity is constructed on the main thread, so messages posted through it
     * from the worker threads are shown on the UI thread.
     */
    private Handler mHandler=new Handler();
    private String phone;
    private Context context;
    private int type= 0;
    /**
     * Holds "mPhone" and "ValCode" from the last send that returned code 100. Both keys are
     * written together, so until a send succeeds a typed code never matches and the phone
     * comparison is never reached.
     */
    private Map map=new HashMap();
    /**
     * Kept from onCreate so getIdetifyCode can pass the same Bundle to the TimeButton.
     */
    private Bundle savedInstanceState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.savedInstanceState=savedInstanceState;
        context =this;
        setContentView(R.layout.register);
        timeButton=(TimeButton)findViewById(R.id.timeButton);
        back=(LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Register.this.finish();
            }});
        userphone=(EditText)findViewById(R.id.userphone);

        userphone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hands the number to the countdown button after every edit, so the button holds
                // whatever the field shows at that moment.
                timeButton.setTextData(userphone.getText().toString());

            }
        });
        password=(EditText)findViewById(R.id.password);
        confirmpassword=(EditText)findViewById(R.id.confirmpassword);
        valcode=(EditText)findViewById(R.id.valcode);
        bt_register=(Button)findViewById(R.id.bt_register);
        bt_register.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before any check runs, so the prompts that follow are
                // not covered by it.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView()
                            .getWindowToken(), 0);
                }
                phone =userphone.getText().toString();
                // The number is checked first; the code and passwords are only examined once the
                // number has a valid mobile format.
                boolean phoneFlag= TextEl.isMobileNO(phone);
                if(!phoneFlag){
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入正确的手机号");
                }else{
                    String mValCode=valcode.getText().toString();
                    if(mValCode.equals("")){
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入验证码");
                    }else if(!mValCode.equals(map.get("ValCode"))){
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码不正确");
                    }else{
                        String pwd=password.getText().toString();
                        String pwd2=confirmpassword.getText().toString();
                        if(pwd.equals("")){
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码！");
                        }else if(pwd2.equals("")){
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入密码！");
                        }else{
                            if(!pwd.equals(pwd2))
                            {
                                // On a mismatch, dismissing the dialog clears both password fields
                                // so the user retypes both.
                                new AlertDialog.Builder(context).setMessage("两次密码不一致,请重新输入密码!"). setPositiveButton("确定",new
                                        DialogInterface.OnClickListener(){
                                            public void onClick(DialogInterface dialog, int which){
                                                dialog.dismiss();
                                                password.setText("");
                                                confirmpassword.setText("");
                                            }
                                        } ). show();
                            }else{
                                // the number must match the one the code was sent to
                                if(map.get("mPhone").toString().equals(phone)){
                                    // Always passes 1 as the type argument.
                                    register(phone,pwd2,1);
                                }else{
                                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "电话号码与获取验证码的号码不一致！");
                                }
                            }

                        }
                    }
                }
            }});

        ischeck=(CheckBox)findViewById(R.id.ischeck);
        // The register button is enabled and restyled only while this box is checked, and disabled
        // with the other background while it is unchecked.
        ischeck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked){
                    bt_register.setClickable(true);
                    bt_register.setEnabled(true);
                    bt_register.setBackgroundResource(R.drawable.button_shape);
                }else{
                    bt_register.setClickable(false);
                    bt_register.setEnabled(false);
                    bt_register.setBackgroundResource(R.drawable.button_shape8);
                }
            }});
    }
    /**
     * An empty field gets a popup and a malformed number gets an alert dialog. Only a valid number
     * sets up the countdown and starts a background send of a new code.
     */
    public void getIdetifyCode(View view) {
        phone=userphone.getText().toString();
        if(phone.equals("")){
            DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入手机号");
        }else{
            boolean phoneFlag= TextEl.isMobileNO(phone);
            if(!phoneFlag){
                new AlertDialog.Builder(context).setMessage("请输入正确的手机号"). setPositiveButton("确定", null).show();
            }else{
                // Sets up the countdown button: it receives the Bundle from onCreate, its before
                // and after texts, and 60 * 1000 = 60000 as its length.
                timeButton.onCreate(savedInstanceState);
                timeButton.setTextAfter("秒后重新获取").setTextBefore("点击获取验证码")
                        .setLenght(60 * 1000);
                new Thread(new Runnable() {
                    String ValCode="";
                    // Copied when the Runnable is built, so later edits to the field cannot change
                    // which number this code is sent to and recorded for.
                    String mPhone=phone;
                    @Override
                    public void run() {
                        // four digits, each 1-9
                        SecureRandom random=new SecureRandom();
                        for(int i=0;i<4;i++){
                            // Appends each digit as text, so draws of 2, 8, 5 and 1 give "2851".
                            // Codes therefore run from 1111 to 9999 and never contain a 0.
                            ValCode+=random.nextInt(9)+1;
                        }
                        try {
                            JSONObject jsonObject=BaseDataService.sendCodeRegister(mPhone,ValCode);
                            // Only code 100 records the new pair. Any other reply leaves an
                            // earlier pair, if there is one, in the map.
                            if(jsonObject.getInt("code")==100){
                                DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送成功！");
                                map.put("mPhone", mPhone);
                                map.put("ValCode", ValCode);
                            }else{
                                DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送失败！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "验证码发送失败！");
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
                        }
                    }
                }).start();

            }
        }
    }
    /**
     * Posts the account on a worker thread. Code 100 shows the server message, returns result 1 to
     * the caller and closes the screen. Code 101 shows the message and stays open. Any other code
     * shows nothing.
     */
    public void register(final String phone, final String pwd, final int type){
        new Thread(new Runnable(){
            @Override
            public void run() {


                try {
                    JSONObject jsonObject=BaseDataService.resgisterUser(phone, pwd, type);
                    if(jsonObject.getInt("code")==100){
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, jsonObject.getString("msg"));
                        setResult(1);
                        finish();
                    }else
                    if (jsonObject.getInt("code")==101) {
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, jsonObject.getString("msg"));
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "注册失败！");
                }
            }}).start();
    }
    @Override
    protected void onDestroy() {
        // Releases the countdown button before the activity itself is torn down.
        timeButton.onDestroy();
        super.onDestroy();
    }
}
