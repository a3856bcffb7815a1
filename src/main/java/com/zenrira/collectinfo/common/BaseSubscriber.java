/*
 * A base RxJava Observer for API calls that surrounds the caller's handleResponse with network
 * feedback. On subscribe it checks connectivity and may show a spinning KProgressHUD; onNext,
 * onComplete and onError each close that dialog, and a timeout also shows a toast. Subclasses
 * supply only handleResponse, and errors are logged here and never reach it.
 */
package com.zenrira.collectinfo.common;

import android.app.Activity;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.zenrira.collectinfo.util.Quicker;
import com.tgcity.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;

import timber.log.Timber;

public abstract class BaseSubscriber<T> implements Observer<T> {

    protected abstract void handleResponse(T o);

    private KProgressHUD mDialog;
    /**
     * 是否显示加载框
     */
    private boolean mShowLoading = true;

    private WeakReference<Activity> mContext;
    private String mLoadingText;

    /**
     * Without an activity, loading is turned off and mContext stays null, so both the connectivity
     * check and the dialog are skipped.
     */
    public BaseSubscriber() {
        mShowLoading = false;
    }

    public BaseSubscriber(Activity context) {
        activity = context;
        this.mContext = new WeakReference<Activity>(context);
    }

    /**
     * This strong reference is used for toasts, while the dialog is built from the weak mContext.
     */
    private Activity activity;

    public BaseSubscriber(Activity context, boolean showLoading) {
        this(context);
        this.mShowLoading = showLoading;
    }

    public BaseSubscriber(Activity context, String loadingText) {
        this(context);
        this.mLoadingText = loadingText;
    }

    /**
     * 在事件处理前被调用
     */
    @Override
    public void onSubscribe(Disposable disposable) {
        // When offline, this shows a toast, cancels the request and calls onComplete, then returns
        // before any dialog is shown.
        if (mContext != null && !Quicker.isNetworkConnected(mContext.get())) {
            ToastUtils.showShortToast(activity, "网络信号较差，请稍后重试");
            disposable.dispose();
            onComplete();
            return;
        }
        // An already visible dialog is reused, so subscribing this same instance again shows no
        // second spinner.
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        //是否显示对话框
        if (!mShowLoading) {
            return;
        }

        if (mDialog == null && mContext != null) {
            mDialog = KProgressHUD.create(mContext.get())
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5f)
                    .setCancellable(true);
        }

        if (!TextUtils.isEmpty(mLoadingText)) {
            mDialog.setLabel(mLoadingText);
        }

        mDialog.show();
    }

    /**
     * 正常完成后被调用
     */
    @Override
    public void onComplete() {
        dismissDialog();
    }

    /**
     * 得到正常结果
     */
    @Override
    public void onNext(T t) {
        // The dialog is dismissed before handleResponse runs, so a handler that opens its own UI
        // finds the spinner already gone.
        dismissDialog();
        handleResponse(t);
    }


    /**
     * 当异常产生并结束时被调用
     */
    @Override
    public void onError(Throwable e) {
        Timber.e(e);
        // Only a timeout gets a toast here; any other error is logged and the dialog is closed
        // without a message.
        if (e instanceof SocketTimeoutException)  //网络超时
        {
            ToastUtils.showShortToast(activity, "网络连接超时，请稍后重试");
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
