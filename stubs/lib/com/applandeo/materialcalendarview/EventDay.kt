// Stand-in for EventDay of com.applandeo material-calendar-view (the served 1.9.2 is final and
// needs newer AndroidX): a day of the calendar, with the image and label colour that mark it.
package com.applandeo.materialcalendarview

import java.util.Calendar

open class EventDay(val calendar: Calendar, val imageResource: Int = 0, val labelColor: Int = 0)
