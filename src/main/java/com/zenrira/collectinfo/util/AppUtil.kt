/*
 * Holds top-level helpers that map table codes to Chinese display names, return fixed lists of
 * field codes, break text after n characters, and launch or install another app described by
 * RemoteApp. checkedAppStatus starts an installed third-party app and passes the stored account,
 * decrypted password and token as intent extras. If the app is missing, it asks the user first and
 * then hands off to downLoadApk. downLoadApk downloads the APK through XUpdate, shows a progress
 * dialog and starts the install.
 */
package com.zenrira.collectinfo.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.zenrira.collectinfo.common.BaseApplication
import com.zenrira.collectinfo.model.RemoteApp
import com.zenrira.collectinfo.view.dialog.ConfirmDialog
import com.tgcity.utils.ToastUtils
import com.xuexiang.xupdate.UpdateManager
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate._XUpdate
import com.xuexiang.xupdate.service.OnFileDownloadListener

import java.io.File

/**
 * Several codes share one label, such as "yt_cyry" and "nb_cyry", and any unlisted code gives an
 * empty string.
 */
fun getTableNameCN(tableNameEn: String): String {
    return when (tableNameEn) {
        "yt_jdcxl" -> "机动车修理信息"
        "yt_cyry", "nb_cyry" -> "从业人员"
        "yt_kyqk" -> "可疑情况"
        "yt_qczl" -> "汽车租赁信息"
        "nb_dwjbxx", "yt_csjbxx" -> "单位基本信息"
        "nb_nbzddw" -> "重点单位认定信息"
        "nb_nbzzcy" -> "组织成员信息"
        "nb_zdgwry" -> "重点岗位人员"
        "yt_ks" -> "开锁信息"
        "nb_ffxx_zdff" -> "制度防"
        "nb_ffxx_jf" -> "技防"
        "nb_ffxx_wf" -> "物防"
        "nb_sygx" -> "散装油购销"
        "nb_zdbw" -> "重点部位"
        "yt_erscjy" -> "二手车交易信息"
        "yt_ffsbxx" -> "安全防范设备信息"
        "yt_fjwpjy" -> "废旧物品交易信息"
        else -> ""
    }
}

/**
 * Each call builds a new mutable list, so a caller can change it without affecting other callers.
 */
fun getInputDisableList(): MutableList<String> {
    return mutableListOf("DWMC", "ZRMJ_XM", "ZRMJ_JH")
}

fun getPickDisableList(): MutableList<String> {
    return mutableListOf("DWLX", "YLTHCSLXDM")
}

/**
 * Inserts one line break after the first n characters: "abcdef" with n=4 gives "abcd\nef", and
 * text of length n or less comes back unchanged. The text must not be null.
 */
fun getFirstLineN(text: String?, n: Int): String {
    var result = text!!
    if (result.length > n) {
        result = result.substring(0, n) + "\n" + result.substring(n, result.length)
    }
    return result
}


/**
 * Apps that are not third-party are ignored.
 */
fun checkedAppStatus(app: RemoteApp, ctx: Context) {
    if (app.isThirdApp) {
        if (Quicker.checkPackInfo(app.packageName, ctx.applicationContext)) {
            try {
                val sharedPreferencesUtils = BaseApplication.getSharedPreferencesUtils()
                val intent = Intent()
                // The app's loginApi is the intent data URI, and setPackage limits the target to
                // that package.
                intent.data = Uri.parse(app.loginApi)
                intent.setPackage(app.packageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val userAccount: String = sharedPreferencesUtils.get("USER_ACCOUNT")
                val password: String = sharedPreferencesUtils.get("password")
                val pKey: String = sharedPreferencesUtils.get("p_key")
                // The password is stored encrypted and is decrypted with the stored "p_key" before
                // it is passed on.
                val realPassword = AESUtil.decrypt(password, pKey)
                intent.putExtra("account", userAccount)
                intent.putExtra("password", realPassword)
                intent.putExtra("token", sharedPreferencesUtils.get("token"))
                ctx.startActivity(intent)
            } catch (e: Exception) {
                ToastUtils.showShortToast(ctx.applicationContext, "配置信息有误，无法启动该应用")
            }
        } else {
            val confirmDialog = ConfirmDialog.Builder(ctx)
            confirmDialog.setMessage("应用暂未安装，立即安装？")
            confirmDialog.setPositiveListener { _, _ ->
                downLoadApk(app, ctx)
            }
            confirmDialog.create().show()
        }
    }
}

fun downLoadApk(remoteApp: RemoteApp, ctx: Context) {
    val xUpdateManager: UpdateManager = XUpdate.newBuild(ctx)
            .apkCacheDir(FileUtil.getApkSavedPath(ctx.applicationContext))
            .build()

    // Downloads from the file path of the app's apkFile into the APK cache directory set above.
    xUpdateManager.download(remoteApp.apkFile.filePath, object: OnFileDownloadListener {
        override fun onStart() {
            HProgressDialogUtils.showHorizontalProgressDialog(ctx, "下载进度", false)
        }

        override fun onProgress(progress: Float, total: Long) {
            // Progress is scaled by 100 to a whole percent, so 0.456 becomes 46.
            HProgressDialogUtils.setProgress(Math.round(progress * 100))
        }

        override fun onCompleted(file: File): Boolean {
            HProgressDialogUtils.cancel()
            // The dialog is closed first, then the downloaded file is handed to the installer
            // using the application context.
            _XUpdate.startInstallApk(ctx.applicationContext, file)
            return false
        }

        override fun onError(throwable: Throwable) {
            HProgressDialogUtils.cancel()
        }
    })
}
