/*
 * Base for the app's fragments. onCreateView inflates the layout named by getLayoutView, gives it
 * the page background and calls the onAfterCreateView hook. onActivityCreated then fetches the
 * preferences helper and ApiService, turns off split touches across the view tree, and calls
 * initView, initEvent and initData in that order. Subclasses rely on that order: views are found
 * before events are wired and before data is loaded. The class also keeps the attached Activity
 * for getMyActivity and turns visibility hints into onVisible and onInvisible calls.
 */
package com.zenrira.collectinfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrira.collectinfo.R;
import com.zenrira.collectinfo.common.ApiService;
import com.zenrira.collectinfo.common.BaseApplication;
import com.zenrira.collectinfo.util.SharedPreferencesManager;

/**
 * @ClassName: BaseFragment
 * @Description: 所有fragment的基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * 上下文
     */
    public Activity activity;
    protected ViewGroup rootView;

    public SharedPreferencesManager sharedPreferencesUtils;
    public ApiService apiService;
    protected boolean isVisible;

    public BaseFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent. Subclasses reach views through findView and may repaint the
        // background set below, as AppListFragment does in initData.
        rootView = (ViewGroup) View.inflate(getActivity(), getLayoutView(), null);
        rootView.setBackgroundColor(getResources().getColor(R.color.color_page_bg));
        onAfterCreateView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields are still null during onCreateView and onAfterCreateView, because they are
        // set only here, just before the init calls that use them. The cast below requires the
        // application to be a BaseApplication.
        sharedPreferencesUtils = BaseApplication.getSharedPreferencesUtils();
        apiService = ((BaseApplication) getMyActivity().getApplication()).apiService;
        // 使帧布局容器下的控件禁止分割触摸事件
        initSplitMotionEvents(rootView);
        initView();
        initEvent();
        initData();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getMyActivity returns this field, so it is null before attach.
        this.activity = activity;
    }

    /**
     * 使帧布局容器下的控件禁止拆分触摸事件
     */
    public void initSplitMotionEvents(ViewGroup viewGroup) {

        viewGroup.setMotionEventSplittingEnabled(false);//禁止
        // Recurses depth-first, so every nested ViewGroup, not only direct children, has splitting
        // turned off.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                this.initSplitMotionEvents((ViewGroup) viewGroup.getChildAt(i));
            }
        }
    }

    protected <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    protected void gotoActivity(Activity from, Class<?> clazz) {
        gotoActivity(from, clazz, null);
    }

    protected void gotoActivity(Activity from, Class<?> clazz, Bundle bundle) {
        gotoActivity(from, clazz, bundle, -1);
    }

    protected void gotoActivity(Activity from, Class<?> clazz, Bundle bundle, int requestCode) {
        Intent intent = new Intent(from, clazz);
        if (bundle != null) {
            // The target activity receives the bundle nested under the extra key "bundle", not as
            // top-level extras.
            intent.putExtra("bundle", bundle);
        }
        // -1 marks a plain start with no result expected.
        if (requestCode == -1) {
            from.startActivity(intent);
        } else {
            from.startActivityForResult(intent, requestCode);
        }
    }


    public abstract int getLayoutView();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    public void onAfterCreateView() {

    }

    /**
     * 提供给子类重写
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it. isVisible mirrors it, and one of the two
        // hooks runs on each call.
        if (getUserVisibleHint()) {
            this.isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * 可见的时候执行
     */
    public void onVisible() {
    }

    /**
     * 不可见的时候执行
     */
    public void onInvisible() {

    }


    public Activity getMyActivity() {
        return activity;
    }

    public View getMyParent(View view) {
        return (View) view.getParent();
    }

    /**
     * The root view of this fragment; support 28's Fragment has no requireView().
     */
    public final View requireView() {
        // getView is null before onCreateView returns and after the view is destroyed, so this
        // throws at those times.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }
}
