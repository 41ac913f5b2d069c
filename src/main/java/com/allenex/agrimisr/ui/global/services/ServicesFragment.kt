/*
 * Shows the available services as a two-column grid whose taps navigate onward. onCreateView takes
 * the ClientViewModel from the host activity's scope, so any other fragment of that activity gets
 * the same instance, and inflates the layout. onActivityCreated then sets the grid layout manager
 * and an adapter fed by a fixed three-entry list.
 */
package com.allenex.agrimisr.ui.global.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel

class ServicesFragment : Fragment() {

    private lateinit var clientViewModel: ClientViewModel
    /**
     * id picks the navigation target in ServicesAdapter, name is the shown label, and image is a
     * drawable resource id drawn above it.
     */
    class Services(var id: Int, var name: String, var image: Int)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        clientViewModel = ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        return inflater.inflate(R.layout.fragment_services, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            GridLayoutManager(activity, 2)

        // clientViewModel is assigned by this point because onCreateView always runs before
        // onActivityCreated.
        val adapter = ServicesAdapter(initServicesList(), clientViewModel)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun initServicesList(): ArrayList<Services> {
        // Each id here must match a case in ServicesAdapter's click handler, where 0 is storage, 1
        // is freight and 2 is loan.
        return arrayListOf(
            Services(0, getString(R.string.rent_storage), R.drawable.ic_warehouse),
            Services(1, getString(R.string.rent_freight), R.drawable.ic_truck),
            Services(2, getString(R.string.request_loan), R.drawable.ic_loan),
        )
    }

}
