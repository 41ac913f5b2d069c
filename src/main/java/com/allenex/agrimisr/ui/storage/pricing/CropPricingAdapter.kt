/*
 * Binds crop prices to rows. Each row shows the crop and service names plus the quantity, period
 * and price, with each number placed into its own string resource.
 */
package com.allenex.agrimisr.ui.storage.pricing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.CropPricing
import com.allenex.agrimisr.utils.inflate

/**
 * Keeps the given list by reference; the caller notifies it after adding a price.
 */
class CropPricingAdapter(
    private val pricingList: ArrayList<CropPricing>,
    private val mContext: Context
) : RecyclerView.Adapter<CropPricingAdapter.PricingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PricingHolder {
        return PricingHolder(parent.inflate(R.layout.row_crop_pricing, false))
    }

    override fun getItemCount(): Int = pricingList.size

    override fun onBindViewHolder(holder: PricingHolder, position: Int) {
        val pricing = pricingList[position]
        // A null crop or service leaves the text empty, because TextView shows null as empty text.
        holder.crop.text = pricing.crop?.name
        holder.service.text = pricing.service?.name
        // The number is turned into a string before formatting, so the placeholder resource
        // receives text rather than an Int.
        holder.quantity.text = mContext.getString(R.string.tons_placeholder, pricing.quantity.toString())
        holder.period.text = mContext.getString(R.string.days_placeholder, pricing.period.toString())
        holder.price.text = mContext.getString(R.string.price_placeholder, pricing.price.toString())
    }

    /**
     * Looks up the five views once when the holder is created, so rebinding a recycled row does no
     * findViewById.
     */
    class PricingHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val crop: TextView = itemView.findViewById(R.id.tv_crop)
        val service: TextView = itemView.findViewById(R.id.tv_service)
        val quantity: TextView = itemView.findViewById(R.id.tv_quantity)
        val period: TextView = itemView.findViewById(R.id.tv_period)
        val price: TextView = itemView.findViewById(R.id.tv_price)
    }
}
