/*
 * Lets the user change their password by reading three input fields and checking them against the
 * stored login password, which is decrypted with a key kept beside it. Only when every check
 * passes are the old and new passwords sent to the server. On a good reply, the stored password is
 * replaced with the new one, encrypted under the same key, and the screen closes.
 */
package com.zenrira.collectinfo.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.util.AESUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.tgcity.utils.StringUtils;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * The three fields are bound in initView, so updatePassword relies on that having run first.
     */
    private EditText etOld,etNew,etNewAgain;

    @Override
    protected void initView() {
        etOld = findView(R.id.et_old);
        etNew = findView(R.id.et_new);
        etNewAgain = findView(R.id.et_new_again);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                updatePassword();
                break;
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure. Empty fields are checked
     * first, then the old password against the stored one, then whether both new entries match,
     * and last the length.
     */
    private void updatePassword() {
        Quicker.hideInputKeyboard(this);
        String oldPwd = StringUtils.getStringFromView(etOld);
        String newPwd = StringUtils.getStringFromView(etNew);
        String againPwd = StringUtils.getStringFromView(etNewAgain);
        // The stored password and its key are read on each attempt, so the comparison always uses
        // the value saved after the last successful change.
        String password = sharedPreferencesUtils.get("password");
        // Declared final because the response callback below uses the same key to encrypt the new
        // password.
        final String secretKey = sharedPreferencesUtils.get("p_key");
        String loginAccountPwd = AESUtil.decrypt(password, secretKey);

        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(againPwd)) {
            ToastUtils.showShortToast(getApplicationContext(), "密码不能为空");
            return;
        }else if(!oldPwd.equals(loginAccountPwd)){
            ToastUtils.showShortToast(getApplicationContext(), "旧密码输入错误");
            return;
        }else if(!newPwd.equals(againPwd)){
            ToastUtils.showShortToast(getApplicationContext(), "两次输入新密码不一致");
            return;
        }else if (againPwd.length() < 6) {
            ToastUtils.showShortToast(getApplicationContext(), "密码需不少于6个字符");
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("oldPassword",oldPwd);
        map.put("newPassword",againPwd);

        // The request runs on a new thread and its result is delivered on the main thread, so the
        // toasts and finish() in the callback run on the UI thread.
        apiService.updatePassword(map).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {

                    @Override
                    protected void handleResponse(BaseResponse response) {
                        // On a failed reply, the server's message is shown and the stored password
                        // is left unchanged.
                        if(Quicker.somethingHappened(response)){
                            ToastUtils.showShortToast(getApplicationContext(), response.getMsg());
                            return;
                        }
                        // Saving the new password keeps the local copy in step with the server, so
                        // the next old-password check compares against it.
                        sharedPreferencesUtils.set("password" , AESUtil.encrypt(againPwd, secretKey));
                        ToastUtils.showShortToast(getApplicationContext(), "密码修改成功");
                        finish();
                    }
                });
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Quicker.fixInputMethodManagerLeak(this);
    }
}
