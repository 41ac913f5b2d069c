package com.allenex.agrimisr.utils

import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.StorageEvent
import com.applandeo.materialcalendarview.EventDay
import java.util.Calendar

/**
 * A calendar day marked with the booking that starts on it: a storage booking on the storage
 * landing screen, a freight booking on the freight home screen.
 */
class EventNoted(
    calendar: Calendar,
    imageResource: Int,
    labelColor: Int,
    val storageEvent: StorageEvent?,
    val freightEvent: FreightEvent? = null
) : EventDay(calendar, imageResource, labelColor)
