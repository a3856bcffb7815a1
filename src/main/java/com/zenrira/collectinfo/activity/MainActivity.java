/*
 * Decides what the launch screen does next: with an account and password in the starting intent it
 * logs in, and otherwise it opens the system-selection screen after 200 ms. A successful login
 * writes the token, the account, a logged-in flag, the username and the password, encrypted under
 * a newly generated key, into shared preferences and then opens the tab host. A failed login shows
 * the server message and closes. The stored username, key and encrypted password are what
 * MainTabActivity later decrypts to log in again.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.ApiService;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.LoginResult;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.SharedPreferencesManager;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {
    private ApiService apiService;
    private SharedPreferencesManager spm;
    /**
     * Kept as fields so the asynchronous login callback can store the same username and password
     * that were sent.
     */
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (!isTaskRoot()) {
            //判断该Activity是不是任务空间的源Activity
            //如果不是就直接关闭
            finish();
            // Returning here skips the service setup, the login and the delayed jump, so a
            // duplicate instance does nothing but close.
            return;
        }

        apiService = BaseApplication.getApiService();
        spm = BaseApplication.getSharedPreferencesUtils();
        username = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");

        // Both extras must be non-empty; a missing or empty value for either one falls through to
        // the delayed jump.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            login();
        } else {
            //200毫秒后跳转
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("sp-schedule-pool-%d").daemon(true).build());
            // The jump runs on the executor's single daemon thread, not on the main thread.
            executor.schedule(this::jump, 200, TimeUnit.MILLISECONDS);
            // The delayed jump still runs; the thread ends after it.
            executor.shutdown();
        }
    }

    private void login() {
        Map<String, String> map = new HashMap<>(2);
        map.put("username", username);
        map.put("password", password);

        // The request runs on a new thread and the callback runs on the main thread, where the
        // toasts, preference writes and activity starts happen.
        apiService.login(map)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<LoginResult>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<LoginResult> response) {
                        if (Quicker.somethingHappened(response)) {
                            String msg = response.getMsg();
                            // A null or empty server message is replaced by a fixed fallback text
                            // so the toast is never blank.
                            msg = TextUtils.isEmpty(msg) ? "获取信息失败" : msg;
                            ToastUtils.showShortToast(getApplicationContext(), msg);
                            finish();
                        } else {
                            LoginResult result = response.getResultInfo();
                            // A null result still opens the tab host, just without writing
                            // anything to preferences.
                            if (result != null) {
                                String token = result.getToken();
                                LoginAccount account = result.getAccount();
                                spm.set("token", token);
                                Timber.i("token updated");
                                if (account != null) {
                                    spm.set("loginAccount", account);
                                    Timber.i("loginAccount = %s", account.toString());
                                }
                                spm.set("KEY_MARK_LOGIN", true);
                                spm.set("USER_ACCOUNT", username);
                                // A new key is made on each successful login and saved beside the
                                // password encrypted with it, so the pair in preferences always
                                // matches.
                                String pKey = AESUtil.generateSecretKey();
                                spm.set("p_key", pKey);
                                spm.set("password", AESUtil.encrypt(password, pKey));
                            }
                            startActivity(new Intent(MainActivity.this, MainTabActivity.class));
                            finish();
                        }
                    }
                });
    }

    private void jump() {
        startActivity(new Intent(this, SystemSelectActivity.class));
        finish();
    }
}
