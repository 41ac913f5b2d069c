package com.allenex.agrimisr.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small dialog with a spinner and a title. dialog is the last one shown; callers dismiss it when
 * their request succeeds, and Back closes it where a failure leaves it up.
 */
class CustomProgressBar {

    lateinit var dialog: Dialog

    fun show(context: Context, title: CharSequence?): Dialog {
        val content = LinearLayout(context)
        content.gravity = Gravity.CENTER_VERTICAL
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        content.setPadding(padding, padding, padding, padding)
        content.addView(ProgressBar(context))
        val titleView = TextView(context)
        titleView.text = title
        titleView.setPaddingRelative(padding, 0, 0, 0)
        content.addView(titleView)

        dialog = Dialog(context)
        dialog.setContentView(content)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        return dialog
    }
}
