// Stand-in for OnDayClickListener of com.applandeo material-calendar-view.
package com.applandeo.materialcalendarview.listeners

import com.applandeo.materialcalendarview.EventDay

fun interface OnDayClickListener {
    fun onDayClick(eventDay: EventDay?)
}
