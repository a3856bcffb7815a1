/*
 * Shows the outcome of a safety check and offers the follow-up actions for it. initData reads the
 * token and account from shared preferences, and reads the form answer id, hazard count and origin
 * from the launching bundle. A count of -1 means none was passed, so loadResultById fetches the
 * result by id on a new thread and handles it on the main thread before refreshDisplay runs.
 * refreshDisplay picks the icon, the text and the buttons to show. onClick routes each button to
 * finishing, the rectification screen or a remote web page.
 */
package com.zenrira.collectinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.SurveyResult;
import com.zenrira.collectinfo.util.Quicker;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SurveyResultActivity extends BaseActivity {

    private ImageView ivResult;
    private TextView tvResult, tvComplete, tvNeed, tvNoNeed, tvAlreadyHave;
    /**
     * formAnsId is forwarded to every follow-up screen, and from is only compared with "list" to
     * decide which buttons a hazardous result gets.
     */
    private String formAnsId, from;
    /**
     * -1 means no count was passed and one must be loaded, 0 means compliant, and any positive
     * value is the number of hazards shown.
     */
    private int dangerCount;//隐患数量
    /**
     * Only loadResultById sets this, so when the count arrives in the bundle it stays false: a
     * compliant result then shows the complete button, and a hazardous one shows the need/no-need
     * pair.
     */
    private boolean haveNoticeForm;
    private LoginAccount loginAccount;
    private String token;

    /**
     * Request code for the rectification screen; onActivityResult closes this screen when that
     * screen returns RESULT_OK.
     */
    private static final int NEED_FINISH = 1000;

    @Override
    protected void initView() {
        ivResult = findView(R.id.iv_result);
        tvResult = findView(R.id.tv_result);
        tvComplete = findView(R.id.tv_complete);
        tvNeed = findView(R.id.tv_need);
        tvNoNeed = findView(R.id.tv_no_need);
        tvAlreadyHave = findView(R.id.tv_already_have);
    }

    @Override
    protected void initEvent() {
        tvComplete.setOnClickListener(this);
        tvNeed.setOnClickListener(this);
        tvNoNeed.setOnClickListener(this);
        tvAlreadyHave.setOnClickListener(this);
    }

    @Override
    public void clickRight() {
        super.clickRight();
        Bundle bundle = new Bundle();
        bundle.putString("formAnswerId", formAnsId);
        gotoActivity(this, QuestionListActivity.class, bundle);
    }

    @Override
    protected void initData() {
        token = sharedPreferencesUtils.get("token");
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            formAnsId = bundle.getString("formAnswerId");
            tvRight.setText(TextUtils.isEmpty(formAnsId) ? "" : "检查详情");
            // The -1 default marks a missing count, for example a launch that carries only an id.
            dangerCount = bundle.getInt("data", -1);
            from = bundle.getString("from");
        }
        // Example: a bundle with data = 3 displays three hazards at once, while a bundle without
        // the data key leaves -1 and triggers the network load.
        if (dangerCount != -1) refreshDisplay();
        else loadResultById();
    }

    private void loadResultById() {
        apiService.getSurveyResult(formAnsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<SurveyResult>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<SurveyResult> response) {
                        // On failure only a toast is shown and the layout keeps its initial state;
                        // a response with no result info also leaves the display untouched.
                        if (Quicker.somethingHappened(response)) {
                            ToastUtils.showShortToast(getApplicationContext(), "获取检查结果失败");
                            return;
                        }
                        SurveyResult surveyResult = response.getResultInfo();
                        if (surveyResult != null) {
                            dangerCount = surveyResult.getHiddenDangerCount();
                            haveNoticeForm = surveyResult.isIsRecOrderIssued();
                            refreshDisplay();
                        }
                    }
                });
    }

    private void refreshDisplay() {
        // A negative count matches neither branch, so nothing on screen changes.
        if (dangerCount == 0) {
            ivResult.setImageResource(R.drawable.right);
            tvResult.setText("符合安全标准");
            // The complete button is hidden once a notice form has been issued.
            tvComplete.setVisibility(haveNoticeForm ? View.GONE : View.VISIBLE);
        } else if (dangerCount > 0) {
            ivResult.setImageResource(R.drawable.error);
            tvResult.setText(String.format("有%s项内容存在安全隐患", dangerCount));
            // Example: from = "list", 2 hazards and a notice already issued shows only the
            // already-have button; any other combination offers the need/no-need pair.
            if ("list".equals(from) && haveNoticeForm) {
                tvAlreadyHave.setVisibility(View.VISIBLE);
            } else {
                tvNeed.setVisibility(View.VISIBLE);
                tvNoNeed.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.tv_need:
                bundle.putString("formAnsId", formAnsId);
                // Started for a result, so a confirmed rectification also closes this screen
                // through onActivityResult.
                gotoActivity(this, RectifyConfirmActivity.class, bundle, NEED_FINISH);//跳回上一个界面刷新
                break;

            case R.id.tv_complete:
            case R.id.tv_no_need:
                finish();
                break;

            case R.id.tv_already_have:
                //已下发通知单（只有从检查记录界面跳进来且已有通知单才能看到这个按钮）
                String path = sharedPreferencesUtils.get("confValue");
                path += "?formAnsId=" + formAnsId;
                path += "&roleType=" + loginAccount.getRoleType();
                path += "&userId=" + loginAccount.getId();
                path += "&token=" + token;
                jump2NoticeForm(path);
                break;
        }
    }

    private void jump2NoticeForm(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        gotoActivity(getBaseActivity(), RemoteWebPageActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result, such as backing out of the rectification screen, leaves
        // this screen open.
        if (requestCode == NEED_FINISH && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_school_survey_result;
    }
}
