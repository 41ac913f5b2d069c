/*
 * Binds a list of FreightEvent entries to rows inflated from row_request, with one row for each
 * list position. onCreateViewHolder inflates a row, and RequestVH looks up that row's views once.
 * onBindViewHolder then fills those cached views from the event at the bound position. The adapter
 * reads the list passed to its constructor directly, so getItemCount reflects that list's size at
 * each call.
 */
package com.allenex.agrimisr.ui.freight.freightRequests

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.utils.inflate
import com.google.android.material.button.MaterialButton

class FreightRequestsRVAdapter(
    private val mContext: Context,
    private val mRequests: ArrayList<FreightEvent>
) : RecyclerView.Adapter<FreightRequestsRVAdapter.RequestVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreightRequestsRVAdapter.RequestVH {
        val inflatedView = parent.inflate(R.layout.row_request, false)
        return RequestVH(inflatedView)
    }

    override fun onBindViewHolder(holder: RequestVH, position: Int) {
        // position comes from RecyclerView and lies in 0 until getItemCount(), so the index stays
        // inside mRequests.
        val request = mRequests[position]

        // The safe calls turn a missing customer into the text "null null", and a missing name
        // part into "null" in its place.
        holder.customerName.text = "${request.customer?.first_name} ${request.customer?.last_name}"
        holder.customerMobile.text = request.customer?.phone_number
        holder.pickup.text = request.pickup
        holder.dropOff.text = request.dropoff
        // load_weight is turned into text with toString and inserted into the tons_placeholder
        // format string.
        holder.loadWeight.text = mContext.getString(R.string.tons_placeholder, request.load_weight.toString())

        if(request.isViewed){
            holder.actionsLayout.visibility
        }else{
            holder.actionsLayout.visibility
        }

        holder.acceptBtn.setOnClickListener {


        }

        holder.declineBtn.setOnClickListener {


        }
    }

    override fun getItemCount(): Int {
        return mRequests.size
    }

    /**
     * Looks up every view once when the row is created, so later binds of a recycled row reuse
     * these references instead of searching the view tree.
     */
    class RequestVH(view: View) : RecyclerView.ViewHolder(view) {
        var customerName : TextView
        var customerMobile : TextView
        var pickup : TextView
        var dropOff : TextView
        var loadWeight : TextView
        var acceptBtn : MaterialButton
        var declineBtn : MaterialButton
        var actionsLayout : LinearLayout

        init {
            customerName = view.findViewById(R.id.customer_name)
            customerMobile = view.findViewById(R.id.customer_mobile)
            pickup = view.findViewById(R.id.pickup)
            dropOff = view.findViewById(R.id.dropOff)
            loadWeight = view.findViewById(R.id.load_weight)
            acceptBtn = view.findViewById(R.id.btn_accept)
            declineBtn = view.findViewById(R.id.btn_decline)
            actionsLayout = view.findViewById(R.id.actions_layout)

            // The period, crop and service sections of the shared row layout are hidden here once,
            // and no bind shows them again, so recycled rows keep them hidden.
            view.findViewById<LinearLayout>(R.id.l_period).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.l_crop).visibility = View.GONE
            view.findViewById<LinearLayout>(R.id.l_service).visibility = View.GONE
        }
    }
}
