/*
 * Home tab that shows either an enterprise panel or a police panel, chosen by the role type of the
 * login account stored in shared preferences. initData picks the panel and starts that role's
 * network loads, and pull-to-refresh repeats them. Each request runs on a new thread and updates
 * views on the main thread. Both roles fetch the same config list but lay it out differently, and
 * the list kept in a field also backs the item click handler, which indexes it by adapter
 * position.
 */
package com.zenrira.collectinfo.fragment

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.activity.CommonAddActivity
import com.zenrira.collectinfo.activity.CommonListActivity
import com.zenrira.collectinfo.activity.EnterpriseListActivity
import com.zenrira.collectinfo.adapter.EnterpriseModelAdapter
import com.zenrira.collectinfo.adapter.PoliceHomeAdapter
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.interfaces.OnDragRecyclerViewTouchListener
import com.zenrira.collectinfo.model.CommonRequest
import com.zenrira.collectinfo.model.CommonResponse
import com.zenrira.collectinfo.model.EnterpriseConfig
import com.zenrira.collectinfo.model.LoginAccount
import com.zenrira.collectinfo.util.Quicker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_main_tab_extranet_home.*

class HomeTabFragment : BaseFragment() {
    // Read from shared preferences in initData. If it is null or its roleType matches neither
    // case, no panel is toggled, nothing loads and item clicks do nothing.
    var loginAccount: LoginAccount? = null
    // First row of the unit record, or an empty map when there are no rows, so every lookup gives
    // null and the labels show only their prefix.
    private var valueMap = mapOf<String, Any?>()
    private var unitInfo: CommonResponse? = null
    // Copied from the account's relatedResCode. It names the table queried in loadUnitData,
    // selects which legal person key is read, and is the target opened by the edit and more
    // buttons.
    private var baseInfoTableName: String? = null
    /** 市局警务列表适配器 */
    private var policeEnterpriseAdapter: PoliceHomeAdapter? = null
    /** 市局警务列表配置列表 */
    private var policeEnterpriseList: List<EnterpriseConfig> = listOf()
    /** 企业列表适配器 */
    private var enterpriseModelAdapter: EnterpriseModelAdapter? = null
    /** 企业模块配置列表 */
    private var enterpriseModelList: MutableList<EnterpriseConfig.IndustryMenus> = mutableListOf()

    override fun getLayoutView() = R.layout.fragment_main_tab_extranet_home

    override fun initView() {

    }

    override fun initData() {
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount::class.java)
        baseInfoTableName = loginAccount?.relatedResCode
        // Any role other than these two strings leaves both panels as the layout inflated them.
        when (loginAccount?.roleType) {
            "ENTERPRISE" -> {
                llPolice.visibility = View.GONE
                llEnterprise.visibility = View.VISIBLE
                refreshEnterpriseDisplay()
            }
            "POLICEMAN" -> {
                llPolice.visibility = View.VISIBLE
                llEnterprise.visibility = View.GONE
                refreshPoliceDisplay()
            }
        }
    }

    /*刷新企业列表*/
    private fun refreshEnterpriseDisplay() {
        // The unit request and the config request run side by side, and their responses may arrive
        // in either order.
        loadUnitData()
        apiService.getPoliceEnterpriseConfigList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<List<EnterpriseConfig>>>() {
                    override fun handleResponse(t: BaseResponse<List<EnterpriseConfig>>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        t?.resultInfo?.let { infoList ->
                            if (infoList.isEmpty()) {
                                return
                            }
                            // Only the first config entry's industryMenus are shown; nothing
                            // happens if it has none.
                            infoList[0]?.industryMenus?.let {
                                //市局菜单
                                enterpriseModelList = infoList[0].industryMenus as MutableList<EnterpriseConfig.IndustryMenus>
                                //防范信息为二级菜单，需要处理展开为一级
                                val focusTypeIndex = enterpriseModelList.indexOfFirst { it.menuConfig.menuName == "防范信息" }
                                if (focusTypeIndex != -1) {
                                    val children = enterpriseModelList[focusTypeIndex].children.toMutableList()
                                    enterpriseModelList.removeAt(focusTypeIndex)
                                    enterpriseModelList.addAll(children)
                                }

                                // sortedBy returns a new list, ordered by menuConfig.sort with
                                // null keys first. Sort values 3, null, 1 come out as null, 1, 3.
                                // The adapter is built from this list, so click positions match
                                // it.
                                enterpriseModelList = enterpriseModelList.sortedBy { it.menuConfig?.sort }.toMutableList()

                                // A two-column grid and a new adapter are set on each refresh,
                                // replacing the previous ones.
                                recycleView.layoutManager = GridLayoutManager(activity, 2)
                                enterpriseModelAdapter = EnterpriseModelAdapter(enterpriseModelList)
                                recycleView.adapter = enterpriseModelAdapter

                            }
                        }

                    }
                })
    }

    /*刷新市局列表*/
    private fun refreshPoliceDisplay() {
        getUnitPersonCount()
        apiService.getPoliceEnterpriseConfigList()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<List<EnterpriseConfig>>>() {
                    override fun handleResponse(t: BaseResponse<List<EnterpriseConfig>>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        // When resultInfo is null, the previous list is kept and the adapter is
                        // rebuilt from it.
                        t?.resultInfo?.let {
                            policeEnterpriseList = it
                        }
                        // Four columns for the police view, against two for the enterprise view.
                        recycleView.layoutManager = GridLayoutManager(activity, 4)
                        policeEnterpriseAdapter = PoliceHomeAdapter(policeEnterpriseList)
                        recycleView.adapter = policeEnterpriseAdapter
                    }
                })
    }

    /**
     * 加载单位信息
     */
    private fun loadUnitData() {
        // Sends the account's table name, the literal "ID" and the account's companyPartyId. A
        // null table name or id is passed as is.
        apiService.getInfoCommon(CommonRequest(baseInfoTableName, "ID", loginAccount?.companyPartyId))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<CommonResponse>>() {
                    override fun handleResponse(t: BaseResponse<CommonResponse>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        unitInfo = t?.resultInfo
                        // Only the first row of dataList is used.
                        valueMap = if (unitInfo?.dataList.isNullOrEmpty())
                            mapOf()
                        else
                            unitInfo!!.dataList!![0]
                        // The more and edit buttons appear only after a response passes the error
                        // check.
                        tvMore.visibility = View.VISIBLE
                        ivEdit.visibility = View.VISIBLE
                        tvUnitTitle.text = valueMap["DWMC"]?.toString()
                        tvLegalPersonPhone.text = "法定代表人电话：%s".format(valueMap["FDDBR_LXDH"] ?: "")
                        tvUnitAddress.text = "营业地址：%s".format(valueMap["YYDZ"] ?: "")
                        // Each table stores the legal person's name under a different key. For any
                        // other table, tvLegalPerson keeps whatever text it had.
                        when (baseInfoTableName) {
                            "yt_csjbxx" -> {
                                tvLegalPerson.text = "法定代表人姓名：%s".format(valueMap["FDDBR_XM"] ?: "")
                            }
                            "nb_dwjbxx" -> {
                                tvLegalPerson.text = "法定代表人姓名：%s".format(valueMap["FDDBRXM"] ?: "")
                            }
                        }
                    }
                })
    }

    override fun initEvent() {

        ivEdit.setOnClickListener {
            jumpActivity(baseInfoTableName)
        }
        tvMore.setOnClickListener {
            jumpActivity(baseInfoTableName)
        }
        // Any scroll movement clears the refresh spinner.
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int ->
            swipeRefreshLayout.isRefreshing = false
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.color_blue_0F73EE)
        swipeRefreshLayout.setOnRefreshListener {//下拉刷新
            // Waits 500 ms, then starts the requests for the role. The spinner is cleared as soon
            // as they are started, not when they finish.
            swipeRefreshLayout.postDelayed({
                when (loginAccount?.roleType) {
                    "ENTERPRISE" -> {
                        refreshEnterpriseDisplay()
                    }
                    "POLICEMAN" -> {
                        refreshPoliceDisplay()
                    }
                }
                swipeRefreshLayout.isRefreshing = false
            }, 500)
        }
        // The clicked adapterPosition indexes the list for the current role. This works because
        // each adapter is built from the same list the field holds.
        recycleView.addOnItemTouchListener(object : OnDragRecyclerViewTouchListener(recycleView) {
            override fun onItemClick(vh: RecyclerView.ViewHolder?) {
                super.onItemClick(vh)
                when (loginAccount?.roleType) {
                    "ENTERPRISE" -> {
                        // Opens the module's relatedResCode through jumpActivity, so a blank code
                        // does nothing.
                        jumpActivity(enterpriseModelList[vh!!.adapterPosition].moduleConfig.relatedResCode)
                    }
                    "POLICEMAN" -> {
                        val bundle = Bundle()
                        // Passes the whole config entry, serialized under "data", to the
                        // enterprise list screen.
                        bundle.putSerializable("data", policeEnterpriseList[vh!!.adapterPosition])
                        gotoActivity(myActivity, EnterpriseListActivity::class.java, bundle)
                    }
                }
            }
        })
    }

    // Unit info tables open the add screen with the extra argument 8. Every other code opens the
    // list screen. Both get the code under "table_name".
    private fun jumpActivity(code: String?) {
        if (code.isNullOrBlank()) {
            return
        }
        val bundle = Bundle()
        bundle.putString("table_name", code)
        if (code == "nb_nbzddw" || code == "nb_dwjbxx" || code == "yt_csjbxx") {//单位信息
            gotoActivity(myActivity, CommonAddActivity::class.java, bundle, 8)
        } else {
            gotoActivity(myActivity, CommonListActivity::class.java, bundle)
        }
    }

    /**
     * 获取统计信息
     */
    private fun getUnitPersonCount() {
        // Fetches unit and employee totals for the police view.
        apiService.unitAndPersonCount
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<Map<String, String>>>() {
                    override fun handleResponse(t: BaseResponse<Map<String, String>>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        t?.resultInfo?.let {
                            // A missing key shows an empty string instead of the previous count.
                            tvUnitCount.text = it["unitNum"] ?: ""
                            tvPersonCount.text = it["employeeNum"] ?: ""
                        }
                    }
                })
    }

    // Empty. Clicks are handled by the listeners set in initEvent.
    override fun onClick(v: View?) {
    }

}
