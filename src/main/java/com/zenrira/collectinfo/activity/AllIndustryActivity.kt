/*
 * Shows a four-column grid of enterprise configurations to an account whose role type is
 * POLICEMAN, and tapping a cell opens EnterpriseListActivity with that item. initData reads the
 * stored login account and calls loadData only for that role. loadData fetches the list off the
 * main thread, then builds the adapter on the main thread. The grid's container is hidden by
 * initView and made visible only after a response that passes the error check, so accounts with
 * other roles see nothing.
 */
package com.zenrira.collectinfo.activity

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.adapter.PoliceHomeAdapter
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.interfaces.OnDragRecyclerViewTouchListener
import com.zenrira.collectinfo.model.EnterpriseConfig
import com.zenrira.collectinfo.model.LoginAccount
import com.zenrira.collectinfo.util.Quicker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_all_industry.*

class AllIndustryActivity : BaseActivity() {
    // Loaded in initData. When it is null or has another role, no when branch matches, so nothing
    // loads and clicks do nothing.
    private var loginAccount: LoginAccount? = null

    // Replaced by the response list, and the adapter is built from that same list, so the click
    // handler's index lookup matches the grid cell.
    private var policeEnterpriseList: MutableList<EnterpriseConfig> = mutableListOf()
    private var policeEnterpriseAdapter: PoliceHomeAdapter? = null

    override fun getLayoutView(): Int {
        return R.layout.activity_all_industry
    }

    override fun initView() {
        (recycleView.parent as ViewGroup).visibility = View.INVISIBLE
    }

    override fun initEvent() {
        recycleView.addOnItemTouchListener(object :
            OnDragRecyclerViewTouchListener(recycleView) {
            override fun onItemClick(vh: RecyclerView.ViewHolder?) {
                super.onItemClick(vh)
                when (loginAccount?.roleType) {
                    "POLICEMAN" -> {
                        val bundle = Bundle()
                        // The adapter position indexes the list directly, and the item is passed
                        // under the key "data".
                        bundle.putSerializable("data", policeEnterpriseList[vh!!.adapterPosition])
                        gotoActivity(
                            this@AllIndustryActivity,
                            EnterpriseListActivity::class.java,
                            bundle
                        )
                    }
                }
            }
        })
    }

    override fun onClick(v: View) {

    }

    override fun initData() {
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount::class.java)
        when (loginAccount?.roleType) {
            "POLICEMAN" -> {
                loadData()
            }
        }
    }

    private fun loadData() {
        tv_hyfl.text = "行业分类"
        // The request runs on a new thread, and results come back on the main thread because
        // handleResponse changes views.
        apiService.getPoliceEnterpriseConfigList()
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                BaseSubscriber<BaseResponse<List<EnterpriseConfig>>>() {
                override fun handleResponse(t: BaseResponse<List<EnterpriseConfig>>?) {
                    // If somethingHappened reports a problem, nothing is done and the container
                    // stays invisible.
                    if (Quicker.somethingHappened(t)) {
                    } else {
                        // A null resultInfo keeps the previous list, which is empty on first load.
                        t?.resultInfo?.let { policeEnterpriseList = it as MutableList<EnterpriseConfig> }
                        recycleView.layoutManager = GridLayoutManager(this@AllIndustryActivity, 4)
                        policeEnterpriseAdapter = PoliceHomeAdapter(policeEnterpriseList)
                        recycleView.adapter = policeEnterpriseAdapter
                        (recycleView.parent as ViewGroup).visibility = View.VISIBLE
                    }
                }
            })
    }
}
