/*
 * Builds the "mine" profile tab: initData reads the saved LoginAccount from shared preferences and
 * fills in the avatar and name, onStart fetches the unread notice count, and clicks either open
 * other screens or start an avatar change. An avatar change goes from onClick to the image picker
 * activity, back through onActivityResult, then into uploadImg. The upload response updates
 * loginAccount, saves it again under the same "loginAccount" key and reloads the avatar.
 * loginAccount is the shared state, and checkUnreadNoticeCount does nothing until initData has
 * loaded an account with an id.
 */
package com.zenrira.collectinfo.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.zenrira.collectinfo.R
import com.zenrira.collectinfo.activity.FeedbackActivity
import com.zenrira.collectinfo.activity.InspectRecordListActivity
import com.zenrira.collectinfo.activity.ModifyPasswordActivity
import com.zenrira.collectinfo.activity.NoticeListActivity
import com.zenrira.collectinfo.activity.SettingsActivity
import com.zenrira.collectinfo.common.BaseResponse
import com.zenrira.collectinfo.common.BaseSubscriber
import com.zenrira.collectinfo.model.FileInfo
import com.zenrira.collectinfo.model.LoginAccount
import com.zenrira.collectinfo.util.ImageUtil
import com.zenrira.collectinfo.util.Quicker
import com.zenrira.collectinfo.util.glid.GlideImgManager
import com.zenrira.collectinfo.view.CommonItemView
import com.tgcity.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class MineTabFragment : BaseFragment() {

    companion object {
        /**
         * Request code passed to startActivityForResult in onClick and matched again in
         * onActivityResult.
         */
        private val IMAGE_PICKER_HEAD: Int = 11
    }

    /**
     * Copy of the account stored under "loginAccount". It stays null until initData runs and is
     * written back after each successful avatar upload.
     */
    private var loginAccount: LoginAccount? = null

    /**
     * Each registered view routes to this fragment's onClick, which picks the action by view id.
     */
    override fun initEvent() {
        requireView().findViewById<RelativeLayout>(R.id.rlHeadContainer).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(this)
        requireView().findViewById<CommonItemView>(R.id.civInspectRecord).setOnClickListener(this)
        requireView().findViewById<CommonItemView>(R.id.civSetting).setOnClickListener(this)
        requireView().findViewById<CommonItemView>(R.id.civUpdatePassword).setOnClickListener(this)
        requireView().findViewById<CommonItemView>(R.id.civNotice).setOnClickListener(this)
        requireView().findViewById<CommonItemView>(R.id.civFeedback).setOnClickListener(this)
    }

    public override fun initData() {
        loginAccount = sharedPreferencesUtils.get(
            "loginAccount",
            LoginAccount::class.java
        )
        // The avatar path comes from the account's stored file object, so a null account or file
        // object passes a null path.
        GlideImgManager.setAvatar(context, loginAccount?.fileObj?.filePath
            , requireView().findViewById(R.id.ivAvatar))
        requireView().findViewById<TextView>(R.id.tvName).text = loginAccount?.trueName
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from another screen refreshes the notice count.
        checkUnreadNoticeCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only avatar picker results are handled here, and any other request or result code is
        // ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == IMAGE_PICKER_HEAD) {
                val images = data?.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                // The picker runs in single-select mode (set in onClick), so the first item is the
                // chosen image.
                val imagePath = images[0].path
                uploadImg(imagePath)
            }
        }
    }

    /**
     * Compresses the image and sends it as multipart part "file" typed image/jpeg, together with
     * "jpg" and the account id.
     */
    private fun uploadImg(imagePath: String) {
        val files = ArrayList<MultipartBody.Part>()
        val file = ImageUtil.getCompressFile(myActivity, imagePath)
        if (file != null) {
            val requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            files.add(MultipartBody.Part.createFormData("file", file.name, requestBody))
        }

        // The upload call needs at least one part
        if (files.isEmpty()) {
            files.add(MultipartBody.Part.createFormData("", ""))
        }

        // The request runs on a new thread and the result is delivered on the main thread, so the
        // callback can touch views.
        apiService.uploadHeadImage(files, "jpg", loginAccount!!.id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<FileInfo>>() {
                    override fun handleResponse(response: BaseResponse<FileInfo>?) {
                        // When Quicker.somethingHappened flags the response, only the failure
                        // toast is shown and the account is left unchanged.
                        if (Quicker.somethingHappened(response)) {
                            ToastUtils.showShortToast(context, "图片上传失败")
                            return
                        }

                        val path = when {
                            response?.resultInfo != null -> response.resultInfo.filePath
                            else -> null
                        }

                        // Keeping the returned file info in the saved account lets the next
                        // initData show the new avatar.
                        loginAccount?.fileObj = response?.resultInfo
                        sharedPreferencesUtils.set("loginAccount", loginAccount)
                        // The view is gone when the user left before the answer came; the saved
                        // account above still carries the new avatar.
                        view?.let { GlideImgManager.setAvatar(context, path, it.findViewById(R.id.ivAvatar)) }
                        ToastUtils.showShortToast(context, "上传成功")
                    }
                })
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.ivAvatar -> {
                val imagePicker = ImagePicker.getInstance()
                // Single selection with cropping, saving the crop as a rectangle.
                imagePicker.isMultiMode = false
                imagePicker.isCrop = true
                imagePicker.isSaveRectangle = true
                startActivityForResult(Intent(myActivity, ImageGridActivity::class.java)
                        , IMAGE_PICKER_HEAD)
            }

            R.id.civInspectRecord -> {
                gotoActivity(myActivity, InspectRecordListActivity::class.java)
            }

            R.id.civSetting -> {
                gotoActivity(myActivity, SettingsActivity::class.java)
            }

            R.id.civUpdatePassword -> {
                gotoActivity(myActivity, ModifyPasswordActivity::class.java)
            }

            R.id.civNotice -> {
                gotoActivity(myActivity, NoticeListActivity::class.java)
            }

            R.id.civFeedback -> {
                gotoActivity(myActivity, FeedbackActivity::class.java)
            }
        }
    }

    private fun checkUnreadNoticeCount() {
        // Without a loaded account id there is nothing to query, so the badge stays as it is.
        val userId = loginAccount?.id ?: return
        apiService.getNoticeUnreadCount(userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<BaseResponse<Int>>() {
                    override fun handleResponse(response: BaseResponse<Int>?) {
                        if (Quicker.somethingHappened(response)) {
                            return
                        }
                        // A null result counts as zero. For example, 3 shows "3", while 0 sets ""
                        // and clears any earlier count.
                        val count = response?.resultInfo ?: 0
                        // The view is null once the fragment's view is gone, and then the update
                        // is skipped.
                        view?.findViewById<CommonItemView>(R.id.civNotice)
                                ?.setRightText(if (count > 0) count.toString() else "")
                    }
                })
    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_main_tab_6
    }

    override fun initView() {

    }
}
