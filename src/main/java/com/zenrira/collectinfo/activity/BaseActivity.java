/*
 * Common base for the app's screens: it inflates the layout a subclass names, wires optional
 * title-bar buttons, drops rapid repeat presses and closes itself on an app-wide exit broadcast.
 * onCreate fixes the setup order for subclasses: initView, then initEvent, then the immersion bar,
 * then initData, so views found in initView are ready for listeners and data callbacks. ApiService
 * and SharedPreferencesManager come from BaseApplication. The exit receiver registered in onCreate
 * is released in onDestroy.
 */
package com.zenrira.collectinfo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.ApiService;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.util.SharedPreferencesManager;
import com.zenrira.collectinfo.view.SelfTitleBar;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public ApiService apiService;
    public ViewGroup rootView;
    public SharedPreferencesManager sharedPreferencesUtils;
    private SelfTitleBar selfTitleBar;
    public TextView tvLeft;
    public TextView tvRight;
    public TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.color.color_page_bg);
        super.onCreate(savedInstanceState);
        sharedPreferencesUtils = BaseApplication.getSharedPreferencesUtils();
        // Inflated without a parent and used directly as the content view; the subclass picks the
        // layout through getLayoutView.
        rootView = (ViewGroup) View.inflate(this, getLayoutView(), null);
        setContentView(rootView);
        apiService = ((BaseApplication) getApplication()).apiService;
        initSplitMotionEvents(rootView);
        // Must come after setContentView, since it looks up the title-bar views in the inflated
        // layout.
        initSelfTitleBar();
        phoneInputMethod();
        initView();
        initEvent();
        ImmersionBar.with(this).init();
        initData();
        // Every live BaseActivity registers this receiver, so one ACTION_EXIT_APP broadcast
        // finishes all of them.
        registerReceiver(exitReceiver, new IntentFilter("ACTION_EXIT_APP"));
    }

    /**
     * Turns off touch splitting for this group and, recursively, every nested ViewGroup, so a
     * second finger cannot press a different child at the same time; only views present when it
     * runs are affected.
     */
    public void initSplitMotionEvents(ViewGroup rootView) {
        rootView.setMotionEventSplittingEnabled(false);
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i) instanceof ViewGroup) {
                ViewGroup childViewGroup = (ViewGroup) rootView.getChildAt(i);
                initSplitMotionEvents(childViewGroup);
            }
        }
    }

    /**
     * On API 21 and above, drops the translucent status flag, lets content lay out under the
     * status bar and paints the bar with color_status_bar; older versions are left unchanged.
     */
    public void resetStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.color_status_bar));
        }
    }

    public abstract int getLayoutView();

    protected abstract void initData();

    protected abstract void initEvent();

    protected abstract void initView();

    public void phoneInputMethod() {
    }

    private void initSelfTitleBar() {
        tvLeft = findView(R.id.tv_left);
        tvRight = findView(R.id.tv_right);
        tvTitle = findView(R.id.tv_title);
        // Layouts without a title bar give null here, so listeners are attached only when the
        // views exist; the left button runs the clickLeft hook and then closes the screen.
        if (tvLeft != null) {
            tvLeft.setOnClickListener(v -> {
                clickLeft();
                finish();
            });
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(v -> clickRight());
        }
    }

    protected <T extends View> T findView(int viewId) {
        return findViewById(viewId);
    }

    protected void gotoActivity(Activity activity, Class targetActivity) {
        gotoActivity(activity, targetActivity, null);
    }

    protected void gotoActivity(Activity activity, Class targetActivity, Bundle bundle) {
        gotoActivity(activity, targetActivity, bundle, -1);
    }

    /**
     * A requestCode of -1 starts the screen without expecting a result, any other value uses
     * startActivityForResult; the optional bundle travels under the extra key bundle, and a null
     * target does nothing.
     */
    protected void gotoActivity(Activity activity, Class targetActivity, Bundle bundle, int requestCode) {
        if (targetActivity == null) {
            return;
        }
        Intent intent = new Intent(activity, targetActivity);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        if (requestCode == -1) {
            startActivity(intent);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    public boolean isLogin() {
        return sharedPreferencesUtils.get("KEY_MARK_LOGIN", Boolean.class, false);
    }

    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press of a gesture is filtered; returning true keeps that press from
        // reaching any view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private long lastClickTime;

    /**
     * Always records the current press time, even when the press is rejected, so presses at t,
     * t+200 and t+450 ms let only the first through: the gaps of 200 and 250 ms are both within
     * DEFAULT_TIME of 300.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD <= BaseActivity.DEFAULT_TIME;
    }

    public static final long DEFAULT_TIME = 300;

    public void clickLeft() {

    }

    public void clickRight() {

    }

    public Activity getBaseActivity() {
        return this;
    }
}
