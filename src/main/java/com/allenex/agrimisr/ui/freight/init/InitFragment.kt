/*
 * Shows freight events as marked days on a calendar. Tapping a marked day lists every event with
 * the same start date in a horizontal carousel. The activity-scoped FreightViewModel supplies
 * eventsList, and each emission rebuilds mEventDays, which both feeds the calendar's markers and
 * is scanned by the day-click handler. A click hides the carousel and shows a progress dialog. It
 * then installs a fresh FreightEventRVAdapter and, after 400 ms, reveals the carousel and
 * dismisses the dialog. The click handler reads mContext, so it relies on onAttach having run
 * first.
 */
package com.allenex.agrimisr.ui.freight.init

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
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.ui.freight.FreightViewModel
import com.allenex.agrimisr.utils.CustomProgressBar
import com.allenex.agrimisr.utils.EventNoted
import com.allenex.agrimisr.utils.HorizontalCarouselRecyclerView

import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

class InitFragment : Fragment() {

    private lateinit var freightViewModel: FreightViewModel
    lateinit var mContext : Context
    /**
     * Holds the calendar markers built from the latest eventsList emission. The click handler
     * searches this same list.
     */
    val mEventDays = ArrayList<EventDay>()
    /**
     * A single dialog helper for the fragment; it is shown on each day click and dismissed by the
     * delayed task.
     */
    val progressBar = CustomProgressBar()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping to the host activity gives every fragment of that activity the same
        // FreightViewModel instance and therefore the same eventsList.
        freightViewModel = ViewModelProvider(requireActivity()).get(
            FreightViewModel::class.java)
        return inflater.inflate(R.layout.fragment_init, container, false)
    }

    override fun onAttach(context: Context){
        super.onAttach(context)
        // Kept for building the adapter and layout manager and for showing the progress dialog
        // inside the click handler.
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<CalendarView>(R.id.datePicker).setOnDayClickListener(
            OnDayClickListener { eventDay ->
                requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events).visibility = View.GONE
                // Only EventNoted days carry a freightEvent. Tapping any other day leaves the
                // carousel hidden and shows no dialog.
                if (eventDay is EventNoted) {
                    progressBar.show(mContext, getString(R.string.please_wait))
                    var eventsOnDay = ArrayList<FreightEvent>()

                    for(day in mEventDays){
                        if(day is EventNoted){

                            // Matching compares the start_date strings exactly, so two events are
                            // grouped only when their strings are identical.
                            if(day.freightEvent!!.start_date == eventDay.freightEvent!!.start_date){
                                eventsOnDay.add(day.freightEvent!!)
                            }
                        }
                    }

                    // A new adapter over a list local to this click, so each tap replaces the
                    // carousel contents instead of appending to them.
                    val eventsAdapter = FreightEventRVAdapter(
                        mContext,
                        eventsOnDay
                    )

                    val carouselLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

                    requireView().findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events).also { rv ->
                        rv.layoutManager = carouselLayoutManager
                        rv.itemAnimator = DefaultItemAnimator()
                        rv.adapter = eventsAdapter
                        rv.initialize(eventsAdapter)
                    }

                    // The no-argument Handler posts to the current thread's looper. The 400 ms
                    // delay keeps the carousel hidden behind the dialog while it is set up.
                    Handler().postDelayed(
                        {
                            // view may be null if the fragment's view is gone when the task runs.
                            // The safe call then skips the visibility change, but the dialog is
                            // still dismissed.
                            view?.findViewById<HorizontalCarouselRecyclerView>(R.id.rv_events)?.visibility = View.VISIBLE;
                            progressBar.dialog.dismiss() // dismiss dialog
                        },
                        400 // value in milliseconds
                    )
                }
            })

        freightViewModel.eventsList.observe(viewLifecycleOwner, Observer {
            mEventDays.clear()
            for(event in it){
                // Parses start_date as four-digit year, two-digit month and two-digit day, using
                // the English locale. A string that does not parse throws ParseException and ends
                // the rebuild.
                val startDate = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(event.start_date)!!
                val calendar = GregorianCalendar()
                calendar.time = startDate
                // The FreightEvent is stored on the marker so the click handler can read its
                // start_date and collect it for the carousel.
                val eventDay = EventNoted(calendar, R.drawable.ic_shipping, Color.parseColor("#518A00"), null, event)
                // Called once per event, so after the loop the calendar is positioned on the last
                // event's date.
                requireView().findViewById<CalendarView>(R.id.datePicker).setDate(eventDay.calendar)
                // The list is cleared above, so an emission delivered again when the view is
                // recreated does not add its events twice.
                mEventDays.add(eventDay)
            }

            // Sets all markers at once from the rebuilt list. An empty emission passes an empty
            // list.
            requireView().findViewById<CalendarView>(R.id.datePicker).setEvents(mEventDays)

        })
    }

}
