/*
 * Shows one type of remote app as a paged, pull-to-refresh list and lets the user pin an app to
 * the home collection kept in shared preferences. initData reads the type from the arguments,
 * wires the adapter and asks for page 1. BGARefreshLayout callbacks then call loadData again,
 * either from page 1 on refresh or for the next page on load-more. pageNo, haveMoreData and
 * isLoadingMore are the paging state shared by these callbacks and the response handlers on the
 * main thread.
 */
package com.zenrira.collectinfo.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.AllAppAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.HomeAppCollection;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.model.RemoteApp;
import com.zenrira.collectinfo.util.AppUtilKt;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类型分页展示的应用列表
 */

public class AppListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshListener {

    private BGARefreshLayout mRefreshLayout;
    private SelfRecyclerView recyclerView;

    private AllAppAdapter mAdapter;
    private List<RemoteApp> dataList;

    protected int pageSize = 20;
    /**
     * Set while a load-more request is out, so a second gesture does not start a parallel one;
     * both onComplete and onError clear it.
     */
    private boolean isLoadingMore;
    /**
     * 1-based page to ask for next; only an answer that reports more records moves it forward.
     */
    private int pageNo = 1;
    private boolean haveMoreData;
    /**
     * Passed to BaseSubscriber while true; cleared once a page-1 request completes.
     */
    private boolean firstLoad = true;
    /**
     * The adapter is built with this same object, and the add-to-home handler replaces its list.
     */
    private HomeAppCollection homeAppCollection;
    private String pageType;

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout = findView(R.id.bga_refresh_layout);

        mRefreshLayout.setBGARefreshListener(this);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(getMyActivity(), true);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    protected void initEvent() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any change of scroll state closes both indicators, whether or not a request is
                // still out.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, pageType stays null and is still sent with each request.
            pageType = arguments.getString("type");
        }

        rootView.setBackgroundColor(getResources().getColor(R.color.color_white_FFF));
        homeAppCollection = sharedPreferencesUtils.get("HOME_APP_COLLECTION", HomeAppCollection.class);

        dataList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getMyActivity()));
        mAdapter = new AllAppAdapter(dataList, homeAppCollection);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));

        mAdapter.setOnAppAdd2HomeListener(position -> {
            RemoteApp remoteApp = dataList.get(position);
            // 第三方应用未安装时先下载安装包
            if (remoteApp.isThirdApp()
                    && !Quicker.checkPackInfo(remoteApp.getPackageName(), getMyActivity().getApplicationContext())) {
                AppUtilKt.downLoadApk(remoteApp, getMyActivity());
            } else {
                // The list is read again from preferences rather than from the field, so the
                // insert starts from the stored state.
                ArrayList<RemoteApp> appList = sharedPreferencesUtils.get("HOME_APP_COLLECTION", HomeAppCollection.class).getAppList();
                if (!appList.contains(dataList.get(position))) {
                    // Inserts just before the last entry so that entry stays last. With three apps
                    // the new one goes to index 2 and the old last moves to 3, so the list must
                    // hold at least one entry. The contains check relies on RemoteApp's equality
                    // to avoid adding an app twice.
                    appList.add(appList.size() - 1, dataList.get(position));
                    homeAppCollection.setAppList(appList);
                    mAdapter.notifyDataSetChanged();
                    sharedPreferencesUtils.set("HOME_APP_COLLECTION", homeAppCollection);
                }
            }
        });

        mAdapter.setOnAppItemClickListener(position ->
                AppUtilKt.checkedAppStatus(dataList.get(position), getMyActivity()));

        loadFirst();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows each time the fragment starts; the list itself is not reloaded here.
        mAdapter.notifyDataSetChanged();
    }

    private void loadFirst() {
        pageNo = 1;
        loadData();
    }

    private void loadData() {
        // The page asked for: a refresh may reset the shared one before this answer comes, and
        // then the answer is stale.
        final int page = pageNo;
        apiService.listAppByType(pageNo, pageSize, pageType)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PagingSearch<RemoteApp>>>(getMyActivity(), firstLoad) {
                    @Override
                    protected void handleResponse(BaseResponse<PagingSearch<RemoteApp>> response) {
                        // Drops failed answers and any answer for a page that is no longer
                        // current, for example page 2 arriving after a refresh has reset pageNo to
                        // 1.
                        if (Quicker.somethingHappened(response) || page != pageNo) {
                            return;
                        }
                        PagingSearch<RemoteApp> resultInfo = response.getResultInfo();
                        if (resultInfo != null) {
                            double total = resultInfo.getTotal();
                            List<RemoteApp> records = resultInfo.getRecords();
                            if (records != null) {
                                // Since page equals pageNo here, a page-1 answer replaces the list
                                // and later pages append.
                                if (pageNo == 1) {
                                    dataList.clear();
                                }
                                dataList.addAll(records);
                                mAdapter.notifyDataSetChanged();
                                // Example with total 45: page 1 gives 20 rows, so pageNo becomes
                                // 2; page 2 gives 40 and pageNo becomes 3; page 3 gives 45,
                                // haveMoreData turns false and pageNo stays 3.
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
                        // Only a page-1 request ends the refresh spinner and clears firstLoad;
                        // load-more requests end only their own indicator.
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
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts from page 1, and the page-1 answer then clears the list.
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
    public void onClick(View v) {

    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_app_list;
    }
}
