/*
 * Builds the home tab, which has a banner carousel, a vertically scrolling notice line, a
 * role-dependent grid of modules or enterprises, and an editable grid of apps. initData reads the
 * saved login account, picks the grid content by roleType (ENTERPRISE or POLICEMAN) and starts the
 * network loads. Each load runs on a new thread, delivers on the main thread, and refills in place
 * a list that an adapter was built from before notifying it. The app grid is restored from the
 * HOME_APP_COLLECTION preference on every onStart. It is written back after a delete, a Done tap
 * or a server load. Pull to refresh reruns the banner, notice and role loads through loadData.
 */
package com.zenrira.collectinfo.fragment

import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.activity.AllAppActivity
import com.zenrira.collectinfo.activity.AllIndustryActivity
import com.zenrira.collectinfo.activity.CommonAddActivity
import com.zenrira.collectinfo.activity.CommonListActivity
import com.zenrira.collectinfo.activity.EnterpriseListActivity
import com.zenrira.collectinfo.activity.InspectPublicActivity
import com.zenrira.collectinfo.activity.PublicNoticeListActivity
import com.zenrira.collectinfo.activity.QuestionListActivity
import com.zenrira.collectinfo.activity.RemoteWebPageActivity
import com.zenrira.collectinfo.adapter.EnterpriseModelAdapter
import com.zenrira.collectinfo.adapter.HomeAppAdapter
import com.zenrira.collectinfo.adapter.HomeViewPagerAdapter
import com.zenrira.collectinfo.adapter.PoliceHomeAdapter
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.common.Constants
import com.zenrira.collectinfo.interfaces.CallbackWrap
import com.zenrira.collectinfo.interfaces.OnDragRecyclerViewTouchListener
import com.zenrira.collectinfo.interfaces.OnItemClickCallback
import com.zenrira.collectinfo.model.CommonEnum
import com.zenrira.collectinfo.model.EnterpriseConfig
import com.zenrira.collectinfo.model.HomeAppCollection
import com.zenrira.collectinfo.model.HomeBannerItem
import com.zenrira.collectinfo.model.LoginAccount
import com.zenrira.collectinfo.model.PagingSearch
import com.zenrira.collectinfo.model.PublicNotice
import com.zenrira.collectinfo.model.RemoteApp
import com.zenrira.collectinfo.util.AutoVerticalScrollTextViewUtil
import com.zenrira.collectinfo.util.Quicker
import com.zenrira.collectinfo.util.checkedAppStatus
import com.zenrira.collectinfo.view.AutoVerticalScrollTextView
import com.zenrira.collectinfo.view.SelfRecyclerView
import com.tmall.ultraviewpager.UltraViewPager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 主页
 *
 */
class HomeNewTabFragment : BaseFragment() {

    /**
     * Passed to HomeViewPagerAdapter in initViewPager and refilled in place by loadPagerData, so
     * the click callback indexes the same list the pager was built from.
     */
    private val pagerData = ArrayList<HomeBannerItem>()
    /**
     * Reassigned by initHomeLocalApps, so the adapter only sees a new list after refreshData is
     * called with it. The casts to ArrayList elsewhere rely on mutableListOf producing an
     * ArrayList on the JVM.
     */
    private var appList = mutableListOf<RemoteApp>()
    /**
     * Holds the notice titles fed to the scrolling text view by resetAutoScrollText.
     */
    private val scrollTextData = mutableListOf<CharSequence>()

    private var policeEnterpriseList = mutableListOf<EnterpriseConfig>()            //警察看的企业列表
    private var policeEnterpriseAdapter: PoliceHomeAdapter? = null
    /**
     * Built from the first config's industryMenus, with the children of one menu spliced in. The
     * ENTERPRISE branch of the grid click indexes it by adapter position.
     */
    private var enterpriseModelList = mutableListOf<EnterpriseConfig.IndustryMenus>()
    private var enterpriseModelAdapter: EnterpriseModelAdapter? = null

    /**
     * Created in initData and destroyed in onDestroy. resetAutoScrollText dereferences it with !!,
     * so notices must not be shown before initData.
     */
    private var avsUtil: AutoVerticalScrollTextViewUtil? = null
    private var loginAccount: LoginAccount? = null      //登录账号信息
    private var homeAppAdapter: HomeAppAdapter? = null
    /**
     * Persisted form of the app grid under the HOME_APP_COLLECTION key. It carries the app list
     * and the app version code.
     */
    private var homeAppCollection: HomeAppCollection? = null
    private var itemTouchHelper: ItemTouchHelper? = null
    private var baseInfoTableName: String? = null
    /**
     * Filled asynchronously by getPlaceConfigType. It stays null until that request succeeds, and
     * the fire-inspection bundle then carries null.
     */
    private var placeConfigType: String? = null

    override fun getLayoutView(): Int {
        return R.layout.fragment_home_new
    }

    /**
     * The Done button starts hidden and is shown only when the app adapter enters long-press mode.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.appRecyclerView).isFocusable = false
        requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView) .setTextColor(resources.getColor(R.color.color_black_2b2b2b))
        requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView).textSize = 15f
        requireView().findViewById<TextView>(R.id.tvComplete).visibility = View.GONE
    }

    override fun initEvent() {
        // Any scroll of the page clears the pull-to-refresh spinner.
        requireView().findViewById<NestedScrollView>(R.id.scrollView)
                .setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false }

        requireView().findViewById<TextView>(R.id.tvComplete).setOnClickListener(this)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.color_blue_0F73EE)
        // The spinner is cleared after 500 ms whatever the state of the requests started by
        // loadData. view? skips this if the view is gone by then.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { loadData()//加载数据
            //设置刷新状态 延迟关闭刷新状态
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).postDelayed({ view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false }, 500)
        }

        // Clicks on the role grid resolve the position against whichever list initData attached
        // for the current role.
        requireView().findViewById<SelfRecyclerView>(R.id.recycleView).addOnItemTouchListener(object : OnDragRecyclerViewTouchListener(requireView().findViewById<SelfRecyclerView>(R.id.recycleView)) {
            override fun onItemClick(vh: RecyclerView.ViewHolder?) {
                super.onItemClick(vh)
                // A null account or any other roleType makes the tap do nothing.
                when (loginAccount?.roleType) {
                    "ENTERPRISE" -> {
                        //跳转到具体模块
                        jumpActivity(enterpriseModelList[vh!!.adapterPosition].moduleConfig.relatedResCode)
                    }
                    "POLICEMAN" -> {
                        //跳转至企业列表
                        val bundle = Bundle()
                        // The whole EnterpriseConfig is passed serialized under "data" to the
                        // enterprise list screen.
                        bundle.putSerializable("data", policeEnterpriseList[vh!!.adapterPosition])
                        gotoActivity(myActivity, EnterpriseListActivity::class.java, bundle)
                    }
                }
            }
        })
    }

    /**
     * Reloads banners, notices and the role grid. The desktop apps and placeConfigType are loaded
     * only from initData and onStart.
     */
    fun loadData() {
        loadPagerData()
        loadPublicNotice()
        when (loginAccount?.roleType) {
            "ENTERPRISE" -> loadEnterpriseConfig()
            "POLICEMAN" -> loadPoliceConfig()
        }
    }

    override fun onStart() {
        super.onStart()
        // Rebuilds the app grid from preferences each time the fragment becomes visible, so
        // changes saved by other screens appear on return.
        initHomeLocalApps()
    }

    override fun initData() {
        // Every role-dependent choice below depends on this stored account. If it is missing,
        // neither role branch runs and the grid stays without an adapter.
        loginAccount = sharedPreferencesUtils.get("loginAccount", LoginAccount::class.java)
        baseInfoTableName = loginAccount?.relatedResCode
        when(loginAccount?.roleType) {
            "ENTERPRISE" -> {
                requireView().findViewById<TextView>(R.id.tv_hyfl).text = "企业信息"
                // Both roles use a four-column grid but different adapters and lists.
                requireView().findViewById<SelfRecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(activity, 4)
                enterpriseModelAdapter = EnterpriseModelAdapter(enterpriseModelList)
                requireView().findViewById<SelfRecyclerView>(R.id.recycleView).adapter = enterpriseModelAdapter
                loadEnterpriseConfig()
                // Fetches the place config type used later by the fire-inspection entry. Only
                // enterprise accounts need it.
                getPlaceConfigType()
            }
            "POLICEMAN" -> {
                requireView().findViewById<TextView>(R.id.tv_hyfl).text = "行业分类"
                requireView().findViewById<SelfRecyclerView>(R.id.recycleView).layoutManager = GridLayoutManager(activity, 4)
                policeEnterpriseAdapter = PoliceHomeAdapter(policeEnterpriseList)
                requireView().findViewById<SelfRecyclerView>(R.id.recycleView).adapter = policeEnterpriseAdapter
                loadPoliceConfig()
            }
        }
        // Sets up the pager and loads banners. loadPagerData is therefore already running when a
        // refresh calls it again.
        initViewPager()

        // Any tap on a notice opens the full notice list, whatever its position.
        avsUtil = AutoVerticalScrollTextViewUtil(requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView))
        avsUtil!!.setOnMyClickListener(object: OnItemClickCallback {
            override fun onItemClick(position: Int) {
                gotoActivity(myActivity, PublicNoticeListActivity::class.java)
            }
        })
        loadPublicNotice()

        // homeAppCollection is replaced only when a saved collection exists. onStart loads it
        // again either way.
        val collection = sharedPreferencesUtils.get("HOME_APP_COLLECTION", HomeAppCollection::class.java)
        if (collection != null) {
            homeAppCollection = collection
        }
        requireView().findViewById<RecyclerView>(R.id.appRecyclerView).layoutManager = GridLayoutManager(activity, 4)
        // The adapter receives appList as it stands now, and initHomeLocalApps hands it later
        // lists through refreshData.
        homeAppAdapter = HomeAppAdapter(appList as ArrayList<RemoteApp>)
        requireView().findViewById<RecyclerView>(R.id.appRecyclerView).adapter = homeAppAdapter
        // ItemTouchHelper drives drag reordering through CallbackWrap around the adapter. The drag
        // itself is started by hand in onLongClick.
        itemTouchHelper = ItemTouchHelper(CallbackWrap(homeAppAdapter!!))
        itemTouchHelper!!.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.appRecyclerView))
        // Shows Done when the adapter switches to long-press mode. Switching back is done in
        // onClick, which also hides the button.
        homeAppAdapter?.onModeChangedListener = object : HomeAppAdapter.OnModeChangedListener {
            override fun onModeChanged(mode: Int) {
                if (HomeAppAdapter.MODE_LONG_PRESS != null && mode == HomeAppAdapter.MODE_LONG_PRESS) {
                    requireView().findViewById<TextView>(R.id.tvComplete).visibility = View.VISIBLE
                }
            }
        }
        // Saves the list right after a delete, with the current app version code. If
        // homeAppCollection is null, both updates are skipped and null is passed to set.
        homeAppAdapter?.onItemDeletedListener = object : HomeAppAdapter.OnItemDeletedListener {
            override fun onItemDeleted(position: Int) {
                if (homeAppCollection != null) {
                    homeAppCollection!!.appList = appList as ArrayList<RemoteApp>
                }
                if (homeAppCollection != null) {
                    homeAppCollection!!.appVersionCode = Quicker.getAppVersionCode(myActivity)
                }
                sharedPreferencesUtils.set("HOME_APP_COLLECTION", homeAppCollection)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.appRecyclerView).addOnItemTouchListener(object : OnDragRecyclerViewTouchListener(requireView().findViewById<RecyclerView>(R.id.appRecyclerView)) {
            override fun onLongClick(vh: RecyclerView.ViewHolder) {
                // The last position cannot be dragged, because loadDesktopApp appends the add
                // entry there. With five apps, positions 0 to 3 drag and position 4 does not.
                if (vh.layoutPosition != appList.size - 1) {
                    itemTouchHelper!!.startDrag(vh)
                }
            }

            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                super.onItemClick(vh)
                clickItem(vh)
            }
        })
    }



    // 加载远程企业模块配置信息
    private fun loadEnterpriseConfig() {
        // Shares the request with loadPoliceConfig, but the enterprise view uses only the first
        // config's industryMenus.
        apiService.policeEnterpriseConfigList
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<List<EnterpriseConfig>>>() {
                    override fun handleResponse(t: BaseResponse<List<EnterpriseConfig>>?) {
                        // A response that Quicker.somethingHappened flags, or an empty result,
                        // leaves the current grid untouched.
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        val data = t?.resultInfo
                        if (data.isNullOrEmpty()) {
                            return
                        }
                        if (data[0]?.industryMenus != null) {
                            enterpriseModelList.clear()
                            enterpriseModelList.addAll(data[0]?.industryMenus!!)
                            // The menu named 防范信息 is replaced by its own children at its position.
                            // For [A, B, C] with B matched and children X, Y, the list becomes [A,
                            // X, Y, C] before sorting.
                            var findPosition = -1
                            var findMenuList = listOf<EnterpriseConfig.IndustryMenus>()
                            for (i in enterpriseModelList.indices) {
                                if ("防范信息" == enterpriseModelList[i].menuConfig.menuName) {
                                    findPosition = i
                                    findMenuList = enterpriseModelList[i].children.toMutableList()
                                    break
                                }
                            }
                            // If no menu matches, the list keeps the server's entries and is only
                            // sorted.
                            if (findPosition != -1) {
                                enterpriseModelList.removeAt(findPosition)
                                enterpriseModelList.addAll(findPosition, findMenuList)
                            }
                            // Sorts the adapter's list in place by menuConfig.sort. Kotlin's
                            // sortBy puts null keys first and keeps the existing order for equal
                            // keys, so expanded children with the same sort value stay in their
                            // original order.
                            enterpriseModelList.sortBy { s -> s.menuConfig?.sort }
                            enterpriseModelAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        // The refresh layout is made visible only when the request completes.
                        // RxJava calls onError instead of onComplete on failure, so this line is
                        // skipped then. The view is gone if the user left before the answer came.
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.visibility = View.VISIBLE
                    }
                })
    }

    // 加载远程企业模块配置信息
    private fun loadPoliceConfig() {
        // The police view shows every returned enterprise config. A null resultInfo keeps the
        // previous list.
        apiService.policeEnterpriseConfigList
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<List<EnterpriseConfig>>>() {
                    override fun handleResponse(t: BaseResponse<List<EnterpriseConfig>>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }
                        t?.resultInfo?.let { 
                            policeEnterpriseList.clear()
                            policeEnterpriseList.addAll(it)
                            policeEnterpriseAdapter?.notifyDataSetChanged()
                        }
                    }

                    override fun onComplete() {
                        super.onComplete()
                        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Restores the app grid. When the saved collection holds an empty list, it fetches the
     * server's default apps instead.
     */
    private fun initHomeLocalApps() {
        homeAppCollection = sharedPreferencesUtils.get("HOME_APP_COLLECTION",
                HomeAppCollection::class.java)
        if (homeAppCollection == null) {
            homeAppCollection = HomeAppCollection()
        }
        // A non-null empty saved list triggers the server load and returns. The adapter is
        // refreshed later from loadDesktopApp's callback.
        if (homeAppCollection?.appList != null && homeAppCollection?.appList!!.isEmpty()) {
            appList = mutableListOf()
            loadDesktopApp()
            return
        }
        appList = (homeAppCollection?.appList)!!
        // refreshData hands the adapter the new list object, because appList was reassigned above.
        homeAppAdapter?.refreshData(appList as ArrayList<RemoteApp>?)
        homeAppAdapter?.notifyDataSetChanged()
    }

    /**
     * Taps act only in MODE_NORMAL, so taps during long-press editing are ignored.
     */
    private fun clickItem(vh: RecyclerView.ViewHolder) {
        val app = appList[vh.adapterPosition]
        // Apps are recognised by comparing appName with string resources, so the names must match
        // those resources exactly.
        if (homeAppAdapter?.mode == HomeAppAdapter.MODE_NORMAL) {
            if (app.appName == getString(R.string.inspect_public)) {
                gotoActivity(myActivity, InspectPublicActivity::class.java)

            } else if (app.appName == getString(R.string.fire_inspect)) {//消防检查
                when(loginAccount?.roleType) {
                    "ENTERPRISE" -> {
                        val bundle = Bundle()
                        bundle.putInt("formType", 0)
                        bundle.putInt("controType", Constants.PLACE_MANAGE)
                        bundle.putString("placeType", loginAccount?.companyType)
                        bundle.putString("placeId", loginAccount?.companyPartyId?:null)
                        // Enterprise accounts open the question list for their own company, with
                        // form type 0 and the PLACE_MANAGE control type.
                        bundle.putString("placeConfigType", placeConfigType)
                        gotoActivity(myActivity, QuestionListActivity::class.java, bundle)
                    }
                    "POLICEMAN" -> {
                        gotoActivity(myActivity, AllIndustryActivity::class.java)
                    }
                }

            } else if (app.appName == getString(R.string.home_add)) {
                gotoActivity(myActivity, AllAppActivity::class.java)
            }

            // Runs for every tapped app in normal mode, including the three named entries handled
            // above.
            checkedAppStatus(app, myActivity)
        }
    }

    // 获取安全桌面列表
    private fun loadDesktopApp() {
        // Fetches the default app set, appends the add entry, shows the result and saves it with
        // the current version code.
        apiService.listDesktopApp()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<List<RemoteApp>>>() {
                    override fun handleResponse(t: BaseResponse<List<RemoteApp>>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }

                        val data = t?.resultInfo
                        // An empty or null result keeps appList as is. The add entry is still
                        // appended below.
                        if (data != null && data.isNotEmpty()) {
                            appList.clear()
                            (appList).addAll(data)
                        }

                        // A synthetic entry that clickItem recognises by its home_add name and
                        // that opens AllAppActivity.
                        val addVirApp = RemoteApp()
                        // The activity's strings: the fragment may be detached when the answer comes.
                        addVirApp.appName = myActivity.getString(R.string.home_add)
                        addVirApp.packageName = myActivity.getString(R.string.local_package_name)
                        // The add entry is appended only when appList holds no equal RemoteApp, as
                        // RemoteApp's equality decides, so repeated loads do not add it twice.
                        if (!appList.contains(addVirApp)) {
                            appList.add(addVirApp)
                        }

                        // The adapter gets the list object that appList now refers to, which
                        // initHomeLocalApps replaced before this request.
                        homeAppAdapter?.refreshData(appList as ArrayList<RemoteApp>?)
                        homeAppAdapter?.notifyDataSetChanged()

                        // homeAppCollection is non-null here because initHomeLocalApps creates one
                        // before calling this.
                        homeAppCollection?.appVersionCode = Quicker.getAppVersionCode(myActivity)
                        homeAppCollection?.appList = appList as ArrayList<RemoteApp>?

                        sharedPreferencesUtils.set("HOME_APP_COLLECTION", homeAppCollection)
                    }
                })
    }

    /**
     * Clears the previous rotation before starting it again with the fresh titles.
     */
    private fun resetAutoScrollText() {
        avsUtil!!.reset()
        avsUtil!!.setData(scrollTextData as ArrayList<CharSequence>)
                .start()
    }

    /**
     * Wires banner taps to open the banner's jumpUrl in the web page screen, then styles the
     * indicator and loads the banners.
     */
    private fun initViewPager() {
        val adapter = HomeViewPagerAdapter(pagerData)
        adapter.setOnItemClickCallback(object : OnItemClickCallback {
            override fun onItemClick(position: Int) {
                if (!pagerData.isEmpty()) {
                    // The modulo keeps a looping position inside the list. With three banners,
                    // position 7 gives 7 % 3 = 1, the second banner.
                    val item = pagerData[position % pagerData.size]
                    val bundle = Bundle()
                    bundle.putString("url", item.jumpUrl)
                    gotoActivity(myActivity, RemoteWebPageActivity::class.java, bundle)
                }
            }
        })
        requireView().findViewById<UltraViewPager>(R.id.viewPager).adapter = adapter
        setIndicator()
        loadPagerData()
    }

    /**
     * Styles the indicator as dots at the bottom end, with sizes converted from dp. The pager is
     * set to loop and to scroll every 3000 ms.
     */
    private fun setIndicator() {
        requireView().findViewById<UltraViewPager>(R.id.viewPager).initIndicator()
        //设置indicator样式
        requireView().findViewById<UltraViewPager>(R.id.viewPager).indicator
                .setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(resources.getColor(R.color.color_blue_0F73EE))
                .setNormalColor(resources.getColor(R.color.color_gray_CAE4F3))
                .setRadius(Quicker.dp2px(myActivity, 3.5f))
                .setIndicatorPadding(Quicker.dp2px(myActivity, 17f))
                .setGravity(Gravity.END or Gravity.BOTTOM)
                .setMargin(0, 0, Quicker.dp2px(myActivity, 30f), Quicker.dp2px(myActivity, 26f))
                .build()
        //设置滚动属性
        requireView().findViewById<UltraViewPager>(R.id.viewPager).setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        requireView().findViewById<UltraViewPager>(R.id.viewPager).setInfiniteLoop(true)
        requireView().findViewById<UltraViewPager>(R.id.viewPager).setAutoScroll(3000)
    }

    /**
     * A flagged or empty response keeps the banners already shown.
     */
    private fun loadPagerData() {
        apiService.homeBannerList
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<ArrayList<HomeBannerItem>>>() {
                    override fun handleResponse(t: BaseResponse<ArrayList<HomeBannerItem>>?) {
                        // Nothing to show once the user left before the answer came.
                        if (Quicker.somethingHappened(t) || view == null) {
                            return
                        }
                        val data = t?.resultInfo
                        if (data != null && data.isNotEmpty()) {
                            pagerData.clear()
                            pagerData.addAll(data)
                            requireView().findViewById<UltraViewPager>(R.id.viewPager).refresh()
                            // With one banner, auto scroll and the indicator are turned off. With
                            // two or more, setIndicator turns them back on, which matters after a
                            // refresh grows the list.
                            if (pagerData.size < 2) {
                                requireView().findViewById<UltraViewPager>(R.id.viewPager).disableAutoScroll()
                                requireView().findViewById<UltraViewPager>(R.id.viewPager).disableIndicator()
                            } else {
                                setIndicator()
                            }
                        }
                    }
                })
    }

    /**
     * A flagged response or one with no records hides the notice row through the view returned by
     * getMyParent. Otherwise the titles replace the old ones and the row is shown.
     */
    private fun loadPublicNotice() {
        apiService.listPubliceNotice(1, 5)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<PagingSearch<PublicNotice>>>() {
                    override fun handleResponse(t: BaseResponse<PagingSearch<PublicNotice>>?) {
                        // Nothing to show once the user left before the answer came.
                        if (view == null) {
                            return
                        }
                        if (Quicker.somethingHappened(t)) {
                            val parent = getMyParent(requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView))
                            parent.visibility = View.GONE
                            return
                        }
                        val result = t?.resultInfo
                        val data = result?.records
                        if (data.isNullOrEmpty()) {
                            val parent = getMyParent(requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView))
                            parent.visibility = View.GONE
                            return
                        }
                        // Titles are collected in the order the records arrive, and that is the
                        // order they scroll in.
                        scrollTextData.clear()
                        for (item in data) {
                            scrollTextData.add(item?.title!!)
                        }
                        val parent = getMyParent(requireView().findViewById<AutoVerticalScrollTextView>(R.id.avsTextView))
                        parent.visibility = View.VISIBLE
                        resetAutoScrollText()
                    }
                })
    }

    /**
     * Done leaves edit mode, hides itself and saves the current order.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvComplete -> {//完成
                homeAppAdapter!!.setMode(HomeAppAdapter.MODE_NORMAL)
                requireView().findViewById<TextView>(R.id.tvComplete).visibility = View.GONE
                // Stores a new HomeAppCollection built from appList, so the version code set in
                // onItemDeleted and loadDesktopApp is not written here.
                sharedPreferencesUtils.set("HOME_APP_COLLECTION", HomeAppCollection(appList as ArrayList<RemoteApp>?))

            }
        }
    }

    /**
     * A null or blank code opens nothing. The code is forwarded as table_name.
     */
    private fun jumpActivity(code: String?) {
        if (code.isNullOrBlank()){
            return
        }
        val bundle = Bundle()
        bundle.putString("table_name", code)
        // These three codes open the add form with request code 8. Every other code opens the list
        // screen.
        if (code == "nb_nbzddw" || code == "nb_dwjbxx" || code == "yt_csjbxx") {
            gotoActivity(myActivity, CommonAddActivity::class.java, bundle, 8)
        } else {
            gotoActivity(myActivity, CommonListActivity::class.java, bundle)
        }
    }

    /**
     * loginAccount is dereferenced with !!, so this must run only after initData has loaded the
     * account. It runs only from the ENTERPRISE branch.
     */
    private fun getPlaceConfigType() {
        val relatedResCode = loginAccount!!.relatedResCode

        // Without a related resource code, placeConfigType stays null.
        if (TextUtils.isEmpty(relatedResCode)) {
            return
        }

        apiService.getPlaceConfigType(relatedResCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<CommonEnum>>() {
                    override fun handleResponse(t: BaseResponse<CommonEnum>?) {
                        if (Quicker.somethingHappened(t)) {
                            return
                        }

                        // A flagged response leaves the previous value, which is null unless an
                        // earlier call succeeded.
                        placeConfigType = t?.resultInfo?.codeId
                    }
                })
    }

    /**
     * Stops the notice rotation when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (avsUtil != null) {
            avsUtil!!.destroy()
        }
    }

}
