// Stand-in for NoInternetLayout of com.wessam.library (not served): the builder lays a
// "no internet connection" notice over the top of the activity's content, which stays usable
// underneath; the content layout it is given is the one already set, so it is not inflated again.
package com.wessam.library

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class NoInternetLayout {

    class Builder(activity: Activity, layoutId: Int) {
        init {
            val notice = TextView(activity)
            notice.text = "لا يوجد اتصال بالإنترنت"
            notice.gravity = Gravity.CENTER
            notice.setTextColor(Color.WHITE)
            notice.setBackgroundColor(Color.rgb(183, 28, 28))
            notice.setPadding(0, 24, 0, 24)
            activity.addContentView(
                notice,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }
    }
}
