/*
 * Settings screen that shows the app version, clears the cached home collection, checks for
 * updates through XUpdate and logs out after confirmation. Clicks from the items and buttons all
 * go to onClick, which switches on the view id. Logout shows a spinner, waits briefly, then logs
 * out and broadcasts an exit request.
 */
package com.zenrira.collectinfo.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.Urls;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.CommonItemView;
import com.zenrira.collectinfo.view.dialog.ConfirmDialog;
import com.tgcity.utils.ToastUtils;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate.entity.UpdateError;

import java.util.List;

import timber.log.Timber;

public class SettingsActivity extends BaseActivity {

    private CommonItemView civVersion;
    private CommonItemView civClearCache;
    private CommonItemView civAboutUs;
    private CommonItemView civProtocol;
    private TextView tvLogout;
    private EditText etUrl;
    private Button btnSubmit;

    @Override
    protected void initView() {
        civVersion = findView(R.id.civ_version_update);
        civClearCache = findView(R.id.civ_cleat_cache);
        civAboutUs = findView(R.id.civ_about_us);
        civProtocol = findView(R.id.civ_protocol);
        tvLogout = findView(R.id.tv_logout);
        etUrl = findView(R.id.et_url);
        btnSubmit = findView(R.id.btn_submit);
        // The URL field and submit button share this parent, so hiding it hides both.
        LinearLayout parent = (LinearLayout) etUrl.getParent();
        parent.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        civVersion.setOnClickListener(this);
        civAboutUs.setOnClickListener(this);
        civClearCache.setClickListener(this);
        civProtocol.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }



    @Override
    protected void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, shown as "V" plus the version name, e.g. "V1.2.0".
        civVersion.setRightText(String.format("V%s", Quicker.getAppVersionName(getApplicationContext())));
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still intact.
        Quicker.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_settings;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_cleat_cache:
                // Clearing the cache only stores an empty string under HOME_APP_COLLECTION;
                // nothing else is removed.
                sharedPreferencesUtils.set("HOME_APP_COLLECTION", "");
                ToastUtils.showShortToast(getApplicationContext(), "缓存已清除");
                break;
            case R.id.civ_version_update:
                // The failure listener is set on the global XUpdate instance before the build, so
                // it is in place when update() reports an error.
                XUpdate.get()
                        .setOnUpdateFailureListener((UpdateError error) -> {
                            Timber.i(error.getDetailMsg());
                            ToastUtils.showShortToast(getApplicationContext(), error.getDisplayMsg());
                        });
                XUpdate.newBuild(SettingsActivity.this)
                        .updateUrl(Urls.CHECK_VERSION_UPDATE)
                        .supportBackgroundUpdate(true)
                        .update();
                break;
            case R.id.tv_logout:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    private void showConfirmDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(R.string.confirm_logout);
        builder.setMessageMinHeight(60);
        builder.setPositive(getString(R.string._logout));
        builder.setPositiveListener((dialog, which) -> logout());
        builder.create().show();
    }

    private void logout() {
        KProgressHUD hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setCancellable(true)
                .show();
        // After 1.5 s the spinner closes. Logout then runs, told whether SystemSelectActivity is
        // the base of a running task, and ACTION_EXIT_APP is broadcast so receivers can close.
        tvLogout.postDelayed(() -> {
            hud.dismiss();
            Quicker.logout(this, isActivityExist(SystemSelectActivity.class));
            sendBroadcast(new Intent("ACTION_EXIT_APP"));
        }, 1500);
    }

    /**
     * True only when the class resolves to a component that is the base activity of one of up to
     * ten running tasks. getRunningTasks is deprecated, and on newer Android it reports mainly the
     * caller's own tasks.
     */
    private boolean isActivityExist(Class activityClass) {
        boolean result = false;
        ComponentName cmpName = new Intent(this, activityClass).resolveActivity(getPackageManager());
        if (cmpName != null) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            int size = taskInfoList.get(0).numActivities;
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
                if (taskInfo.baseActivity.equals(cmpName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
