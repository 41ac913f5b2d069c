/*
 * Shows the signed-in customer's storage bookings and freight bookings in two lists. onCreateView
 * builds the authenticated service, and onActivityCreated then sends both requests side by side.
 * Each reply is filtered to the customer id from the stored token and passed to show(), which
 * attaches a new adapter to its RecyclerView. The two replies are independent, so either list may
 * appear first, and a failed request leaves its list without an adapter.
 */
package com.allenex.agrimisr.ui.global.account.reservation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.data.model.FreightEvent
import com.allenex.agrimisr.data.model.StorageEvent
import com.allenex.agrimisr.data.network.APIService
import com.allenex.agrimisr.data.network.RetrofitBuilder
import com.allenex.agrimisr.ui.freight.init.FreightEventRVAdapter
import com.allenex.agrimisr.ui.storage.landing.EventRVAdapter
import com.allenex.agrimisr.utils.TokenManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The logged-in customer's orders: storage bookings and freight bookings, kept to the customer's
 * own by customer_id.
 */
class ReservationFragment : Fragment() {

    private lateinit var service: APIService

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        service = RetrofitBuilder.createServiceWithAuth(APIService::class.java, TokenManager.tokenManager())
        return inflater.inflate(R.layout.fragment_reservation, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Read once each time the view is created, so both filters below compare against this one
        // value.
        val customerId = TokenManager.tokenManager().getToken().user_id

        service.getStorageEvents(null).enqueue(object : Callback<List<StorageEvent>> {
            override fun onResponse(call: Call<List<StorageEvent>>, response: Response<List<StorageEvent>>) {
                // The reply can arrive after the view is destroyed; without this check, show()
                // would throw from requireView().
                view ?: return
                // A null body becomes an empty list, so an error reply shows an empty list rather
                // than leaving the list without an adapter.
                val own = response.body().orEmpty().filter { it.customer_id == customerId }
                show(R.id.rv_storage_events, EventRVAdapter(requireContext(), ArrayList(own)))
            }

            override fun onFailure(call: Call<List<StorageEvent>>, t: Throwable) {}
        })
        service.getFreightEvents(null).enqueue(object : Callback<List<FreightEvent>> {
            override fun onResponse(call: Call<List<FreightEvent>>, response: Response<List<FreightEvent>>) {
                view ?: return
                val own = response.body().orEmpty().filter { it.customer_id == customerId }
                show(R.id.rv_freight_events, FreightEventRVAdapter(requireContext(), ArrayList(own)))
            }

            override fun onFailure(call: Call<List<FreightEvent>>, t: Throwable) {}
        })
    }

    private fun show(id: Int, adapter: RecyclerView.Adapter<*>) {
        val list = requireView().findViewById<RecyclerView>(id)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }
}
