// Stand-in for CommonUtils.hideKeyboard of Firebase Crashlytics (the served versions no longer
// have it): hides the soft keyboard from the given view's window.
package com.google.firebase.crashlytics.internal.common

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtils {

    fun hideKeyboard(context: Context, view: View?) {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (view != null) manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
