/*
 * Full-screen registration screen without a title bar whose only content is a phone-registration
 * fragment. onCreate sets the layout and slide animation, then initPage wires the close button and
 * initData adds RegisterByTelFragment into the "frame" container. Resources and view ids are
 * looked up by name in the host package, not through R. callBack is the single exit path: it puts
 * the username, password, message, uid and user type into the result Intent with RESULT_OK and
 * finishes. The close button calls it with empty strings.
 */
package com.zaltaro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltaro.common.Utils;
import com.zaltaro.fragment.BaseFragment;
import com.zaltaro.fragment.RegisterByTelFragment;

/**
 * 类 名 称：RegisterActivity 功能说明： 注册视图
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener
        ,BaseFragment.OnSwitchListener{
    /*
     * 关闭注册
     */
    private ImageView ibClose;
    public LinearLayout wholeLayout;


    /**
     * 初始化界面参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /*
         * 从本地资源中读取注册页面布局信息
         */
        setContentView(Utils.getResourceIdByName(getPackageName(), "layout",
                "app_register"));
        /*
         * 设置全屏显示
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Sets the slide animation for the transition that opened this screen.
        overridePendingTransition(Utils.getResourceIdByName(getPackageName(),
                "anim", "slide_in_left"), Utils.getResourceIdByName(
                getPackageName(), "anim", "slide_out_right"));
        initPage();
        initData();
    }

    private RegisterByTelFragment telFragment;

    /**
     * 初始化界面信息
     */
    private void initPage() {

        // Both views are found by resource name at runtime, so the layout must define "iv_close"
        // and "ll_register".
        ibClose = (ImageView) findViewById(Utils.getResourceIdByName(
                getPackageName(), "id", "iv_close"));
        wholeLayout = (LinearLayout) findViewById(Utils.getResourceIdByName(
                getPackageName(), "id", "ll_register"));
        ibClose.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        telFragment = new RegisterByTelFragment();
        displayFragment(telFragment);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id, since the close button is the only view given this listener.
        if (v.getId() == ibClose.getId()) {
            // Closing returns RESULT_OK with empty strings, so the caller must check the contents,
            // such as an empty username, to know nothing was registered.
            callBack("", "", "", "", "");
        }
    }

    // 显示注册界面
    private void displayFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(Utils.getResourceIdByName(getPackageName(), "anim",
                "slide_in_left"), Utils.getResourceIdByName(getPackageName(),
                "anim", "slide_out_right"));
        // Added, not replaced, under the fragment's simple class name as tag, so
        // findFragmentByTag("RegisterByTelFragment") can locate it later.
        ft.add(Utils.getResourceIdByName(getPackageName(), "id", "frame"), fragment,
                fragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public void onSwitch(Fragment from) {

    }

    // 返回注册结果
    public void callBack(String user, String pwd, String retMsg, String uid,
                         String userType) {
        // Every value goes in as a String extra under a fixed key, and an empty string stands for
        // no value as the close button uses it.
        Intent data = new Intent();
        data.putExtra("username", user);
        data.putExtra("password", pwd);
        data.putExtra("retMsg", retMsg);
        data.putExtra("uid", uid);
        data.putExtra("userType", userType);
        Log.i("RegisterActivity", "username=" + user);

        // RESULT_OK is used for both real results and closing, so the Intent extras alone tell
        // them apart.
        setResult(RESULT_OK, data);
        finish();

    }

}
