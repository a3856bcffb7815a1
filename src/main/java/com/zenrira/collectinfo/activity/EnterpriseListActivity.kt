/*
 * Shows a paged list of records for the industry configuration passed in the launching intent,
 * fetched through apiService.getPageInfoCommon on a new thread and handled on the main thread.
 * Pull-to-refresh resets pageNo to 1 and reloads, while load-more requests the current pageNo only
 * when more rows remain and no load is pending. Rows build up in dataList, which the adapter reads
 * directly: page 1 clears it and builds a new adapter, and later pages append and notify. Tapping
 * a row opens CommonAddActivity with that row and the column list.
 */
package com.zenrira.collectinfo.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.view.View

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.adapter.EnterpriseListAdapter
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.interfaces.OnItemClickCallback
import com.zenrira.collectinfo.model.ColumnInfo
import com.zenrira.collectinfo.model.CommonEnum
import com.zenrira.collectinfo.model.CommonRequest
import com.zenrira.collectinfo.model.CommonResponse
import com.zenrira.collectinfo.model.EnterpriseConfig
import com.zenrira.collectinfo.util.Quicker
import com.zenrira.collectinfo.view.SelfRecyclerView
import com.tgcity.utils.StringUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * initEvent and loadData use mRefreshLayout and recyclerView through !!, so they rely on initView
 * having assigned them.
 */
class EnterpriseListActivity : BaseDialogActivity(), BGARefreshLayout.BGARefreshListener {

    private var mRefreshLayout: BGARefreshLayout? = null
    private var recyclerView: SelfRecyclerView? = null
    private var tableName: String? = null
    private var enterpriseConfig: EnterpriseConfig? = null
    /**
     * One-based; only onBgaRefreshing resets it and only onListComplete advances it.
     */
    private var pageNo = 1
    private var pageSize = 20
    /**
     * Stays false until a page arrives, so load-more is refused before the first response.
     */
    private var haveMoreData: Boolean = false
    /**
     * Blocks a second load-more while one is still pending; onListComplete clears it on success
     * and on error.
     */
    private var isLoadingMore: Boolean = false
    private var commonListAdapter: EnterpriseListAdapter<*>? = null
    private var firstLoad = true//是否是第一次加载数据
    /**
     * The adapter is built over this very list, so it only needs a notify after rows are appended.
     */
    private val dataList = mutableListOf<Map<String, Any>>()
    private var columnList = mutableListOf<ColumnInfo>()
    private var enumTypeMap = mutableMapOf<String, List<CommonEnum>>()

    override fun initView() {
        tvRight?.text = ""
        mRefreshLayout = findView(R.id.bga_refresh_layout)
        mRefreshLayout!!.setBGARefreshListener(this)
        mRefreshLayout!!.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))
        recyclerView = findView(R.id.recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // Turning off change animations stops RecyclerView from cross-fading rows that are
        // rebound.
        recyclerView!!.run {
            if (itemAnimator != null) {
                (itemAnimator as SimpleItemAnimator?)!!.supportsChangeAnimations = false
            }
        }
        recyclerView!!.setEmptyView(findView(R.id.list_empty_view))

        // If the bundle or its "data" entry is missing, tableName stays null, requests go out with
        // null filters, and jumpActivity returns at once.
        val bundle = intent.getBundleExtra("bundle")
        bundle?.run {
            enterpriseConfig = getSerializable("data") as EnterpriseConfig?
            tableName = enterpriseConfig?.industryConfig?.relatedResCode
            tvTitle?.text = String.format("%s列表", enterpriseConfig?.industryConfig?.industryName)
        }
    }

    override fun initEvent() {
        // Any scroll state change ends both the refresh and the load-more indicators.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mRefreshLayout!!.endRefreshing()
                mRefreshLayout!!.endLoadingMore()
            }
        })
    }

    /**
     * The first load runs with pageNo 1, so its response takes the clear-and-rebuild path.
     */
    override fun initData() = loadData()

    override fun onClick(v: View?) {
    }

    override fun getLayoutView() = R.layout.activity_fill_in_info_list

    /**
     * Setting pageNo to 1 first makes the response clear the old rows and build a fresh adapter.
     */
    override fun onBgaRefreshing(refreshLayout: BGARefreshLayout?) {
        pageNo = 1
        loadData()
    }

    override fun onBgaLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        // True is returned only when a load actually starts; otherwise the layout is told nothing
        // is loading.
        if (refreshLayout!!.isLoadingMore.not() && isLoadingMore.not() && haveMoreData) {
            //开始加载更多
            isLoadingMore = true
            loadData()
            return true
        }
        return false
    }

    private fun loadData() {
        // The request always carries the current pageNo, which has already been advanced past the
        // last page that loaded.
        val param = CommonRequest(pageNo, pageSize, tableName, enterpriseConfig?.industryConfig?.industryField,
                enterpriseConfig?.industryConfig?.industryCode)
        param.accessAudit = true
        apiService.getPageInfoCommon(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<CommonResponse>>(this) {
                    // Set once this page's rows are in; only then may the page number advance.
                    private var loaded = false

                    override fun handleResponse(t: BaseResponse<CommonResponse>?) {
                        // Returning here leaves loaded false, so onComplete ends loading without
                        // advancing pageNo.
                        if (Quicker.somethingHappened(t)) return//有错误信息时返回

                        val resultInfo = t?.resultInfo
                        // The column list is replaced on every page, and setAdapter reads it on
                        // page 1.
                        columnList = resultInfo?.columnList as MutableList<ColumnInfo>
                        val pageDataResult = resultInfo!!.pageDataResult!!//返回的分页list

                        // The total is compared with all rows held so far, not with this page's
                        // size.
                        val count = pageDataResult.total//总条数
                        val pageList = pageDataResult.rows

                        // A null rows field changes nothing and leaves loaded false.
                        if (pageList != null) {
                            if (pageNo == 1)
                                dataList.clear()

                            dataList.addAll(pageList)

                            if (pageNo == 1) {//第一页，设置adapter
                                setAdapter()

                                // The enum map is handed over after each adapter rebuild, because
                                // the new adapter starts without it.
                                if (enumTypeMap.isNotEmpty())
                                    commonListAdapter?.setEnumTypeMap(enumTypeMap)
                            } else {
                                commonListAdapter?.notifyDataSetChanged()
                            }

                            //是否还有更多
                            haveMoreData = count > dataList.size
                            loaded = true
                        }
                    }

                    // Reports whether this page's rows arrived so onListComplete can decide
                    // whether to move pageNo forward.
                    override fun onComplete() {
                        super.onComplete()

                        onListComplete(loaded)
                    }

                    // An error ends the loading state too, and pageNo stays where it was, so the
                    // same page is requested again.
                    override fun onError(e: Throwable) {
                        super.onError(e)

                        onListComplete(false)
                    }
                })
    }

    /**
     * 设置adapter
     */
    private fun setAdapter() {
        commonListAdapter = EnterpriseListAdapter(columnList, dataList)
        recyclerView!!.adapter = commonListAdapter

        commonListAdapter?.setOnItemClickCallback(object : OnItemClickCallback {
            override fun onItemClick(position: Int) {
                jumpActivity(position)
            }
        })
    }

    /**
     * 打开CommonAddActivity，position不为-1时带上该条数据
     */
    private fun jumpActivity(position: Int) {
        // Without a table name there is no target to open.
        if (StringUtils.isEmpty(tableName)) return

        val bundle = Bundle()
        bundle.putString("table_name", tableName)
        bundle.putString("type", enterpriseConfig?.industryConfig?.industryCode)

        if (position != -1) {
            // The single row is wrapped with the column list in a CommonResponse, giving the next
            // screen the same shape a list response has.
            val data = CommonResponse()
            data.columnList = columnList
            // This local list shadows the field; this.dataList refers to the accumulated rows.
            val dataList = mutableListOf<Map<String, Any>>()
            dataList.add(this.dataList[position])
            data.dataList = dataList
            bundle.putSerializable("data", data)
        }

        // Launched with request code 1000.
        gotoActivity(this, CommonAddActivity::class.java, bundle, 1000)
    }

    /**
     * 列表请求完成
     */
    private fun onListComplete(loaded: Boolean) {
        // Runs after success and after errors, so the loading dialog is closed either way.
        dismissDialog()
        //结束刷新
        if (pageNo == 1) {
            // Only page 1 loads come from the initial load or a refresh, so only they end the
            // refresh indicator.
            firstLoad = false
            mRefreshLayout!!.endRefreshing()
        }
        //结束加载更多
        if (mRefreshLayout!!.isLoadingMore) {
            // Stopped only if the layout shows it as running.
            mRefreshLayout!!.endLoadingMore()
        }
        // Always cleared, even after an error, so the next load-more can retry.
        isLoadingMore = false
        //页码加1
        if (loaded && haveMoreData) {
            // Paging advances only after a page's rows came in and more rows remain, so the next
            // load asks for the following page and a failed page is asked for again; a refresh
            // resets it to 1. With a total of 45 and pageSize 20, pages 1 and 2 leave 20 and 40
            // rows (less than 45), and page 3 brings 45, which stops further loads.
            pageNo++
        }
    }

}
