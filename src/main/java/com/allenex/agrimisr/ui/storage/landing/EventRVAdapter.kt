/*
 * Binds a list of StorageEvent objects to rows of a RecyclerView, one row per event.
 * onCreateViewHolder inflates row_event, and the holder looks up its text fields once and hides
 * the pickup and drop-off sections. onBindViewHolder then copies the customer, service, crop,
 * period and load weight of the event at that position into those fields.
 */
package com.allenex.agrimisr.ui.storage.landing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.utils.inflate

class EventRVAdapter(
    private val mContext: Context,
    private val mEvents: ArrayList<StorageEvent>
) :
    RecyclerView.Adapter<EventRVAdapter.EventVH>() {


    /**
     * Finds the row's views once per inflated row so that rebinding a recycled row only sets text.
     */
    class EventVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var customerName: TextView = itemView.findViewById(R.id.customer_name)
        var customerMobile: TextView = itemView.findViewById(R.id.customer_mobile)
        var serviceName: TextView = itemView.findViewById(R.id.service_name)
        var cropName: TextView = itemView.findViewById(R.id.crop_name)
        var period: TextView = itemView.findViewById(R.id.period)
        var loadWeight: TextView = itemView.findViewById(R.id.load_weight)

        init {
            // Pickup and drop-off sections are not used for storage events
            itemView.findViewById<LinearLayout>(R.id.l_pickup)
                .setVisibility(View.GONE)
            itemView.findViewById<LinearLayout>(R.id.l_dropOff)
                .setVisibility(View.GONE)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventVH {
        return EventVH(parent.inflate(R.layout.row_event, false))
    }

    override fun onBindViewHolder(holder: EventVH, position: Int) {
        holder.apply {
            mEvents[position].let {
                // When the customer is null the text is set to null, which clears any name left
                // from a row bound earlier; otherwise first and last name are joined by one space.
                customerName.text = it.customer?.let { c -> c.first_name + " " + c.last_name }
                customerMobile.text = it.customer?.phone_number
                serviceName.text = it.service?.name
                cropName.text = it.crop?.name
                // The period is turned into a string and passed as the argument of the
                // days_placeholder resource, so a period of 30 is inserted as "30".
                period.text = mContext.getString(R.string.days_placeholder, "${it.period}")
                loadWeight.text = mContext.getString(R.string.tons_placeholder, "${it.load_weight}")
            }
        }
    }

    override
    /**
     * The row count always equals the list size, so positions map one to one onto list indexes.
     */
    fun getItemCount() = mEvents.size
}
