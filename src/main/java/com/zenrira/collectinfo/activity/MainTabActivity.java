/*
 * Switches four tab fragments inside one container and keeps the saved login usable without user
 * input. initData registers the broadcast receiver, starts the permission chain that asks for
 * phone state and then storage, shows the first tab, schedules a background re-login and fetches a
 * config value into preferences. Each re-login decrypts the saved password with the saved key and
 * posts the credentials again. On success it stores the new token together with a freshly keyed
 * copy of the password, just as MainActivity does. onStart runs the date-gated update check, and
 * onDestroy unregisters the receiver and stops the scheduler.
 */
package com.zenrira.collectinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.common.Urls;
import com.zenrira.collectinfo.fragment.HomeNewTabFragment;
import com.zenrira.collectinfo.fragment.HomeTabFragment;
import com.zenrira.collectinfo.fragment.InspectTabFragment;
import com.zenrira.collectinfo.fragment.MineTabFragment;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.LoginResult;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.tgcity.utils.StringUtils;
import com.tgcity.utils.ToastUtils;
import com.xuexiang.xupdate.XUpdate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import permissions.dispatcher.PermissionRequest;

import timber.log.Timber;

/**
 * Host for the home, unit, inspection and mine tabs. It also keeps the session alive by logging in again every 30
 * minutes and whenever an ACTION_TOKEN_INVALID broadcast arrives.
 */
public class MainTabActivity extends BaseInputMethodActivity {
    private ViewGroup mHomeTab;
    private ViewGroup mMineTab;
    private ViewGroup mUnitTab;
    private ViewGroup mInspectTab;
    /**
     * Each fragment stays null until its tab is first selected; hideFragment, login and
     * onActivityResult check for null before using one.
     */
    private HomeNewTabFragment homeTabFragment;
    private MineTabFragment mineTabFragment;
    private HomeTabFragment unitTabFragment;
    private InspectTabFragment inspectTabFragment;
    /**
     * Counts back presses in production builds; after the first press it stays 1, so any later
     * back press finishes the activity, with no time window.
     */
    private int backClickTimes;
    /**
     * Last "state" extra from a keyboard broadcast; only the value "visible" makes touches hide
     * the keyboard.
     */
    private String keyBoardState;
    /**
     * Single daemon thread that runs the periodic re-login; it is shut down in onDestroy so no run
     * starts after the activity is gone.
     */
    private ScheduledThreadPoolExecutor executorService;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_KEYBOARD_STATE".equals(action)) {
                keyBoardState = intent.getStringExtra("state");
            } else if ("ACTION_TOKEN_INVALID".equals(action)) {
                // Passing true makes a successful re-login also reload the home and mine fragments
                // after the new token is stored.
                login(true);
            }
        }
    };

    @Override
    protected void initView() {
        mHomeTab = findView(R.id.vg_tab_home);
        mMineTab = findView(R.id.vg_tab_mine);
        mUnitTab = findView(R.id.vg_tab_unit);
        mInspectTab = findView(R.id.vg_tab_inspect);
    }

    @Override
    protected void initEvent() {
        // The activity itself is the click listener; onClick maps each tab view id to its
        // setSelect index.
        mHomeTab.setOnClickListener(this);
        mMineTab.setOnClickListener(this);
        mUnitTab.setOnClickListener(this);
        mInspectTab.setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked on every finger-down anywhere in the window; the event is then passed on
        // unchanged, so the tap still reaches its view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if ("visible".equals(keyBoardState)) {
                Quicker.hideInputKeyboard(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void initData() {
        ImmersionBar.with(this).statusBarDarkFont(true).init();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_TOKEN_INVALID");
        intentFilter.addAction("ACTION_KEYBOARD_STATE");
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        registerReceiver(mReceiver, intentFilter);

        // Starts the chain: phone state is checked first, and its granted or denied callback then
        // starts the storage check.
        MainTabActivityPermissionsDispatcher.needsPhoneStatePermissionWithPermissionCheck(this);
        setSelect(0);
        executorService = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("sp-schedule-pool-%d").daemon(true).build());
        // An initial delay of 0 starts the first re-login at once on the pool thread. The false
        // argument means these periodic runs only refresh stored credentials and never reload
        // fragments. Under scheduleAtFixedRate, an exception escaping one run cancels every later
        // run.
        executorService.scheduleAtFixedRate(() -> login(false), 0, 30, TimeUnit.MINUTES);

        getRectification();
    }

    private void getRectification() {
        apiService.rectification()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>() {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        // Both the response and its result map may be null, and then nothing is
                        // stored.
                        if (response != null && response.getResultInfo() != null) {
                            String confValue = (String) response.getResultInfo().get("confValue");

                            // A null or empty confValue leaves any value stored earlier unchanged.
                            if (StringUtils.isEmpty(confValue)) return;

                            sharedPreferencesUtils.set("confValue", confValue);
                            Timber.d(sharedPreferencesUtils.get("confValue"));
                        }
                    }
                });
    }

    /**
     * 每次onStart的时候都需要去检查app更新
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkVersionUpgrade();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the mine fragment, and only once it exists.
        if (mineTabFragment != null) {
            mineTabFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_main_tab;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vg_tab_home:
                setSelect(0);
                break;
            case R.id.vg_tab_mine:
                setSelect(1);
                break;
            case R.id.vg_tab_unit:
                setSelect(2);
                break;
            case R.id.vg_tab_inspect:
                setSelect(3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Production builds need two back presses and return RESULT_OK; other builds send the
            // user to the home screen and leave this activity running.
            if (Urls.isPro()) {
                if (backClickTimes == 0) {
                    ToastUtils.showShortToast(getApplicationContext(), "再按一次退出程序");
                    backClickTimes++;
                } else {
                    // RESULT_OK reaches a caller only if this activity was started for a result.
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
            // Consuming the key keeps the default back handling from finishing the activity.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        Quicker.fixInputMethodManagerLeak(this);
        // shutdownNow cancels the pending periodic run; the check avoids acting on a scheduler
        // that initData never created.
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }

    /**
     * 0 selects home, 1 mine, 2 unit and 3 inspection. Any other value hides all fragments and
     * marks no tab.
     * Each fragment is created on first selection and is then only hidden or shown, so its state
     * survives tab switches.
     */
    private void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hiding every existing fragment first leaves at most the selected one visible after
        // commit.
        hideFragment(transaction);
        resetTabSelectState();
        switch (i) {
            case 0:
                if (homeTabFragment == null) {
                    homeTabFragment = new HomeNewTabFragment();
                    transaction.add(R.id.container, homeTabFragment);
                } else {
                    transaction.show(homeTabFragment);
                }
                mHomeTab.setSelected(true);
                break;
            case 1:
                if (mineTabFragment == null) {
                    mineTabFragment = new MineTabFragment();
                    transaction.add(R.id.container, mineTabFragment);
                } else {
                    transaction.show(mineTabFragment);
                }
                mMineTab.setSelected(true);
                break;
            case 2:
                if (unitTabFragment == null) {
                    unitTabFragment = new HomeTabFragment();
                    transaction.add(R.id.container, unitTabFragment);
                } else {
                    transaction.show(unitTabFragment);
                }
                mUnitTab.setSelected(true);
                break;
            case 3:
                if (inspectTabFragment == null) {
                    inspectTabFragment = new InspectTabFragment();
                    transaction.add(R.id.container, inspectTabFragment);
                } else {
                    transaction.show(inspectTabFragment);
                }
                mInspectTab.setSelected(true);
                break;
        }
        // commit() is asynchronous, so the fragment change appears on a later main-thread pass.
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (homeTabFragment != null) {
            transaction.hide(homeTabFragment);
        }
        if (mineTabFragment != null) {
            transaction.hide(mineTabFragment);
        }
        if (unitTabFragment != null) {
            transaction.hide(unitTabFragment);
        }
        if (inspectTabFragment != null) {
            transaction.hide(inspectTabFragment);
        }
    }

    private void resetTabSelectState() {
        mHomeTab.setSelected(false);
        mMineTab.setSelected(false);
        mUnitTab.setSelected(false);
        mInspectTab.setSelected(false);
    }

    private void login(boolean needReloadData) {
        final String username = sharedPreferencesUtils.get("USER_ACCOUNT");
        // The password is stored encrypted under the key in "p_key"; both are rewritten after
        // every successful login.
        final String password = AESUtil.decrypt(sharedPreferencesUtils.get("password"), sharedPreferencesUtils.get("p_key"));
        // When decryption gives null, no request is sent and the stored token is left as it is.
        if (password == null) {
            Timber.d("存储的密码为空");
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("username", username);
        map.put("password", password);

        apiService.login(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<LoginResult>>() {
                    @Override
                    protected void handleResponse(BaseResponse<LoginResult> response) {
                        // A failed response is ignored: the old token stays, and the next attempt
                        // waits for the next scheduled run or token-invalid broadcast.
                        if (Quicker.somethingHappened(response)) {
                        } else {
                            LoginResult result = response.getResultInfo();
                            if (result != null) {
                                String token = result.getToken();
                                LoginAccount account = result.getAccount();
                                sharedPreferencesUtils.set("token", token);
                                Timber.i("token updated");
                                if (account != null) {
                                    sharedPreferencesUtils.set("loginAccount", account);
                                    Timber.i("loginAccount = %s", account.toString());
                                }
                                sharedPreferencesUtils.set("KEY_MARK_LOGIN", true);
                                sharedPreferencesUtils.set("USER_ACCOUNT", username);
                                // A fresh key is generated on every refresh and the same password
                                // is re-encrypted with it, keeping the stored pair consistent.
                                String pKey = AESUtil.generateSecretKey();
                                sharedPreferencesUtils.set("p_key", pKey);
                                sharedPreferencesUtils.set("password", AESUtil.encrypt(password, pKey));
                                // Only broadcast-triggered re-logins reload data, and only in
                                // fragments already created; the unit and inspection tabs are not
                                // reloaded.
                                if (needReloadData) {
                                    if (homeTabFragment != null) {
                                        homeTabFragment.loadData();
                                    }

                                    if (mineTabFragment != null) {
                                        mineTabFragment.initData();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 每天检查一次版本更新
     */
    private void checkVersionUpgrade() {
        //判断上次更新时间
        String preDate = sharedPreferencesUtils.get("last_check_upgrade_date");
        // Today's date string is compared with the last one saved; the first onStart of a day
        // starts the check, and later ones that day skip it.
        String curDate = DateUtil.getYMDTimeWithLine(System.currentTimeMillis());
        if (!curDate.equals(preDate)) {
            // The failure listener is set again on each daily check and only logs the error
            // detail.
            XUpdate.get().setOnUpdateFailureListener(error -> Timber.e("版本更新：%s", error.getDetailMsg()));

            XUpdate.newBuild(this)
                    .updateUrl(Urls.CHECK_VERSION_UPDATE)
                    .supportBackgroundUpdate(true)
                    .update();

            // The date is saved as soon as the check is started, so a failed check is not retried
            // until the date changes.
            sharedPreferencesUtils.set("last_check_upgrade_date", curDate);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to the dispatcher
        MainTabActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Phone state granted: the storage check follows.
     */
    void needsPhoneStatePermission() {
        getStoragePermission();
    }

    /**
     * No rationale is shown; the system request is issued again straight away.
     */
    void onPhoneStateShowRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * A denial is toasted but still leads on to the storage check, so storage is asked for
     * whatever the phone-state answer.
     */
    void onPhoneStatePermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_phone_state));
        getStoragePermission();
    }

    private void getStoragePermission() {
        MainTabActivityPermissionsDispatcher.needsStoragePermissionWithPermissionCheck(this);
    }


    /**
     * Nothing happens when storage is granted; this callback only ends the chain.
     */
    void needsStoragePermission() {
    }

    void onStorageShowRationale(PermissionRequest request) {
        request.proceed();
    }

    /**
     * Denials only show a toast; nothing is requested again.
     */
    void onStoragePermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_storage));
    }

    void needsCameraPermission() {
    }

    void onCameraShowRationale(PermissionRequest request) {
        request.proceed();
    }

    void onCameraPermissionDenied() {
        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.deny_camera));
    }
}
