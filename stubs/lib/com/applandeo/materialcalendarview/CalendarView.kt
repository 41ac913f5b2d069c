// Stand-in for CalendarView of com.applandeo material-calendar-view: shows the month of the set
// date as a grid of day cells under previous and next month buttons, marks the days of the set
// events in their label colour, and calls the listener with a tapped day's event, or with a plain
// EventDay for an unmarked day. Each cell is tagged with its date as yyyy-MM-dd.
package com.applandeo.materialcalendarview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val days = GridLayout(context)
    private var shown = Calendar.getInstance()
    private var events: List<EventDay> = emptyList()
    private var listener: OnDayClickListener? = null

    init {
        orientation = VERTICAL
        title.gravity = Gravity.CENTER
        val header = LinearLayout(context)
        header.addView(monthButton("السابق", -1))
        header.addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(monthButton("التالي", 1))
        addView(header)
        days.columnCount = 7
        addView(days)
        showMonth()
    }

    fun setDate(date: Calendar) {
        shown = date.clone() as Calendar
        showMonth()
    }

    fun setEvents(eventDays: List<EventDay>) {
        events = ArrayList(eventDays)
        showMonth()
    }

    fun setOnDayClickListener(onDayClickListener: OnDayClickListener) {
        listener = onDayClickListener
    }

    private fun monthButton(word: String, step: Int) = Button(context).apply {
        text = word
        setOnClickListener {
            shown.add(Calendar.MONTH, step)
            showMonth()
        }
    }

    private fun showMonth() {
        title.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(shown.time)
        days.removeAllViews()
        val day = shown.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, 1)
        repeat((day.get(Calendar.DAY_OF_WEEK) - day.firstDayOfWeek + 7) % 7) { days.addView(Space(context)) }
        val month = day.get(Calendar.MONTH)
        val tagFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        while (day.get(Calendar.MONTH) == month) {
            val date = day.clone() as Calendar
            val event = events.firstOrNull { tagFormat.format(it.calendar.time) == tagFormat.format(date.time) }
            val cell = TextView(context)
            cell.text = date.get(Calendar.DAY_OF_MONTH).toString()
            cell.tag = tagFormat.format(date.time)
            cell.gravity = Gravity.CENTER
            cell.minWidth = (40 * resources.displayMetrics.density).toInt()
            cell.minHeight = cell.minWidth
            if (event != null) {
                cell.setBackgroundColor(event.labelColor)
                cell.setTextColor(Color.WHITE)
            }
            cell.setOnClickListener { listener?.onDayClick(event ?: EventDay(date)) }
            days.addView(cell)
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
    }
}
