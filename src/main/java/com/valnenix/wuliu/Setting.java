/*
 * Settings menu whose rows open the feedback, about and password screens, plus a logout button.
 * Logging out resets the shared Data singleton and blanks the stored login name and password. It
 * then tells the application's main object to show its home frame and closes this screen.
 */
package com.valnenix.wuliu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnenix.data.Data;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.Application;
import com.valnenix.wuliuvip.AboutUsActivity;
import com.valnenix.wuliuvip.R;

public class Setting extends Activity {


    private LinearLayout back;
    private LinearLayout advicefadeback;
    private LinearLayout aboutUs;
    private LinearLayout mimamanage;
    private LinearLayout realnameconfirm;
    private Button loginout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Setting.this.finish();
            }
        });
        advicefadeback = (LinearLayout) findViewById(R.id.advicefadeback);
        advicefadeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Setting.this, AdviceFadeBack.class));
            }
        });
        aboutUs = (LinearLayout) findViewById(R.id.aboutUs);
        aboutUs.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           startActivity(new Intent(Setting.this, AboutUsActivity.class));

                                       }
                                   }

        );

        mimamanage = (LinearLayout) findViewById(R.id.mimamanage);
        mimamanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent();
                mIntent.setClass(Setting.this, MiMaEditor.class);
                // Passes type 1 and starts the password screen for a result with request code 0.
                mIntent.putExtra("type", 1);

                startActivityForResult(mIntent, 0);
            }
        });
        loginout = (Button) findViewById(R.id.loginout);
        loginout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the in-memory session to its logged-out values: no user id, the
                // placeholder name and zero points.
                Data.getInstance().isLogin = false;
                Data.getInstance().userid = "";
                Data.getInstance().username = "未登录";
                Data.getInstance().userintegral = "0";

                // Overwrites both saved credentials with empty strings, so the stored values no
                // longer hold the old login.
                SharedPreferencesUtils.put(Setting.this, "loginName", "");
                SharedPreferencesUtils.put(Setting.this, "passWord", "");


                // Switches the main screen to its home frame before this activity finishes.
                Application.appMain.setDialog("HomeFrame");
                Setting.this.finish();

            }
        });
    }
}
