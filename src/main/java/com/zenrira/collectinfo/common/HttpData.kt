/*
 * Wraps ApiService calls in one shared HttpData object that runs each request on a new thread,
 * delivers results on the Android main thread and routes them into a SimpleCallBack. The public
 * request methods pass their Observable to the toObservable overloads, which fill in defaults and
 * end in the four-argument version. There, a BaseResponse that Quicker.somethingHappened flags
 * becomes callBack.onError. A good response goes to handleResponse with only resultInfo, or to
 * handleBaseResponse with the whole response. apiService is set only when getInstance first
 * creates the object.
 */
package com.zenrira.collectinfo.common

import android.text.TextUtils
import com.zenrira.collectinfo.model.CommonEnum
import com.zenrira.collectinfo.model.FileInfo
import com.zenrira.collectinfo.util.Quicker
import com.tgcity.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.SocketTimeoutException

import timber.log.Timber

class HttpData {

    companion object {
        private var httpData: HttpData? = null
        private var apiService: ApiService? = null

        /**
         * Synchronized, so concurrent first calls build only one HttpData; later calls return the
         * cached one and keep the apiService fetched the first time.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(): HttpData =
                httpData
                        ?: HttpData().apply {
                            httpData = this
                            apiService = BaseApplication.getApiService()
                        }

        val instance: HttpData @JvmName("instance") get() = getInstance()
    }

    /**
     * Default path: only resultInfo reaches the callback, and failure messages are toasted.
     */
    private fun <T> toObservable(obs: Observable<BaseResponse<T>>?, callBack: SimpleCallBack<T>) {
        toObservable(false, obs, callBack)
    }

    private fun <T> toObservable(allDataForm: Boolean, obs: Observable<BaseResponse<T>>?, callBack: SimpleCallBack<T>) {
        toObservable(allDataForm, true, obs, callBack)
    }

    private fun <T> toObservable(allDataForm: Boolean, toastErrorMsg: Boolean, obs: Observable<BaseResponse<T>>?, callBack: SimpleCallBack<T>) {
        // A null Observable, as when apiService is null, makes the whole chain a no-op, and
        // callBack gets no call at all.
        obs?.subscribeOn(Schedulers.newThread())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : Observer<BaseResponse<T>> {
                    private var disposable: Disposable? = null

                    override fun onComplete() {
                        callBack.onComplete()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // The network check happens at subscription; when offline, the user gets a
                        // toast, the request is cancelled and the callback gets onComplete.
                        if (!Quicker.isNetworkConnected(BaseApplication.application)) {
                            ToastUtils.showShortToast(BaseApplication.application, "网络信号较差，请稍后重试")
                            d.dispose()
                            onComplete()
                        }
                    }

                    override fun onNext(t: BaseResponse<T>) {
                        // A failed response never reaches handleResponse or handleBaseResponse; it
                        // goes to callBack.onError with msg as the message, and no onComplete follows.
                        if (Quicker.somethingHappened(t)) {
                            if (!TextUtils.isEmpty(t.msg) && toastErrorMsg) {
                                ToastUtils.showShortToast(BaseApplication.application, t.msg)
                            }
                            disposable?.dispose()
                            // Calling this Observer's own onError reuses its logging and timeout
                            // check before callBack.onError.
                            onError(Throwable(t.msg))
                            return
                        }
                        // With allDataForm true the callback sees the whole BaseResponse,
                        // including msg; otherwise it gets only resultInfo.
                        if (allDataForm) {
                            callBack.handleBaseResponse(t)
                        } else {
                            callBack.handleResponse(t.resultInfo)
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        e.let {
                            // Only a SocketTimeoutException gets an extra toast here; every error,
                            // including the Throwable built from a failed response in onNext, is
                            // logged and passed on.
                            if (it is SocketTimeoutException) {
                                ToastUtils.showShortToast(BaseApplication.application, "网络连接超时，请稍后重试")
                            }
                            callBack.onError(e)
                        }
                    }
                })
    }


    /**
     * Sends data to getEnumList and hands the decoded list to callBack through the default path;
     * getFile works the same way with getFiles.
     */
    fun commonEnum(data: String, callBack: SimpleCallBack<List<CommonEnum>>) {
        toObservable(apiService?.getEnumList(data), callBack)
    }

    fun getFile(data: String, callBack: SimpleCallBack<List<FileInfo>>) {
        toObservable(apiService?.getFiles(data), callBack)
    }


}
