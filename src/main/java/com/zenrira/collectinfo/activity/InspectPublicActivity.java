/*
 * Shows a paged list of inspection records, filtered by an area and a station picked in two
 * spinners, and opens a tapped record as a web page. The area list is fetched once and two
 * synthetic entries are put in front of it. Confirming the filter panel turns the spinner choice
 * into isSelectAll and selectOrgId, which loadData sends along with pageNo and pageSize. Every
 * start, pull-to-refresh and confirm reloads from page 1, while load-more asks for the current
 * pageNo, which the subscriber's onComplete advances only after a page is added. pageNo,
 * haveMoreData and isLoadingMore are shared between the request callbacks and the refresh
 * callbacks.
 */
package com.zenrira.collectinfo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.jaredrummler.materialspinner.MaterialSpinner;
import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.InspectPublicAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.AreaPart;
import com.zenrira.collectinfo.model.AreaPart.PoliceStationBean;
import com.zenrira.collectinfo.model.InspectRecord;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InspectPublicActivity extends BaseActivity implements BGARefreshLayout.BGARefreshListener {
    protected int pageSize = 20; //每页数量
    //-----RecyclerView----
    private SelfRecyclerView recyclerView;
    /**
     * Shows both the pull-down refresh indicator and the pull-up load-more indicator; this
     * activity is its listener.
     */
    private BGARefreshLayout mRefreshLayout;
    /**
     * True while the records held are fewer than the server's total; load-more is refused while it
     * is false.
     */
    private boolean haveMoreData;
    /**
     * Set when load-more sends a request and cleared when that request completes or fails, so a
     * second load-more can't request the same page twice.
     */
    private boolean isLoadingMore;
    //----Data&adpater----
    private List<InspectRecord> dataList;
    private InspectPublicAdapter mAdapter;

    private LoginAccount loginAccount;
    //下拉选择框
    private MaterialSpinner msArea;
    private MaterialSpinner msStation;
    /**
     * Server areas with two synthetic entries at positions 0 and 1; stays null until loadAreaPart
     * gets a good response.
     */
    private List<AreaPart> areaParts;
    //条件按钮
    private TextView tvRight;
    /**
     * Sent as isSelectAll; true for the whole-city entry, or when the chosen station has an empty
     * id.
     */
    private boolean isSelectAll = false;
    /**
     * Station id sent inside the orgId array; null sends an empty array.
     */
    private String selectOrgId;
    /**
     * Page the next loadData asks for, starting at 1.
     */
    private int pageNo = 1;
    /**
     * Passed to BaseSubscriber with each request; cleared once a page-1 request completes.
     */
    private boolean firstLoad = true;
    private RelativeLayout rlSelect;
    private Button btConfirm;
    private Button btReset;

    @Override
    public int getLayoutView() {
        return R.layout.activity_inspect_public;
    }

    @Override
    protected void initView() {
        rlSelect = findView(R.id.rl_select);
        btConfirm = findView(R.id.btn_confirm);
        btReset = findView(R.id.btn_cancel);
        msArea = findViewById(R.id.sp_1);
        msStation = findViewById(R.id.sp_2);
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        mRefreshLayout.setBGARefreshListener(this);
        BGANormalRefreshViewHolder mRefreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(mRefreshViewHolder);
        tvRight = findView(R.id.tv_right);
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
        // The title button only toggles the filter panel; the query changes on confirm.
        tvRight.setOnClickListener(v -> {
            if (rlSelect.getVisibility() == View.GONE) {
                rlSelect.setVisibility(View.VISIBLE);
            } else {
                rlSelect.setVisibility(View.GONE);
            }
        });
        btConfirm.setOnClickListener(this);
        btReset.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The area request is asynchronous, so the spinners are filled only when it answers.
        loadAreaPart();
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        dataList = new ArrayList<>();
        mAdapter = new InspectPublicAdapter(this, dataList);
        mAdapter.setOnItemClickListener(position -> {
            InspectRecord mRecord = dataList.get(position);
            // The base address stored under confValue gets the record's form answer id, the
            // account's role and id, the stored token and isHideBtns=true as query values;
            // isHideBtns and the form answer id also go in the bundle.
            String loadUrl = sharedPreferencesUtils.get("confValue") + "?formAnsId=" + mRecord.getFormAnsId() + "&roleType=" + loginAccount.getRoleType() + "&userId=" + loginAccount.getId() + "&token=" + sharedPreferencesUtils.get("token") + "&isHideBtns=true";
            Bundle bundle = new Bundle();


            bundle.putString("url", loadUrl);

            bundle.putBoolean("isHideBtns",true);
            bundle.putString("formAnswerId", mRecord.getFormAnsId());

            gotoActivity(this, RemoteWebPageActivity.class, bundle);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));
    }

    private void loadAreaPart() {
        apiService.listAreaPart()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<AreaPart>>>() {

                    @Override
                    protected void handleResponse(BaseResponse<List<AreaPart>> response) {
                        // On a failed response areaParts stays null, so initSelect never runs and
                        // reset does nothing.
                        if (Quicker.somethingHappened(response)) return;
                        areaParts = response.getResultInfo();
                        initSelect();
                    }
                });
    }

    private void initSelect() {
        PoliceStationBean policeStationBean1 = new PoliceStationBean();
        policeStationBean1.setName("全部");
        AreaPart areaPart1 = new AreaPart();
        areaPart1.setAreaName("全市");
        // Relies on a new AreaPart returning a list that can be added to; each synthetic area gets
        // one station entry so msStation always has an index 0 to select.
        List<PoliceStationBean> policeStationBeans1 = areaPart1.getPoliceStation();
        policeStationBeans1.add(policeStationBean1);
        areaPart1.setPoliceStation(policeStationBeans1);

        PoliceStationBean policeStationBean3 = new PoliceStationBean();
        policeStationBean3.setName("所有");
        AreaPart areaPart2 = new AreaPart();
        areaPart2.setAreaName("辖区内");
        List<PoliceStationBean> policeStationBeans2 = areaPart2.getPoliceStation();
        policeStationBeans2.add(policeStationBean3);
        areaPart2.setPoliceStation(policeStationBeans2);
        // Inserting at 0 and then at 1 leaves the whole-city entry first and the jurisdiction
        // entry second; onClick and the area listener depend on these two indexes.
        areaParts.add(0, areaPart1);
        areaParts.add(1, areaPart2);

        msArea.setHint("请选择");
        msStation.setHint("请选择");
        // Picking an area refills msStation with that area's stations and selects the first one. For the
        // two synthetic areas the scope flags change at once. For a real area they change only
        // when confirm is pressed.
        msArea.setOnItemSelectedListener((MaterialSpinner.OnItemSelectedListener<AreaPart>) (view, position, id, item) -> {
            msStation.setItems(areaParts.get(position).getPoliceStation());
            msStation.setSelectedIndex(0);
            // After setSelectedIndex(0) the station index is 0, so these checks depend only on the
            // area index; areas from the server leave the flags untouched.
            if (msArea.getSelectedIndex() == 0 && msStation.getSelectedIndex() == 0) {
                isSelectAll = true;
                selectOrgId = null;
            }
            if (msArea.getSelectedIndex() == 1 && msStation.getSelectedIndex() == 0) {
                isSelectAll = false;
                selectOrgId = null;
            }
        });
        msArea.setItems(areaParts);
        // Shows the area the first load asked for (辖区内), as reset does.
        onClick(btReset);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Each return to the screen reloads page 1 with the current filter, replacing the list.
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
        Map<String, Object> parms = new HashMap<>(4);
        parms.put("pageNo", pageNo);
        parms.put("pageSize", pageSize);
        parms.put("isSelectAll", isSelectAll);

        // orgId is always an array: empty when no station is chosen, otherwise holding that one
        // station id.
        parms.put("orgId", selectOrgId == null ? new String[]{} : new String[]{selectOrgId});
        apiService.listInspectPublic(parms)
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
                            // Example with pageSize 20 and total 45: page 1 leaves 20 records and
                            // 45 > 20 sets haveMoreData; page 2 leaves 40; after page 3 the list
                            // holds 45, haveMoreData turns false and pageNo stays at 3.
                            double total = searchInfo.getTotal();
                            List<InspectRecord> records = searchInfo.getRecords();
                            if (records != null) {
                                if (pageNo == 1) {
                                    // Page 1 replaces the list; later pages are appended to it.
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
                        // pageNo advances here, after handleResponse has used it, so the next
                        // loadData asks for the following page. It stays put once nothing more
                        // remains, and after a failed page, which is asked for again.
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
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            rlSelect.setVisibility(View.GONE);
            // Index 0 is the whole-city entry and index 1 the jurisdiction entry that initSelect
            // put first.
            if (msArea.getSelectedIndex() == 0) {
                isSelectAll = true;
                selectOrgId = null;
            } else if (msArea.getSelectedIndex() == 1) {
                isSelectAll = false;
                selectOrgId = null;

            } else {
                // msStation holds PoliceStationBean items because the msArea listener filled it from an
                // AreaPart.
                PoliceStationBean stationBean = (PoliceStationBean) msStation.getItems().get(msStation.getSelectedIndex());
                selectOrgId = stationBean.getId();
                // A station without an id sends isSelectAll true with an empty orgId array.
                isSelectAll = TextUtils.isEmpty(selectOrgId);
            }
            // Confirm always starts again from page 1, so the old filter's records are replaced.
            loadFirst();
        } else if (v.getId() == R.id.btn_cancel && areaParts != null) {
            // Reset only moves the spinners back to within jurisdiction. The query fields and the
            // list change when confirm is pressed. Without the area list there is nothing to reset.
            msArea.setSelectedIndex(1);
            msStation.setItems(areaParts.get(1).getPoliceStation());
            msStation.setSelectedIndex(0);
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
