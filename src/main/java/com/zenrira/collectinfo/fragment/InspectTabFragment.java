/*
 * Lists inspection records page by page, filtered by a rectification-order status chosen from a
 * drop-down menu, and lets an enterprise account start a new inspection form. The stored login
 * account decides which controls appear: a POLICEMAN sees the filter, while an ENTERPRISE sees the
 * add button and also fetches its place configuration type. Each onStart, filter change and
 * pull-to-refresh reloads from page 1 through loadData, and load-more asks for the next page,
 * sharing pageNo, recOrderStatus, haveMoreData and isLoadingMore. Tapping a record opens a survey
 * result or a web page, depending on its status.
 */
package com.zenrira.collectinfo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.zhouwei.library.CustomPopWindow;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.activity.QuestionListActivity;
import com.zenrira.collectinfo.activity.RemoteWebPageActivity;
import com.zenrira.collectinfo.activity.SurveyResultActivity;
import com.zenrira.collectinfo.adapter.InspectListAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.common.Constants;
import com.zenrira.collectinfo.model.CommonEnum;
import com.zenrira.collectinfo.model.InspectRecord;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;
import com.zenrira.collectinfo.view.dialog.SingleSelectDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查记录列表
 */

public class InspectTabFragment extends BaseFragment implements BGARefreshLayout.BGARefreshListener {
    private BGARefreshLayout mRefreshLayout;
    private SelfRecyclerView recyclerView;
    private TextView tvAdd, tvRight;
    private LinearLayout llPopView;
    private InspectListAdapter mAdapter;
    private List<InspectRecord> dataList;

    protected int pageSize = 20;
    private boolean isLoadingMore;
    private int pageNo = 1;
    private boolean haveMoreData;
    private boolean firstLoad = true;
    private LoginAccount loginAccount;
    /**
     * Empty means no status filter. The value is sent as is with each request and is set from menu
     * item tags.
     */
    private String recOrderStatus = "";
    /**
     * Null until getPlaceConfigType answers. It stays null when the account has no related
     * resource code and is passed on as is to a new form.
     */
    private String placeConfigType;
    private CustomPopWindow mCustomPopWindow;


    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        mRefreshLayout.setBGARefreshListener(this);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getMyActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
        tvAdd = findView(R.id.tv_add);
        tvRight = findView(R.id.tv_right);

        // The menu layout is inflated once with no parent, and the popup reuses it for every show.
        llPopView = (LinearLayout) LayoutInflater.from(getMyActivity()).inflate(R.layout.view_inspect_pop_menu, null);
        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(getMyActivity())
                .setView(llPopView)
                .create();
    }

    @Override
    protected void initEvent() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
        tvAdd.setOnClickListener(this);

        int childCount = llPopView.getChildCount();
        // Every child of the menu layout gets the same handler; clickMenuItem ignores children
        // that are not TextViews.
        for (int i = 0; i < childCount; i++) {
            View menuItem = llPopView.getChildAt(i);
            menuItem.setOnClickListener(this::clickMenuItem);
        }

        // Shows the menu below tvRight, aligned to its end edge.
        tvRight.setOnClickListener(v -> mCustomPopWindow.showAsDropDown(tvRight, 0, 0, Gravity.END));
    }

    @Override
    protected void initData() {
        // Read without a null check and used right away, so a stored login account is a
        // precondition of this fragment.
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        // INVISIBLE rather than GONE keeps the control's space for other roles.
        tvRight.setVisibility("POLICEMAN".equals(loginAccount.getRoleType()) ? View.VISIBLE : View.INVISIBLE);

        dataList = new ArrayList<>();
        mAdapter = new InspectListAdapter(getMyActivity(), dataList);
        mAdapter.setOnItemClickListener(position -> {
            InspectRecord inspectRecord = dataList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("from", "list");
            // Status 2 opens the finished result. Otherwise only an issued order opens the web
            // page, and any other record does nothing on tap.
            if (inspectRecord.getRecOrderStatus() == 2) {
                bundle.putString("formAnswerId", inspectRecord.getFormAnswerId());
                gotoActivity(getMyActivity(), SurveyResultActivity.class, bundle);
            } else if (inspectRecord.isIsRecOrderIssued()) {
                // The page URL is the stored confValue followed by a query string shaped as
                // ?formAnsId=..&roleType=..&userId=..&token=..
                bundle.putString("url", sharedPreferencesUtils.get("confValue")
                        + "?formAnsId=" + inspectRecord.getFormAnswerId()
                        + "&roleType=" + loginAccount.getRoleType()
                        + "&userId=" + loginAccount.getId()
                        + "&token=" + sharedPreferencesUtils.get("token"));
                bundle.putString("formAnswerId", inspectRecord.getFormAnswerId());
                gotoActivity(getMyActivity(), RemoteWebPageActivity.class, bundle);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getMyActivity()));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));

        // Only enterprise accounts can add an inspection, so only they need the place
        // configuration type that the add flow passes on.
        if ("ENTERPRISE".equals(loginAccount.getRoleType())) {
            tvAdd.setVisibility(View.VISIBLE);
            getPlaceConfigType();
        }
    }

    public void clickMenuItem(View v) {
        if (v instanceof TextView) {
            tvRight.setText(((TextView) v).getText());
            // The tapped item's tag, converted with String.valueOf, becomes the filter; an
            // untagged item clears the filter.
            if (v.getTag() != null) {
                recOrderStatus = String.valueOf(v.getTag());
            } else {
                recOrderStatus = "";
            }
            // Reloads from page 1 with the new filter before closing the menu. loadData drops any
            // answer for the old filter that arrives later.
            loadFirst();
            mCustomPopWindow.dissmiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first load happens here rather than in initData, since onStart runs after
        // onActivityCreated. Every return to this fragment also reloads page 1.
        loadFirst();
    }

    private void loadFirst() {
        pageNo = 1;
        loadData();
    }

    public void loadData() {
        // Returns without a request if no account was read.
        if (loginAccount == null) {
            return;
        }
        // The page and filter asked for: a refresh or another filter may change the shared ones
        // before this answer comes, and then the answer is stale.
        final int page = pageNo;
        final String status = recOrderStatus;
        // The last argument is always sent empty.
        apiService.getPageInspectRecord(pageNo, pageSize, recOrderStatus, "")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PagingSearch<InspectRecord>>>(getMyActivity(), firstLoad) {
                    @Override
                    protected void handleResponse(BaseResponse<PagingSearch<InspectRecord>> response) {
                        // Discards failed and stale answers. If the filter changes while page 1 of
                        // the old filter is out, page still equals pageNo but status no longer
                        // equals recOrderStatus, so the old rows are not shown.
                        if (Quicker.somethingHappened(response) || page != pageNo || !status.equals(recOrderStatus)) {
                            return;
                        }
                        PagingSearch<InspectRecord> resultInfo = response.getResultInfo();
                        if (resultInfo != null) {
                            double total = resultInfo.getTotal();
                            List<InspectRecord> records = resultInfo.getRecords();
                            if (records != null) {
                                // page equals pageNo here, so a page-1 answer replaces the list
                                // and later ones append.
                                if (pageNo == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(records);
                                mAdapter.notifyDataSetChanged();
                                // With total 30: page 1 holds 20 rows and pageNo moves to 2; page
                                // 2 brings it to 30, so haveMoreData is false, pageNo stays 2 and
                                // further load-more is refused.
                                haveMoreData = total > dataList.size();
                                // Only a page that arrived moves on to the next one.
                                if (haveMoreData) {
                                    pageNo++;
                                }
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Only a page-1 request ends the refresh spinner and clears firstLoad.
                        if (page == 1) {
                            firstLoad = false;
                            mRefreshLayout.endRefreshing();
                        }
                        if (mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.endLoadingMore();
                        }
                        isLoadingMore = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request ends the indicators and frees load-more as well.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        isLoadingMore = false;
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only tvAdd is registered with this listener; tvRight and the menu items have their own
        // handlers.
        if (v.getId() == R.id.tv_add) {
            showSelectDialog();
        }
    }

    private void showSelectDialog() {
        SingleSelectDialog.Builder builder = new SingleSelectDialog.Builder(getMyActivity());
        List<String> titleList = new ArrayList<>();
        titleList.add("消防检查");
        titleList.add("治安检查");
        builder.setTitleText("请选择检查类型")
                .setDatas(titleList)
                .setItemTextColor(getResources().getColor(R.color.color_blue_0F73EE))
                .setOnItemClickListener(v -> {
                    // The tapped item's tag is cast to int as the form type, so it must be an
                    // Integer; items without a tag are ignored.
                    if (v.getTag() != null) {
                        int formType = (int) v.getTag();
                        Bundle bundle = new Bundle();
                        bundle.putInt("formType", formType);
                        bundle.putInt("controType", Constants.PLACE_MANAGE);
                        bundle.putString("placeType", loginAccount.getCompanyType());
                        bundle.putString("placeId", loginAccount.getCompanyPartyId());
                        // May still be null if getPlaceConfigType has not answered or did not run.
                        bundle.putString("placeConfigType", placeConfigType);
                        gotoActivity(getMyActivity(), QuestionListActivity.class, bundle);
                    }
                })
                .create().show();
    }

    /**
     * 企业获取所在场所配置类别
     */
    private void getPlaceConfigType() {

        String relatedResCode = loginAccount.getRelatedResCode();
        // With no related resource code nothing is requested, and placeConfigType stays null.
        if (TextUtils.isEmpty(relatedResCode)) {
            return;
        }

        apiService.getPlaceConfigType(relatedResCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<CommonEnum>>() {

                    @Override
                    protected void handleResponse(BaseResponse<CommonEnum> response) {
                        if (Quicker.somethingHappened(response)) {
                            return;
                        }
                        CommonEnum resultInfo = response.getResultInfo();
                        if (resultInfo != null) {
                            // Only the code id of the returned entry is kept.
                            placeConfigType = resultInfo.getCodeId();
                        }
                    }

                });
    }


    @Override
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        // A pull refresh restarts from page 1 with the current filter.
        loadFirst();
    }

    @Override
    public boolean onBgaLoadingMore(BGARefreshLayout refreshLayout) {
        // Starts a request only when the layout is not already loading more, the last answer
        // reported more records and no load-more request is out; it returns true only in that
        // case.
        if (!refreshLayout.isLoadingMore()) {
            if (haveMoreData) {
                if (!isLoadingMore) {
                    isLoadingMore = true;
                    loadData();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_inspect_record_list;
    }
}
