/*
 * Lists the storages held in the activity-scoped ClientViewModel in a vertical RecyclerView.
 * onAttach keeps the Context, and onCreateView takes the shared view model and its NavController
 * before inflating the layout. onActivityCreated then observes storagesList and, on each emission,
 * builds a new StorageRVAdapter from the context, the list and the NavController, installing it
 * with a fresh layout manager.
 */
package com.allenex.agrimisr.ui.global.services.rent_storage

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
import com.allenex.agrimisr.data.model.Storage
import com.allenex.agrimisr.ui.global.ClientViewModel

class StorageListFragment : Fragment() {
    private lateinit var navController: NavController
    /**
     * This is replaced on every list emission and stays null until the first one arrives.
     */
    private var storageRVAdapter: StorageRVAdapter? = null
    private lateinit var clientViewModel: ClientViewModel
    private lateinit var mContext: Context
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoping to requireActivity() returns the same ClientViewModel that the activity and
        // sibling fragments use, rather than one per fragment.
        clientViewModel =
            ViewModelProvider(requireActivity()).get(ClientViewModel::class.java)
        // The activity must have set navController before this view is created, because a null
        // value makes the !! throw.
        navController = clientViewModel.navController.value!!
        return inflater.inflate(R.layout.fragment_storages, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This is kept for building the adapter and layout manager. onAttach runs before
        // onCreateView, so it is set before the observer below can fire.
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner ties the subscription to this view, so no update
        // reaches a destroyed view. LiveData also redelivers the current list when the view is
        // recreated.
        clientViewModel.storagesList.observe(viewLifecycleOwner, Observer {
            storageRVAdapter = StorageRVAdapter(mContext, it, navController)
            val linearLayoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_storage).layoutManager =
                linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rv_storage).itemAnimator = DefaultItemAnimator()
            requireView().findViewById<RecyclerView>(R.id.rv_storage).adapter = storageRVAdapter
        })

    }


    private fun setStorageList(): ArrayList<Storage> {
        return arrayListOf(
            Storage(
                "القوصية الجزئية",
                "email.gmail.com",
                "123456",
                "01101011001",
                "20/11/2016",
                "شارع المثال الأول، المدينة الأولى"
            ), Storage(
                "أبو الريش قبلى",
                "email.gmail.com",
                "123456",
                "01101011001",
                "20/11/2016",
                "شارع المثال الثاني، المدينة الثانية"
            ), Storage(
                "جرجا",
                "email.gmail.com",
                "123456",
                "01101011001",
                "20/11/2016",
                "شارع المثال الثالث، المدينة الثالثة"
            ), Storage(
                "ارمنت",
                "email.gmail.com",
                "123456",
                "01101011001",
                "20/11/2016",
                "شارع المثال الرابع، المدينة الرابعة"
            )
        )
    }

}
