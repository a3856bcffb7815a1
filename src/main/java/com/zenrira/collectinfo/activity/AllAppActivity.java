/*
 * Shows a tabbed pager with one AppListFragment per sub-app type fetched from the server.
 * BaseActivity calls initView first to find the TabLayout and ViewPager, then initData, whose
 * request builds the pages and links the tabs once the response arrives on the main thread. A
 * failed or empty response leaves the pager without an adapter and the tabs empty.
 */
package com.zenrira.collectinfo.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.adapter.TabPagerAdapter;
import com.zenrira.collectinfo.common.BaseResponse;
import com.zenrira.collectinfo.common.BaseSubscriber;
import com.zenrira.collectinfo.fragment.AppListFragment;
import com.zenrira.collectinfo.model.CommonEnum;
import com.zenrira.collectinfo.util.Quicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AllAppActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void initView() {
        tabLayout = findView(R.id.tablayout);
        viewPager = findView(R.id.viewpager);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // The request runs on a new thread and the callback on the main thread, which the adapter
        // and tab updates below require.
        apiService.listSubAppTypes()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<List<CommonEnum>>>() {

                    @Override
                    protected void handleResponse(BaseResponse<List<CommonEnum>> returnData) {
                        if (Quicker.somethingHappened(returnData)) {
                            return;
                        }
                        List<CommonEnum> list = returnData.getResultInfo();
                        if (list == null || list.isEmpty()) {
                            return;
                        }
                        // One fragment per type keeps the fragment list and the type list the same
                        // length; three types give three pages.
                        List<Fragment> fragments = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            fragments.add(new AppListFragment());
                        }
                        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, list);
                        viewPager.setAdapter(adapter);
                        // Called after setAdapter so the tabs are built from the pages the adapter
                        // already holds.
                        tabLayout.setupWithViewPager(viewPager);
                    }
                });
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_all_apps;
    }

    @Override
    public void onClick(View v) {

    }
}
