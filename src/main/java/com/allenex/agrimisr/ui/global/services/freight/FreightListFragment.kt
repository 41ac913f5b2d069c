/*
 * Shows the freights held by the activity-scoped ClientViewModel in a vertical RecyclerView.
 * onAttach keeps the context, and onCreateView fetches the view model and its NavController.
 * onActivityCreated then subscribes to freightsList, and each emitted list builds a
 * FreightRVAdapter that receives that NavController so row taps can navigate.
 */
package com.allenex.agrimisr.ui.global.services.freight

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allenex.agrimisr.R
import com.allenex.agrimisr.ui.global.ClientViewModel

class FreightListFragment : Fragment() {

    private lateinit var clientViewModel: ClientViewModel
    private lateinit var navController: NavController

    private lateinit var freightRVAdapter: FreightRVAdapter

    private lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping to requireActivity() means this fragment shares one ClientViewModel instance
        // with the activity and its other fragments.
        clientViewModel =
            ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)

        // The view model must already hold a NavController when this view is created; a null value
        // throws here.
        navController = clientViewModel.navController.value!!
        return inflater.inflate(R.layout.fragment_list_freight, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner ties the subscription to the view's lifecycle, so
        // emissions stop once the view is destroyed. Each new list builds a new adapter, layout
        // manager and animator and sets them on the RecyclerView.
        clientViewModel.freightsList.observe(viewLifecycleOwner, Observer { freightsList ->
            freightRVAdapter = FreightRVAdapter(mContext, freightsList, navController)

            val layoutManager =
                LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

            requireView().findViewById<RecyclerView>(R.id.rv_freights).layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_freights).itemAnimator =
                DefaultItemAnimator()
            requireView().findViewById<RecyclerView>(R.id.rv_freights).adapter =
                freightRVAdapter
        })
    }
}
