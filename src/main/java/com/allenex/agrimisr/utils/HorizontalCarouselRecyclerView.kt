package com.allenex.agrimisr.utils

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A horizontal list of cards that snaps each card to the centre.
 */
class HorizontalCarouselRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val snapHelper = LinearSnapHelper()

    fun <T : ViewHolder> initialize(newAdapter: Adapter<T>) {
        adapter = newAdapter
        // attachToRecyclerView throws when another fling listener is set, so it is attached once.
        if (onFlingListener == null) snapHelper.attachToRecyclerView(this)
    }
}
