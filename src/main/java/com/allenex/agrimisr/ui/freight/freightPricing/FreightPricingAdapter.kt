/*
 * Shows a list of freight pricing entries in a RecyclerView, one row per entry. Each row is
 * inflated from the pricing row layout into a holder that keeps its four text views. Binding
 * copies pickup and drop-off into their views as they are, and formats price and load weight
 * through string resources from the given context.
 */
package com.allenex.agrimisr.ui.freight.freightPricing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.FreightPricing
import com.allenex.agrimisr.utils.inflate

class FreightPricingAdapter(
    private val pricingList: ArrayList<FreightPricing>,
    private val mContext: Context
) : RecyclerView.Adapter<FreightPricingAdapter.PricingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PricingHolder {
        return PricingHolder(parent.inflate(R.layout.row_freight_pricing, false))
    }

    override fun getItemCount(): Int {
        return pricingList.size
    }

    /**
     * Reads the stored list by position, so the row count and contents follow the same ArrayList
     * that getItemCount measures. Price and load weight are turned into strings with toString
     * before they fill the placeholder resources.
     */
    override fun onBindViewHolder(holder: PricingHolder, position: Int) {
        val pricing = pricingList[position]
        holder.pickup.text = pricing.pickup
        holder.dropOff.text = pricing.dropoff
        holder.price.text =
            mContext.getString(R.string.price_placeholder, pricing.price.toString())
        holder.quantity.text =
            mContext.getString(R.string.tons_placeholder, pricing.load_weight.toString())
    }

    /**
     * Finds each view once, when the holder is created, so rebinding a recycled row only sets
     * text.
     */
    class PricingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val pickup: TextView = itemView.findViewById(R.id.tv_pickup)
        val price: TextView = itemView.findViewById(R.id.tv_price)
        val dropOff: TextView = itemView.findViewById(R.id.tv_dropOff)
        val quantity: TextView = itemView.findViewById(R.id.tv_quantity)
    }

}
