// Stand-in for ExpandableLayout of net.cachapa expandablelayout (not served): a section that
// starts collapsed and shows or hides its content, without the library's animation.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ExpandableLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var isExpanded = false
        private set

    init {
        visibility = GONE
    }

    fun expand() {
        isExpanded = true
        visibility = VISIBLE
    }

    fun collapse() {
        isExpanded = false
        visibility = GONE
    }

    fun toggle() = if (isExpanded) collapse() else expand()
}
