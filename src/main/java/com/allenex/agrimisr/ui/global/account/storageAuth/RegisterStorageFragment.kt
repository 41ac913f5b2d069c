/*
 * Shows the storage registration screen: a two-page ViewPager2 backed by RegisterStorageAdapter
 * with a dots indicator, plus a link that navigates to the login screen. onAttach stores the
 * context, and onCreateView looks up the NavController and inflates the layout. onActivityCreated
 * then logs an analytics event and wires the views, so both the context and the controller must
 * already be set when it runs.
 */
package com.allenex.agrimisr.ui.global.account.storageAuth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.allenex.agrimisr.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.fragment_register_storage.view.*

class RegisterStorageFragment : Fragment() {

    private lateinit var navController: NavController
    private lateinit var mContext: Context

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The controller is looked up on the activity's client_nav_host rather than from this
        // fragment, so the hosting activity must contain that nav host.
        navController = Navigation.findNavController(requireActivity(), R.id.client_nav_host)

        return inflater.inflate(R.layout.fragment_register_storage, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //log firebase events
        val firebaseAnalytics = FirebaseAnalytics.getInstance(mContext)
        firebaseAnalytics.logEvent("RegisterStorage", null)

        val mRegisterAdapter = RegisterStorageAdapter(this)

        with(requireView()){

            view_pager.adapter = mRegisterAdapter
            worm_dots_indicator.setViewPager2(view_pager)

            link_login.setOnClickListener {
                navController.navigate(RegisterStorageFragmentDirections.actionNavigationRegisterStorageToNavigationLogin())
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.mContext = context
    }
}
