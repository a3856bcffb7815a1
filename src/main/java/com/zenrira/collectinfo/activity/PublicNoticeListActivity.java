/*
 * Shows a paged list of public notices with pull-to-refresh and load-more, and opens a notice's
 * URL in RemoteWebPageActivity when an item is tapped. The first page is requested once from
 * initData; after that, pull-to-refresh resets to page 1 and load-more asks for the next page.
 * Each response adds records to dataList, which the adapter shares, and recomputes haveMoreData
 * from the server total. onComplete then ends the indicators and moves pageNo forward.
 */
package com.zenrira.collectinfo.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.PublicNoticeListAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.model.PublicNotice;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 公示
 */
public class PublicNoticeListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshListener {

    private BGARefreshLayout mRefreshLayout;
    private SelfRecyclerView recyclerView;

    /**
     * isLoadMore is set while a load-more request is pending and cleared on completion or error,
     * so overlapping load-more calls are refused.
     */
    private boolean isLoadMore;
    private boolean haveMoreData;
    private PublicNoticeListAdapter listAdapter;
    private List<PublicNotice> dataList;
    /**
     * pageNo is 1-based. pageSize, 20 here, is sent with every request.
     */
    private int pageNo = 1;
    protected int pageSize = 20;
    /**
     * firstLoad is handed to BaseSubscriber and only cleared once page-1 data has arrived, so a
     * failed first load keeps it true for the next attempt.
     */
    private boolean firstLoad = true;

    @Override
    protected void initView() {
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout.setBGARefreshListener(this);
        BGANormalRefreshViewHolder holder = new BGANormalRefreshViewHolder(this, true);
        mRefreshLayout.setRefreshViewHolder(holder);
    }

    @Override
    protected void initData() {
        dataList = new ArrayList<>();
        listAdapter = new PublicNoticeListAdapter(dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));
        // itemIndex is used as a position in dataList, the same list the adapter displays. The
        // notice's URL is passed under the key "url".
        listAdapter.setOnItemClickCallback(itemIndex -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", dataList.get(itemIndex).getUrl());
            gotoActivity(this, RemoteWebPageActivity.class, bundle);
        });

        // This is the only automatic load; later loads come from pull-to-refresh and load-more.
        loadData();
    }

    @Override
    protected void initEvent() {
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //不管何时滚动都关闭刷新
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        };
        recyclerView.addOnScrollListener(listener);
    }


    public void loadData() {
        // The page number and page size are sent as two separate arguments, not in a map.
        apiService.listPubliceNotice(pageNo, pageSize).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<PagingSearch<PublicNotice>>>(this, firstLoad) {
                    // Set once this page's notices are in; only then may pageNo advance.
                    private boolean loaded;

                    @Override
                    protected void handleResponse(BaseResponse<PagingSearch<PublicNotice>> baseResponse) {
                        if (Quicker.somethingHappened(baseResponse)) {
                            return;
                        }
                        PagingSearch<PublicNotice> resultInfo = baseResponse.getResultInfo();
                        // When resultInfo is null, the list, haveMoreData and pageNo stay as they
                        // were.
                        if (resultInfo != null) {
                            List<PublicNotice> records = resultInfo.getRecords();
                            // Example with total 45 and pageSize 20: the list holds 20, then 40,
                            // then 45. pageNo moves from 1 to 2 to 3, and after the third page
                            // haveMoreData is false.
                            int total = resultInfo.getTotal();
                            // A page-1 result replaces the list, so a refresh does not duplicate
                            // entries.
                            if (pageNo == 1) {
                                firstLoad = false;
                                dataList.clear();
                            }
                            dataList.addAll(records);
                            listAdapter.notifyDataSetChanged();
                            haveMoreData = total > dataList.size() ? true : false;
                            loaded = true;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (pageNo == 1) {
                            mRefreshLayout.endRefreshing();
                        }
                        if (mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.endLoadingMore();
                        }
                        isLoadMore = false;
                        if (loaded && haveMoreData) {
                            // pageNo only grows here, after a page came in (a failed page is asked
                            // for again), so a refresh must set it back to 1 before reloading.
                            pageNo++;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request ends the indicators and frees load-more as well.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        isLoadMore = false;
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        pageNo = 1;
        loadData();
    }

    @Override
    public boolean onBgaLoadingMore(BGARefreshLayout refreshLayout) {
        // All three conditions must hold before a request is sent: the layout is not already
        // loading more, the last page reported more records, and no earlier load-more is pending.
        // True is returned only when a request started.
        if (!refreshLayout.isLoadingMore() && haveMoreData && !isLoadMore) {
            isLoadMore = true;
            loadData();
            return true;
        }
        return false;
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_public_notice_list;
    }
}
