/*
 * Binds the service entries to grid rows and turns each tap into a navigation action chosen by the
 * entry's id. The NavController is read once from the shared ClientViewModel when the adapter is
 * built, and every click listener reuses it.
 */
package com.allenex.agrimisr.ui.global.services

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel
import com.allenex.agrimisr.utils.inflate
import com.google.android.material.card.MaterialCardView

class ServicesAdapter(
    private val services: ArrayList<ServicesFragment.Services>,
    clientViewModel: ClientViewModel
) :
    RecyclerView.Adapter<ServicesAdapter.ServiceHolder>() {
    /**
     * ClientViewModel.navController must already hold a value when the adapter is constructed; a
     * null value throws at this point.
     */
    val navController: NavController = clientViewModel.navController.value!!

    class ServiceHolder(view: View) : RecyclerView.ViewHolder(view) {
        var serviceName: TextView = view.findViewById(R.id.serviceName)
        var rowService: MaterialCardView = view.findViewById(R.id.rowService)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceHolder {
        return ServiceHolder(parent.inflate(R.layout.row_services, false))
    }

    override fun getItemCount(): Int {
        return services.size
    }

    override fun onBindViewHolder(holder: ServiceHolder, position: Int) {
        val item = services[position]

        // The image resource goes in the top slot, above the label; the zeros leave the start, end
        // and bottom slots empty.
        holder.serviceName.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.image, 0, 0)
        holder.serviceName.text = item.name

        holder.rowService.setOnClickListener {
            // Ids 0, 1 and 2 open storage, freight and loan; any other id makes the tap do
            // nothing. For example, the entry built with id 1 navigates to the freight list.
            when (item.id) {
                0 -> navController.navigate(R.id.action_navigation_services_to_navigation_list_storage)
                1 -> navController.navigate(R.id.action_navigation_services_to_navigation_list_freight)
                2 -> navController.navigate(R.id.action_navigation_services_to_navigation_loan)
            }
        }

    }
}
