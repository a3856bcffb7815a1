/*
 * Shows an account and password form, keeps the login button enabled only while both fields hold
 * text, and sends the two values to apiService.login on a new thread, handling the answer on the
 * main thread. On success it stores the token, the account object, a login mark, the typed account
 * name and the AES-encrypted password with its generated key in SharedPreferencesManager. Then it
 * starts MainTabActivity with request code 66 and finishes itself when that activity returns
 * RESULT_OK. A broadcast receiver, registered in initData and unregistered in onDestroy, reacts to
 * keyboard visibility by scrolling the form and toggling tvOperation.
 */
package com.zenrira.collectinfo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.AndroidBug5497Workaround;
import com.zenrira.collectinfo.common.ApiService;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.interfaces.MyFocusChangeListener;
import com.zenrira.collectinfo.interfaces.MyTextWatcher;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.LoginResult;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.util.SharedPreferencesManager;
import com.tgcity.utils.StringUtils;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * @类描述：登录
 */


public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivAccountCancel;
    private ImageView ivPasswordCancel;
    private TextView tvOperation;
    private TextView btnLogin;

    private ApiService apiService;
    private SharedPreferencesManager spm;

    /**
     * Time in milliseconds of the last accepted login click. The starting value 0 lets the first
     * click through, and onClick drops any click less than 2000 ms after it.
     */
    private long lastClickTime = 0;

    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        AndroidBug5497Workaround.assistActivity(this);

        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ivAccountCancel = findViewById(R.id.iv_account_cancel);
        ivPasswordCancel = findViewById(R.id.iv_password_cancel);
        btnLogin = findViewById(R.id.btn_login);

        scrollView = findViewById(R.id.scroll_view);
        tvOperation = findViewById(R.id.tv_operation);

        // initEvent needs the views found above. initData registers the receiver that onDestroy
        // unregisters and fills apiService and spm, which login() relies on.
        initEvent();
        ImmersionBar.with(this).init();
        initData();
    }

    protected void initEvent() {
        findViewById(R.id.tv_left).setOnClickListener(v -> finish());

        btnLogin.setOnClickListener(this);

        // Each watcher also checks the other field, so the button is enabled only when both hold
        // at least one character. For example, account "a" with an empty password leaves it
        // disabled.
        etAccount.addTextChangedListener(new MyTextWatcher(ivAccountCancel) {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(StringUtils.getStringFromView(etPassword)) || s.length() <= 0) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        etPassword.addTextChangedListener(new MyTextWatcher(ivPasswordCancel) {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(StringUtils.getStringFromView(etAccount)) || s.length() <= 0) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        etAccount.setOnFocusChangeListener(new MyFocusChangeListener(ivAccountCancel));
        etPassword.setOnFocusChangeListener(new MyFocusChangeListener(ivPasswordCancel));

        ivAccountCancel.setOnClickListener(this);
        ivPasswordCancel.setOnClickListener(this);
    }

    protected void initData() {
        // Only broadcasts with this action reach mReceiver; the matching unregisterReceiver is in
        // onDestroy.
        registerReceiver(mReceiver, new IntentFilter("ACTION_KEYBOARD_STATE"));

        BaseApplication baseApplication = (BaseApplication) getApplication();
        apiService = baseApplication.apiService;
        spm = BaseApplication.getSharedPreferencesUtils();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A re-delivered intent with isExit true tells listeners of ACTION_EXIT_APP to close and
        // then finishes this activity; any other intent changes nothing.
        boolean isExit = intent.getBooleanExtra("isExit", false);
        if (isExit) {
            sendBroadcast(new Intent("ACTION_EXIT_APP"));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both fields are cleared on every start, which also fires the watchers above and disables
        // the login button until the user types again.
        etAccount.setText("");
        etPassword.setText("");
        etAccount.requestFocus();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);

        Quicker.fixInputMethodManagerLeak(this);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The two clear icons and the login button share this listener; clicks from any other view
        // do nothing.
        int id = v.getId();
        if (id == R.id.iv_account_cancel) {
            etAccount.setText("");
        } else if (id == R.id.iv_password_cancel) {
            etPassword.setText("");
        } else if (id == R.id.btn_login) {
            //防止连续点击
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }
            // Only accepted clicks move the timestamp. For example, with clicks at 10000 and 11500
            // ms the second sees 1500 < 2000 and returns, lastClickTime stays 10000, and a click
            // at 12000 goes through.
            lastClickTime = System.currentTimeMillis();

            login();
        }
    }

    private void login() {
        Quicker.hideInputKeyboard(this);

        String account = StringUtils.getStringFromView(etAccount);
        String password = StringUtils.getStringFromView(etPassword);

        Map<String, String> params = new HashMap<>(2);
        params.put("username", account);
        params.put("password", password);

        // The request runs on a new thread, and handleResponse runs on the main thread because it
        // shows toasts and starts an activity.
        apiService.login(params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<LoginResult>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<LoginResult> response) {
                        // When Quicker.somethingHappened reports a failure, the server message is
                        // shown, or a fixed wrong-account-or-password text if it is empty. The
                        // method then returns without saving anything or leaving the screen.
                        if (Quicker.somethingHappened(response)) {
                            String message = response.getMsg();
                            if (TextUtils.isEmpty(message)) {
                                message = "账号或密码错误";
                            }
                            ToastUtils.showShortToast(LoginActivity.this.getApplicationContext(), message);
                            return;
                        }
                        // A null result body saves nothing, yet the flow below still opens
                        // MainTabActivity.
                        LoginResult result = response.getResultInfo();
                        if (result != null) {
                            String token = result.getToken();
                            LoginAccount loginAccount = result.getAccount();

                            spm.set("token", token);

                            if (loginAccount != null) {
                                spm.set("loginAccount", loginAccount);
                                Timber.i("loginAccount = %s", loginAccount.toString());
                            }

                            // These entries record that a login succeeded and the account name
                            // exactly as it was typed.
                            spm.set("KEY_MARK_LOGIN", true);
                            spm.set("USER_ACCOUNT", account);

                            //保存密码
                            String key = AESUtil.generateSecretKey();
                            // A new key is generated on every login and stored under p_key.
                            // Reading the password back therefore needs both entries written by
                            // the same login.
                            spm.set("p_key", key);
                            String pwd = AESUtil.encrypt(password, key);
                            spm.set("password", pwd);
                        }
                        // onActivityResult matches request code 66 and finishes this screen only
                        // on RESULT_OK; any other result leaves the login screen underneath.
                        LoginActivity.this.startActivityForResult(new Intent(LoginActivity.this, MainTabActivity.class),
                                66);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 66) {
            //关闭自己
            finish();
        }
    }

    /**
     * 键盘状态变化
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state extra is compared with "visible". Any other value, including a missing
            // extra, counts as hidden and shows tvOperation again.
            if ("ACTION_KEYBOARD_STATE".equals(intent.getAction())) {
                String state = intent.getStringExtra("state");

                if ("visible".equals(state)) {
                    // The scroll runs 300 ms later. fullScroll can move focus to another view, so
                    // the password field's focus is read first and restored afterwards.
                    scrollView.postDelayed(() -> {
                        isEtPwdHasFocus = etPassword.hasFocus();

                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                        if (isEtPwdHasFocus) {
                            etPassword.requestFocus();
                        }
                    }, 300);

                    tvOperation.setVisibility(View.GONE);
                } else {
                    tvOperation.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    /**
     * Written only inside the delayed runnable above. It holds whether the password field had
     * focus just before the scroll.
     */
    private boolean isEtPwdHasFocus;
}
