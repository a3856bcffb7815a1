/*
 * Lazily builds one cancellable spinning progress HUD per activity and reuses it. showDialog
 * returns early while the HUD is visible or when showLoading is false, so it never shows twice.
 * The label comes from loadingText whenever that text is not empty.
 */
package com.zenrira.collectinfo.activity

import com.kaopiz.kprogresshud.KProgressHUD
import com.tgcity.utils.StringUtils

abstract class BaseDialogActivity : BaseActivity() {
    var mDialog: KProgressHUD? = null
    var loadingText: String? = null
    fun showDialog(showLoading: Boolean) {
        if (mDialog == null) {
            // The HUD is created even when showLoading is false, so a later call reuses it.
            mDialog = KProgressHUD.create(baseActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f)
                .setCancellable(true)
        }
        if (mDialog != null && mDialog!!.isShowing) {
            return
        }
        if (!showLoading) {
            return
        }
        if (!StringUtils.isEmpty(loadingText) && mDialog != null) {
            mDialog!!.setLabel((loadingText)!!)
        }
        if (mDialog != null) {
            mDialog!!.show()
        }
    }

    fun dismissDialog() {
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
    }

    // A dialog still showing when the screen goes would leak its window.
    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }
}
