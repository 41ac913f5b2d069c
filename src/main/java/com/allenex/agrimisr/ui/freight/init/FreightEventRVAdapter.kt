/*
 * Adapter for the day's-events carousel. It shows each FreightEvent from the given list as a
 * row_event row with the customer's name and phone, the pickup and drop-off, and the load weight.
 * The view holder caches the row's views when the row is inflated. Binding copies the event at the
 * given position into those views, and the item count follows the current size of the list passed
 * to the constructor.
 */
package com.allenex.agrimisr.ui.freight.init

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.utils.inflate

class FreightEventRVAdapter(
    private val mContext: Context,
    private val mEvents: ArrayList<FreightEvent>
) : RecyclerView.Adapter<FreightEventRVAdapter.EventVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreightEventRVAdapter.EventVH {
        val inflatedView = parent.inflate(R.layout.row_event, false)
        return EventVH(inflatedView)
    }

    override fun onBindViewHolder(holder: EventVH, position: Int) {
        val event = mEvents[position]

        // If customer is null, each safe call yields null, and the interpolated text reads "null
        // null".
        holder.customerName.text = "${event.customer?.first_name} ${event.customer?.last_name}"
        holder.customerMobile.text = event.customer?.phone_number
        holder.pickup.text = event.pickup
        holder.dropOff.text = event.dropoff
        // The weight goes through toString and is then placed into the tons_placeholder string
        // resource.
        holder.loadWeight.text = mContext.getString(R.string.tons_placeholder, event.load_weight.toString())
    }

    override fun getItemCount(): Int {
       return mEvents.size
    }

    /**
     * Finds the five text views once per inflated row so that binding only sets their text.
     */
    class EventVH(view: View) : RecyclerView.ViewHolder(view) {
        var customerName : TextView
        var customerMobile : TextView
        var pickup : TextView
        var dropOff : TextView
        var loadWeight : TextView

        init {
            customerName = view.findViewById(R.id.customer_name)
            customerMobile = view.findViewById(R.id.customer_mobile)
            pickup = view.findViewById(R.id.pickup)
            dropOff = view.findViewById(R.id.dropOff)
            loadWeight = view.findViewById(R.id.load_weight)

            // Hides the period, crop and service sections of row_event at creation. These sections
            // are never populated here, and recycling keeps them hidden.
            view.findViewById<LinearLayout>(R.id.l_period).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.l_crop).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.l_service).visibility = View.GONE
        }
    }
}
