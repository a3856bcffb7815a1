/*
 * Shows a paged list of notices for the logged-in account, with pull-to-refresh and load-more.
 * Every onStart goes back to page 1 and fetches again, replacing the list. loadData sends the
 * account id, page number and page size. Its subscriber adds the returned records, works out
 * haveMoreData from the server total, and moves pageNo forward in onComplete. isLoadingMore and
 * haveMoreData decide whether a load-more request may start, and firstLoad is handed to
 * BaseSubscriber only until the first page has completed.
 */
package com.zenrira.collectinfo.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.NoticeListAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.model.LoginAccount;
import com.zenrira.collectinfo.model.NoticeInfo;
import com.zenrira.collectinfo.model.PagingSearch;
import com.zenrira.collectinfo.util.Quicker;
import com.zenrira.collectinfo.view.SelfRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 公告
 */
public class NoticeListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshListener {

    private List<NoticeInfo> dataList;
    private NoticeListAdapter mAdapter;
    private BGARefreshLayout mRefreshLayout;
    private SelfRecyclerView recyclerView;
    /**
     * Ten records are asked for per request.
     */
    protected int pageSize = 10;
    /**
     * pageNo is 1-based. It only advances in onComplete after a page came in and more data remains,
     * so each load-more asks for the next page and a failed page is asked for again.
     */
    private int pageNo = 1;
    /**
     * isLoadingMore stops a second load-more while one is still in flight. haveMoreData starts
     * false, so load-more is refused until a page reports that records remain.
     */
    private boolean isLoadingMore, haveMoreData;
    /**
     * firstLoad is passed to BaseSubscriber and cleared when a page-1 request completes, so only
     * the first request gets the true value.
     */
    private boolean firstLoad = true;
    private LoginAccount loginAccount;

    @Override
    protected void initView() {
        recyclerView = findView(R.id.recycler_view);
        mRefreshLayout = findView(R.id.bga_refresh_layout);
        // 为BGARefreshLayout设置代理
        mRefreshLayout.setBGARefreshListener(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(this, true);
        // 设置下拉刷新和上拉加载更多的风格
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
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

    @Override
    protected void initData() {
        // The account is read once here, and loadData sends no request while it is null.
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount.class);
        dataList = new ArrayList<>();
        mAdapter = new NoticeListAdapter(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        recyclerView.setEmptyView(findView(R.id.list_empty_view));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running the load on every start means that coming back to this screen reloads from page
        // 1.
        loadFirst();
    }

    private void loadFirst() {
        pageNo = 1;
        loadData();
    }

    public void loadData() {
        if (loginAccount == null) {
            return;
        }
        Map<String, Object> requestMap = new HashMap<>(3);
        requestMap.put("userId", loginAccount.getId());
        requestMap.put("pageNum", pageNo);
        requestMap.put("pageSize", pageSize);

        // firstLoad is read when the subscriber is built, so a request already in flight keeps the
        // value it started with.
        apiService.getPageNotice(requestMap).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<PagingSearch<NoticeInfo>>>(this, firstLoad) {
            // Set once this page's records are in; only then may pageNo advance.
            private boolean loaded;

            @Override
            protected void handleResponse(BaseResponse<PagingSearch<NoticeInfo>> baseResponse) {
                if (Quicker.somethingHappened(baseResponse)) {
                    return;
                }
                PagingSearch<NoticeInfo> resultInfo = baseResponse.getResultInfo();
                // Example with total 25 and pageSize 10: after page 1 the list holds 10, so there
                // is more and pageNo becomes 2. After page 2 it holds 20 and pageNo becomes 3.
                // After page 3 it holds 25, so haveMoreData turns false and pageNo stays 3.
                double total = resultInfo.getTotal();
                List<NoticeInfo> records = resultInfo.getRecords();
                // When records is null, the list, haveMoreData and pageNo all stay as they were.
                if (records != null) {
                    // A page-1 result replaces the list rather than adding to it, which is how a
                    // refresh drops the old entries.
                    if (pageNo == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(records);
                    mAdapter.notifyDataSetChanged();
                    haveMoreData = total > dataList.size() ? true : false;
                    loaded = true;
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // pageNo still holds the page that was just requested here, because it is only
                // incremented at the end of this method.
                if (pageNo == 1) {
                    firstLoad = false;
                    mRefreshLayout.endRefreshing();
                }
                // Only a load-more that is actually showing is ended, and the flag is cleared in
                // every case so the next load-more can start.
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
    public void clickRight() {
        signForAll();
    }

    private void signForAll() {
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_notice;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBgaRefreshing(BGARefreshLayout refreshLayout) {
        loadFirst();
    }

    @Override
    public boolean onBgaLoadingMore(BGARefreshLayout refreshLayout) {
        // A load starts only when the layout is not already loading more, the last page reported
        // more records, and no earlier load-more is still pending. True is returned only when a
        // request was started.
        if (!refreshLayout.isLoadingMore() && haveMoreData && !isLoadingMore) {
            isLoadingMore = true;
            loadData();
            return true;
        }
        return false;
    }

}
