package com.zenrira.collectinfo.activity

import com.zenrira.collectinfo.common.AndroidBug5497Workaround

/**
 * Dialog activity that also resizes its layout for the soft keyboard.
 */
abstract class BaseInputMethodActivity : BaseDialogActivity() {
    override fun phoneInputMethod() {
        // Resize the content when the soft keyboard shows or hides
        AndroidBug5497Workaround.assistActivity(this)
    }
}
