/*
 * Holds only a ProgressBar and is not cancelable, so back presses and taps outside leave it
 * showing until the caller dismisses it.
 */
package com.teltevex.aa.dialog

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** A spinner shown while something loads. */
class DialogProgress(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        setCancelable(false)
    }
}
