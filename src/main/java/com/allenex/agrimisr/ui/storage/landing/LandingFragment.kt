/*
 * Shows a calendar marked with storage events from the shared StorageViewModel. Tapping a marked
 * day shows a horizontal carousel of every event that starts on that day. The events observer
 * refills mEventDays and hands it to the calendar, and the day-click handler later scans that same
 * list, so a click only sees events from the latest emission. A click hides the carousel, shows a
 * progress dialog and builds a new adapter for the matches; 400 ms later it reveals the carousel
 * and dismisses the dialog.
 */
package com.allenex.agrimisr.ui.storage.landing

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.applandeo.materialcalendarview.CalendarView
import com.applandeo.materialcalendarview.EventDay
import com.applandeo.materialcalendarview.listeners.OnDayClickListener
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.ui.storage.StorageViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.EventNoted
import com.allenex.agrimisr.utils.HorizontalCarouselRecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class LandingFragment : Fragment() {

    private lateinit var storageViewModel: StorageViewModel
    private lateinit var mContext: Context
    /**
     * Refilled from each eventsList emission, which comes again whenever the view is recreated
     * (back from another screen), and the whole list is passed to setEvents.
     */
    private val mEventDays: ArrayList<EventDay> = ArrayList()
    private val progressBar = CustomProgressBar()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so this fragment shares one StorageViewModel instance with any
        // other fragment of the same activity.
        storageViewModel = ViewModelProvider(requireActivity())[StorageViewModel::class.java]
        val root = inflater.inflate(R.layout.fragment_landing, container, false)
        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here, before onCreateView runs, and later used by the click handler for the dialog,
        // the adapter and the layout manager.
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view already exists at this point because onActivityCreated runs after onCreateView.
        requireView().findViewById<CalendarView>(R.id.datePicker)
            .setOnDayClickListener(object : OnDayClickListener {
                override fun onDayClick(eventDay: EventDay?) {
                    // The carousel is hidden on every click, so tapping a day without an event
                    // leaves it hidden.
                    requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                        .setVisibility(
                            View.GONE
                        )
                    // Only EventNoted days carry a storageEvent, so plain days stop here.
                    if (eventDay is EventNoted) {
                        progressBar.show(mContext, getString(R.string.please_wait))
                        // Collect all events that start on the clicked day
                        val specificEvents = ArrayList<StorageEvent>()
                        for (event: EventDay in mEventDays) {
                            if (event is EventNoted)
                                // Days match when their start_date strings are equal; a null
                                // storageEvent on either side throws here.
                                if (event.storageEvent!!.start_date == eventDay.storageEvent!!.start_date)
                                    specificEvents.add(event.storageEvent!!)
                        }

                        // A new adapter is built on each click over a fresh list, so earlier
                        // results are never reused.
                        val eventRVAdapter = EventRVAdapter(mContext, specificEvents)

                        val llm =
                            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                            .setLayoutManager(llm)
                        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                            .setItemAnimator(DefaultItemAnimator())
                        // The layout manager and animator are set before the adapter, and
                        // initialize is called only after setAdapter.
                        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                            .setAdapter(eventRVAdapter)
                        requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                            .initialize(eventRVAdapter)

                        // After 400 ms the carousel is shown and the dialog dismissed.
                        // If the view is gone by then, only the dialog is dismissed.
                        Handler().postDelayed({
                            view?.findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)
                                ?.setVisibility(
                                    View.VISIBLE
                                )
                            // The dialog is dismissed even when the view is gone, so it never
                            // stays open after a click.
                            progressBar.dialog.dismiss()
                        }, 400)
                    }

                }
            })
        // Tied to the view's lifecycle, so a recreated view gets a new observer and the current
        // list again.
        storageViewModel.getEventsList().observe(viewLifecycleOwner, Observer {
            // Cleared first so that repeated emissions do not stack duplicate markers.
            mEventDays.clear()
            // A null list emission throws here.
            for (storageEvent in it!!) {
                val date: Date =
                    SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(storageEvent.start_date)!!
                // Uses the default time zone, so the marker lands on the parsed date at midnight
                // local time.
                val calendar: Calendar = GregorianCalendar()
                calendar.setTime(date)
                // Every event gets the same icon and colour and keeps its StorageEvent for the
                // click handler.
                val event = EventNoted(calendar, R.drawable.ic_ac, Color.parseColor("#518A00"), storageEvent)
                // Called for each event in turn, so the calendar ends up showing the date of the
                // last event in the list.
                requireView().findViewById<CalendarView>(R.id.datePicker).setDate(event.calendar)
                mEventDays.add(event)
            }
            // The full list is passed once after the loop, which replaces the markers from any
            // earlier emission.
            requireView().findViewById<CalendarView>(R.id.datePicker).setEvents(mEventDays)
        })

    }
}
