/*
 * Shows the survey results for one form answer and lets the user submit a rectification record
 * with a chosen date and remark. initData reads the logged-in account and token from shared
 * preferences and takes the form answer id from the intent bundle. It then binds an adapter to a
 * list and fetches the results into that list. Clicking the time field opens a date picker that
 * writes into that field. Clicking confirm reads the date and remark, stops if the date is empty,
 * and posts the record. On success it opens a web page built from a stored base address, returns
 * RESULT_OK and closes.
 */
package com.zenrira.collectinfo.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.SurveyResultAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.SurveyProject;
import com.zenrira.collectinfo.util.DateUtil;
import com.zenrira.collectinfo.util.Quicker;
import com.tgcity.utils.StringUtils;
import com.tgcity.utils.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class RectifyConfirmActivity extends BaseActivity{
    private TextView tvTime;
    private RecyclerView recyclerView;
    private EditText etRemark;

    public static String path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"testSign.jpg";
    /**
     * The adapter is built on this same list instance, so appending to it and notifying the
     * adapter is enough to refresh the view.
     */
    private List<SurveyProject> dataList;
    private SurveyResultAdapter mAdapter;
    /**
     * Stays null when the intent has no "bundle" extra, and is then passed unchanged to both
     * requests and to the web page URL.
     */
    private String formAnsId;
    private String time;
    private LoginAccount loginAccount;
    private String token;
    private String remark;

    @Override
    protected void initView() {
        tvTime = findViewById(R.id.tv_time);
        recyclerView = findViewById(R.id.recycler_view);
        etRemark = findViewById(R.id.et_remark);
    }

    @Override
    protected void initData() {
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        token = sharedPreferencesUtils.get("token");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null){
            formAnsId = bundle.getString("formAnsId");
        }
        // The list and adapter exist before the request starts, so the response callback always
        // has a bound list to append to.
        dataList = new ArrayList<>();
        mAdapter = new SurveyResultAdapter(dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        getSurveyResult();
    }

    private void getSurveyResult() {
        apiService.getByFormAnsId(formAnsId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<SurveyProject>>>() {
                    @Override
                    protected void handleResponse(BaseResponse<List<SurveyProject>> t) {
                        // A failed fetch leaves the list empty and shows no message, unlike the
                        // submit path, which shows the server message.
                        if(Quicker.somethingHappened(t)){
                            return;
                        }
                        dataList.addAll(t.getResultInfo());
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_confirm:
                 // Both values are stored in fields because makeRectificationSheet reads them from
                 // fields rather than taking parameters.
                 remark = StringUtils.getStringFromView(etRemark);
                 time = StringUtils.getStringFromView(tvTime);
                // The picker callback is the only code here that sets tvTime, so an empty value
                // means no date was picked yet.
                if(TextUtils.isEmpty(time)){
                    ToastUtils.showShortToast(getApplicationContext(),"请选择时间");
                    return;
                }
                makeRectificationSheet();
                break;
            case R.id.tv_time:
                selectTime();
                break;
        }
    }

    private void selectTime() {
        // The three ints are used as year, month and day, in that order. Today is both the
        // earliest selectable date and the initial selection.
        final int[] ymd = DateUtil.getYMD(new Date());
        DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10.0F));
        // The end is fixed at month 5, day 20, ten years ahead: a current year Y gives an end of
        // Y+10, 5, 20.
        picker.setRangeEnd(ymd[0] + 10, 5, 20);
        picker.setRangeStart(ymd[0], ymd[1], ymd[2]);
        picker.setSelectedItem(ymd[0], ymd[1], ymd[2]);
        picker.setCancelTextColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setTextColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setTopLineColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setDividerColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setLabelTextColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setSubmitTextColor(getResources().getColor(R.color.color_blue_0F73EE));
        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                          @Override
                          public void onDatePicked(String year, String month, String day) {
                              // The picked parts are joined with hyphens, and this text is exactly
                              // what confirm sends to the server as the time.
                              tvTime.setText(String.format("%s-%s-%s",year,month,day));
                          }
                      }
        );
        // Moving the wheels only updates the title. The field changes only when a date is picked.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                // Each wheel callback combines the new value from its own wheel with the other two
                // wheels' current selections.
                picker.setTitleText(String.format("%s-%s-%s",year,picker.getSelectedMonth(),picker.getSelectedDay()));
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(String.format("%s-%s-%s",picker.getSelectedYear(),month,picker.getSelectedDay()));
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(String.format("%s-%s-%s",picker.getSelectedYear(),picker.getSelectedMonth(),day));
            }
        });
        picker.show();
    }

    private void makeRectificationSheet() {
        apiService.addSurveyResult(time,formAnsId,loginAccount.getId(),loginAccount.getCredentialsNumber(),remark)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map<String, String>>>(RectifyConfirmActivity.this){
                    @Override
                    protected void handleResponse(BaseResponse<Map<String, String>> t) {
                        // On failure the server message is shown only if it is non-empty, and the
                        // screen stays open so the user can submit again.
                        if(Quicker.somethingHappened(t)){
                            if(!TextUtils.isEmpty(t.getMsg())){
                                ToastUtils.showShortToast(RectifyConfirmActivity.this.getApplicationContext(),t.getMsg());
                            }
                            return;
                        }
                        // The query is appended to the stored base value without URL-encoding, so
                        // the id, role, user id and token go in as they are.
                        String confValue = sharedPreferencesUtils.get("confValue");
                        String url = confValue + "?formAnsId="+ formAnsId +"&roleType="+loginAccount.getRoleType()
                                +"&userId="+loginAccount.getId()+"&token="+token;
                        // The web page is started before finishing, so it takes this screen's
                        // place while the caller receives RESULT_OK.
                        jump2NoticeForm(url);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * The target gets the full URL plus the id under the key "formAnswerId", not the "formAnsId"
     * key this screen reads in initData.
     */
    private void jump2NoticeForm(String url){
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putString("formAnswerId",formAnsId);
        gotoActivity(getBaseActivity(),RemoteWebPageActivity.class,bundle);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_rectify_confirm;
    }
}
