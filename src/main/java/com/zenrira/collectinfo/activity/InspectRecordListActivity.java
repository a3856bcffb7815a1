/*
 * Shows a paged list of inspection records, filtered by inspection type and rectification status
 * chosen in two spinners, and opens a tapped record as a web page. The spinner listeners turn each
 * position into the code kept in inspectionType or recOrderStatus. Confirm hides the panel and
 * reloads page 1 with those codes, and reset returns both to all without reloading. loadData
 * passes pageNo, pageSize and the two codes to getPageInspectRecord, and its subscriber's
 * onComplete advances pageNo only after a page is added. Starts, pull-to-refresh and confirm begin
 * at page 1, while load-more continues from pageNo.
 */
package com.zenrira.collectinfo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.example.zhouwei.library.CustomPopWindow;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.InspectListAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.InspectRecord;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InspectRecordListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshListener {
    protected int pageSize = 20; //每页数量
    //-----RecyclerView----
    private SelfRecyclerView recyclerView;
    private BGARefreshLayout mRefreshLayout;
    /**
     * True while fewer records are held than the server's total; load-more is refused while it is
     * false.
     */
    private boolean haveMoreData;
    /**
     * Set when load-more sends a request and cleared when that request ends either way, so a
     * second pull can't fetch the same page twice.
     */
    private boolean isLoadingMore;
    //----Data&adpater----
    private List<InspectRecord> dataList;
    private InspectListAdapter mAdapter;

    private LoginAccount loginAccount;
    private MaterialSpinner msInspectionType;
    private MaterialSpinner msRecOrderStatus;
    private TextView tvRight;
    /**
     * Page the next loadData asks for; reset to 1 by loadFirst.
     */
    private int pageNo = 1;
    /**
     * Passed to BaseSubscriber with each request; cleared once a page-1 request completes.
     */
    private boolean firstLoad = true;

    // 整改状态: "" 所有, 2 安全, 1 未整改, 0 已整改
    private String recOrderStatus = "";
    // 检查类型: "" 所有, 0 消防检查, 1 治安检查
    private String inspectionType = "";

    private RelativeLayout rlSelect;
    private Button btConfirm;
    private Button btReset;
    private LinearLayout llPopView;
    private CustomPopWindow mCustomPopWindow;

    @Override
    public int getLayoutView() {
        return R.layout.activity_inspect_record_list;
    }

    @Override
    protected void initView() {
        rlSelect = findView(R.id.rl_select);
        btConfirm = findView(R.id.btn_confirm);
        btReset = findView(R.id.btn_cancel);
        msInspectionType = findViewById(R.id.sp_1);
        msRecOrderStatus = findViewById(R.id.sp_2);
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        mRefreshLayout.setBGARefreshListener(this);
        BGANormalRefreshViewHolder mRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
        tvRight = findView(R.id.tv_right);
        llPopView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_inspect_pop_menu, null);

        mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(this)
                .setView(llPopView)
                .create();
    }

    @Override
    protected void initEvent() {
        // Any change of scroll state stops both indicators, even while a request is still running;
        // isLoadingMore stays set until that request ends.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
        // The title button only toggles the filter panel; nothing is reloaded until confirm.
        tvRight.setOnClickListener(v -> {
            if (rlSelect.getVisibility()== View.GONE){
                rlSelect.setVisibility(View.VISIBLE);
            }else {
                rlSelect.setVisibility(View.GONE);
            }
        });
        btConfirm.setOnClickListener(this);
        btReset.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        initSelect();
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        // The filter button shows only for the POLICEMAN role; INVISIBLE still keeps its space in
        // the layout for other roles.
        tvRight.setVisibility("POLICEMAN".equals(loginAccount.getRoleType()) ? View.VISIBLE : View.INVISIBLE);
        dataList = new ArrayList<>();
        mAdapter = new InspectListAdapter(this, dataList);
        mAdapter.setOnItemClickListener(position -> {
            InspectRecord mRecord = dataList.get(position);
            // The base address stored under confValue gets the record's form answer id, the
            // account's role and id, and the stored token as query values; the form answer id also
            // goes in the bundle.
            String loadUrl = sharedPreferencesUtils.get("confValue") + "?formAnsId=" + mRecord.getFormAnswerId() + "&roleType=" + loginAccount.getRoleType() + "&userId=" + loginAccount.getId() + "&token=" + sharedPreferencesUtils.get("token");
            Bundle bundle = new Bundle();


            bundle.putString("url", loadUrl);
            bundle.putString("formAnswerId", mRecord.getFormAnswerId());

            gotoActivity(this, RemoteWebPageActivity.class, bundle);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));

        initSelect();
    }

    private void initSelect() {

        // Labels whose positions the listeners below map to request codes; position 0 is all in
        // both arrays.
        String[] inspectionTypeItems = {"所有", "消防检查", "治安检查"};
        String[] recOrderStatusItems = {"所有", "安全", "未整改", "已整改"};
        msInspectionType.setItems(inspectionTypeItems);
        msInspectionType.setSelectedIndex(0);
        msRecOrderStatus.setItems(recOrderStatusItems);
        msRecOrderStatus.setSelectedIndex(0);

        // Positions follow the order of inspectionTypeItems: position 1 sends "0" and position 2 sends "1".
        // Reordering the array changes the codes sent.
        msInspectionType.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            if (position == 0) {
                inspectionType = "";
            } else if (position == 1) {
                inspectionType = "0";
            } else if (position == 2) {
                inspectionType = "1";
            }

        });
        // Codes run in reverse of position: position 1 sends "2" and position 3 sends "0". Keep
        // this aligned with the order of recOrderStatusItems.
        msRecOrderStatus.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<String>) (view, position, id, item) -> {
            if (position == 0) {
                recOrderStatus = "";
            } else if (position == 1) {
                recOrderStatus = "2";
            } else if (position == 2) {
                recOrderStatus = "1";
            } else if (position == 3) {
                recOrderStatus = "0";
            }

        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the screen reloads page 1 with the current codes, replacing the list.
        loadFirst();
    }

    private void loadFirst() {
        pageNo = 1;
        loadData();
    }

    public void loadData() {
        // Returns without a request while no account has been read from preferences.
        if (loginAccount == null) {
            return;
        }
        // The four arguments go to getPageInspectRecord in this order; an empty string for either
        // code means no filter on it.
        apiService.getPageInspectRecord(pageNo, pageSize, recOrderStatus, inspectionType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PagingSearch<InspectRecord>>>(this, firstLoad) {
                    // Set once this page's records are in; only then may pageNo advance.
                    private boolean loaded;

                    @Override
                    protected void handleResponse(BaseResponse<PagingSearch<InspectRecord>> response) {
                        if (Quicker.somethingHappened(response)) return;
                        PagingSearch<InspectRecord> searchInfo = response.getResultInfo();
                        if (searchInfo != null) {
                            // Example with pageSize 20 and total 45: page 1 leaves 20 records, so
                            // haveMoreData is true and pageNo becomes 2; after page 3 the list
                            // holds 45, haveMoreData is false and pageNo stays at 3.
                            double total = searchInfo.getTotal();
                            List<InspectRecord> records = searchInfo.getRecords();
                            if (records != null) {
                                // Page 1 replaces the list; later pages are appended to it.
                                if (pageNo == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(records);
                                mAdapter.notifyDataSetChanged();
                                haveMoreData = total > dataList.size();
                                loaded = true;
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // pageNo advances only here, after the page's records were added, so the
                        // next loadData asks for the following page; a failed page is asked for again.
                        if (pageNo == 1) {
                            firstLoad = false;
                            mRefreshLayout.endRefreshing();
                        }
                        if (mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.endLoadingMore();
                        }
                        isLoadingMore = false;
                        if (loaded && haveMoreData) {
                            pageNo++;
                        }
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
    public void onClick(View view) {
        if (view.getId() == R.id.btn_confirm) {
            rlSelect.setVisibility(View.GONE);
            // Confirm only hides the panel and reloads; the codes were already set by the spinner
            // listeners.
            loadFirst();
        } else if (view.getId() == R.id.btn_cancel) {
            msInspectionType.setSelectedIndex(0);
            msRecOrderStatus.setSelectedIndex(0);
            // The codes are cleared here directly rather than through the spinner listeners; the
            // list keeps its old records until confirm.
            inspectionType = "";
            recOrderStatus = "";
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down reloads page 1, replacing the list.
        loadFirst();
    }

    /**
     * 上拉加载更多
     */
    @Override
    public boolean onBgaLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more starts only when the layout isn't already loading, more records remain and no
        // load-more request is out; the return value tells the layout whether a load began.
        if (!refreshLayout.isLoadingMore() && haveMoreData && !isLoadingMore) {
            isLoadingMore = true;
            loadData();
            return true;
        }
        return false;
    }


}
