package com.allenex.agrimisr.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatSpinner
import com.allenex.agrimisr.data.model.BaseModel

/**
 * Inflates a row layout with this view group as its parent, as the adapters' onCreateViewHolder
 * need.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

/**
 * Offers the names of [items] in this spinner, in their order.
 */
fun AppCompatSpinner.showNames(items: List<BaseModel>) {
    val names = ArrayAdapter(context, android.R.layout.simple_spinner_item, items.map { it.name })
    names.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    adapter = names
}

/**
 * The id of the chosen entry of [items], or null when there is none.
 */
fun AppCompatSpinner.selectedId(items: List<BaseModel>): Int? = items.getOrNull(selectedItemPosition)?.id
