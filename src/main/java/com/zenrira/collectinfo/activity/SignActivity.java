/*
 * Lets the user draw a signature on a HandWriteView and saves it as an image. Confirming with a
 * signature present writes it to RectifyConfirmActivity.path and finishes with RESULT_OK; clear
 * wipes the drawing.
 */
package com.zenrira.collectinfo.activity;

import android.view.View;

import com.zenrira.collectinfo.R;
import com.tgcity.utils.ToastUtils;
import com.garretec.handwrite.view.HandWriteView;

import java.io.IOException;

public class SignActivity extends BaseActivity {

    private HandWriteView hwvSign;

    @Override
    protected void initView() {
        hwvSign = findView(R.id.hwv_sign);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_sign;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (hwvSign.isSign()) {
                    try {
                        // RESULT_OK is set only after save returns, so the caller sees success
                        // only when the file was written; on failure the screen stays open with a
                        // toast.
                        hwvSign.save(RectifyConfirmActivity.path);
                        setResult(RESULT_OK);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(this, R.string.save_failed);
                    }
                } else {
                    // An empty pad is never saved; the user is prompted instead.
                    ToastUtils.showShortToast(this, "您还没有签名");
                }
                break;
            case R.id.tv_clear:
                hwvSign.clear();
                break;
        }
    }
}
