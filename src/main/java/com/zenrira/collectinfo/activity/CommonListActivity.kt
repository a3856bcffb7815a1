/*
 * Shows a paged list of rows from a server-side data table, whose name comes from the launching
 * intent, and supports pull-to-refresh, load-more, delete, image preview and opening an add/edit
 * screen. initView reads the table name and company id, and initData calls loadData. loadData
 * posts a CommonRequest; its response either resets the list (page 1) or appends rows, and
 * onListComplete then ends the loading indicators and advances pageNo. pageNo, haveMoreData and
 * isLoadingMore are shared by the refresh callbacks, loadData and onListComplete. Dropdown option
 * lists for columns of control type "07" are fetched on page 1 while enumTypeMap is empty, and
 * each is pushed into the adapter as it arrives.
 */
package com.zenrira.collectinfo.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.View
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.adapter.CommonListAdapter
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.common.HttpData
import com.zenrira.collectinfo.common.SimpleCallBack
import com.zenrira.collectinfo.model.ColumnInfo
import com.zenrira.collectinfo.model.CommonEnum
import com.zenrira.collectinfo.model.CommonRequest
import com.zenrira.collectinfo.model.CommonResponse
import com.zenrira.collectinfo.model.FileInfo
import com.zenrira.collectinfo.model.LoginAccount
import com.zenrira.collectinfo.util.Quicker
import com.zenrira.collectinfo.util.getTableNameCN
import com.zenrira.collectinfo.view.SelfRecyclerView
import com.zenrira.collectinfo.view.dialog.ConfirmDialog
import com.tgcity.utils.StringUtils
import com.tgcity.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 通用数据表列表
 */
class CommonListActivity : BaseDialogActivity(), BGARefreshLayout.BGARefreshListener {

    private var mRefreshLayout: BGARefreshLayout? = null
    private var recyclerView: SelfRecyclerView? = null
    private var commonListAdapter: CommonListAdapter<*>? = null

    /**
     * Next page to request, counted from 1. It is reset to 1 by refresh and by a successful return
     * from the add/edit screen, and only onListComplete increments it.
     */
    private var pageNo = 1
    private var pageSize = 20
    private var firstLoad = true
    /**
     * Rows held across all loaded pages. It is cleared on page 1 and appended to for later pages.
     * Positions passed back from the adapter callbacks index into this list.
     */
    private val dataList: MutableList<Map<String, Any>> = ArrayList()
    /**
     * Replaced by the column list of every page response, and handed to the adapter and the
     * add/edit screen.
     */
    private var columnList: MutableList<ColumnInfo> = ArrayList()
    /**
     * Maps a field name to its dropdown options, sorted by codeId. It is filled asynchronously by
     * loadEnumTypeList, and while it is empty, page 1 triggers the fetches.
     */
    private var enumTypeMap: MutableMap<String, List<CommonEnum>> = LinkedHashMap()

    private var tableName: String? = null
    private var companyPartyId: String? = null
    /**
     * True while the server's total exceeds the rows held. For example, with total 45 it stays
     * true after pages of 20 bring 40 rows and turns false once the third page brings 45.
     */
    private var haveMoreData: Boolean = false
    /**
     * Blocks a second load-more request while one is in flight. onListComplete clears it on
     * success and on error.
     */
    private var isLoadingMore: Boolean = false;

    override fun getLayoutView(): Int = R.layout.activity_fill_in_info_list

    override fun initView() {
        mRefreshLayout = findView(R.id.bga_refresh_layout)!!
        mRefreshLayout?.setBGARefreshListener(this)
        mRefreshLayout?.setRefreshViewHolder(BGANormalRefreshViewHolder(this, true))

        recyclerView = findView(R.id.recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        // Turning off change animations lets notifyDataSetChanged redraw rows in place without a
        // cross-fade.
        if (recyclerView!!.itemAnimator != null) {
            (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        recyclerView!!.setEmptyView(findView(R.id.list_empty_view))

        // Stays null when no login account is stored, and is then passed as null in each page
        // request.
        val loginAccount: LoginAccount? = sharedPreferencesUtils.get("loginAccount", LoginAccount::class.java)
        loginAccount?.let { companyPartyId = it.companyPartyId }

        // Without the "bundle" extra, tableName stays null and the title is not set. jumpActivity
        // then opens nothing.
        val bundle = intent.getBundleExtra("bundle")
        bundle?.let {
            tableName = bundle.getString("table_name")
            tvTitle?.apply { text = String.format("%s列表", getTableNameCN(tableName.toString())) }
        }

    }

    override fun initEvent() {
        // Any change of scroll state stops both the refresh and the load-more indicators.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                mRefreshLayout!!.endRefreshing()
                mRefreshLayout!!.endLoadingMore()
            }
        })
    }

    override fun initData() {
        loadData()
    }

    override fun onClick(v: View?) {

    }

    override fun clickRight() {
        super.clickRight()
        // -1 tells jumpActivity to open the add screen without row data.
        jumpActivity(-1)
    }

    // =============================================
    // 下拉刷新  上拉加载触发的操作
    // =============================================
    override fun onBgaRefreshing(refreshLayout: BGARefreshLayout?) {
        // Pull-to-refresh always restarts from the first page, which makes handleResponse clear
        // the held rows.
        pageNo = 1
        loadData()
    }

    /**
     * Returns true only when it actually starts a request. It refuses while the layout is already
     * loading more, while a request is running, or when nothing remains.
     */
    override fun onBgaLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        if (refreshLayout!!.isLoadingMore()) {
            return false
        }
        if (!isLoadingMore && haveMoreData) {
            isLoadingMore = true
            loadData()
            return true
        }
        return false
    }

    // =============================================
    // 中部处理方法
    // =============================================
    private fun loadData() {
        // Each request carries the current page and size, the table, "DWID" and the company id.
        val commonRequest = CommonRequest(pageNo, pageSize, tableName, "DWID", companyPartyId)

        // The request runs on a new thread, and its result is handled on the main thread so the
        // list and adapter are touched only there.
        apiService.getPageInfoCommon(commonRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<CommonResponse>>(this) {
                    // Set once this page's rows are in; only then may the page number advance.
                    private var loaded = false

                    override fun handleResponse(t: BaseResponse<CommonResponse>?) {
                        // A response flagged by Quicker.somethingHappened is dropped. loaded then
                        // stays false, so the same page is requested next time.
                        if (Quicker.somethingHappened(t)) {
                            return
                        }

                        val commonResponse: CommonResponse? = t?.resultInfo
                        columnList = commonResponse?.columnList as MutableList<ColumnInfo>

                        val pageDataResult = commonResponse!!.pageDataResult
                        val total = pageDataResult!!.total
                        val rows = pageDataResult.rows
                        // A response with null rows changes nothing and leaves loaded false.
                        if (rows != null) {
                            if (pageNo == 1) {
                                dataList.clear()
                                // 加载下拉框内容
                                if (enumTypeMap.isEmpty()) {
                                    columnList.forEach {
                                        if (it.isPageShow && "07" == it.ctrlElementType) {
                                            loadEnumTypeList(it)
                                        }
                                    }
                                }
                            }
                            dataList.addAll(rows)
                            // Page 1 builds a fresh adapter and hands it any enum lists already
                            // loaded. Later pages only notify the existing adapter.
                            if (pageNo == 1) {
                                setAdapter()
                                if (!enumTypeMap.isEmpty()) {
                                    commonListAdapter?.setEnumTypeMap(enumTypeMap)
                                }
                            } else {
                                commonListAdapter?.notifyDataSetChanged()
                            }
                            // Compares against all rows held, not just this page.
                            haveMoreData = total > dataList.size
                            loaded = true
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        onListComplete(loaded)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // RxJava calls either onComplete or onError, never both, so a failed request
                        // ends the loading state here as well and keeps its page for the next try.
                        onListComplete(false)
                    }
                })
    }

    /**
     * Wires the adapter callbacks: a row click opens the edit screen, delete asks for
     * confirmation, and a picture name opens a preview of its file.
     */
    private fun setAdapter() {
        commonListAdapter = CommonListAdapter(columnList, dataList)
        recyclerView!!.adapter = commonListAdapter
        commonListAdapter?.setOnItemClickCallback {
            jumpActivity(it)
        }
        commonListAdapter?.setOnDeleteClickListener {
            onConfirmDialog(it)
        }
        commonListAdapter?.setOnPictureNameClickCallback { fileNo ->
            getFileUrl(fileNo)
        }
    }

    // 获取文件地址并预览图片
    private fun getFileUrl(fileIds: String) {
        // An empty id returns before the loading dialog is shown.
        if (TextUtils.isEmpty(fileIds)) {
            return
        }
        showDialog(true)
        HttpData.instance.getFile(fileIds, object : SimpleCallBack<List<FileInfo>>() {
            override fun handleResponse(fileList: List<FileInfo>?) {
                super.handleResponse(fileList)
                // Only the first returned file is previewed, and only when its path starts with
                // "http".
                if (fileList != null && !fileList.isEmpty()) {
                    val intent = Intent(this@CommonListActivity, ImagePreviewDelActivity::class.java)
                    val imageItem = ImageItem()
                    val file: FileInfo = fileList[0]
                    if (!file.filePath.startsWith("http")) {
                        return
                    }
                    imageItem.path = file.filePath
                    val images: ArrayList<ImageItem> = ArrayList()
                    images.add(imageItem)
                    intent.putExtra("extra_image_items", images)
                    intent.putExtra("selected_image_position", 0)
                    intent.putExtra("extra_from_items", true)
                    // Opens the preview with this single image selected at position 0.
                    this@CommonListActivity.startActivityForResult(intent, 1003)
                    dismissDialog()
                }
            }

            // Also ends the loading dialog when no file or no web address came back to preview.
            override fun onComplete() {
                dismissDialog()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                dismissDialog()
            }
        })
    }

    /**
     * Runs after each page request, whether it succeeded or failed. It hides the dialog and ends
     * the indicators for this request.
     */
    private fun onListComplete(loaded: Boolean) {
        dismissDialog()
        // Only a page-1 request was started by refresh, so only then is the refresh indicator
        // ended.
        if (pageNo == 1) {
            firstLoad = false
            mRefreshLayout!!.endRefreshing()
        }
        if (mRefreshLayout!!.isLoadingMore) {
            mRefreshLayout!!.endLoadingMore()
        }
        isLoadingMore = false
        if (loaded && haveMoreData) {
            // The page number advances only after a page's rows came in and more rows remain, so
            // the next loadData asks for the following page. A failed page is asked for again;
            // when nothing remains it stays put and onBgaLoadingMore refuses further loads.
            pageNo++
        }
    }

    // =============================================
    // 底部处理方法
    // =============================================
    // 删除当前条目内容
    private fun deleteItem(position: Int) {
        // The delete request names the table and a one-element id list, taken from the row's "ID"
        // value.
        val commonRequest = CommonRequest()
        commonRequest.resCode = tableName
        val resultList: MutableList<String> = ArrayList()
        resultList.add(dataList[position]["ID"] as String)
        commonRequest.ids = resultList

        apiService.deleteInfoCommon(commonRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<CommonResponse>>() {
                    override fun handleResponse(t: BaseResponse<CommonResponse>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        ToastUtils.showShortToast(applicationContext, "数据删除成功")
                        // The row is removed from the held list only after the server reports
                        // success.
                        dataList.removeAt(position)
                        commonListAdapter?.notifyDataSetChanged()
                    }
                })
    }

    // 获取当前下拉框的内容
    private fun loadEnumTypeList(columnInfo: ColumnInfo) {
        val columnRange = columnInfo.columnRange
        val fieldName: String? = columnInfo.fieldName
        // A column without columnRange gets no dropdown list.
        if (columnRange == null) {
            return
        }
        HttpData.instance.commonEnum(columnRange, object : SimpleCallBack<List<CommonEnum>>() {
            override fun handleResponse(typeList: List<CommonEnum>?) {
                super.handleResponse(typeList)
                // A null or empty result leaves the map unchanged, but the map is still pushed to
                // the adapter.
                if (typeList != null && !typeList.isEmpty()) {
                    enumTypeMap.put(fieldName!!, typeList.sortedBy { it.codeId })
                }
                commonListAdapter?.setEnumTypeMap(enumTypeMap)
            }
        })
    }

    // 跳转对应的Activity
    private fun jumpActivity(position: Int) {
        // table_name 必须要传递
        if (StringUtils.isEmpty(tableName)) {
            return
        }

        val bundle = Bundle()
        bundle.putString("table_name", tableName)
        if (position != -1) {
            val commonResponse = CommonResponse()
            commonResponse.columnList = columnList

            // 只传递当前条目的数据
            val dataList: MutableList<Map<String, Any>> = ArrayList()
            dataList.add(this.dataList[position])
            commonResponse.dataList = dataList

            bundle.putSerializable("data", commonResponse)
        }

        // Started for result with ADD_EDIT so that onActivityResult can reload after a save.
        gotoActivity(this@CommonListActivity, CommonAddActivity::class.java, bundle, CommonListActivity.ADD_EDIT)
    }

    // 删除时的确认框
    private fun onConfirmDialog(position: Int) {
        val confirmDialog =
                ConfirmDialog.Builder(this).setMessage(R.string.confirm_delete).setMessageMinHeight(60).setPositive(getString(R.string.confirm_2))
                        .setPositiveListener { dialog, which ->
                            deleteItem(position)
                        }.create()
        confirmDialog.show()
    }

    // =============================================
    // 结果处理方法
    // =============================================
    // Activity的结果返回
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK from the add/edit screen reloads the list from page 1. Other request
        // codes and cancelled results leave it as it is.
        if (requestCode == CommonListActivity.ADD_EDIT && resultCode == Activity.RESULT_OK) {
            pageNo = 1
            loadData()
        }
    }

    companion object {
        /**
         * Request code for the add/edit screen, checked in onActivityResult.
         */
        const val ADD_EDIT: Int = 1000
    }
}
